/*
 * Shows the songs of one category as a paged list fed by a search-by-category Channel request. If
 * the category has subcategories, a header shows the current one, and a popup or dialog lets the
 * user switch; switching reloads the channel. The view tree is inflated and bound once in
 * onCreate, and that same container is returned from every onCreateView. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy. It scrolls the lists of sibling pages back
 * to the top; for a detached fragment it sets needScrollToTop, which the next onCreateView acts
 * on.
 */
package cn.symetix.gallavia.sing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.sing.adapter.HotSongAdapter;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DialogManager.DialogInfo;
import cn.symetix.gallavia.utils.DialogManager.ItemInfo;
import cn.symetix.gallavia.widget.MaskPopupWindow;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongCategoryList.Category;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class HotSongCategoryFragment extends BaseFragment {
    private ViewGroup mContainer;
    public RecyclerView rcv;
    public SmartRefreshLayout refresh_layout;
    public TextView tv_header;

    private HotSongAdapter mAdapter;

    /**
     * One channel per fragment. Its file is swapped by initChannelData whenever the category or
     * subcategory changes, and its load-more state drives the refresh layout.
     */
    private Channel mChannel = new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.ByCategory);

    private Category mCategory;

    /**
     * Page position of this fragment, compared with the broadcast's currPageIndex to decide
     * whether to scroll.
     */
    private int mIndex;
    private LinearLayoutManager layoutManager;

    /**
     * Currently chosen subcategory. When it is null, the channel loads the parent category's own
     * file.
     */
    private Category mCurrSubCategory;

    private List<Category> mSubCategoryList;

    private MaskPopupWindow popupWindow;

    /**
     * Puts the category and index into the arguments under the keys "mCategory" and "mIndex".
     */
    public static HotSongCategoryFragment newInstance(Category category, int index) {
        HotSongCategoryFragment fragment = new HotSongCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mCategory", category);
        bundle.putInt("mIndex", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating here instead of in onCreateView keeps one view tree, adapter and channel state
        // for the fragment's whole life, so recreating the view does not reload data.
        mContainer = (ViewGroup) View.inflate(getContext(), R.layout.frag_hot_song_category, null);
        ButterKnife.bind(this, mContainer);
        initView();
        initData();
        registerBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A scroll request that arrived while the fragment was detached runs here. It is posted
        // 150ms later and then the flag is cleared, so it fires only once.
        if (needScrollToTop) {
            ULog.out("sing.broadcast.onCreateView.needScrollToTop="+mIndex);
            rcv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            },150);
            needScrollToTop = false;
        }
        return mContainer;
    }

    private void initView() {
        layoutManager = new LinearLayoutManager(getContext());
        rcv.setLayoutManager(layoutManager);
        rcv.setFocusable(false);
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                ULog.out("HotSongCategoryFragment.hasMore:"+mChannel.hasMore);
                // Calls more() only while the channel reports more pages.
                if (mChannel.hasMore) {
                    mChannel.more();
                }
            }
        });
    }

    private void initData() {
        // With no category, nothing is set up: there is no adapter and no request.
        if (mCategory == null) return;
        mAdapter = new HotSongAdapter(getContext());
        rcv.setAdapter(mAdapter);
        // A category without subcategories loads directly. Otherwise the header is added, and the
        // first subcategory with selected == 1 becomes current. If none is marked, no request is
        // made until the user picks one.
        if (mCategory.sub_category == null) {
            initChannelData();
        } else {
            initHeader();
            mSubCategoryList = mCategory.sub_category.mCategory;
            if (mSubCategoryList != null) {
                for (Category category : mSubCategoryList) {
                    if (category.selected == 1) {
                        mCurrSubCategory = category;
                        break;
                    }
                }
            }
            if (mCurrSubCategory != null) {
                initChannelData();
            }
        }
    }

    private void initHeader() {
        View hearderView = View.inflate(getContext(), R.layout.header_hot_category, null);
        // The header is attached to the adapter before tv_header is looked up, and tv_header is
        // only assigned here.
        mAdapter.setHeaderView(hearderView, rcv);
        tv_header = hearderView.findViewById(R.id.tv_name);
        hearderView.setOnClickListener(view -> showSelectPopupWindow());
    }

    private void initChannelData() {
        // mCurrSubCategory is non-null only on the subcategory path, where initHeader has already
        // set tv_header, so this setText does not hit a null header.
        if (mCurrSubCategory != null) {
            tv_header.setText(mCurrSubCategory.title);
            mChannel.file = mCurrSubCategory.file;
        } else {
            mChannel.file = mCategory.file;
        }
        // Falls back to cached data when the network request fails.
        mChannel.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        mChannel.refresh();
        mChannel.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj obj) {
                // Rebuilds the adapter from the channel's whole list on every completion, both
                // after refresh and after more(), instead of appending only the new page.
                mAdapter.clearItem();
                mAdapter.addItem(mChannel.getList());
                refresh_layout.finishLoadMore();
                // The no-more-data flag follows the channel's hasMore after each request.
                refresh_layout.setNoMoreData(!mChannel.hasMore);
                ULog.out("HotSongCategoryFragment.onRequestFinished.songsize:"+mChannel.getList().size());
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                // On failure, shows the status from the response as a toast and stops the
                // load-more spinner so the user can try again.
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                refresh_layout.finishLoadMore();
            }
        });
    }

    /**
     * Toggles a popup listing the subcategories just below and left of the header text. The popup
     * is built on first use and reused afterwards.
     */
    public void showSelectPopupWindow() {
        int[] xy = new int[2];
        tv_header.getLocationInWindow(xy);
        if (popupWindow == null) {
            // Height starts at 60dp and grows by 38dp per subcategory; for example, 3
            // subcategories give 60 + 3×38 = 174dp.
            int popWidth = UIUtil.getInstance().dp2px(134); // 以dp为单位
            int popHeight = UIUtil.getInstance().dp2px(60); // 以dp为单位
            LinearLayout container = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.bb_base_popup_window, null, false);
            if (mSubCategoryList != null) {
                for (int i = 0; i < mSubCategoryList.size(); i++) {
                    View view = LayoutInflater.from(getContext())
                            .inflate(R.layout.bb_view_text_popup_item, null, false);
                    // Each row's tag holds its Category so the shared click lambda knows which one
                    // was picked.
                    view.setTag(mSubCategoryList.get(i));
                    TextView textView = view.findViewById(R.id.text);
                    textView.setText(mSubCategoryList.get(i).title);
                    // Picking a row switches the subcategory, reloads the channel and closes the
                    // popup.
                    view.setOnClickListener(v -> {
                        mCurrSubCategory = (Category) v.getTag();
                        initChannelData();
                        popupWindow.dismiss();
                    });
                    container.addView(view);
                    popHeight+=UIUtil.getInstance().dp2px(38);
                }
            }

            popupWindow = new MaskPopupWindow(getContext(), container, popWidth,popHeight, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        }
        View mask = popupWindow.getContentView().
                findViewById(R.id.head_add_layout);

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // Anchored to the header's window position, shifted 24dp left and 16dp down.
            popupWindow.showAtLocation(mContainer, Gravity.LEFT | Gravity.TOP,
                    xy[0]-UIUtil.getInstance().dp2px(24),xy[1]+UIUtil.getInstance().dp2px(16));
        }
    }

    /**
     * Offers the same subcategory choice as a dialog. The dialog is built once and shown again on
     * later calls.
     */
    public void showSelectDialog() {
        if (dialogInfo != null) {
            dialogInfo.dialog.show();
            return;
        }
        List<ItemInfo> items = new ArrayList<>();
        if (mSubCategoryList != null) {
            for (Category category : mSubCategoryList) {
                // indexOf gives each entry its list position, and onItemClick uses that position
                // to look the category back up. An entry that appears twice gets its first
                // position both times.
                items.add(new ItemInfo(mSubCategoryList.indexOf(category), category.title));
            }
        }

        // The null entry is rendered as a divider, and the "取消" item follows it.
        items.add(null); // 分割线
        items.add(new ItemInfo(4, "取消"));

        dialogInfo = DialogManager.showSelectGroupDialog(getContext(), items, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int position, String text, ItemInfo itemInfo) {
                mCurrSubCategory = mSubCategoryList.get(position);
                initChannelData();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private DialogInfo dialogInfo;
    /**
     * Registered on the context in onCreate and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_RECYLERVIEW_SCROLL_TO_TOP");
        getContext().registerReceiver(mReceiver, intentFilter);
    }

    private boolean needScrollToTop;

    /**
     * Ignores intents with no page index (-1) or no activity name, and ignores them when the
     * fragment has no activity or has not built its layout manager. It acts only when the sender
     * names this fragment's activity class.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currPageIndex = intent.getIntExtra("currPageIndex", -1);
            String currActivityName = intent.getStringExtra("currActivityName");
            if (currPageIndex == -1
                || TextUtils.isEmpty(currActivityName)
                || getActivity() == null
                || layoutManager == null) return;
            if (!currActivityName.equals(getActivity().getClass().getSimpleName())) return;

            ULog.out("sing.broadcast.action="+intent.getAction()+
                    ",currPageIndex="+currPageIndex+
                    ",mIndex="+mIndex+",activity="+currActivityName);
            String action = intent.getAction();
            switch (action) {
                case "BROADCAST_RECYLERVIEW_SCROLL_TO_TOP":
                    // Only pages other than the sender's are reset. For example, with
                    // currPageIndex 0 the page with mIndex 2 scrolls to the top, and page 0 stays
                    // where it is.
                    if (currPageIndex != mIndex) {
                        ULog.out("sing.broadcast.totop="+mIndex+",isDetached"+isDetached());
                        if (isDetached()) {
                            needScrollToTop=true;
                        } else {
                            layoutManager.scrollToPositionWithOffset(0, 0);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }
}
