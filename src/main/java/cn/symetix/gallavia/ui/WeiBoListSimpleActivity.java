/*
 * Shows a pull-to-refresh list of WeiBo entries that arrives through the launching Intent,
 * optionally topped by a header card for one WeiBo fetched by fcid. onCreate reads the extras and
 * builds the views, then initData attaches requestListen to the list and requests the newest page.
 * Each response is merged into whichever adapter initData chose, and comRequestEnd then stops the
 * refresh indicator and updates the empty or no-network panel. The isPullDown flag is shared by
 * the refresh triggers and requestListen to decide whether results replace or append. Tapping the
 * header button fetches the song's info when needed and then passes the song to
 * RoomUtil.getMicAndRecord.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SimpleWeiBoBanzouAdapter;
import cn.symetix.gallavia.adapter.WeiBoAdapterHechang;
import cn.symetix.gallavia.common.viewholder.SongItemViewHolder;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class WeiBoListSimpleActivity extends BaseSwipeBackActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private static final String TAG = WeiBoListSimpleActivity.class.getName();
    private TextView head_title;
    private View head_back;
    /**
     * Titles taken from guangChangHead items in the latest list response, rebuilt by
     * MonthHeadParse.
     */
    private String[] items = null;

    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    /**
     * Points at whichever concrete adapter initData created; every list update and count check
     * goes through this reference.
     */
    private ArrayListAdapter<WeiBo> mWeiBoAdapter;
    private SimpleWeiBoBanzouAdapter mWeiBoSongAdapter;
    private WeiBoAdapterHechang mWeiBoReplyAdapter;
    /**
     * True while a refresh from the top is pending, so requestListen inserts the results at
     * position 0 instead of appending them; comRequestEnd resets it.
     */
    boolean isPullDown = false;
    private View mHeadView;
    private SongItemViewHolder headViewHolder;
    private WeiBoList mWeiBoList;
    private String mFcid = "";
    /**
     * Backs the header card; the same object is refreshed in onCreate, read by the button click
     * handler and refreshed again from the retry panel.
     */
    private WeiBo mWeibo = new WeiBo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibolist_layout);

        // The list object is handed over serialized by launch, and its own request methods drive
        // all paging.
        mWeiBoList = (WeiBoList) getIntent().getSerializableExtra("weibo_list");

        // initView must run first because initData writes to head_title and mListView.
        initView();
        initData();

        // Read after initData, so the list request is already started; the header shows only for a
        // non-empty fcid, and weiboListener fills it once the refresh returns.
        mFcid = (String) getIntent().getSerializableExtra("fcid");
        if(!TextUtils.isEmpty(mFcid)) {
            mHeadView.setVisibility(View.VISIBLE);
            mWeibo.fcid = mFcid;
            mWeibo.setListener(weiboListener);
            mWeibo.refresh();
        } else {
            mHeadView.setVisibility(View.GONE);
        }
    }

    private SimpleRequestListener weiboListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj reqeust) {
            super.onRequestFinished(reqeust);

            WeiBo weibo = (WeiBo) reqeust;
            ULog.d(TAG, "   weibo.hechang_count:" + weibo.hechang_count + "  songname:" + weibo.song_name + "  username:" + weibo.username);
            initHeadData(weibo);
        }

        @Override
        public void onRequestFailed(RequestObj reqeust) {
            // On failure or cancel the header is hidden again and any running refresh indicator is
            // stopped.
            mRefreshListView.onRefreshComplete();
            mHeadView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestCancel(RequestObj reqeust) {
            mRefreshListView.onRefreshComplete();
            mHeadView.setVisibility(View.GONE);
        }
    };

    /**
     * Both extras are read back in onCreate under the same keys.
     */
    public static void launch(Context context, WeiBoList weiboList, String fcid) {
        Intent intent = new Intent(context, WeiBoListSimpleActivity.class);
        intent.putExtra("weibo_list", weiboList);
        intent.putExtra("fcid", fcid);
        context.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, before onResume redraws the list.
        Session.getSharedSession().updateRobjAndProgress();
        Channel.updateDownloadSongs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the banzou adapter is refreshed here, so rows can redraw from current state after
        // returning to this screen.
        if (mWeiBoSongAdapter != null) {
            mWeiBoSongAdapter.notifyDataSetChanged();
        }
        updateNoResultView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.song_item_btn_layout:
            // Uses Channel's downloaded copy of the song when one exists. If there is still no
            // baseURL and no request in flight, it fetches song info and songInfoListener
            // continues from there; otherwise it goes straight to recording.
            case R.id.song_item_btn: {
                if(mWeibo == null) {
                    return;
                }
                Song song = mWeibo.getSong();
                Song downloadSong = Channel.getDownloadSong(song.uid);

                if (downloadSong != null) {
                    song = downloadSong;
                }

                if (TextUtils.isEmpty(song.baseURL) && !song.isLoading()) {
                    song.setListener(songInfoListener);
                    song.refresh();
                } else {
                    RoomUtil.getMicAndRecord(this, song);
                }
            } break;
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Set before getNew so the response is handled on the replace path in requestListen.
        isPullDown = true;
        mWeiBoList.getNew();
    }

    @Override
    public void onPullUpToRefresh() {
        // When no more pages exist, no request is sent and so comRequestEnd never runs; the
        // indicator has to be stopped here directly.
        if (mWeiBoList.hasMoreData()) {
            mWeiBoList.getNextPage();
        } else {
            mRefreshListView.onRefreshComplete();
        }
    }

    protected void initView() {
        head_title = (TextView) findViewById(R.id.head_title);
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);

        mRefreshListView = (PullToRefreshListView) this.findViewById(R.id.public_items_listview);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);
        // Shows the indicator at once for the first load, which initData starts right after this.
        mRefreshListView.setRefreshing(true);
        mListView = mRefreshListView.getRefreshableView();
        initHeadView();
        // Stays hidden until onCreate decides, from fcid, whether a header is wanted.
        mHeadView.setVisibility(View.GONE);
    }

    private void initHeadView() {
        mHeadView = findViewById(R.id.song_item_layout);
        headViewHolder = SongItemViewHolder.createViewHolder(mHeadView);
    }

    private void initHeadData(WeiBo weibo) {
        mHeadView.setVisibility(View.VISIBLE);

        // Becomes true only when Channel holds the song and Song.isDownloaded confirms it; it also
        // widens the space reserved in the width calculation below.
        boolean hasDownloaded = false;
        Song song = Channel.getDownloadSong(weibo.getSong().uid);
        if (song != null) {
            boolean isDownloaded = Song.isDownloaded(song.uid);
            if (isDownloaded) {
                hasDownloaded = true;
                headViewHolder.song_has_downloaded.setVisibility(View.VISIBLE);
            } else {
                headViewHolder.song_has_downloaded.setVisibility(View.GONE);
            }
        } else {
            headViewHolder.song_has_downloaded.setVisibility(View.GONE);
        }
        headViewHolder.download_button.setText(R.string.join_hechang);
        headViewHolder.download_button.setOnClickListener(this);
        headViewHolder.song_item_btn_layout.setOnClickListener(this);
        // The song name is capped at a third of the screen width.
        headViewHolder.song_name.setMaxWidth(UIUtil.getInstance().getmScreenWidth()/3);
        headViewHolder.song_name.setText(weibo.song_name);
        headViewHolder.singer_name.setText(weibo.nickname);
        String hechang = weibo.hechang_count + "人合唱过";
        headViewHolder.mHeChangCount.setVisibility(View.VISIBLE);
        headViewHolder.mHeChangCount.setText(hechang);
        headViewHolder.song_has_pitch.setVisibility(weibo.hasPitch ? View.VISIBLE : View.GONE);

        // The singer name's max width is the screen width minus dpTopx(reduceroom) minus the
        // measured width of the chorus-count text. For example, if the screen is 1080 px,
        // dpTopx(200) gives 600 and the text measures 150, the cap is 330 px. The extra 22 is
        // reserved when the downloaded badge is visible.
        int reduceroom = hasDownloaded ? 222: 200;
        float hechanglen = headViewHolder.mHeChangCount.getPaint().measureText(hechang);
        float singnaneroom = UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dpTopx(reduceroom) - hechanglen;
        headViewHolder.singer_name.setMaxWidth((int)singnaneroom);
        ImageLoaderUtil.getInstance().displayImage(weibo.getFace(), headViewHolder.song_pic, ImageUtil.getDefaultOption());

        // Only uid is filled in, and both the avatar and the singer name open that user's zone.
        final Account account = new Account();
        account.uid = weibo.uid;
        headViewHolder.song_pic.setOnClickListener(v -> { ZoneActivity.launch(this, account); });
        headViewHolder.singer_name.setOnClickListener(v -> { ZoneActivity.launch(this, account); });
    }

    protected void initData() {
        if (mWeiBoList != null) {
            if (mWeiBoList.item != null) {
                // item.title is set first, and a non-empty mTitle then overrides it.
                head_title.setText(mWeiBoList.item.title);
            }

            if (!TextUtils.isEmpty(mWeiBoList.mTitle)) {
                head_title.setText(mWeiBoList.mTitle);
            }

            ULog.d(TAG, "size: " + mWeiBoList.getList().size());
            mWeiBoList.setListener(requestListen);
            // The first page also goes through the pull-down branch of requestListen.
            isPullDown = true;
            mWeiBoList.getNew();

            boolean isBanzouView = false;
            // A view_type equal to "4", ignoring case, selects the banzou adapter; any other or
            // missing value selects the chorus adapter, which also handles item clicks.
            isBanzouView = (mWeiBoList.item != null && !TextUtils.isEmpty(mWeiBoList.item.view_type) && mWeiBoList.item.view_type
                    .equalsIgnoreCase("4")) ? true : false;

            if (isBanzouView) {
                mWeiBoSongAdapter = new SimpleWeiBoBanzouAdapter(this, false);
                mListView.setAdapter(mWeiBoSongAdapter);
                mWeiBoAdapter = mWeiBoSongAdapter;
            } else {
                mWeiBoReplyAdapter = new WeiBoAdapterHechang(this);
                mListView.setAdapter(mWeiBoReplyAdapter);
                mListView.setOnItemClickListener(mWeiBoReplyAdapter);
                mWeiBoAdapter = mWeiBoReplyAdapter;
            }

        }

        // 设置滑动暂停加载
        PauseOnScrollListener scrollListener = new PauseOnScrollListener(ImageLoaderUtil.getInstance(), false, true);
        mListView.setOnScrollListener(scrollListener);
        // Gives the adapter the ListView's header count so it can allow for positions shifted by
        // header views.
        mWeiBoAdapter.setOffset(mListView.getHeaderViewsCount());
    }

    private SimpleRequestListener requestListen = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj reqeust) {
            if (reqeust instanceof WeiBoList) {
                WeiBoList weblist = (WeiBoList) reqeust;
                // Runs on every successful list response, before the items are merged.
                MonthHeadParse(weblist); // 解析头部
                // On pull-down the old items are cleared when a full page (size >= limit) arrives,
                // or when a non-empty page-based result arrives; the new items then go to the top.
                // With limit 20, a response of 20 replaces everything, while 5 non-paged items are
                // put in front of the existing rows.
                if (isPullDown) {
                    if (weblist.getList().size() >= weblist.limit) {
                        ULog.d(TAG, "onRequestFinished 02");
                        mWeiBoAdapter.clearItem();
                    } else if (weblist.getList().size() > 0 && weblist.isPageGet()) {
                        mWeiBoAdapter.clearItem();
                    }
                    mWeiBoAdapter.addItem(0, weblist.getList());
                } else {
                    mWeiBoAdapter.addItem(weblist.getList());
                }
            }
            // Runs for every finished request, whether or not it was a WeiBoList.
            comRequestEnd();
        }

        @Override
        public void onRequestFailed(RequestObj reqeust) {
            comRequestEnd();
        }

        @Override
        public void onRequestCancel(RequestObj reqeust) {
            comRequestEnd();
        }
    };

    /**
     * Shared end of every list request, so the indicator stops and the empty panel is updated on
     * success, failure and cancel alike.
     */
    private void comRequestEnd() {
        isPullDown = false;
        mRefreshListView.onRefreshComplete();
        updateNoResultView();
    }

    /**
     * Does nothing before an adapter exists or while the activity is finishing, which guards the
     * calls from onResume and late callbacks.
     */
    private void updateNoResultView() {
        if (mWeiBoAdapter == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        // With no network a toast shows each time, but existing rows are kept; the retry panel
        // appears only when the list is empty, and tapping it re-requests both the list and the
        // header WeiBo.
        if (!NetWorkUtil.isNetworkState(this)) {
            ToastUtil.showShort("网络异常, 请重试");
            if (mWeiBoAdapter.getCount() > 0) {
                return;
            }
            findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE); // 显示空布局
            findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 再次刷新数据
                    mWeiBoList.getNew();
                    mWeibo.refresh();
                }
            });
            ((ImageView) findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
            ((TextView) findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
        } else if (mWeiBoAdapter.getCount() <= 0) {
            findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE); // 显示空布局
            ((ImageView) findViewById(R.id.no_result_icon)).setImageResource(R.drawable.message_no_view_icon);
            ((TextView) findViewById(R.id.no_result_text_tip)).setText("暂无人合唱，您来成为第一个吧！");
            // Pull-down is turned off while the empty message is shown.
            mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        } else {
            findViewById(R.id.no_result_layout).setVisibility(View.GONE);
            // Both refresh directions are restored once there is data.
            mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

    }

    private SimpleRequestListener songInfoListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj reqeust) {
            super.onRequestFinished(reqeust);
            if (reqeust instanceof Song) {
                Song song = (Song) reqeust;
                // A finished request can still lack baseURL, in which case an error toast replaces
                // recording.
                if (TextUtils.isEmpty(song.baseURL)) {
                    KShareUtil.showToast(getApplicationContext(), R.string.get_song_info_error);
                } else {
                    RoomUtil.getMicAndRecord(WeiBoListSimpleActivity.this, song);
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj reqeust) {
            super.onRequestFailed(reqeust);
            // Failures with errno -1000 show no toast; any other errno is shown as text through
            // ContextError.
            if (reqeust.getErrno() != -1000) {
                KShareUtil.showToast(getApplicationContext(), ContextError.getErrorString(reqeust.getErrno(), reqeust.getErrObj()));
            }
        }

        @Override
        public void onRequestCancel(RequestObj reqeust) {
            super.onRequestCancel(reqeust);
            if (reqeust.getErrno() != -1000) {
                KShareUtil.showToast(getApplicationContext(), ContextError.getErrorString(reqeust.getErrno(), reqeust.getErrObj()));
            }
        }
    };

    /**
     * Returns a layout resource, while onCreate sets activity_weibolist_layout directly.
     */
    protected int preContentView() {
        return R.layout.frag_simplebanzou_list_v3;
    }

    protected void MonthHeadParse(WeiBoList weiboList) {
        // items is rebuilt only when the response carries a non-empty guangChangHead list;
        // otherwise the previous array is kept.
        if (weiboList != null && weiboList.guangChangHead != null && weiboList.guangChangHead.itemList.size() > 0) {
            items = null;
            items = new String[weiboList.guangChangHead.itemList.size()];
            for (int i = 0; i < weiboList.guangChangHead.itemList.size(); i++) {
                items[i] = weiboList.guangChangHead.itemList.get(i).title;
            }
        }

        // This runs after every list response and sets the title back to item.title, unless an
        // mTitle set in initData takes precedence.
        if (mWeiBoList.item != null && TextUtils.isEmpty(mWeiBoList.mTitle)) {
            head_title.setText(mWeiBoList.item.title);
        }
    }
}
