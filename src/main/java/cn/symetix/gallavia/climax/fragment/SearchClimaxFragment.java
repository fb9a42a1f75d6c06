/*
 * Runs a search screen for song segments that shows one of four modes in a single RecyclerView:
 * hot segments, segment search results, whole-song search results, or search history. Each remote
 * mode has its own Channel request object and its own ClimaxSongAdapter. The shared
 * pull-to-refresh and endless-scroll listeners send refresh() or more() to the channel for the
 * current mode. A segment search with no results starts a whole-song search with the same key and
 * switches to that mode. The keyboard opening switches to history, and back or close first returns
 * to Hot and only then finishes the activity. Views must be bound before initView, initData and
 * prepareInput run, in that order, because later steps use fields and listeners set by earlier
 * ones.
 */
package cn.symetix.gallavia.climax.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.adapter.ClimaxSongAdapter;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.StateInputFragment;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.SegmentSearchRecordSp;
import cn.symetix.gallavia.widget.EndlessRecyclerOnScrollListener;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchClimaxFragment extends BaseFragment {
    public RecyclerView rcv;
    public EditText search_edit_text;
    public ViewGroup search_hot_layout;

    public SmartRefreshLayout refresh_layout;
    public View iv_search_cancel;

    /**
     * Request channels for the three remote lists. Each holds its own key, paging flag (hasMore)
     * and result list, and reports to the listener set in initData.
     */
    private Channel mHotSegment = new Channel(Channel.ChannelType.Search,
            Channel.ChannelSearchType.BySegmentHot);
    private Channel mSearchSegment = new Channel(Channel.ChannelType.Search,
            Channel.ChannelSearchType.BySegment);
    private Channel mSearchWhole = new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.ByAll);
    private EndlessRecyclerOnScrollListener loadMoreListener;
    private ClimaxSongAdapter mHotAdapter;//热门分段

    /**
     * Current mode. It decides which channel refresh and load-more reach and which adapter the
     * list shows. It is assigned only in setShowType.
     */
    private ShowType mShowType;

    private enum ShowType {
        Hot, Search, Search_Whole,History
    }

    public static SearchClimaxFragment getInstance(Context context) {
        return (SearchClimaxFragment) Fragment.instantiate(context, SearchClimaxFragment.class.getName());
    }

    /**
     * Always consumes back and delegates to onCloseClick, so back from any other mode first
     * returns to Hot, and only a press made while in Hot finishes the activity.
     */
    @Override
    public boolean onBackPressed() {
        onCloseClick();
        return true;
    }

    /**
     * Outside Hot it clears the query, returns to Hot and hides the board. In Hot it closes input
     * and finishes the host activity. Once the fragment is detached (getActivity() null) it does
     * nothing.
     */
    public void onCloseClick() {
        if (getActivity() != null) {
            if (mShowType != ShowType.Hot) {
                search_edit_text.getText().clear();
                setShowType(ShowType.Hot);
                mInputFragment.closeBoard();
            } else {
                mInputFragment.closeInput();
                getActivity().finish();
            }
        }
    }

    /**
     * An empty query only shows a toast and changes no state.
     */
    public void onSearchClick() {
        if (TextUtils.isEmpty(search_edit_text.getText().toString())) {
            ToastUtil.showLong("");
        } else {
            // Both channels get the same key, so the whole-song fallback in the segment listener
            // searches what the user typed.
            mSearchSegment.key = search_edit_text.getText().toString();
            mSearchWhole.key = search_edit_text.getText().toString();
            // The request is sent before the mode switch. Its listener fills mSearchAdapter
            // whenever the answer arrives.
            mSearchSegment.refresh();
            recordSp.put(search_edit_text.getText().toString());
            setShowType(ShowType.Search);
            mInputFragment.closeBoard();
        }
    }

    /**
     * With no board open, clearing the text returns to Hot. With a board open, it only hides the
     * board and keeps the current mode.
     */
    public void onClearClick() {
        search_edit_text.getText().clear();
        if (mInputFragment.getBoradStatus() == KeyBoardPhizFragment.BoardStatus.NONE) {
            setShowType(ShowType.Hot);
        } else {
            mInputFragment.closeBoard();
        }
    }

    public ViewGroup ll_not_find;
    /**
     * Builds the feedback page URL from the API key's address. When the account has a token, it
     * adds the token encoded with base64_encode_xor, then adds "from", URL-encodes the parameters
     * into the URL and opens it in SimpleWebView.
     */
    public void onNotFountClick(){
        String url = UrlConfig.urlForApiKey(APIKey.APIKey_FEEDBACK_BANZOU_FEEDBACK);
        Map<String, String> params = new HashMap<>();
        String token = Session.getCurrentAccount().mToken;
        if (TextUtils.isEmpty(token)) {
            params.put("", "");
        } else {
            params.put("", QueryEnCode.base64_encode_xor(token, ""));
        }
        params.put("from", "");
        url = URLUtils.URLEncode(url, params);
        SimpleWebView.launch(getContext(),
                new SimpleWebView.SimpleWebViewParams().title("").url(url));
    }
    /**
     * Header that the whole-song listener adds above non-empty results and removes when the
     * results are empty.
     */
    View mSearchEmptyHeader;
    public ViewGroup search_hostory_layout;
    public ImageView search_hostory_clean_btn;
    /**
     * Re-entering History after clearing rebuilds the list as empty and hides the clean button.
     */
    public void onClearHistoryClick() {
        recordSp.clear();
        setShowType(ShowType.History);
    }
    /**
     * Stored past queries: onSearchClick writes each submitted query, and showHistory reads them
     * all back.
     */
    private SegmentSearchRecordSp recordSp = ISp.BaseSp.getSp(KShareApplication
            .getInstance(), SegmentSearchRecordSp.class);
    /**
     * Rebuilds the history rows from scratch on each call by removing the old views and inflating
     * one row per stored query. History is shown inside search_hot_layout, which this makes
     * visible; showHot, showSearch and showSearchWhole hide it again.
     */
    private void showHistory() {
        search_hot_layout.setVisibility(View.VISIBLE);
        search_hostory_layout.removeAllViews();
        List<String> list = recordSp.getAll();
        // Null or empty history shows no rows and hides the clean button.
        if (list == null || list.size() == 0) {
            search_hostory_clean_btn.setVisibility(View.GONE);
        } else {
            search_hostory_clean_btn.setVisibility(View.VISIBLE);

            for (int i = 0; i < list.size(); i++) {
                // Each row captures its own query. Tapping it fills the box, moves the cursor to
                // the end and takes the normal search path, so the query is saved to history
                // again.
                final String search_hostory = list.get(i);
                ULog.out("showHistory:" + i + "=" + search_hostory);
                View view = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_search_hostory_text, null);
                TextView textview = (TextView) view.findViewById(R.id.search_hostory_text);
                textview.setText(search_hostory);
                textview.setOnClickListener(v -> {
                    search_edit_text.setText(search_hostory);
                    search_edit_text.setSelection(search_edit_text.getText().length());
                    onSearchClick();
                });
                search_hostory_layout.addView(view);
            }
        }
    }

    /**
     * Stays null until prepareInput runs, so onCloseClick, onSearchClick and onClearClick depend
     * on that step having happened.
     */
    private StateInputFragment mInputFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_climax_song, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding comes first because initView, initData and prepareInput all use the view fields
        // it fills.
        ButterKnife.bind(this, view);
        initView();
        initData();
        prepareInput();
    }

    private void prepareInput() {
        // Attaches the input fragment to the search box through the child fragment manager. Its
        // board listener then drives the cursor and the switch to history.
        mInputFragment = StateInputFragment.getInstance(R.id.search_edit_text);
        mInputFragment.prepare(getChildFragmentManager(), 2131297362);
        mInputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
            @Override
            public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
                // When the keyboard opens, the cursor shows and the mode switches to History
                // unless it is already there. When the board closes (NONE), only the cursor hides
                // and the mode is kept.
                switch (status) {
                    case KEYBOARD:
                        search_edit_text.setCursorVisible(true);
                        if (mShowType != ShowType.History)
                            setShowType(ShowType.History);
                        break;
                    case NONE:
                        search_edit_text.setCursorVisible(false);
                        break;
                }
            }

            @Override
            public void onBoardHeightChange(int height) {

            }
        });
        // The cursor starts hidden and is shown only by the board listener when the keyboard
        // opens.
        search_edit_text.setCursorVisible(false);
        // Runs onSearchClick for the IME search action. It returns true for every action, so the
        // editor consumes all of them, not only search.
        search_edit_text.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClick();
            }
            return true;
        });
    }

    private void initView() {
        // Uses the wrapper so that index errors during layout do not crash the app while adapters
        // are swapped or refilled.
        WrapperLinearLayoutManager layoutManager = new WrapperLinearLayoutManager(getContext());
        rcv.setLayoutManager(layoutManager);
        initHotAdapter();
        initSearchAdapter();

        search_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cancel icon is visible only while the box holds text.
                if (TextUtils.isEmpty(s.toString()))
                    iv_search_cancel.setVisibility(View.GONE);
                else iv_search_cancel.setVisibility(View.VISIBLE);
            }
        });

        // One load-more listener serves every mode and pages the channel for the current one.
        // History has no case, so scrolling in history loads nothing.
        loadMoreListener = new EndlessRecyclerOnScrollListener(rcv.getLayoutManager()) {
            @Override
            public void onLoadMore(boolean isReload) {
                ULog.out("loadMoreListener.onLoadMore:type=" + mShowType);
                switch (mShowType) {
                    case Hot:
                        mHotSegment.more();
                        break;
                    case Search:
                        mSearchSegment.more();
                        break;
                    case Search_Whole:
                        mSearchWhole.more();
                        break;
                }
            }
        };
        rcv.addOnScrollListener(loadMoreListener);

        // Like load-more, refresh reaches only the current mode's channel, and History has no
        // case.
        refresh_layout.setOnRefreshListener(layout -> {
            ULog.out("loadMoreListener.onRefresh:type=" + mShowType);
            switch (mShowType) {
                case Hot:
                    mHotSegment.refresh();
                    break;
                case Search:
                    mSearchSegment.refresh();
                    break;
                case Search_Whole:
                    mSearchWhole.refresh();
                    break;
            }
        });

        // Starts in Hot. This must come after loadMoreListener is assigned, because setShowType
        // calls it.
        setShowType(ShowType.Hot);
    }


    /**
     * The hot list gets a title header with its description line hidden.
     */
    private void initHotAdapter() {
        mHotAdapter = new ClimaxSongAdapter(getContext());
        LinearLayout header = (LinearLayout) View.inflate(getContext(), R.layout.header_item, null);
        View desc = header.findViewById(R.id.tv_desc);
        desc.setVisibility(View.GONE);
        TextView title = (TextView) header.findViewById(R.id.tv_title);
        title.setText("");
        mHotAdapter.addHeaderView(header);
    }

    /**
     * Segment results use an adapter with isSearchClimax set, and whole-song results use a plain
     * adapter. The empty-result header is inflated once and reused on every whole-song answer.
     */
    private void initSearchAdapter() {
        mSearchAdapter = new ClimaxSongAdapter(getContext());
        mSearchAdapter.isSearchClimax = true;
        mSearchWholeAdapter = new ClimaxSongAdapter(getContext());
        mSearchEmptyHeader = View.inflate(getContext(), R.layout.layout_search_seg_empty_header, null);
    }
    private ClimaxSongAdapter mSearchAdapter;
    private ClimaxSongAdapter mSearchWholeAdapter;

    /**
     * All three channels fall back to cached data only when the request fails. Only Hot is
     * requested here; the search channels wait for a key from onSearchClick.
     */
    private void initData() {
        mHotSegment.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        mHotSegment.refresh();
        mHotSegment.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                ULog.out("mHotSegment.onRequestFinished:isCache="+mHotSegment.isCache());
                refresh_layout.finishRefresh();
                // Every answer, including load-more pages, clears the adapter and refills it with
                // the channel's whole getList(), so the list shows exactly what the channel holds.
                loadMoreListener.completedLoadMore(!mHotSegment.hasMore);

                mHotAdapter.getDataList().clear();
                mHotAdapter.addAll(mHotSegment.getList());
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                refresh_layout.finishRefresh();
            }
        });

        mSearchSegment.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        mSearchSegment.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                refresh_layout.finishRefresh();
                // Only a non-empty answer updates the segment list. An empty one leaves
                // mSearchAdapter as it was and hands off to the whole-song search.
                if (mSearchSegment.getList().size() > 0) {
                    loadMoreListener.completedLoadMore(!mSearchSegment.hasMore);
                    mSearchAdapter.getDataList().clear();
                    mSearchAdapter.addAll(mSearchSegment.getList());
                } else {
                    // no segment matches: fall back to searching whole songs
                    mSearchWhole.refresh();
                    // The mode switch swaps in the whole-song adapter and calls
                    // completedLoadMore(false), which is the only load-more reset on this path.
                    setShowType(ShowType.Search_Whole);
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                refresh_layout.finishRefresh();
            }
        });
        mSearchWhole.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        mSearchWhole.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                refresh_layout.finishRefresh();
                // Load-more is settled before the results are checked, so an empty answer still
                // ends paging.
                loadMoreListener.completedLoadMore(!mSearchWhole.hasMore);

                mSearchWholeAdapter.getDataList().clear();
                // With no results, the header is removed and the list stays empty. Otherwise the
                // header is placed above the songs.
                if (mSearchWhole.getList().size() == 0) {
                    mSearchWholeAdapter.removeHeader(mSearchEmptyHeader);
                } else {
                    mSearchWholeAdapter.addHeaderView(mSearchEmptyHeader);
                    mSearchWholeAdapter.addAll(mSearchWhole.getList());
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                refresh_layout.finishRefresh();
            }
        });
    }

    /**
     * The single entry point for mode changes. It stores the mode, shows that mode's views and
     * adapter, and then calls completedLoadMore(false) on every switch.
     */
    private void setShowType(ShowType type) {
        mShowType = type;
        switch (mShowType) {
            case Hot:
                showHot();
                break;
            case Search:
                showSearch();
                break;
            case Search_Whole:
                showSearchWhole();
                break;
            case History:
                showHistory();
                break;
        }
        loadMoreListener.completedLoadMore(false);
    }

    /**
     * Hides the history area and the not-found bar and drops the ABOVE rule, so the refresh layout
     * no longer anchors to the not-found bar.
     */
    private void showHot() {
        search_hot_layout.setVisibility(View.GONE);
        ll_not_find.setVisibility(View.GONE);

        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) refresh_layout.getLayoutParams();
        rp.removeRule(RelativeLayout.ABOVE);
        rcv.setAdapter(mHotAdapter);
    }

    /**
     * Shows the not-found bar and anchors the refresh layout above it. setLayoutParams applies the
     * changed rule.
     */
    private void showSearch() {
        search_hot_layout.setVisibility(View.GONE);
        ll_not_find.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) refresh_layout.getLayoutParams();
        rp.addRule(RelativeLayout.ABOVE, R.id.ll_not_find);
        refresh_layout.setLayoutParams(rp);

        rcv.setAdapter(mSearchAdapter);
    }

    /**
     * Same layout as showSearch, but shows the whole-song adapter.
     */
    private void showSearchWhole() {
        search_hot_layout.setVisibility(View.GONE);
        ll_not_find.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) refresh_layout.getLayoutParams();
        rp.addRule(RelativeLayout.ABOVE, R.id.ll_not_find);
        refresh_layout.setLayoutParams(rp);

        rcv.setAdapter(mSearchWholeAdapter);
    }
    /**
     * Only the single-Context constructor is used, in initView. The other two constructors just
     * pass their arguments to LinearLayoutManager.
     */
    private class WrapperLinearLayoutManager extends LinearLayoutManager {
        public WrapperLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapperLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapperLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        // swallows index errors thrown while the adapter data changes during layout
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
