/*
 * Shows a family's ranking lists in a pull-to-refresh ListView whose headers are filled from a
 * GuangChangList request of type FARMILY_BANGDAN, keyed by fid. onCreateView inflates the root
 * once and posts initData after 300 ms, and initData builds and starts the request. The shared
 * listener ends the refresh indicator on every outcome and, on success, passes the result to
 * updateVodHome. updateVodHome reuses or adds one header per section and fills it through
 * updateItems or updateVerticalItems, which bind up to three entries each, with a rank badge and
 * tap handling.
 */
package cn.symetix.gallavia.room.farmily;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.ui.SearchCommonActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChangList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.ArrayList;

public class FarmilyBangdanFragment extends BaseFragmentTab implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener{

    private View mRootview;

    private PullToRefreshListView mRefreshListView;
    private FarmilyRoomTuijianAdapter mFarmilyRoomAdapter;
    private GuangChangList mVodGuangChangList = null;

    private ListView mListView;

    /**
     * Set directly by newInstance and replaced in initData by the "fid" argument when arguments
     * exist, so the value survives fragment recreation through the Bundle.
     */
    public String fid = "";

    private int[] icon_wangguan = {R.drawable.icon_wangguan1,R.drawable.icon_wangguan2,R.drawable.icon_wangguan3};


    private int[] icon_xunzhang = {R.drawable.bb_rank_small_1_icon, R.drawable.bb_rank_small_2_icon, R.drawable.bb_rank_small_3_icon};

    /**
     * Theme attributes parallel to icon_xunzhang; initResIcon resolves each one and keeps the
     * built-in drawable as the fallback. All three arrays have three entries, matching the three
     * slots filled per section.
     */
    private int[] icon_resAttr = {R.attr.icon_rank_one, R.attr.icon_rank_two, R.attr.icon_rank_three};

    private void initResIcon() {
        for (int i = 0; i < icon_xunzhang.length && i < icon_resAttr.length; i++) {
            icon_xunzhang[i] = AttrsUtils.getValueOfResourceIdAttr(getContext(), icon_resAttr[i], icon_xunzhang[i]);
        }
    }

    /**
     * Header views added to mListView, one per section index, kept so that later refreshes rebind
     * them instead of adding new headers.
     */
    private ArrayList<View> list = new ArrayList<>();

    public static FarmilyBangdanFragment newInstance(String fid) {
        FarmilyBangdanFragment frag = new FarmilyBangdanFragment();
        frag.fid = fid;
        Bundle args = new Bundle();
        args.putString("fid", fid);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        initResIcon();
        // The root view is created and loaded only once per fragment instance. Later calls return
        // the same view, first detached from any other parent, since an Android view can have only
        // one parent.
        if (mRootview == null) {
            mRootview = inflater.inflate(R.layout.bb_fragment_discover_view, container, false);

            initView(mRootview);

            delayIninData();
        } else {
            ViewGroup parent = (ViewGroup) mRootview.getParent();
            if (parent != null && parent != container) {
                parent.removeView(mRootview);
            }
        }
        return mRootview;
    }

    private void delayIninData() {
        Handler handler = new Handler();
        Runnable run = new Runnable() {

            @Override
            public void run() {
                initData();
            }
        };
        // The Handler is tied to the calling thread's looper, so initData runs on the UI thread
        // about 300 ms after the view is created.
        handler.postDelayed(run, 300);
    }

    protected void initView(View view) {
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.public_items_listview);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListView = mRefreshListView.getRefreshableView();
        view.findViewById(R.id.left_header).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.game_title_tv)).setText("荣誉榜单");
    }

    protected void initData() {
        mFarmilyRoomAdapter = new FarmilyRoomTuijianAdapter(getActivity());
        mVodGuangChangList = new GuangChangList(GuangChangList.GuangChangListType.FARMILY_BANGDAN);
        if (getArguments() != null) {
            fid = getArguments().getString("fid", fid);
        }
        // fid must be set before refresh so that the request is made for this family.
        mVodGuangChangList.fid = fid;
        mVodGuangChangList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        mVodGuangChangList.setListener(vodHomePageListener);
        // setRefreshing shows the indicator at the start, and the listener clears it whether the
        // request finishes, fails or is cancelled. The network check only warns with a toast and
        // does not stop the request.
        mRefreshListView.setRefreshing(true);
        mVodGuangChangList.refresh();
        if (!NetWorkUtil.isNetworkState(getActivity())) {
            Toaster.showLong(getActivity(), R.string.neterror);
        }
    }

    private SimpleRequestListener vodHomePageListener = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj obj) {

        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            // The refresh indicator is cleared before the result is processed, so it stops even
            // when updateVodHome renders nothing.
            setRefreshComplete();
            GuangChangList list = (GuangChangList) obj;
            updateVodHome(list);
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



    private void updateVodHome(GuangChangList list) {
        // Only a response whose errno equals -1000 is rendered; any other value leaves the headers
        // and the adapter as they were.
        if (list.getErrno() == -1000) {

            for (int i=0; i< list.mGuangChangs.size(); i++) {
                GuangChang tmp = list.mGuangChangs.get(i);
                View view ;
                // Existing header views are reused for each cached index. A header is inflated
                // and added only for indices beyond the cached ones.
                if (i < this.list.size()) {
                    view = this.list.get(i);
                }else {
                    view = inflater.inflate(R.layout.bb_frag_discover_head2, null);
                    mListView.addHeaderView(view);
                    this.list.add(view);
                }
                // A null view ends the whole pass early, before the adapter is set.
                if (view == null) {
                    return;
                }
                ((TextView) view.findViewById(R.id.vod_item_head_title)).setText(tmp.mTitle);
                // mViewType selects the layout: "0" reveals and fills the horizontal list, "1" the
                // vertical list; any other value leaves only the title set.
                if ("0".equalsIgnoreCase(tmp.mViewType)) {
                    view.findViewById(R.id.tuijian_list).setVisibility(View.VISIBLE);
                    updateItems(tmp, view);
                } else if (("1").equalsIgnoreCase(tmp.mViewType)) {
                    view.findViewById(R.id.tuijian_vertical_list).setVisibility(View.VISIBLE);
                    updateVerticalItems(tmp, view);
                }
            }
            // The adapter is set after all headers for this pass are added, and again on each
            // refresh, so the list wraps it together with the current headers.
            mListView.setAdapter(mFarmilyRoomAdapter);
            mFarmilyRoomAdapter.notifyDataSetChanged();
        }
    }

    private void setRefreshComplete() {
        mRefreshListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh() {
        // Reuses the request object built in initData, along with its fid, cache policy and
        // listener.
        mVodGuangChangList.refresh();
    }

    @Override
    public void onPullUpToRefresh() {
    }

    public void updateItems(GuangChang square, View view) {
        if (null == square || null == square.itemList)
            return;
        // An empty list shows the empty placeholder and hides the more button; a non-empty list
        // does the reverse.
        if (square.itemList.size() == 0) {
            view.findViewById(R.id.tuijian_list_empty).setVisibility(View.VISIBLE);
            view.findViewById(R.id.vod_item_head_more).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tuijian_list_empty).setVisibility(View.GONE);
            view.findViewById(R.id.vod_item_head_more).setVisibility(View.VISIBLE);
        }

        // Fills at most three child slots of tuijian_list; for example, with two items, slots 0
        // and 1 are bound and slot 2 is hidden. A missing child stops the loop, and the more
        // button below is then not rewired.
        for (int i = 0; i < 3; i++) {
            LinearLayout itemList = (LinearLayout) view.findViewById(R.id.tuijian_list);
            View itemView = itemList.getChildAt(i);
            if (null == itemView)
                return;
            if (i < square.itemList.size()) {
                GuangChang.Item item = square.itemList.get(i);
                itemView.findViewById(R.id.tuijian_item_layout).setVisibility(View.VISIBLE);
                // The Item is stored on the slot, so the click handler reads the current one from
                // the view rather than from a captured variable.
                itemView.setTag(item);
                updateView(createViewHolder(itemView), item,i);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GuangChang.Item item = (GuangChang.Item) v.getTag();
                        UIUtils.GuangChangItemEntry(getActivity(), item, true);
                    }

                });
            } else {
                itemView.findViewById(R.id.tuijian_item_layout).setVisibility(View.GONE);
            }
        }
        // The more button keeps the whole section in its tag. On a tap it takes the section's own
        // item, retitles it "榜单" and opens it through the four-argument GuangChangItemEntry.
        view.findViewById(R.id.vod_item_head_more).setTag(square);
        view.findViewById(R.id.vod_item_head_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                GuangChang g = (GuangChang) view.getTag();
                GuangChang.Item item = g.getItem();
                item.title = "榜单";
                UIUtils.GuangChangItemEntry(getActivity(), item, true, true);
            }
        });

    }

    private void updateView(ViewHolder holder, GuangChang.Item item,int i) {
        holder.mTvRoomNotice.setText(item.subTitle);
        holder.mTitle.setText(item.title);
        // The main image uses the oval option, and the auth icon uses the loader's default
        // options.
        ImageLoaderUtil.getInstance().displayImage(item.image, holder.mImageView, options);
        ImageLoaderUtil.getInstance().displayImage(item.icon, holder.auth);
        // Index i is the slot number, 0 to 2, which also selects the rank badge; the icon_xunzhang
        // image set at the end replaces this one.
        holder.icon_paiming.setImageResource(icon_wangguan[i]);
        // The member count shows only for a non-empty value that is not the text "null"; for
        // example, members "12" displays "12成员".
        if (item.members != null && !TextUtils.isEmpty(item.members) && !"null".equals(item.members)) {
            holder.mTvRoomUserNum.setVisibility(View.VISIBLE);
            holder.mTvRoomUserNum.setText(item.members + "成员");
        } else {
            holder.mTvRoomUserNum.setVisibility(View.GONE);
        }
        // With no subtitle, the notice line falls back to the description.
        if (TextUtils.isEmpty(item.subTitle)) {
            holder.mTvRoomNotice.setText(item.description);
        }
        holder.icon_paiming.setImageResource(icon_xunzhang[i]);
    }

    public void updateVerticalItems(GuangChang square, View view) {
        if (null == square || null == square.itemList)
            return;

        if (square.itemList.size() == 0) {
            view.findViewById(R.id.tuijian_vertical_list_empty).setVisibility(View.VISIBLE);
            view.findViewById(R.id.vod_item_head_more).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tuijian_vertical_list_empty).setVisibility(View.GONE);
            view.findViewById(R.id.vod_item_head_more).setVisibility(View.VISIBLE);
        }

        // Same slot binding as updateItems, but over tuijian_vertical_list, with item_layout1 as
        // the visible part of each slot.
        for (int i = 0; i < 3; i++) {
            LinearLayout itemList = (LinearLayout) view.findViewById(R.id.tuijian_vertical_list);
            View itemView = itemList.getChildAt(i);
            if (null == itemView)
                return;
            if (i < square.itemList.size()) {
                GuangChang.Item item = square.itemList.get(i);
                itemView.findViewById(R.id.item_layout1).setVisibility(View.VISIBLE);
                itemView.setTag(item);
                updateVerticalView(createViewHolder(itemView), item,i);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GuangChang.Item item = (GuangChang.Item) v.getTag();
                        UIUtils.GuangChangItemEntry(getActivity(), item, true);
                    }

                });
            } else {
                itemView.findViewById(R.id.item_layout1).setVisibility(View.GONE);
            }
        }
        view.findViewById(R.id.vod_item_head_more).setTag(square);
        view.findViewById(R.id.vod_item_head_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                GuangChang g = (GuangChang) view.getTag();
                GuangChang.Item item = g.getItem();
                item.title = "榜单";
                UIUtils.GuangChangItemEntry(getActivity(), item, true, true);
            }
        });
    }

    /**
     * Like updateView but without the auth icon, and the image uses the player option with
     * argument 1.
     */
    private void updateVerticalView(ViewHolder holder, GuangChang.Item item, int i) {
        holder.mTvRoomNotice.setText(item.subTitle);
        holder.mTitle.setText(item.title);
        ImageLoaderUtil.getInstance().displayImage(item.image, holder.mImageView, options2);
        holder.icon_paiming.setImageResource(icon_wangguan[i]);
        if (item.members != null && !TextUtils.isEmpty(item.members) && !"null".equals(item.members)) {
            holder.mTvRoomUserNum.setVisibility(View.VISIBLE);
            holder.mTvRoomUserNum.setText(item.members + "成员");
        } else {
            holder.mTvRoomUserNum.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(item.subTitle)) {
            holder.mTvRoomNotice.setText(item.description);
        }
        holder.icon_paiming.setImageResource(icon_xunzhang[i]);
    }
    /**
     * Field initializers run at construction, before any binding method reads these options.
     */
    DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    DisplayImageOptions options2 = ImageUtil.getDefaultPlayerImageAminOption(1);

    class ViewHolder {
        public ImageView mImageView;

        public TextView mTitle;

        public TextView mTvRoomNotice;// 公告

        public TextView mTvRoomUserNum;// 用户

        public ImageView auth;// 认证

        public ImageView icon_paiming;

    }

    private LayoutInflater inflater;

    /**
     * A new holder is built on every bind rather than cached on the view; a view lacking one of
     * these ids yields a null field.
     */
    private ViewHolder createViewHolder(View itemView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImageView = (ImageView) itemView.findViewById(R.id.tuijian_img_main);
        viewHolder.auth = (ImageView) itemView.findViewById(R.id.useritem_img_auth);
        viewHolder.mTitle = (TextView) itemView.findViewById(R.id.tuijian_title);
        viewHolder.mTvRoomNotice = (TextView) itemView.findViewById(R.id.room_tv_user_notice);
        viewHolder.mTvRoomUserNum = (TextView) itemView.findViewById(R.id.room_tv_user_num);
        viewHolder.icon_paiming = (ImageView) itemView.findViewById(R.id.icon_paiming);
        return viewHolder;
    }

    /**
     * left_header, wired in initView, closes the host activity; a tuijian_img_layout view must
     * carry a GuangChang.Item tag for its case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_header:
                SearchCommonActivity.launch(getActivity(), SearchCommonActivity.SearchType.People);
                break;
            case R.id.tuijian_img_layout:
                GuangChang.Item item = (GuangChang.Item) v.getTag();
                UIUtils.GuangChangItemEntry(getActivity(), item, true);
                break;
            case R.id.left_header:
                getActivity().finish();
            default:
                break;
        }

    }
}
