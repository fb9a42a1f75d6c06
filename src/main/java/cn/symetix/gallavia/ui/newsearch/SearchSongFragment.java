/*
 * Runs a song search against two channels, a "good" one and, unless isBzSearch is set, a "net"
 * one, and merges both into one SongAllLoadingListAdapterNew: good results are refreshed in first
 * and net results are appended beneath a header. Searches start in doSearch, which is reached from
 * the suggest list, hot-search tags, history rows and pull-down; pull-up paging goes straight to
 * the net channel. doSearch trims and lowercases the key, copies it into both channels, starts a
 * loading dialog that only appears if no reply comes within 500 ms, and records the key in a
 * recent-search history. The two listeners share the isToaster flags, so an "empty" toast appears
 * only when both channels came back empty. History is loaded from a file in initView and written
 * back in onDestroy, while TimeEvents for user actions are batched and posted on destroy.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SongAllLoadingListAdapterNew;
import cn.symetix.gallavia.pinnedheaderlistview.PinnedHeaderListView;
import cn.symetix.gallavia.songstudio.SearchSuggestAdapter;
import cn.symetix.gallavia.ui.BanzouSimpleActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.FlowLayout;
import cn.symetix.gallavia.widget.TagAdapter;
import cn.symetix.gallavia.widget.TagFlowLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MiniProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SingerList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.Suggest;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshPinnedHeaderListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSongFragment extends BaseSearchFragment implements View.OnClickListener {

    private EditText inputKeyView;
    /**
     * Suggestion texts read by row position when a suggest row is tapped, so their order must
     * match the rows of mSuggestAdapter.
     */
    private List<String> mSuggests = new ArrayList<String>(10);
    private ListView mSuggestListView;
    private SearchSuggestAdapter mSuggestAdapter;

    private PullToRefreshPinnedHeaderListView mRefreshListView;
    private PinnedHeaderListView mListView;

    //搜索历史
    private View search_hostory_clean_btn;
    /**
     * Recent keys, newest first, at most 10. The index of each entry is stored as the tag of its
     * row view, so the rows must be rebuilt whenever the list changes order. initView replaces
     * this list with the one loaded from file when one exists.
     */
    private List<String> hostorySearchList = new ArrayList<String>();
    private LinearLayout mHostoryLayout;

    private int mTextColor, mTextDisColor;

    private SongAllLoadingListAdapterNew mSongAdapter;
    private View mSingerHeaderView = null;

    /**
     * Collects TimeEvents for clicks and results; they are sent in one batch from onDestroy.
     */
    private TimeEventList mTimeEventList = new TimeEventList();

    /**
     * Source "good": its results fill the top of the list, and it also fetches the hot-search
     * words. Replies go to simpleRequestListener.
     */
    private Channel mChannel;


    /**
     * Source "net": it is requested only when isBzSearch is false, its results are appended below
     * the good ones, and it alone is paged by pull-up.
     */
    private Channel mChannel_Other;

    /**
     * Set to false just before the key text is filled in from a suggestion, hot tag or history
     * entry rather than typed.
     */
    private boolean isUserInput = true;

    /**
     * Opens the soft keyboard; showDjTurnViewIfNeed removes any pending post of it from mHandler
     * so the keyboard stays closed while the DJ notice is up.
     */
    private Runnable showSoftRun = new Runnable() {
        @Override
        public void run() {
            KShareUtil.showSoftInput(getActivity());
        }
    };

    String mLastText = "";
    private Suggest mSuggest = null;

    // 延迟显示加载框
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_LONADING && dialog != null) {
                dialog.show();
            }
        }
    };

    /**
     * Read in handleIntent; both channels receive from_uid only when isBzSearch is true, and an
     * empty string otherwise.
     */
    private String from_uid;
    private boolean isBzSearch;

    /**
     * Registers as the banzhou search type with the hosting activity, whose edit text becomes the
     * search input in initView.
     */
    public SearchSongFragment(NewSearchActivity act) {
        super(NewSearchAdapter.SearchType.banzhou, act);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Records a se_edit click event each time the view is created.
        mTimeEventList.addEvent(new TimeEvent("se_edit", "click", ""));
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_song_pinner_v3, null);
        // handleIntent must run before initView, because initView reads isBzSearch and from_uid
        // when it sets up the channels and the hot search.
        handleIntent();
        initView();
        showDjTurnViewIfNeed();
        return rootView;
    }

    /**
     * Returns a fresh Intent with no extras, so each extra lookup in this class yields its
     * default: false for the booleans and null for from_uid.
     */
    private Intent getIntent() {
        return new Intent();
    }

    private void handleIntent() {
        isBzSearch = getIntent().getBooleanExtra("isBzSearch", false);
        from_uid = getIntent().getStringExtra("from_uid");
    }

    /**
     * The DJ notice is hidden first in every case. Only when the djTurn extra is true does it
     * replace the hot-search area; in that case the pending keyboard post is also cancelled and
     * the tv_go_jingxuan link is hidden.
     */
    private void showDjTurnViewIfNeed() {
        View djTurnView = findViewById(R.id.ll_dj_turn_no_banzou);
        djTurnView.setVisibility(View.GONE);
        if (!getIntent().getBooleanExtra("djTurn", false)) {
            return;
        }
        mHandler.removeCallbacks(showSoftRun);

        findViewById(R.id.search_hot_layout).setVisibility(View.GONE);

        djTurnView.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_go_jingxuan).setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the DJ notice is visible. Otherwise, after 500 ms, it swaps back to the
     * hot-search area, and any exception from the delayed view lookups is swallowed.
     */
    private void dissmissDjTurnView() {
        View djTurnView = findViewById(R.id.ll_dj_turn_no_banzou);
        if (djTurnView.getVisibility() != View.VISIBLE)
            return;
        findViewById(R.id.search_hot_layout).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    findViewById(R.id.ll_dj_turn_no_banzou)
                            .setVisibility(View.GONE);
                    findViewById(R.id.search_hot_layout).setVisibility(
                            View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("搜索歌曲界面");
        MobclickAgent.onResume(getActivity());
        // Rebinds the rows on return, but only when there are results to redraw.
        if (mSongAdapter != null && mSongAdapter.getCount() > 0) {
            mSongAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("搜索歌曲界面");
        MobclickAgent.onPause(getActivity());
        // Closes the keyboard before the fragment leaves the screen.
        KShareUtil.hideSoftInputFromActivity(getActivity());
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void initView() {
        // The search field comes from the hosting activity (see inputKeyView below), so the
        // fragment's own copies of these header views are detached from rootView when they are
        // present.
        int[] ids = {R.id.search_input, R.id.layout_head_search, R.id.head_bottom_line_group};
        for (int i = 0, length = ids.length; i < length; i++) {
            int id = ids[i];
            View target = rootView.findViewById(id);
            if (target != null) {
                rootView.removeView(target);
            }
        }
        mTextColor = act.getValueOfColorAttr(R.attr.bb_text_normal_color, R.color.bb_text_normal);
        mTextDisColor = act.getValueOfColorAttr(R.attr.bb_text_dark_light_color, R.color.bb_text_dark_light);
        findViewById(R.id.search_banzou_feedback).setOnClickListener(this);

        mSuggestListView = (ListView) findViewById(R.id.search_suggest);
        mSuggestAdapter = new SearchSuggestAdapter(act);
        mSuggestListView.setAdapter(mSuggestAdapter);
        // Tapping a suggestion fills the input with it, puts the cursor at the end, logs se_list
        // and runs a fresh search.
        mSuggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String item = mSuggests.get(position);
                isUserInput = false;
                inputKeyView.setText(item);
                inputKeyView.setSelection(item.length());
                mTimeEventList.addEvent(new TimeEvent("se_list", "begin", item));
                doSearch(true);
            }
        });
        // Touching the suggest list hides the keyboard; returning false lets the list still handle
        // scrolling and clicks.
        mSuggestListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KShareUtil.hideSoftInputFromActivity(getActivity());
                return false;
            }
        });

        // Inflated once and added as the list header below; showSuggestHead and doSearch only
        // toggle its inner search_head_layout.
        mSingerHeaderView = getLayoutInflater().inflate(
                R.layout.search_head_singer, null);
        mSingerHeaderView.setVisibility(View.GONE);

        inputKeyView = (EditText) act.search_edit_text;

        mRefreshListView = (PullToRefreshPinnedHeaderListView) findViewById(R.id.public_items_listview);
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mRefreshListView.setOnRefreshListener(onRefreshListener);
        // Reaching the last row has the same effect as pulling up: it asks the net channel for its
        // next page.
        mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onRefreshListener.onPullUpToRefresh();
            }
        });
        mListView = mRefreshListView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.addHeaderView(mSingerHeaderView);
        mSongAdapter = new SongAllLoadingListAdapterNew(getActivity(), Channel.ChannelType.Search, true);
        mSongAdapter.setOnClickMoreListener(new SongAllLoadingListAdapterNew.OnClickMoreListentr() {

            // Drops a trailing net entry whose custom is 1 before asking for the next page.
            // Example: with 11 entries and the last one custom 1, the list shrinks to 10 and then
            // more() is called.
            @Override
            public void OnClickNet() {
                int count = mChannel_Other.getList().size();
                if (count > 0 && ((Song) mChannel_Other.getList().get(count - 1)).custom == 1) {
                    mChannel_Other.getList().remove(count - 1);
                }
                mChannel_Other.more();
            }

            @Override
            public void OnClickGood() {
                int count = mChannel.getList().size();
                if (count > 0 && ((Song) mChannel.getList().get(count - 1)).custom == 0) {
                    mChannel.getList().remove(count - 1);
                }
                mChannel.more();
            }
        });

        // Logs each tapped song as bzid_name_singer.
        mSongAdapter.setSongClickListener(song -> mTimeEventList.addEvent(new TimeEvent("se_song", "click",
                song.bzid + "_" + song.name + "_" + song.singer)));

        mChannel = new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.ByAll);
        // Pages of 10 from the good source.
        mChannel.ret_number = 10;
        mChannel.src = "good";
        mChannel.from_uid = isBzSearch ? from_uid : "";
        mChannel.setListener(simpleRequestListener);
        // Hot-search words are requested through the good channel. The reply reaches
        // simpleRequestListener with the HotSearch API key and builds the tag layout through
        // initHotSearch.
        if (!isBzSearch){// 显示热搜词
            findViewById(R.id.hot_title_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.id_flowlayout).setVisibility(View.VISIBLE);
            mChannel.getHotSearch();
        }
        mChannel_Other = new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.ByAll);
        // Same paging size for the net source, with its own listener so its replies are appended
        // rather than replacing the list.
        mChannel_Other.ret_number = 10;
        mChannel_Other.src = "net";
        mChannel_Other.from_uid = isBzSearch ? from_uid : "";
        mChannel_Other.setListener(simpleRequestListener_Other);

        mListView.setAdapter(mSongAdapter);

        // Touching the result list hides the keyboard without consuming the event.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KShareUtil.hideSoftInputFromActivity(getActivity());
                return false;
            }
        });

        mHostoryLayout = (LinearLayout) findViewById(R.id.search_hostory_layout);
        // Restores the history saved by onDestroy under the same file name; if nothing is stored,
        // the empty list stays.
        @SuppressWarnings("unchecked")
        ArrayList<String> historyList = (ArrayList<String>) SharedPreferencesUtil.getObjectFromFile(getActivity(), "hostorySearchListFileName");
        if (historyList != null)
            hostorySearchList = historyList;
        // One row per entry, each tagged with its index so onClick can read the entry back.
        for (int i = 0; i < hostorySearchList.size(); i++) {
            View addView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_hostory_text, null);
            TextView tv = (TextView) addView.findViewById(R.id.search_hostory_text);
            tv.setOnClickListener(this);
            tv.setTag(i);
            tv.setText(hostorySearchList.get(i));
            mHostoryLayout.addView(addView);
        }
        search_hostory_clean_btn = findViewById(R.id.search_hostory_clean);
        search_hostory_clean_btn.setOnClickListener(this);
        // The clear button is shown only while there is history.
        setBtn();

        findViewById(R.id.search_layout).setOnClickListener(this);
        ((ScrollView) findViewById(R.id.search_hot_layout)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KShareUtil.hideSoftInputFromActivity(getActivity());
                return false;
            }
        });
    }

    /**
     * Shows the singer header only when the good channel reports a singer for the key, and hides
     * it otherwise. A tap on the header opens a search filtered by that singer, titled with the
     * singer's name.
     */
    private void showSuggestHead(final SingerList.Singer singer) {
        if (singer == null) {
            mSingerHeaderView.findViewById(R.id.search_head_layout).setVisibility(View.GONE);
        } else {
            mSingerHeaderView.findViewById(R.id.search_head_layout).setVisibility(View.VISIBLE);
            TextView name = (TextView) mSingerHeaderView.findViewById(R.id.singer_name);
            TextView countTV = (TextView) mSingerHeaderView.findViewById(R.id.song_count);
            ImageView faceView = (ImageView) mSingerHeaderView.findViewById(R.id.iv_singer_face);
            name.setText(singer.name);
            countTV.setText(String.format("", singer.songCount));
            ImageLoaderUtil.getInstance();
            ImageLoader.getInstance().displayImage(singer.picURL, faceView, ImageUtil.getOvalDefaultOption());
            mSingerHeaderView.findViewById(R.id.search_head_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Channel channel = new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.BySinger, singer.name);
                    channel.title = singer.name;
                    BanzouSimpleActivity.launch(getActivity(), channel);
                }
            });
        }
    }

    /**
     * Syncs the clear button with whether the history is empty.
     */
    private void setBtn() {
        if (hostorySearchList.size() > 0) {
            search_hostory_clean_btn.setVisibility(View.VISIBLE);
        } else {
            search_hostory_clean_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Returns without building tags when the hot list is null or empty. Each tag click fills the
     * input, logs se_hot and starts a fresh search; returning true marks the click as handled.
     */
    public void initHotSearch() {
        if (mChannel.hotSearchList == null || mChannel.hotSearchList.size() == 0)
            return;

        TagFlowLayout mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        mFlowLayout.setAdapter(new TagAdapter<String>(mChannel.hotSearchList) {
            @Override
            public View getView(FlowLayout parent, int position, String string) {
                // Inflated with attachToRoot false so that the TagFlowLayout adds the view itself.
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_search_hot_text, mFlowLayout, false);
                tv.setText(string);
                return tv;
            }
        });
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                isUserInput = false;
                inputKeyView.setText(mChannel.hotSearchList.get(position));
                inputKeyView.setSelection(inputKeyView.getText().length());
                mTimeEventList.addEvent(new TimeEvent("se_hot", "begin", mChannel.hotSearchList.get(position)));
                doSearch(true);
                return true;
            }
        });
    }

    @Override
    protected void onClearSearch() {
        mSuggestAdapter.clearItem();
        mSuggestAdapter.notifyDataSetChanged();
        mSuggestListView.setVisibility(View.GONE);
        findViewById(R.id.search_hot_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Message code for the delayed show; only mHandler and showLoadingDialog use it.
     */
    private static final int SHOW_LONADING = 5000;
    private MiniProgressLoadingDialog dialog = null;
    /**
     * Creates the dialog lazily on first use. Showing only schedules the dialog 500 ms ahead,
     * while hiding removes that pending message and dismisses the dialog if it is up. Example: a
     * reply at 300 ms calls this with false, the message is removed, and nothing flashes on
     * screen.
     */
    private void showLoadingDialog(boolean show) {
        if (dialog == null) {
            dialog = new MiniProgressLoadingDialog(getActivity(), "");
        }
        if (show) {
            mHandler.sendEmptyMessageDelayed(SHOW_LONADING, 500);
        } else {
            mHandler.removeMessages(SHOW_LONADING);
            if (dialog.isShowing())
                dialog.dismiss();

        }
    }

    @Override
    protected void doSearch(boolean isRefresh) {
        // Trimmed and lowercased, so " ABC " and "abc" search for and are stored as the same key.
        String key = inputKeyView.getText().toString().trim().toLowerCase();
        if (mSuggestListView != null)
            mSuggestListView.setVisibility(View.GONE);
        // An empty key shows a toast and stops here; the suggest list has already been hidden by
        // then.
        if (TextUtils.isEmpty(key)) {
            Toaster.showLong(getActivity(), "");
            return;
        }

        KShareUtil.hideSoftInputFromActivity(getActivity());

        findViewById(R.id.search_hot_layout).setVisibility(View.GONE);
        mChannel.key = key;
        mChannel_Other.key = key;
        mSingerHeaderView.findViewById(R.id.search_head_layout).setVisibility(View.GONE);
        if (isRefresh) {
            isToaster_Good = false;
            isToaster_Net = false;
            mChannel.cancel();
            mChannel.refresh();
        } else {
            mChannel.more();
        }
        if (!isBzSearch) {// 非 isBzSearch 时同时请求外网搜索
            if (isRefresh) {
                mChannel_Other.cancel();
                mChannel_Other.refresh();
            } else {
                mChannel_Other.more();
            }
        }

        // The adapter is emptied here and refilled by the listeners when the replies arrive.
        showLoadingDialog(true);
        mSongAdapter.clearItemAll();

        // 记录搜索历史
        for (String s : hostorySearchList) {
            if (key != null && key.equalsIgnoreCase(s)) return;
        }

        // Keeps at most 10 entries: with 10 stored, the oldest (last) one is dropped before the
        // new key goes in at index 0.
        if (hostorySearchList.size() >= 10) {
            hostorySearchList.remove(hostorySearchList.size() - 1);
        }
        hostorySearchList.add(0, key);
        // Rows are rebuilt from scratch so each tag matches its new index, since the insert
        // shifted every older entry down by one.
        if (mHostoryLayout != null) {
            mHostoryLayout.removeAllViews();
        }

        for (int i = 0; i < hostorySearchList.size(); i++) {
            View addView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_hostory_text, null);
            TextView tv = (TextView) addView.findViewById(R.id.search_hostory_text);
            tv.setOnClickListener(this);
            tv.setTag(i);
            tv.setText(hostorySearchList.get(i));
            mHostoryLayout.addView(addView);
        }
        setBtn();
    }

    @Override
    public void onClick(View view) {
        // History rows read their entry back through the index stored in their tag.
        switch (view.getId()) {
            case R.id.search_hostory_text:
                isUserInput = false;
                inputKeyView.setText(hostorySearchList.get((Integer) view.getTag()));
                inputKeyView.setSelection(inputKeyView.getText().length());
                mTimeEventList.addEvent(new TimeEvent("se_history", "begin", hostorySearchList.get((Integer) view.getTag())));
                doSearch(true);
                break;
            case R.id.search_hostory_clean:
                // Clears only the in-memory list and its rows; onDestroy then writes the empty
                // list to the file.
                hostorySearchList.clear();
                mHostoryLayout.removeAllViews();
                setBtn();
                break;
            case R.id.search_edit_text:
                findViewById(R.id.search_hot_layout).setVisibility(View.VISIBLE);
                break;
            case R.id.search_banzou_feedback:
                // Builds the feedback page URL, adding the account token after base64_encode_xor
                // when there is one, and opens the page in SimpleWebView.
                String urlKey = UrlConfig.urlForApiKey(APIKey.APIKey_FEEDBACK_BANZOU_FEEDBACK);
                Map<String, String> paramMap = new HashMap<String, String>();
                String token = Session.getCurrentAccount().mToken;
                if (TextUtils.isEmpty(token)) {
                    paramMap.put("", "");
                } else {
                    paramMap.put("", QueryEnCode
                            .base64_encode_xor(token, ""));
                }
                urlKey = URLUtils.URLEncode(urlKey, paramMap);
                SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().title("").isMustShow(true).url(urlKey));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // History is saved before anything is torn down. After that the good channel and the
        // adapter are cleared, any pending or visible loading dialog is removed, and the batched
        // TimeEvents are sent.
        SharedPreferencesUtil.saveObjectToFile(getActivity(), hostorySearchList, "hostorySearchListFileName");
        super.onDestroy();
        if (mChannel != null)
            mChannel.clear();
        if (mSongAdapter != null)
            mSongAdapter.clearItem();
        showLoadingDialog(false);
        mTimeEventList.postEvents();
    }

    /**
     * Pull-down runs a fresh search; pull-up pages only the net channel.
     */
    private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh() {
            doSearch(true);
        }

        @Override
        public void onPullUpToRefresh() {
            // When the net channel has more, the indicator is stopped by the reply listener or, at
            // the latest, after a fixed 2 s. Otherwise a toast is shown and the indicator stops at
            // once.
            if (mChannel_Other.hasMore) {
                mChannel_Other.more();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mRefreshListView.onRefreshComplete();
                    }
                }, 2000);
            } else {
                Toaster.showShort(getActivity(), "");

                mRefreshListView.onRefreshComplete();
            }
        }
    };
    int searchCount = 0;
    /**
     * Handles both the hot-search reply and the good-channel search replies, since both are sent
     * through mChannel.
     */
    private SimpleRequestListener simpleRequestListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj r) {
            // Every reply first cancels the delayed loading dialog and ends the pull indicator.
            showLoadingDialog(false);
            mRefreshListView.onRefreshComplete();
            if (r.getAPIKey() == APIKey.APIKey_Channel_HotSearch) {// 获取搜索词
                initHotSearch();
                return;
            }
            showSuggestHead(mChannel.getSinger());
            // An empty good result sets its flag, and the shared toast appears only if the net
            // side has already come back empty too.
            if (mChannel.getList().size() == 0) {
                isToaster_Good = true;
                showToasterText();

                mTimeEventList.addEvent(new TimeEvent("se_result", "", "good"));

            } else {
                // A placeholder Song with custom 0 is appended after the results; OnClickGood
                // strips it before requesting the next page.
                Song removeSong = new Song();
                removeSong.custom = 0;
                mChannel.getList().add(removeSong);

                // refreshUI receives the whole list, including that placeholder, along with
                // hasMore.
                mSongAdapter.refreshUI(mChannel.getList(), mChannel.hasMore);
                mTimeEventList.addEvent(new TimeEvent("se_result", "", "good"));
            }
        }

        @Override
        public void onRequestFailed(RequestObj r) {
            mRefreshListView.onRefreshComplete();
            showLoadingDialog(false);
            // Only the good channel reports failures to the user; the net listener below only logs
            // them.
            Toaster.showLong(getActivity(), ContextError.getErrorString(r.getErrno(), r.getErrObj()));
            mTimeEventList.addEvent(new TimeEvent("se_result", "error", "good"));
        }

        @Override
        public void onRequestCancel(RequestObj r) {
            mRefreshListView.onRefreshComplete();
            showLoadingDialog(false);
        }
    };


    /**
     * Replies for the net channel, whose results are appended below the good ones.
     */
    private SimpleRequestListener simpleRequestListener_Other = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj r) {
            showLoadingDialog(false);
            mRefreshListView.onRefreshComplete();
            if (r.getAPIKey() == APIKey.APIKey_Channel_HotSearch) {// 获取搜索词
                initHotSearch();
                return;
            }
            if (mChannel_Other.getList().size() == 0) {
                isToaster_Net = true;
                showToasterText();
                // An empty reply still calls addOtherMore, with an empty title and a null list.
                mSongAdapter.addOtherMore("", null);
                mTimeEventList.addEvent(new TimeEvent("se_result", "", "net"));

            } else {
                mSongAdapter.addOtherMore("以下搜索来自互联网", mChannel_Other.getList());
                mTimeEventList.addEvent(new TimeEvent("se_result", "", "net"));

                if (mChannel_Other.hasMore) {
                    mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                } else {
                    mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj r) {
            mRefreshListView.onRefreshComplete();
            showLoadingDialog(false);
            mTimeEventList.addEvent(new TimeEvent("se_result", "error", "net"));
        }

        @Override
        public void onRequestCancel(RequestObj r) {
            mRefreshListView.onRefreshComplete();
            showLoadingDialog(false);
        }
    };

    /**
     * Set by the listeners when their channel comes back with no songs, and reset by each
     * refreshing doSearch.
     */
    public boolean isToaster_Good = false;
    public boolean isToaster_Net = false;

    /**
     * Toasts only once both channels have come back empty since the last refresh, then clears both
     * flags so the next pair starts over. Example: good empty and then net empty shows the toast
     * on the second reply, while good empty and net non-empty never shows it.
     */
    public void showToasterText() {
        if (isToaster_Good && isToaster_Net) {
            Toaster.showLongAtCenter(getActivity(), "什么也没有搜到");
            isToaster_Good = false;
            isToaster_Net = false;
        }
    }

}
