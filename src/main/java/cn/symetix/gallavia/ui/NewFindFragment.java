/*
 * Builds a ranking screen from one server list of sections, shown as header views of a
 * pull-to-refresh ListView. onCreateView inflates the root once and keeps it for later view
 * recreations. initData is posted to run after the view is built; it creates the GuangChangList
 * request, and the shared listener ends the refresh and passes the result to updateVodHome.
 * updateVodHome reuses or adds one header per section and fills it with three items, either
 * horizontally (view type "0") or vertically (view type "1"). Each item view carries its Item as a
 * tag, and a click passes that Item to UIUtils.GuangChangItemEntry.
 */
package cn.symetix.gallavia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.farmily.FarmilyRoomTuijianAdapter;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChang.Item;
import com.garretra.kshare.requestobjs.GuangChangList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshBase.OnRefreshListener2;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewFindFragment extends BaseFragment implements OnRefreshListener2, OnClickListener {
    private View mRootview;
    private LayoutInflater inflater;

    // PullToRefreshListView related
    private PullToRefreshListView mRefreshListView;
    /**
     * The list inside mRefreshListView; section headers are added to it and the adapter is set on
     * it.
     */
    private ListView mListView;
    /**
     * Created in initData and reused by every later refresh, including pull-down and refreshData.
     */
    private GuangChangList mVodGuangChangList = null;
    private FarmilyRoomTuijianAdapter mFarmilyRoomAdapter;

    //网关 icon
    private  int[] icon_wangguan = {R.drawable.icon_wangguan1, R.drawable.icon_wangguan2,
            R.drawable.icon_wangguan3};

    /**
     * Medal icons per rank, indexed 0 to 2 by item position; initResIcon replaces these defaults
     * with the drawable each matching entry of icon_resAttr resolves to in the current theme.
     */
    private  int[] icon_xunzhang = {R.drawable.bb_rank_small_1_icon,
            R.drawable.bb_rank_small_2_icon,
            R.drawable.bb_rank_small_3_icon
            };
    private  int[] icon_resAttr = {R.attr.icon_rank_one,
            R.attr.icon_rank_two,
            R.attr.icon_rank_three
    };

    /**
     * Runs on every onCreateView, so the icons follow the theme of the current context; the loop
     * stops at the shorter of the two arrays, here 3.
     */
    final private void initResIcon() {
        for(int i = 0; i < icon_xunzhang.length && i < icon_resAttr.length; i++) {
            icon_xunzhang[i] = AttrsUtils.getValueOfResourceIdAttr(NewFindFragment.this.getContext(), icon_resAttr[i], icon_xunzhang[i]);
        }
    }
    public static NewFindFragment newInstance() {
        NewFindFragment findFragment = new NewFindFragment();
        return findFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        initResIcon();
        // The root view outlives view recreation, so layout, listeners and the first data load
        // happen only once per fragment instance.
        if (mRootview == null) {
            mRootview = inflater.inflate(R.layout.frag_discover_view, container, false);
            initView(mRootview);
            delayIninData();

        } else {
            ViewGroup parent = (ViewGroup) mRootview.getParent();
            // A view can have only one parent, so the kept root is detached from its old container
            // before the framework attaches it to the new one.
            if (parent != null && parent != container) {
                parent.removeView(mRootview);
            }
        }
        return mRootview;
    }

    private void delayIninData() {
        // Posting with zero delay defers initData to a later turn of this thread's message loop,
        // after onCreateView has returned the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 0);
    }

    /***
     * 初始化视图
     */
    protected void initView(final View v) {
        v.findViewById(R.id.back).setOnClickListener(this);
        TextView textView = (TextView) v.findViewById(R.id.head_title);
        textView.setText("榜单");
        mRefreshListView = (PullToRefreshListView) v.findViewById(R.id.public_items_listview);

        mRefreshListView.setOnRefreshListener(this);
        // Only pull-down is enabled, which is why onPullUpToRefresh is empty.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListView = mRefreshListView.getRefreshableView();
    }

    /***
     * 初始化数据
     */
    protected void initData() {
        mFarmilyRoomAdapter = new FarmilyRoomTuijianAdapter(this.getActivity());
        mVodGuangChangList = new GuangChangList(GuangChangList.GuangChangListType.COMMON_DISCOVERY);
        // With this policy a failed request can still deliver cached data to onRequestFinished.
        mVodGuangChangList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        mVodGuangChangList.setListener(vodHomePageListener);
        // Shows the refresh indicator before the first request; setRefreshComplete clears it on
        // finish, failure or cancel.
        mRefreshListView.setRefreshing(true);
        mVodGuangChangList.refresh();
    }

    /**
     * Section header views by section index. It only grows, so a later refresh with fewer sections
     * leaves the extra headers as they were.
     */
    private ArrayList<View> list = new ArrayList<View>();

    /**
     * Each outcome stops the refresh indicator; only a finished request goes on to update the
     * screen.
     */
    private SimpleRequestListener vodHomePageListener = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj obj) {
        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            setRefreshComplete();
            updateVodHome((GuangChangList) obj);
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            setRefreshComplete();

        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            setRefreshComplete();
        }
    };

    /**
     * Oval image options for the horizontal items; the vertical items use playerOptions instead.
     */
    DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    /**
     * Holds the child views of one item; not every layout has every id, and fields the item's
     * layout lacks stay unused for that item.
     */
    class ViewHolder {
        public ImageView mImageView;
        public TextView mTitle;
        public ImageView auth;
        public ImageView icon_paiming;

        public TextView mTvRoomUserNum;
        public TextView mTvRoomNotice;
        public View divider_line;
    }

    private void updateVodHome(GuangChangList result) {

        // Any error number other than -1000 leaves the current screen unchanged.
        if(result.getErrno() != -1000){
            return;
        }

        for (int i = 0; i < result.mGuangChangs.size(); i++) {
            final GuangChang ch = result.mGuangChangs.get(i);
            View item = null;
            // reuse the header views created by an earlier refresh
            if (i < list.size()) {
                item = list.get(i);
            } else {
                item = inflater.inflate(R.layout.frag_discover_head2, null);
                // New headers are added only when this refresh has more sections than any before
                // it.
                mListView.addHeaderView(item);
                list.add(item);
            }
            if(item == null){
                return;
            }

            ((TextView)item.findViewById(R.id.vod_item_head_title)).setText(ch.mTitle);
            // A section whose view type is neither "0" nor "1" only gets its title updated, and
            // its lists keep whatever visibility they had.
            if("0".equalsIgnoreCase(ch.mViewType)){
                item.findViewById(R.id.tuijian_list).setVisibility(View.VISIBLE);
                item.findViewById(R.id.tuijian_vertical_list).setVisibility(View.GONE);
                updateItems(ch,item);
            }else if("1".equalsIgnoreCase(ch.mViewType)){
                item.findViewById(R.id.tuijian_vertical_list).setVisibility(View.VISIBLE);
                item.findViewById(R.id.tuijian_list).setVisibility(View.GONE);
                updateVerticalItems(ch,item);
            }
        }

        // The adapter is set after the headers have been added, and set again on every refresh.
        mListView.setAdapter(mFarmilyRoomAdapter);
        mFarmilyRoomAdapter.notifyDataSetChanged();
    }

    private void setRefreshComplete() {
        mRefreshListView.onRefreshComplete();
        // After any outcome a toast warns when there is no network, so a result served from cache
        // still shows the warning.
        if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance())) {
            Toast.makeText(KShareApplication.getInstance(), R.string.neterror, Toast.LENGTH_LONG).show();
        }
    }

    public void updateItems(GuangChang info, View v) {
        // Sections with fewer than three items are skipped, since subList(0, 3) would throw on a
        // shorter list.
        if (info == null || info.itemList == null || info.itemList.size() < 3) {
            return;
        }
        List<Item> list = info.itemList.subList(0, 3);
        if (list.size() != 3) {  //最多显示3个
            return;
        }
        ViewHolder[] viewHolderList = new ViewHolder[list.size()];
        int j = 0;
        for (int k = 0; k < list.size(); k++) {
            // Child k of the horizontal layout shows item k, so the layout must hold at least
            // three children; a missing child stops the loop, and the rest keep their old content.
            RelativeLayout v_layout = (RelativeLayout) v.findViewById(R.id.tuijian_list);
            View hotItem = v_layout.getChildAt(k);
            if (hotItem == null) {
                return;
            }
           hotItem.findViewById(R.id.tuijian_item_layout).setVisibility(View.VISIBLE);
            // The tag lets one kind of click listener find its Item from the clicked view.
            hotItem.setTag(list.get(k));
            viewHolderList[j] = createViewHolder(hotItem);
            updateView(viewHolderList[j], list.get(k), k);
            hotItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GuangChang.Item item = (GuangChang.Item) view.getTag();
                    UIUtils.GuangChangItemEntry(NewFindFragment.this.getActivity(), item, true);
                }
            });
            j++;
        }
        // The "more" button carries the whole section; its click takes the section's own Item,
        // sets its title to "榜单" and opens it.
        v.findViewById(R.id.vod_item_head_more).setTag(info);
        v.findViewById(R.id.vod_item_head_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GuangChang b = (GuangChang) view.getTag();
                GuangChang.Item item = b.getItem();
                item.title = "榜单";
                UIUtils.GuangChangItemEntry(NewFindFragment.this.getActivity(), item, true);
            }
        });
    }

    private void updateView(ViewHolder vh, Item item, int position) {
        ImageLoaderUtil.getInstance().displayImage(item.image, vh.mImageView, options);
        ImageLoaderUtil.getInstance().displayImage(item.icon, vh.auth);
        vh.mTitle.setText(item.title);

        // position indexes a three-entry icon array, so it must be 0, 1 or 2.
        vh.icon_paiming.setImageResource(icon_wangguan[position]);

    }

    /**
     * Each lookup is done once per item and refresh; ids absent from the item layout leave the
     * matching holder field null.
     */
    private ViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mImageView = (ImageView) view.findViewById(R.id.tuijian_img_main);
        holder.auth = (ImageView) view.findViewById(R.id.useritem_img_auth);
        holder.mTitle = (TextView) view.findViewById(R.id.tuijian_title);
        holder.mTvRoomNotice = (TextView) view.findViewById(R.id.room_tv_user_notice);
        holder.mTvRoomUserNum = (TextView) view.findViewById(R.id.room_tv_user_num);
        holder.divider_line = view.findViewById(R.id.divider_line);

        //网关 icon
        holder.icon_paiming = (ImageView) view.findViewById(R.id.icon_paiming);

        return holder;
    }

    public void updateVerticalItems(GuangChang info, View v) {
        // Same three-item rule as updateItems, but info and itemList must be non-null here.
        if (info.itemList.size() < 3) {
            return;
        }
        List<Item> list = info.itemList.subList(0, 3);
        if (list.size() != 3) {  //最多显示3个
            return;
        }
        ViewHolder[] viewHolderList = new ViewHolder[list.size()];
        for (int k = 0; k < list.size(); k++) {
            LinearLayout v_layout = (LinearLayout) v.findViewById(R.id.tuijian_vertical_list);
            // Child k of the vertical layout shows item k; the layout must have at least three
            // children.
            View hotItem = v_layout.getChildAt(k);
            hotItem.setTag(list.get(k));
            viewHolderList[k] = createViewHolder(hotItem);
            updateVerticalView(viewHolderList[k], list.get(k), k);
            hotItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GuangChang.Item item = (GuangChang.Item) view.getTag();
                    UIUtils.GuangChangItemEntry(NewFindFragment.this.getActivity(), item, true);
                }
            });
        }
        v.findViewById(R.id.vod_item_head_more).setTag(info);
        v.findViewById(R.id.vod_item_head_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GuangChang b = (GuangChang) view.getTag();
                GuangChang.Item item = b.getItem();
                item.title = "榜单";
                UIUtils.GuangChangItemEntry(NewFindFragment.this.getActivity(), item, true);
            }
        });
    }

    DisplayImageOptions playerOptions = ImageUtil.getDefaultPlayerImageAminOption(1);

    private void updateVerticalView(ViewHolder vh, Item item, int position) {

        vh.mTvRoomNotice.setText(item.subTitle);
        vh.mTitle.setText(item.title);
        ImageLoaderUtil.getInstance().displayImage(item.image, vh.mImageView, playerOptions);
        vh.icon_paiming.setImageResource(icon_wangguan[position]);
        // A member count that is null, empty or the text "null" hides the count; otherwise, for
        // example, "12" shows as "12成员".
        if (item.members == null || TextUtils.isEmpty(item.members)
                || "null".equals(item.members)) {
            vh.mTvRoomUserNum.setVisibility(View.GONE);
        } else {
            vh.mTvRoomUserNum.setVisibility(View.VISIBLE);
            vh.mTvRoomUserNum.setText(item.members + "成员");
        }
        // The divider is hidden under the third and last row only.
        if (position == 2) {
            vh.divider_line.setVisibility(View.GONE);
        } else {
            vh.divider_line.setVisibility(View.VISIBLE);
        }
        // This second setImageResource replaces the crown set above, so the theme-resolved medal
        // from icon_xunzhang is what stays shown.
        vh.icon_paiming.setImageResource(icon_xunzhang[position]);
    }

    @Override
    public void onClick(View view) {
        // In this class only R.id.back is given this listener; the other cases run only if a view
        // with that id is wired to this fragment.
        switch (view.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.tuijian_img_layout:
                GuangChang.Item item = (GuangChang.Item) view.getTag();
                UIUtils.GuangChangItemEntry(NewFindFragment.this.getActivity(), item, true);
                break;
            case R.id.public_header:
                SearchCommonActivity.launch(getActivity(), SearchCommonActivity.SearchType.People);
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshData() {
        if (mRefreshListView != null) {
            // Sets the mode directly and shows the indicator, so a refresh started from code looks
            // like a user pull-down.
            mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
            mRefreshListView.setRefreshingInternal(true);
            onPullDownToRefresh();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Repeats the request made in initData, with the same listener and cache policy.
        mVodGuangChangList.refresh();
    }

    /**
     * Never triggered while the mode is pull-down only.
     */
    @Override
    public void onPullUpToRefresh() {

    }
}
