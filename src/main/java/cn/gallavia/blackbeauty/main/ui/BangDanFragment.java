/*
 * Shows a billboard screen: a pull-to-refresh list whose header views each render one section of a
 * GuangChangList response. onCreateView inflates the layout once and keeps it for reuse, and
 * initData, posted to a Handler, builds the request and starts its first refresh.
 * vodHomePageListener stops the refresh indicator on every outcome and, on success, passes the
 * list to updateVodHome. That method reuses or inflates one header per section and fills it as a
 * three-item horizontal row or vertical list, depending on the section's view type. Tapping an
 * item or a section's more button opens it through UIUtils.GuangChangItemEntry, reading the data
 * back from the view's tag.
 */
package cn.gallavia.blackbeauty.main.ui;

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
import android.widget.Toast;

import cn.gallavia.blackbeauty.main.adapter.BangDanAdapter;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChangList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BangDanFragment extends BaseFragment  implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
  
  private View mRootview;
  private PullToRefreshListView mRefreshListView;
  private ListView mListView;
  private BangDanAdapter mBangDanAdapter;
  private GuangChangList mVodGuangChangList = null;
  private LayoutInflater inflater;
  /**
   * Three entries each, indexed by rank position 0 to 2; the fill methods only pass positions
   * below three.
   */
  private int[] icon_wangguan = new int[] {R.drawable.icon_wangguan1, R.drawable.icon_wangguan2, R.drawable.icon_wangguan3 };
  /**
   * Default medal drawables, overwritten by initResIcon with values looked up from the matching
   * icon_resAttr theme attributes, so both arrays must line up by index.
   */
  private int[] icon_xunzhang = new int[] {R.drawable.bb_rank_small_1_icon, R.drawable.bb_rank_small_2_icon, R.drawable.bb_rank_small_3_icon };
  private int[] icon_resAttr = new int[] {R.attr.icon_rank_one, R.attr.icon_rank_two, R.attr.icon_rank_three };

  /**
   * Header views added to mListView, one per section in response order; kept so later refreshes
   * rewrite them instead of adding duplicates.
   */
  private ArrayList<View> list = new ArrayList<View>();

  /**
   * Runs on every onCreateView. The loop stops at the shorter array, so a length mismatch cannot
   * overrun. Each current drawable is passed as the third argument of the attribute lookup.
   */
  private void initResIcon() {
    for (int i = 0; i < icon_xunzhang.length && i < icon_resAttr.length; i++) {
      icon_xunzhang[i] = AttrsUtils.getValueOfResourceIdAttr(getContext(), icon_resAttr[i], icon_xunzhang[i]);
    }
  }
    /**
     * Callbacks of the list request. Failure and cancel only stop the refresh animation. A result
     * that arrives after the activity is gone or finishing is dropped, since the views belong to a
     * closed screen.
     */
    private SimpleRequestListener vodHomePageListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj requestObj) {
        if (getActivity() == null || getActivity().isFinishing()) {
          return;
        }
        // Runs before the data is applied, so the indicator stops even when updateVodHome returns
        // early.
        setRefreshComplete();
        GuangChangList data = (GuangChangList)requestObj;
        updateVodHome(data);
      }

      @Override
      public void onRequestStarted(RequestObj requestObj) {
      }

      @Override
      public void onRequestFailed(RequestObj requestObj) {
        setRefreshComplete();
      }

      @Override
      public void onRequestCancel(RequestObj requestObj) {
        setRefreshComplete();
      }
};

  public static BangDanFragment newInstance() {
    return new BangDanFragment();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.inflater = inflater;
    initResIcon();
    // The root view is kept across view re-creation, so inflation, view setup and the first data
    // load happen only once per fragment instance.
    if (mRootview == null) {
      mRootview = inflater.inflate(R.layout.bb_fragment_discover_view, container, false);
      initView(mRootview);
      delayIninData();
    } else {
      // 缓存的rootView需要判断是否已经被加过parent，
      // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
      ViewGroup parent = (ViewGroup)mRootview.getParent();
      if (parent != null && parent != container) {
        parent.removeView(mRootview);
      }
    }

    return mRootview;
  }

  /**
   * Posting with zero delay defers initData to a later pass of the current thread's message loop,
   * after onCreateView has returned the view.
   */
  private void delayIninData() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        initData();
      }
    }, 0);
  }

  /**
   * Only pull-down refresh is enabled; mListView is the inner ListView that receives the section
   * headers.
   */
  protected void initView(View view) {
    view.findViewById(R.id.headerview_back).setOnClickListener(this);
    TextView err_msg = (TextView)view.findViewById(R.id.headerview_title_text);
    err_msg.setText(getResources().getString(R.string.billboard));

    mRefreshListView = (PullToRefreshListView)view.findViewById(R.id.public_items_listview);
    mRefreshListView.setOnRefreshListener(this);
    mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
    mListView = mRefreshListView.getRefreshableView();
  }

  /**
   * Creates the adapter and the request, attaches vodHomePageListener, and shows the refreshing
   * indicator before the first refresh. mVodGuangChangList must exist before onPullDownToRefresh
   * runs.
   */
  protected void initData() {
    mBangDanAdapter = new BangDanAdapter(getActivity());
    mVodGuangChangList = new GuangChangList(GuangChangList.GuangChangListType.COMMON_DISCOVERY);
    mVodGuangChangList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
    mVodGuangChangList.setListener(vodHomePageListener);
    mRefreshListView.setRefreshing(true);
    mVodGuangChangList.refresh();
  }

    /**
     * Applies a response only when getErrno() is -1000; any other value leaves the headers as they
     * are. Each section gets one header, filled by updateItems for view type "0" or
     * updateVerticalItems for "1"; other types get only a title. Lists are only ever made VISIBLE
     * here, never hidden again.
     */
    private void updateVodHome(GuangChangList data) {
    if (data.getErrno() == -1000) {
      for(int i =0;i<data.mGuangChangs.size();i++){
        View headView;
        GuangChang chang = data.mGuangChangs.get(i);
        // Cached headers are reused by index. For example, 3 cached headers and 2 sections reuse
        // headers 0 and 1. A section beyond the cached headers inflates and appends a new header.
        if(i<list.size()){
          headView = list.get(i);
        }else{
          headView = inflater.inflate(R.layout.bb_frag_discover_head2,null);
          mListView.addHeaderView(headView);
          list.add(headView);
        }

        // A null header ends the whole update, skipping the adapter step below.
        if(headView==null)return;
        TextView headTitle = (TextView)headView.findViewById(R.id.vod_item_head_title);
        headTitle.setText(chang.mTitle);
        if("0".equalsIgnoreCase(chang.mViewType)){
          headView.findViewById(R.id.tuijian_list).setVisibility(View.VISIBLE);
          updateItems(chang,headView);
        }else if("1".equalsIgnoreCase(chang.mViewType)){
          headView.findViewById(R.id.tuijian_vertical_list).setVisibility(View.VISIBLE);
          updateVerticalItems(chang,headView);
        }
      }
       // The adapter is set after the headers are added; it is given no data here, so the visible
       // content comes from the headers.
       mListView.setAdapter(mBangDanAdapter);
       mBangDanAdapter.notifyDataSetChanged();

      }
    }
  
  /**
   * Called on every request outcome. Besides ending the pull animation, it shows a long toast when
   * the network check fails, so an offline load gets a message.
   */
  private void setRefreshComplete() {
    mRefreshListView.onRefreshComplete();
    if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance())) {
      Toast.makeText(KShareApplication.getInstance(), R.string.neterror, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Needs at least three items and shows exactly the first three in the children of tuijian_list.
   * With 5 items, items 0 to 2 go to children 0 to 2, and items 3 and 4 are not shown. A missing
   * child ends the method before the more button is wired.
   */
  public void updateItems(GuangChang data, View headView) {
    if (data == null || data.itemList == null || data.itemList.size() < 3) {
      return;
    }
    List<GuangChang.Item> list = data.itemList.subList(0, 3);
    if (list.size() == 3) {
      for (int i = 0; i < list.size(); i++) {
        LinearLayout layout = (LinearLayout)headView.findViewById(R.id.tuijian_list);
        View view = layout.getChildAt(i);
        if (view == null) {
          return;
        }
        view.findViewById(R.id.tuijian_item_layout).setVisibility(View.VISIBLE);
        // The tag carries the item to the click listener, which reads it back from the clicked
        // view instead of capturing the loop variable.
        view.setTag(list.get(i));
        updateView(createViewHolder(view),list.get(i),i);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            GuangChang.Item item = (GuangChang.Item)v.getTag();
            UIUtils.GuangChangItemEntry(getActivity(), item, true);
          }
        });
      }
      // The more button keeps the whole section in its tag. Its click takes the section's
      // getItem(), replaces that item's title with the billboard string, and opens it with the
      // extra true flag.
      headView.findViewById(R.id.vod_item_head_more).setTag(data);
      headView.findViewById(R.id.vod_item_head_more).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          GuangChang data = (GuangChang)v.getTag();
          GuangChang.Item item = data.getItem();
          item.title=getResources().getString(R.string.billboard);
          UIUtils.GuangChangItemEntry(getActivity(), item, true, true);
          }
      });
    }
  }

  /**
   * Image options used for the main picture in updateView.
   */
  DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
  DisplayImageOptions options2 = ImageUtil.getDefaultPlayerImageAminOption(1);
  /**
   * Fills one horizontal card; position picks the icons and must be 0, 1 or 2. The member count is
   * hidden when members is null, empty or the text "null", and otherwise shown through the
   * num_member format string. An empty subtitle falls back to description, e.g. subTitle "" with
   * description "hi" shows "hi".
   */
  private void updateView(ViewHolder holder, GuangChang.Item data, int position) {
    holder.mTvRoomNotice.setText(data.subTitle);
    holder.mTitle.setText(data.title);
    ImageLoaderUtil.getInstance().displayImage(data.image, holder.mImageView, options);
    ImageLoaderUtil.getInstance().displayImage(data.icon, holder.auth);
    holder.icon_paiming.setImageResource(icon_wangguan[position]);// 皇冠图标
    if (data.members == null || TextUtils.isEmpty(data.members) || "null".equals(data.members)) {// 进房人数
      holder.mTvRoomUserNum.setVisibility(View.GONE);
    } else {
      holder.mTvRoomUserNum.setVisibility(View.VISIBLE);
      holder.mTvRoomUserNum.setText(getResources().getString(R.string.num_member, data.members));
    }
    if (TextUtils.isEmpty(data.subTitle)) {// 签名
      holder.mTvRoomNotice.setText(data.description);
    }
    holder.icon_paiming.setImageResource(icon_xunzhang[position]); //排名勋章
  }
  
  /**
   * Holds the views of one card; a new one is built each time a card is filled and is not stored
   * on the view.
   */
  class ViewHolder {
    public ImageView mImageView;

    public ImageView auth;

    public TextView mTitle;

    public TextView mTvRoomNotice,mTvRoomUserNum;

    public ImageView icon_paiming;
  }

  private ViewHolder createViewHolder(View view) {
    ViewHolder holder = new ViewHolder();
    holder.mImageView = (ImageView)view.findViewById(R.id.tuijian_img_main);
    holder.auth = (ImageView)view.findViewById(R.id.useritem_img_auth);
    holder.mTitle = (TextView)view.findViewById(R.id.tuijian_title);
    holder.mTvRoomNotice = (TextView)view.findViewById(R.id.room_tv_user_notice);
    holder.mTvRoomUserNum = (TextView)view.findViewById(R.id.room_tv_user_num);
    holder.icon_paiming = (ImageView)view.findViewById(R.id.icon_paiming);
    return holder;
  }


  /**
   * Same flow as updateItems but for tuijian_vertical_list, with the picture loaded through Glide.
   * It expects data and its itemList to be non-null and the list layout to have at least three
   * children.
   */
  public void updateVerticalItems(GuangChang data, View headView) {
    if (data.itemList.size() < 3) {
      return;
    }
    List<GuangChang.Item> list = data.itemList.subList(0, 3);
    if (list.size() == 3) {
      for (int i = 0; i < list.size(); i++) {
        LinearLayout layout = (LinearLayout)headView.findViewById(R.id.tuijian_vertical_list);
        View view = layout.getChildAt(i);
        view.setTag(list.get(i));
        updateVerticalView(createViewHolder(view),list.get(i),i);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            GuangChang.Item item = (GuangChang.Item)v.getTag();
            UIUtils.GuangChangItemEntry(getActivity(), item, true);
          }
        });
      }
      headView.findViewById(R.id.vod_item_head_more).setTag(data);
      headView.findViewById(R.id.vod_item_head_more).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          GuangChang data = (GuangChang)v.getTag();
          GuangChang.Item item = data.getItem();
          item.title=getResources().getString(R.string.billboard);
          UIUtils.GuangChangItemEntry(getActivity(), item, true, true);
        }
      });
    }
  }

  /**
   * Vertical-card counterpart of updateView: Glide center-crops the image with default_my as the
   * placeholder, and no author icon is loaded.
   */
  private void updateVerticalView(ViewHolder holder, GuangChang.Item data, int position) {
    holder.mTvRoomNotice.setText(data.subTitle);
    holder.mTitle.setText(data.title);
    GlideApp.with(this).load(data.image).centerCrop().placeholder(R.drawable.default_my).into(holder.mImageView);
    holder.icon_paiming.setImageResource(icon_wangguan[position]);
    if (data.members == null || TextUtils.isEmpty(data.members) || "null".equals(data.members)) {
      holder.mTvRoomUserNum.setVisibility(View.GONE);
    } else {
      holder.mTvRoomUserNum.setVisibility(View.VISIBLE);
      holder.mTvRoomUserNum.setText(getResources().getString(R.string.num_member, data.members));
    }
    if (TextUtils.isEmpty(data.subTitle)) {
      holder.mTvRoomNotice.setText(data.description);
    }
    holder.icon_paiming.setImageResource(icon_xunzhang[position]);
  }
  
  /**
   * Item cards have their own listeners, so this switch only handles the back button and any
   * tuijian_img_layout view that has this fragment as its listener and an item in its tag.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.headerview_back:
      if (getActivity() != null) {
        getActivity().finish();
      }
      break;
      case R.id.tuijian_img_layout:
      GuangChang.Item item = (GuangChang.Item)v.getTag();
      UIUtils.GuangChangItemEntry(getActivity(), item, true);
      break;
    }
    
  }

  /**
   * Starts a refresh from code: forces pull-down mode and shows the refreshing state before
   * reloading. It does nothing until initView has created the list view.
   */
  @Override
  public void refreshData() {
    if (mRefreshListView != null) {
      mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
      mRefreshListView.setRefreshingInternal(true);
      onPullDownToRefresh();
    }
  }

  @Override
  public void onPullDownToRefresh() {
    mVodGuangChangList.refresh();
  }

  /**
   * Left empty; initView enables only pull-down refresh.
   */
  @Override
  public void onPullUpToRefresh() {

  }
}
