/*
 * Shows a bottom dialog listing the works of one song list and scrolls it to the work whose tid
 * the dialog holds. getInstence puts slid and tid into the arguments bundle. After the activity is
 * created, the dialog builds the list, connects pull-down and pull-up to the previous-page and
 * next-page requests, and loads the current page. All requests go through the single mSongList
 * object. Each request method sets a new listener on it and reads the response back from
 * mSongList.songCollectList. Close, share and collect clicks, plus row clicks carrying a WeiBo
 * tag, all end up in onClick.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseDialogFragment;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.event.SCollectionEvent;
import cn.symetix.gallavia.event.SongListDataEvent;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.songlist.adapter.SongCollectionAdapter;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.UIUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * 歌单详情弹框。
 */
public class SonglistDetailDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * These views are assigned by SonglistDetailDialog_ViewBinding when onViewCreated calls
     * ButterKnife.bind, so they are null until then.
     */
    SmartRefreshLayout refresh_layout;
    LinearLayout root_view_ll;
    TextView compilations_name_tv;
    ImageView iv_collect;
    TextView song_num_tv;
    RecyclerView song_list_rcv;
    private SongCollectionAdapter mAdapter;
    /**
     * Shared by the current-page, paging and collect requests. Its fields (slid, favorite, name,
     * count, songCollectList) hold the state of the latest response.
     */
    private SongList mSongList = new SongList();//请求接口的参数对象。
    private String slid;
    private String tid;
    private int dp59 = UIUtil.getInstance().dp2px(59);
    /**
     * The dialog height is 70% of the screen height minus dp59. For example, a 2000 px screen with
     * dp59 = 177 gives 2000 * 70 / 100 - 177 = 1223. Multiplying before dividing keeps the integer
     * math exact for the percentage.
     */
    private int rootH = UIUtil.getInstance().getmScreenHeight() * 70 / 100 - dp59;

    public SonglistDetailDialog() {
    }

    public static SonglistDetailDialog getInstence(String slid, String tid) {
        SonglistDetailDialog dialog = new SonglistDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putString("slid", slid);
        bundle.putString("tid", tid);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void addStyle() {
        setStyle(STYLE_NORMAL, R.style.GiftBottomToTopDialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so the layout's root size is not applied; onStart sets the
        // window size instead.
        return inflater.inflate(R.layout.fragment_scollection_detail, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because the callbacks of the later requests call mAdapter and
        // song_list_rcv.
        initView();
        initRefreshLayout();
        requestCurData();
    }

    private void initRefreshLayout() {
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestPreData();
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestMoreData();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the window is always full width and rootH tall. A dimAmount of 0
        // leaves the content behind the dialog undimmed.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = rootH;
        params.dimAmount = 0;
        getDialog().getWindow().setAttributes(params);
    }

    public boolean isShowing() {
        // Returns false before the dialog has been created.
        if (getDialog() == null) {
            return false;
        }
        return getDialog().isShowing();
    }

    private void initView() {
        mAdapter = new SongCollectionAdapter(this, tid);
        song_list_rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        song_list_rcv.addItemDecoration(new SpacingDecoration(0, DisplayUtils.dip2px(getActivity(), 8), false));
        song_list_rcv.setAdapter(mAdapter);
    }

    //请求当前页数据。
    private void requestCurData() {
        // Loads the page that contains tid. On success it sets the collect icon, filters the list
        // and fills the header and adapter through refreshViewData.
        mSongList.slid = slid;
        mSongList.getSongListCurPage(tid);
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);
                // The response can arrive after the activity has gone or is finishing, so return
                // before touching any view.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The UI is updated only when getErrno() returns -1000; for any other value the
                // callback does nothing.
                if (requestObj.getErrno() == -1000) {

                    // An empty or null page leaves the header, the icon and the list unchanged.
                    if (mSongList.songCollectList.songlist == null || mSongList.songCollectList.songlist.size() == 0) {
                        return;
                    }
                    if (mSongList.favorite == 1) {
                        //已收藏
                        iv_collect.setImageResource(R.drawable.icon_collected2);
                    } else {
                        //未收藏
                        iv_collect.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_collect, R.drawable.wb_collect));
                    }

                    //移除 fctype 为 3 且首个媒体不是视频的条目。
                    Iterator<WeiBo> iterator = mSongList.songCollectList.songlist.iterator();
                    while (iterator.hasNext()) {
                        WeiBo curItem = iterator.next();
                        // Using iterator.remove allows entries to be dropped while walking the
                        // list. For example, an fctype 3 item with an empty mediaContent is
                        // removed, while one whose first media type is "video" stays. Items with
                        // any other fctype are always kept.
                        if (curItem.fctype == 3 && (curItem.mediaContent == null || curItem.mediaContent.size() <= 0 || !"video".equals(curItem.mediaContent.get(0).getType())))
                            iterator.remove();
                    }
                    refreshViewData(mSongList);
                }
            }
        });
    }

    //刷新数据，获取上一页的数据。
    private void requestPreData() {
        mSongList.slid = slid;
        // Fetches the page before the earliest one loaded; triggered by the pull-down refresh.
        mSongList.getSongListPrePage(false);
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);
                // Stopping the indicators first means the spinner also stops when the page turns
                // out to be empty.
                finishloadData();
                if (mSongList.songCollectList.songlist == null || mSongList.songCollectList.songlist.size() == 0) {
                    return;
                }

                //移除 fctype 为 3 且首个媒体不是视频的条目。
                Iterator<WeiBo> iterator = mSongList.songCollectList.songlist.iterator();
                while (iterator.hasNext()) {
                    WeiBo curItem = iterator.next();
                    if (curItem.fctype == 3 && (curItem.mediaContent == null || curItem.mediaContent.size() <= 0 || !"video".equals(curItem.mediaContent.get(0).getType()))) {
                        iterator.remove();
                    }
                }

                // New items are inserted at position 0, ahead of those already shown. Scrolling to
                // size - 1 then keeps the last inserted item, which sits just above the previous
                // first row, in view. For example, 20 new items occupy 0..19 and the list scrolls
                // to 19.
                mAdapter.addAll(0, mSongList.songCollectList.songlist);
                song_list_rcv.scrollToPosition(mSongList.songCollectList.songlist.size() - 1);
                // The true flag marks previous-page data; requestMoreData posts the same event
                // with false.
                EventBus.getDefault().post(new SongListDataEvent(true, mSongList.songCollectList.songlist));
            }
        });
    }

    /**
     * Called after both paging requests, so whichever indicator is running stops.
     */
    private void finishloadData() {
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();
    }

    //加载更多数据。
    private void requestMoreData() {
        mSongList.slid = slid;
        mSongList.getSongListNextpage();
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);
                finishloadData();
                if (mSongList.songCollectList.songlist == null || mSongList.songCollectList.songlist.size() == 0) {
                    return;
                }

                //移除 fctype 为 3 且首个媒体不是视频的条目。
                Iterator<WeiBo> iterator = mSongList.songCollectList.songlist.iterator();
                while (iterator.hasNext()) {
                    WeiBo curItem = iterator.next();
                    if (curItem.fctype == 3 && (curItem.mediaContent == null || curItem.mediaContent.size() <= 0 || !"video".equals(curItem.mediaContent.get(0).getType()))) {
                        iterator.remove();
                    }
                }

                // Next-page items are appended after the existing rows.
                mAdapter.addAll(mSongList.songCollectList.songlist);
                EventBus.getDefault().post(new SongListDataEvent(false, mSongList.songCollectList.songlist));
            }
        });
    }

    /**
     * The parameter has the same name as the field. The header reads the parameter and the list
     * reads the field; from requestCurData both are the same object. song_num_tv shows the count
     * field, not the size of the filtered list.
     */
    private void refreshViewData(SongList mSongList) {
        compilations_name_tv.setText("合集·" + mSongList.name);
        song_num_tv.setText("作品数量 " + mSongList.count);

        mAdapter.addAll(this.mSongList.songCollectList.songlist);
        int size = this.mSongList.songCollectList.songlist.size();
        // Scrolls to one row before the first item whose getFanchangWeibo().tid equals tid, so
        // that row is not pinned at the top. A match at 3 scrolls to 2, and a match at 0 or 1
        // scrolls to 0. If nothing matches, the scroll position is left alone.
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(this.mSongList.songCollectList.songlist.get(i).getFanchangWeibo().tid, tid)) {
                int index = i - 1;
                song_list_rcv.scrollToPosition(index > 0 ? index : 0);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv://关闭按钮
                // dismissAllowingStateLoss still closes the dialog after the host state has been
                // saved, where dismiss would throw.
                dismissAllowingStateLoss();
                break;
            case R.id.ll_forword://分享。
                forward();
                break;
            case R.id.ll_collect://收藏。
                collectOrUnCollect();
                break;
            case R.id.item_root_ll://歌单列表点击。
                // Row views carry their WeiBo as the tag. The dialog is closed first, and then
                // SCollectionEvent tells subscribers which work was picked.
                WeiBo curItem = (WeiBo) v.getTag();
                dismissAllowingStateLoss();
                EventBus.getDefault().post(new SCollectionEvent(curItem));
                break;
            default:
                break;
        }
    }

    //转发。
    private void forward() {
        OnekeyShare mShareDialog = new OnekeyShare(mSongList, getActivity());
        mShareDialog.setWeiboLiuStyle(true);
        mShareDialog.show();
    }

    //收藏或者取消收藏
    private void collectOrUnCollect() {
        // favorite 0 sends a collect request and any other value sends an uncollect request. The
        // listener is set right after the request call.
        if (mSongList.favorite == 0) {//收藏
            mSongList.collectSongList();
        } else {
            //取消收藏歌单
            mSongList.unCollectSongList();
        }
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);
                // Flips favorite whenever a request finishes, then shows the toast and icon that
                // match the new value. For example, 0 becomes 1, and the collected icon and its
                // toast appear.
                mSongList.favorite = mSongList.favorite == 0 ? 1 : 0;
                if (mSongList.favorite == 0) {
                    ToastUtil.showLong("已经取消收藏");
                    iv_collect.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_collect, R.drawable.wb_collect));
                } else {
                    ToastUtil.showLong("收藏成功");
                    iv_collect.setImageResource(R.drawable.icon_collected2);
                }
            }

            @Override
            public void onRequestFailed(RequestObj requestObj) {
                // On failure, favorite and the icon stay as they were, and a toast shows the
                // status from the response.
                super.onRequestFailed(requestObj);
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), requestObj);
            }
        });
    }

}
