/*
 * Shows one song collection identified by slid: a header with cover, owner, item count and
 * favourite state, above a paged list of entries. The header is filled by its own SongList
 * request, while the list, refresh, load-more, favourite toggling and sharing all go through the
 * shared mSongList. With no tid the first page is loaded and pull-to-refresh reloads from scratch;
 * with a tid the page holding that entry is loaded and pull-to-refresh prepends earlier pages.
 * Tapping an entry, once storage permission is granted, posts it on the EventBus, records it as
 * viewed and closes the screen.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.interfaces.CheckExternalListener;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.event.AgoraEvent;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.songlist.adapter.HeJiDianGeAdapter;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HejiContentListActivity extends BaseFragmentActivity{

    @BindView(R.id.head_title)
    TextView head_title;

    @BindView(R.id.content_list_rcv)
    RecyclerView content_list_rcv;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refresh_layout;

    private HeJiDianGeAdapter mAdapter;

    @BindView(R.id.user_info_ll)
    LinearLayout user_info_ll;

    @BindView(R.id.iv_collect)
    ImageView iv_collect;

    @BindView(R.id.iv_cover)
    ImageView iv_cover;

    @BindView(R.id.iv_head_icon)
    ImageView iv_head_icon;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_username)
    TextView tv_username;

    @BindView(R.id.tv_desc)
    TextView tv_desc;

    /**
     * slid names the collection and is set on every request; tid, when non-empty, is the entry to
     * open the list at, and it is also handed to the adapter.
     */
    private String slid;
    private String tid;

    /**
     * Shared by every list request and by the favourite and share actions; each request method
     * sets slid on it and installs its own listener.
     */
    private SongList mSongList = new SongList();

    /**
     * Opens the collection from its start by passing an empty tid.
     */
    public static void launche(Context context, String slid) {
        launch(context, slid, "");
    }

    /**
     * Both values travel as intent extras and are read back in initIntentData.
     */
    public static void launch(Context context, String slid, String tid) {
        Intent intent = new Intent(context, HejiContentListActivity.class);
        intent.putExtra("slid", slid);
        intent.putExtra("tid", tid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heji_content_list);
        ButterKnife.bind(this);
        // Intent data is read first because initView hands tid to the adapter and every request
        // needs slid.
        initIntentData();
        initHead();
        initView();
        initRefreshLayout();
        initHeadViewData();
        // Inside this branch TextUtils.isEmpty(tid) is always true, so the first page loads as a
        // refresh; a tid instead loads the page that contains it.
        if (TextUtils.isEmpty(tid)) {
            requestPreData(TextUtils.isEmpty(tid));
        } else {
            requestCurData(tid);
        }
    }

    /**
     * Uses a SongList separate from mSongList, so the header request and the list requests keep
     * their own listeners and state.
     */
    private void initHeadViewData() {
        final SongList songList = new SongList();
        songList.slid = slid;
        songList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Results that arrive after the activity has started finishing are dropped, so no
                // views of a closing screen are touched.
                if (isFinishing()) {
                    return ;
                }
                // The response is applied only when errno equals -1000, and the header stays blank
                // when no user came back; the collected icon is shown when favorite is 1.
                if(obj.getErrno()== -1000){
                    if (songList.user == null) {
                        return ;
                    }
                    if (songList.favorite == 1) {
                        iv_collect.setImageResource(R.drawable.icon_collected2);
                    } else {
                        iv_collect.setImageResource(AttrsUtils.
                                getValueOfResourceIdAttr(HejiContentListActivity.this, R.attr.icon_collect,
                                        R.drawable.wb_collect));
                    }

                    user_info_ll.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // Tapping the owner row opens that user's zone screen.
                            ZoneActivity.launch(HejiContentListActivity.this, songList.user);
                        }
                    });

                    tv_title.setText(songList.name);
                    tv_username.setText(songList.user.nickname);
                    tv_desc.setText(String.format("作品数量 %d", songList.count));
                    GlideApp.with(HejiContentListActivity.this).load(songList.pic).into(iv_cover);
                    GlideApp.with(HejiContentListActivity.this).load(songList.user.getFace()).into(iv_head_icon);
                }
            }
        });
        songList.getSongListPrePage(true);
    }

    private void initIntentData() {
        // Without an intent, slid and tid stay null; TextUtils.isEmpty treats a null tid as empty,
        // so the list then starts from the first page.
        if (this.getIntent() == null) {
            return;
        }
        slid = this.getIntent().getStringExtra("slid");
        tid = this.getIntent().getStringExtra("tid");
    }

    private void initHead() {
        head_title.setText("选择播放内容");
    }

    private void initView() {
        mAdapter = new HeJiDianGeAdapter(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tapped row's tag must hold its WeiBo; it is read only after storage
                // permission is granted, while a denial shows a toast and keeps the screen open.
                Session.getSharedSession().checkAndRequireExternalStorage(HejiContentListActivity.this, new CheckExternalListener() {
                    @Override
                    public void onPermissionGranted(boolean granted) {
                        WeiBo weiBo = (WeiBo) v.getTag();
                        // The item carries slid with it in the posted AgoraEvent, and the same
                        // slid and its tid are sent to uploadHasLooked.
                        weiBo.slid = slid;
                        EventBus.getDefault().post(new AgoraEvent(3, weiBo));
                        // 记录一下那些合唱看过了
                        new SongList().uploadHasLooked(slid, weiBo.tid);
                        finish();
                    }

                    @Override
                    public void onPermissionDenied(List<String> permissions) {
                        Toast.makeText(HejiContentListActivity.this, "没有磁盘权限无法使用", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, tid);
        content_list_rcv.setLayoutManager(new LinearLayoutManager(this));
        // Adds 8dp of spacing, converted to pixels, between rows.
        content_list_rcv.addItemDecoration(new SpacingDecoration(0, DisplayUtils.dip2px(this, 8), false));
        content_list_rcv.setAdapter(mAdapter);
    }

    /**
     * One ButterKnife handler serves the back button, the favourite toggle and the share button.
     */
    @OnClick({R.id.head_back_bt, R.id.ll_collect, R.id.ll_forword})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_collect:
                collectOrUnCollect();
                break;
            case R.id.head_back_bt:
                finish();
                break;
            case R.id.ll_forword:
                forward();
                break;
        }
    }

    /**
     * Pull-to-refresh re-checks tid on every pull: with no tid it clears and reloads, and with a
     * tid it prepends earlier entries.
     */
    private void initRefreshLayout() {
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestPreData(TextUtils.isEmpty(tid));
            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                requestMoreData();
            }
        });
    }

    /**
     * Loads the page that contains tid, replaces the adapter's contents with it and scrolls near
     * that entry.
     */
    private void requestCurData(final String tid) {
        mSongList.slid = slid;
        mSongList.getSongListCurPage(tid);
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (isFinishing()) {
                    return ;
                }
                if(obj.getErrno()== -1000){
                    // A null or empty page leaves the current list untouched, but gotoPosition and
                    // finishloadData still run.
                    if (mSongList.songCollectList.songlist != null && mSongList.songCollectList.songlist.size() > 0) {
                        filterData(mSongList.songCollectList.songlist);
                        mAdapter.clear();
                        mAdapter.addAll(0,mSongList.songCollectList.songlist);
                    }
                    gotoPosition(mSongList, tid);
                    finishloadData();
                }
            }
        });
    }

    /**
     * Scrolls to the row just above the first entry whose getFanchangWeibo() tid matches, so one
     * row of context shows above it; for example, a match at index 3 scrolls to 2, and a match at
     * 0 gives -1, which is clamped to 0. Without a match nothing scrolls.
     */
    private void gotoPosition(SongList songList, String tid) {
        if (songList.songCollectList.songlist == null) {
            return ;
        }
        int count = songList.songCollectList.songlist.size();
        int index = 0;
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(songList.songCollectList.songlist.get(i).getFanchangWeibo().tid, tid)) {
                // scroll to the item just above the matching one
                index = i;
                index -= 1;
                index = (index > 0 ? index : 0);
                content_list_rcv.scrollToPosition(index);
                break;
            }
        }
    }

    /**
     * Loads the previous page, or the first page when isRefresh is true, and inserts its entries
     * at the top of the list.
     */
    private void requestPreData(final boolean isRefresh) {
        mSongList.slid = slid;
        mSongList.getSongListPrePage(isRefresh);
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (isFinishing()) {
                    return ;
                }
                if(obj.getErrno()== -1000){
                    if (mSongList.songCollectList.songlist != null && mSongList.songCollectList.songlist.size() > 0) {
                        // Clearing only on refresh keeps the rows already shown while paging
                        // upward.
                        if (isRefresh) {
                            mAdapter.clear();
                        }
                        filterData(mSongList.songCollectList.songlist);
                        // Inserting at index 0 puts earlier entries above the existing ones; the
                        // list then scrolls to the last new row. For example, 10 fetched items of
                        // which 2 are image or text leave 8, so position 7 is shown, with the
                        // previously first row just below it.
                        mAdapter.addAll(0, mSongList.songCollectList.songlist);
                        int lastIdx = mSongList.songCollectList.songlist.size() - 1;
                        content_list_rcv.scrollToPosition(lastIdx);
                    }
                    finishloadData();
                }
            }

            // A failed request still stops the indicators, which would otherwise keep spinning.
            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                finishloadData();
            }
        });
    }

    /**
     * Loads the next page and appends it to the end of the list.
     */
    private void requestMoreData() {
        mSongList.slid = slid;
        mSongList.getSongListNextpage();
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (isFinishing()) {
                    return ;
                }
                if(obj.getErrno()== -1000){
                    if (mSongList.songCollectList.songlist != null && mSongList.songCollectList.songlist.size() > 0) {
                        filterData(mSongList.songCollectList.songlist);
                        mAdapter.addAll(mSongList.songCollectList.songlist);
                    }
                    // Once the server reports no more data, load-more is switched off; nothing on
                    // this screen turns it back on, not even pull-to-refresh.
                    if (mSongList.songCollectList.songlist != null && !mSongList.songCollectList.hasMoreData()) {
                        refresh_layout.setEnableLoadMore(false);
                    }
                    finishloadData();
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                finishloadData();
            }
        });
    }

    /**
     * Ends both indicators, whichever of refresh or load-more was running.
     */
    private void finishloadData() {
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();
    }

    /**
     * Removes, in place, every entry whose isImgOrTxt() is true; going through the iterator's
     * remove avoids a ConcurrentModificationException. Because this edits mSongList's own list,
     * later sizes and scroll positions count only the entries that are left.
     */
    private void filterData(List<WeiBo> songlist) {
        if (songlist == null) {
            return ;
        }
        Iterator<WeiBo> iterator = songlist.iterator();
        while(iterator.hasNext()) {
            WeiBo weiBo = iterator.next();
            if (weiBo.isImgOrTxt()) {
                iterator.remove();
            }
        }
    }

    /**
     * Shares the collection held in mSongList through the one-key share sheet.
     */
    private void forward() {
        OnekeyShare oks =new OnekeyShare(mSongList,HejiContentListActivity.this);
        oks.setWeiboLiuStyle(true);
        oks.show();
    }

    /**
     * Sends collect when favorite is 0 and uncollect otherwise; a finished request flips the flag
     * locally, so the next tap sends the opposite request.
     */
    private void collectOrUnCollect() {
        if (mSongList.favorite == 0) {
            mSongList.collectSongList();
        } else {
            mSongList.unCollectSongList();
        }
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // For example, favorite 0 becomes 1, which shows the collected icon and the
                // success toast; 1 becomes 0, which restores the theme's collect icon and falls
                // back to wb_collect.
                mSongList.favorite = (mSongList.favorite == 0 ? 1 : 0);
                if (mSongList.favorite == 0) {
                    ToastUtil.showLong("已经取消收藏");
                    iv_collect.setImageResource(AttrsUtils.getValueOfResourceIdAttr(HejiContentListActivity.this, R.attr.icon_collect, R.drawable.wb_collect));
                } else {
                    ToastUtil.showLong("收藏成功");
                    iv_collect.setImageResource(R.drawable.icon_collected2);
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                // On failure favorite is left unchanged, and the status from the response is shown
                // as a toast.
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
            }
        });
    }
}
