/*
 * Builds and drives the screen for one user's personal space: a header with the avatar, counts,
 * award walls and the follow and message buttons, placed as the header of a RecyclerView of posts
 * that has switchable tabs. The whole view tree is built in onCreate, and each onResume reloads
 * the account, albums and award wall. accountListener fills the header and then asks for the
 * viewer's relationship, and relationlistener's replies update the follow button, the reminder
 * bell and the hint popups. Three touch listeners are swapped on the RecyclerView to choose
 * between plain list scrolling and a pull-to-zoom header that shows a Lottie progress animation
 * and refreshes once pulled far enough. Adapter callbacks handle joining a song, sharing,
 * commenting and gifting, and a gift refresh arrives as an EventBus string while the fragment is
 * started.
 */
package cn.symetix.gallavia.zone;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.room.game.fans.views.FansRecyclerView;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.LottieAnimationUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.gallavia.djshow.ResMetaInfo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ImageBean;
import cn.symetix.gallavia.bean.TitleImageBean;
import cn.symetix.gallavia.dynamic.MessageActivity2;
import cn.symetix.gallavia.dynamic.MultiItemAdapterForZone;
import cn.symetix.gallavia.event.FollowEvent;
import cn.symetix.gallavia.listener.NoDoubleOnCLickWeiboliuAdapterListener;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.object.UserStatusReq;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.farmily.FarmilyRoomActivity;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.gift.CarGiftActivity;
import cn.symetix.gallavia.room.gift.GiftActivity;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.PlatformBaseView;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.ui.UserListSimpleActivity;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecyclerViewUtil;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;
import cn.symetix.gallavia.widget.AwardWallView;
import cn.symetix.gallavia.widget.NoResultView;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.PeopleTitlesView;
import cn.symetix.gallavia.widget.UserIconView;
import cn.symetix.gallavia.widget.UserStatusSvgaView;
import cn.symetix.gallavia.widget.ZoneReleaLayout;
import cn.symetix.gallavia.widget.ZoneTextView;

import com.gallavia.douyin.utils.ClickHandler;
import com.airbnb.lottie.LottieAnimationView;
import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AwardWallObj;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Pendant;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.FloatIjkPlayer;

/**
 * A single onClick serves every header and title-bar view registered in initView and initHeadView
 * and dispatches on the view id.
 */
public class ZoneFragmentNew2 extends BaseZoneFragmentNew implements View.OnClickListener{
	public static final String TAG = ZoneFragmentNew2.class.getName();
	/**
	 * Created lazily by checkUserStatus and bound to the header's rl_center; it draws the pendant
	 * and the status animation and gets the first chance to handle a tap on the avatar.
	 */
	UserStatusReq user_st;
	/**个人空间*/
	protected ZoneReleaLayout container;
	/**标题栏*/
	public ImageView head_back;
	public TextView head_title;
	protected View headLine;
	public ImageView zone_head_right;
	/**有下拉缩放效果的View*/
	protected ViewGroup mZoneHead;
	/**标题栏位置的view 用于布局的调整*/
	public View headBgView;
	protected TextView signatureText;
	/**空间的红泡泡*/
	private ZoneTextView zone_fans_count;
	private ZoneTextView zone_gift_count;
	/**共享空间的数据实例中的数据*/
	public Account accountAlbums;

	protected RecyclerView mRecyclerView;
	protected MultiItemAdapterForZone mAdapterMulti;
	/** 使用RecyclerView add更多需要添加这个 */
	protected NoResultView noResultView;

	public ImageView mUserHead;
	public TextView mUserNick;
	private ImageView iv_warn_btn;
	private LottieAnimationView mPbLottie;
	private PopupWindow popupWindow;
	public MyZoneTabsView tabsView;
	public MyZoneTabsFloatView tabsFloatView;
	public SimpleAlbumsViewNew simpleAlbumsView;
	//标签
	public View fansContainer;
	public TextView tv_fans_count;
	public FansRecyclerView rcv_fans;

	protected UserRelationship userRelationship;
	protected RelativeLayout bg_parent_view;

	/**
	 * Resting height of bg_parent_view, copied from rl_center's laid-out height whenever no drag
	 * is running; the pull-to-zoom height and the refresh threshold are both measured against it.
	 */
	protected float scrollHeight;
	/**
	 * Y of the previous touch event seen by MyDisposeOnTouchListener; each MOVE adds the
	 * difference to the running drag total.
	 */
	protected float lastNumber = 0;
	public FloatIjkPlayer float_ijkplayer;

	public ClickHandler extraClick = null;
	public String param_access_home;
	public boolean data_loaded = false;
	ViewGroup.LayoutParams layoutParams;
	/**
	 * Starts at a 373dp guess and is replaced by the real height of rl_center the first time the
	 * layout listener fires while no drag is running.
	 */
	int headSize = UIUtil.getInstance().dp2px(373);
	/** 拉动标记 */
	boolean isScrolling = false;
	/**
	 * Screen-Y threshold for the tab strip: once its top is above this line, the floating copy of
	 * the tabs is shown.
	 */
	private int dp78 = UIUtil.getInstance().dp2px(78);
	/**
	 * Drawable ids resolved from theme attributes on the first updateHeadStatus call; a value of 0
	 * here means they haven't been resolved yet.
	 */
	private int iconBack = 0;
	private int iconSecondBack = 0;
	private int iconTuisong = 0;
	private int iconSecondTuisong = 0;
	private int iconMore = 0;
	private int iconSecondMore = 0;
	/**
	 * Remembers whether the title bar currently uses its transparent-state icons, so that
	 * switchWarnState can pick the matching bell icon.
	 */
	private boolean isTransparent = false;

	private TextView tv_zone_head_follow;
	private View tv_zone_head_follow_bg;

	private TextView tv_zone_head_message;
	private View tv_zone_head_message_bg;
	public boolean isMyZone;

	DJKeyboardMainFragment emotionMainFragment;
	protected SendGiftBottomDialog sendGiftBottomDialog;

	protected ArrowPopWindows arrowPopWindows;
	/**
	 * Closes the reminder hint that showPopupwindow posts for 2500 ms; the getActivity check keeps
	 * it from touching a detached fragment, and onDestroyView removes any pending post.
	 */
	private Runnable popupRunnable = new Runnable() {
		@Override
		public void run() {
			if(getActivity() != null){
				arrowPopWindows.dismiss();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.d(TAG,"onCreate");
		if (account == null) {
			account = Session.getCurrentAccount();
		}
		ULog.d(TAG,"onCreateView");
		container = (ZoneReleaLayout) View.inflate(getContext(),R.layout.frag_simple_zone_new2,null);
		dealWithStatusBarHolderHight();
		initView();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		return this.container;
	}

	/**
	 * Moves the holder view down by the status-bar height. A negative value from the utility means
	 * the height is unknown, and the dimension resource is used instead.
	 */
	private void dealWithStatusBarHolderHight(){
		int statusBarHeight = UIUtil.getInstance().getStatusBarHeight();
		if(statusBarHeight < 0 )
			statusBarHeight = KShareApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.status_bar_height);

		View holder_view = container.findViewById(R.id.view_holder_vw);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder_view.getLayoutParams();
		lp.topMargin = statusBarHeight;
		holder_view.setLayoutParams(lp);
	}

	@Override
	public void onStart() {
		super.onStart();
		ULog.d(TAG, "onStart"); 
		// Registration lasts only from onStart to onStop, so refreshGift receives gift events only
		// while the fragment is started.
		EventBus.getDefault().register(this); 
	}
	
	@Override
	public void onResume() {
		// Replaces the touch listeners with fresh instances, warns when offline, starts page
		// tracking and reloads the data. The requests are sent even without a network connection.
		super.onResume();
		ULog.d(TAG, "onResume");
		mAdapterMulti.onResume();

		ULog.d("onResume", "  mZoneHead.getY():"+mZoneHead.getY()+" mZoneHead.getTop():"+mZoneHead.getTop());
		if(mOnTouchListener!=null){
			mOnTouchListener =null;
		}
		// The RecyclerView keeps whichever listener instance it was given; these new instances
		// take effect the next time a listener installs one through these fields, such as on
		// ACTION_UP.
		mOnTouchListener =new ChuShiOnTouchListener();

		if(mOnTouchListener_RecycyleVeiw!=null){
			mOnTouchListener_RecycyleVeiw =null;
		}
		mOnTouchListener_RecycyleVeiw =new RecycleViewOnTouchListener();
		if(mOnTouchListener_MyDispose!=null){
			mOnTouchListener_MyDispose =null;
		}
		mOnTouchListener_MyDispose =new MyDisposeOnTouchListener();

		if (!NetWorkUtil.isNetworkState(getActivity())) {
			Toaster.showLong(getActivity(), R.string.neterror);
		}
		// Paired with onPageEnd in onPause under the same page name, so the analytics agent
		// measures the time the page was in the foreground.
		MobclickAgent.onPageStart("个人空间界面");
		// Keeps the album request pointed at the current user before doAPI, which may itself swap
		// account for the session account.
		accountAlbums.uid = account.uid;
		doAPI();
	}

	@Override
	public void onPause() {
		super.onPause();
		ULog.d(TAG, "onPause");
		mAdapterMulti.onPause();
		MobclickAgent.onPageEnd("个人空间界面");
	}

	@Override
	public void onStop() {
		super.onStop();
		ULog.d(TAG, "onStop");
		EventBus.getDefault().unregister(this); 
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ULog.d(TAG, "onDestroyView");
		// Removes a hint-dismiss that may still be queued, so it can't run against a view that has
		// been destroyed.
		mHandler.removeCallbacks(popupRunnable);
	}
	
	@Override
	public void onDestroy() {
		// Drops the request listeners and tears down the adapter and the gift dialog. Clearing the
		// adapter's click listener before nulling it keeps the adapter from holding a reference
		// back into this fragment.
		super.onDestroy();
		ULog.d(TAG, "onDestroy");
		if(downListener!=null){
			downListener = null;
		}
		if(mSimpleMessageListener!=null){
			mSimpleMessageListener = null;
		}
		if(mAdapterOnClickListener!=null){
			mAdapterOnClickListener = null;
		}
		if (mAdapterMulti != null) {
			mAdapterMulti.onDestroy();
			mAdapterMulti.setOnClickWeiboliuAdapterListener(null);
			mAdapterMulti = null;
		}
		if(sendGiftBottomDialog != null){
			sendGiftBottomDialog.destroy();
		}
		if(mOnTouchListener!=null){
			mOnTouchListener =null;
		}
		if(mOnTouchListener_MyDispose!=null){
			mOnTouchListener =null;
		}
		if(mOnTouchListener_RecycyleVeiw!=null){
			mOnTouchListener_RecycyleVeiw =null;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// extraClick gets the first look at every click; when it returns true the default handling
		// below is skipped.
		if (null != extraClick && extraClick.onClick(v, id) == true) {
			return;
		}

		switch (id) {
		case R.id.zone_head_right:
			showPopupWindow();
			break;
		case R.id.zone_userhead_image:
			if(user_st != null){//用于直接查看头像框
				// UserStatusReq.onClick returning true means the tap opened the user's status
				// view, so the avatar preview is skipped.
				if(user_st.onClick(getActivity()))//返回true, 则处理用户身份状态
					return;
			}
			// Appending the current time makes each preview URL distinct, so an image cache keyed
			// by URL can't serve an older copy of the original avatar.
			IconPreviewActivity.launch(getActivity(), account.face_original + "?" + System.currentTimeMillis());
			break;
		case R.id.zone_ta_baojia_btn:
			CarGiftActivity.launch(getActivity(),account);
			break;
		case R.id.iv_warn_btn:
			// Bell button: anonymous viewers get the login prompt, and the toggle only works while
			// following. The server reply reaches relationlistener, which swaps the icon and shows
			// the toast.
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				return;
			}
			if(userRelationship != null && userRelationship.isFollow){
				if(userRelationship.subscribing){
					//取消提醒
					userRelationship.unSubscribe(account.uid);
				} else {
					userRelationship.subscribe(account.uid);
				}
			}
			break;
		case R.id.zone_my_farmily:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				return;
			}
			// A user who belongs to a club opens that club's page; a user without one (clubId
			// empty) gets the club list to join one.
			if(!TextUtils.isEmpty(account.clubId)){
				MyFarmilyFragmentActivity.launch(getActivity(), account.clubId);
			} else {
				FarmilyRoomActivity.launch(getActivity());
			}
			break;
		case R.id.zone_ta_jiazu_btn:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				return;
			}
			if(!TextUtils.isEmpty(account.clubId)){
				MyFarmilyFragmentActivity.launch(getActivity(), account.clubId);
			} else {
				Toaster.showLong(getActivity(), "Ta还没有家族");
			}
			break;
		case R.id.zone_ta_room_btn:
		case R.id.zone_creat_room_btn:
			// Both room buttons open the same live room, and a user without a room gets a toast
			// instead.
			if(account.mRoom != null){
				LiveRoomShareObject.launch(getActivity(), account.mRoom);
			} else {
				Toaster.showLong(getActivity(), "此用户未开启秀场");
			}
			break;
		case R.id.gift_wall_rl:
			// The gift wall is blocked only when gift_lowkey is non-zero and the zone belongs to
			// someone else; owners always get through. The wall opens only when its URL is
			// non-empty, parsed into a GuangChang item.
			if(account!=null && account.getExtension()!=null && account.getExtension().gift_lowkey != 0 && !TextUtils.equals(account.uid,Session.getCurrentAccount().uid)){
				SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
						.setMessage(R.string.tip_privacy_forbidden)
						.setPositiveButtonText(R.string.knowed)
						.show();
			} else{
				if(wallObj.getGift()!=null && !TextUtils.isEmpty(wallObj.getGift().getUrl())){
					GuangChang.Item item = URLUtils.parseUrlToItem(wallObj.getGift().getUrl());
					UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
				}
			}
			break;
		case R.id.medal_wall_rl:
			if (wallObj.getMedal() != null && !TextUtils.isEmpty(wallObj.getMedal().getUrl())) {
				GuangChang.Item item = URLUtils.parseUrlToItem(wallObj.getMedal().getUrl());
				UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
			}
			break;
		case R.id.titles_wall_rl:
			if (wallObj.getTitle() != null && !TextUtils.isEmpty(wallObj.getTitle().getUrl())) {
				GuangChang.Item item = URLUtils.parseUrlToItem(wallObj.getTitle().getUrl());
				UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
			}
			break;
		case R.id.zone_fans_btn:
			// 此处需要判断访问权限
			if (!Session.getCurrentAccount().uid.equalsIgnoreCase(account.uid) && account.getExtension().fans_lowkey != 0 && !TextUtils.equals(account.uid,Session.getCurrentAccount().uid)) {
				SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
						.setMessage(R.string.tip_privacy_forbidden)
						.setPositiveButtonText(R.string.knowed)
						.show();
				return;
			}
			UserList fansFormUser = new UserList(UserList.UserListType.Fans);
			fansFormUser.uid = account.uid;
			fansFormUser.mTitle = "粉丝";
			UserListSimpleActivity.launch(getActivity(), fansFormUser);
			break;
		case R.id.zone_gift_btn:
			GiftActivity.launch(getActivity(), account);
			break;
		case R.id.zone_follow_btn:
			if (!Session.getCurrentAccount().uid.equalsIgnoreCase(account.uid) && account.getExtension().follow_lowkey != 0 && !TextUtils.equals(account.uid,Session.getCurrentAccount().uid)) {
				SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
						.setMessage(R.string.tip_privacy_forbidden)
						.setPositiveButtonText(R.string.knowed)
						.show();
				return;
			}
			// A null or "0" follow_count shows a toast instead of opening an empty list; owners
			// get their own follow list screen, and everyone else gets the generic user list.
			if (account.follow_count == null || account.follow_count.equals("0")) {
				Toaster.showLongAtCenter(getActivity(), "没有关注的用户");
				return;
			}
			if (!Session.getCurrentAccount().uid.equalsIgnoreCase(account.uid)) {
				UserList followFormUser = new UserList(UserList.UserListType.Follows);
				followFormUser.uid = account.uid;
				followFormUser.mTitle = "关注";
				UserListSimpleActivity.launch(getActivity(), followFormUser);
			} else {
				MyFollowUserListActivity.launch(getActivity());
			}
			break;
		case R.id.zone_tuisong_tip:
			container.findViewById(R.id.zone_tuisong_tip).setVisibility(View.GONE);
			break;
		// The view looked up by this id in initView is the one stored as head_back, so tapping it
		// finishes the activity with its shared-element transition.
		case 2131297692:
			getActivity().supportFinishAfterTransition();
			break;
		case R.id.tv_zone_head_follow_bg:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				return;
			}
			// Tells relationlistener that this follow came from the header button, which makes the
			// reminder hint show once after a successful follow.
			isClickFollowBtn = true;
			// A blacked user shows an unblock button, so the tap unblocks; an already-followed
			// user gets a confirmation dialog before the unfollow.
			if(userRelationship.isBlacked){
				blackOrCancelBlack();
				return;
			}
			if(userRelationship.isFollow){
				showItemClick();
			}else{
				//未关注 ->点击关注动作
				attentionOrCancelAttention();
			}
            break;
		case R.id.tv_zone_head_message_bg:
			 if (Session.getCurrentAccount().isAnonymous()) {
                 KShareUtil.tipLoginDialog(getActivity());
                 return;
             }
			 if(account != null){
			 	 MessageActivity2.launch(getActivity(), account);
			 }
			break;
		default:
			break;
		}
	}

	/**
	 * 主界面初始化
	 */
	protected void initView() {
		// Builds the fragment's view graph. accountAlbums is created first because later requests
		// reuse it. mZoneHead is inflated on its own and handed to the adapter as the list header,
		// so the header scrolls with the posts, and initHeadView must run before the layout
		// listener, which reads bg_parent_view.
		accountAlbums = new Account();
		accountAlbums.uid = account.uid;
		loadingDialog = new ProgressLoadingDialog(getActivity(), "加载中...");

		mPbLottie = container.findViewById(R.id.pull_down_animation);

		mPbLottie.setAnimation("lottie/loading/refresh.pulldown.json");
		mPbLottie.setImageAssetsFolder("lottie/loading");
		mPbLottie.setImageAssetDelegate(new LottieAnimationUtils.DefaultImageAssetDelegate(getContext(),mPbLottie.getImageAssetsFolder()));
		container.findViewById(2131297692).setOnClickListener(this);
		iv_warn_btn = container.findViewById(R.id.iv_warn_btn);
		iv_warn_btn.setOnClickListener(this);
		iv_warn_btn.setVisibility(View.INVISIBLE);
		//头部渐变层
		headBgView = container.findViewById(R.id.head_bg);
		// Starts the title bar fully transparent. mutate() gives this view its own drawable state,
		// so the alpha change doesn't reach other views sharing the same background.
		headBgView.getBackground().mutate().setAlpha(0);

		zone_head_right = (ImageView) container.findViewById(R.id.zone_head_right);
		zone_head_right.setOnClickListener(this);
		head_back = (ImageView) container.findViewById(2131297692);
		head_title = (TextView)container.findViewById(2131297736);
		headLine = container.findViewById(R.id.head_line);
		headLine.setVisibility(View.GONE);
		headBgView = container.findViewById(R.id.head_bg);
		headBgView.getBackground().mutate().setAlpha(0);
		mZoneHead = (ViewGroup)LayoutInflater.from(container.getContext()).inflate(R.layout.view_ta_zone_head2, null);
		initHeadView();
		//内容列表
		mRecyclerView = (RecyclerView)container.findViewById(R.id.recycler_view_test_rv);
		mRecyclerView.setHasFixedSize(true);
		// At this point mOnTouchListener is the instance created by the field initializer; it
		// decides per gesture whether the list or the pull-to-zoom handler gets the touches.
		mRecyclerView.setOnTouchListener(mOnTouchListener);

		//拿到rl_center的实际高度
		View rl_center = mZoneHead.findViewById(R.id.rl_center);
		// Pads rl_center with 55dp at the top and 16dp at the bottom; its final height, padding
		// included, becomes the header's resting height.
		int topValue = DisplayUtils.dip2px(getContext(), 55);
		int bottomValue = DisplayUtils.dip2px(getContext(), 16);
		rl_center.setPadding(rl_center.getPaddingLeft(),topValue,rl_center.getPaddingRight(),bottomValue);
		rl_center.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Every layout pass outside a drag copies the current height into headSize and
				// scrollHeight and sizes bg_parent_view to it. For example, if rl_center lays out
				// 960 px tall, the background becomes 960 px and pull-to-zoom then measures from
				// 960.
				int h = bottom - top;
				Log.e("Layoutchange", "高度==" + h);
				if (!isScrolling) {
					headSize = h;
					layoutParams = bg_parent_view.getLayoutParams();
                    scrollHeight = headSize;
                    layoutParams.height = (int) scrollHeight;
					bg_parent_view.setLayoutParams(layoutParams);
				}
			}
		});

		noResultView = new NoResultView(getContext());
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Recomputes the title-bar alpha, title text and icons on every scroll step.
				changeColorToHead();
			}
		});
		// The list starts at the top, so the title bar begins with its transparent-state icons.
		updateHeadStatus(true);
		mAdapterMulti = getAdapterMulti();
		mAdapterMulti.setHeaderView(mZoneHead, mRecyclerView);
		mAdapterMulti.setCustomLoadMoreView(noResultView);
		mAdapterMulti.setOnClickWeiboliuAdapterListener(mAdapterOnClickListener);
		LinearLayoutManager layoutManager = getLayoutManager();

		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mAdapterMulti);

		tabsView = (MyZoneTabsView) mZoneHead.findViewById(R.id.tabsView);
		tabsFloatView = (MyZoneTabsFloatView) container.findViewById(R.id.tabsFloatView);
		// tabsView gets the list, adapter, empty view and floating tabs, so that switching tabs
		// can replace the list content; the floating copy forwards to tabsView, and the adapter
		// keeps a reference to it.
		tabsView.init(this, mRecyclerView, mAdapterMulti, noResultView, tabsFloatView, account.uid, container);
		tabsFloatView.init(tabsView);
		tabsView.refreshData(account.uid);
		mAdapterMulti.tabs_view = tabsFloatView;

		// Hides the floating tabs and adds the scroll listener that shows or hides them.
		openFloatNav(container.findViewById(R.id.tabsFloatView),View.INVISIBLE);

		simpleAlbumsView = (SimpleAlbumsViewNew) mZoneHead.findViewById(R.id.simpleAlbumsView);
		simpleAlbumsView.refreshData(account.uid);

		fansContainer = mZoneHead.findViewById(R.id.fansContainer);
		fansContainer.setVisibility(View.GONE);
		tv_fans_count = mZoneHead.findViewById(R.id.tv_fans_count);
		rcv_fans = mZoneHead.findViewById(R.id.rcv_fans);
		rcv_fans.setCanScroll(false);

		View v = container.findViewById(R.id.float_ijkplayer);
		// Inside PlayerListFragmentActivity the floating player view is removed from the layout;
		// otherwise it is kept in float_ijkplayer, which stays null if the layout has no such
		// view.
		if (v != null && getActivity() instanceof PlayerListFragmentActivity) {
			container.removeView(v);
		} else {
			float_ijkplayer = (FloatIjkPlayer) v;
		}

		boolean flag = TextUtils.equals(account.uid,Session.getCurrentAccount().uid);
		// The follow and message row appears only on another user's zone.
		mZoneHead.findViewById(R.id.ll_user_guanxi).setVisibility(flag?View.GONE:View.VISIBLE);
		mZoneHead.findViewById(R.id.titles_wall_rl).setVisibility(View.GONE);
	}
	
	protected LinearLayoutManager getLayoutManager() {
		return new LinearLayoutManager(getContext());
	}
	
	protected MultiItemAdapterForZone getAdapterMulti(){
		// The cast needs the hosting context to be an Activity. The list starts empty and is
		// filled by the tabs.
		MultiItemAdapterForZone adapterMulti = new MultiItemAdapterForZone(new ArrayList<>(), (Activity) getContext(), mRecyclerView, false);
		adapterMulti.setHasStableIds(false);
		return adapterMulti;
	}

	private void initFansGroup(){
        // A null fans_group hides the fans section; otherwise it shows the count and the avatars,
        // and a tap opens the fans web page with uid and jumpto added to the configured URL.
        if(account.fans_group == null){
            fansContainer.setVisibility(View.GONE);
        }else{
            tv_fans_count.setText(String.valueOf(account.fans_group_count));
            rcv_fans.setData(account.fans_group);
            fansContainer.setVisibility(View.VISIBLE);
            fansContainer.setOnClickListener((view) -> {
				String url = SimpleWebView.appendParam(UrlConfig.urlForApiKey(APIKey.APIKey_FANS_LIST_URL), "uid", account.uid);
				url = SimpleWebView.appendParam(url, "jumpto", "12");
				SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().url(url));
            });
        }
	}

	protected void initHeadView(){
		// Every lookup here goes through mZoneHead, not container, because these views live in the
		// list header.
		bg_parent_view = mZoneHead.findViewById(R.id.bg_parent_view);
		mUserHead = (ImageView)mZoneHead.findViewById(R.id.zone_userhead_image);
		mUserHead.setOnClickListener(this);
		signatureText = (TextView)mZoneHead.findViewById(R.id.zone_user_sign);
		mUserNick = (TextView)mZoneHead.findViewById(R.id.zone_user_nickname);
		zone_fans_count = (ZoneTextView) mZoneHead.findViewById(R.id.zone_fans_count);
		zone_gift_count = (ZoneTextView) mZoneHead.findViewById(R.id.zone_gift_count);

		// Each count view is linked to its own bubble TextView for new-item notifications.
		zone_fans_count.setNotifiTextView((TextView) mZoneHead.findViewById(R.id.zone_fans_notify_count));
		zone_gift_count.setNotifiTextView((TextView) mZoneHead.findViewById(R.id.zone_gift_notify_count));

		mZoneHead.findViewById(R.id.zone_userhead_layout).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_gift_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_fans_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_follow_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.medal_wall_rl).setOnClickListener(this);
		mZoneHead.findViewById(R.id.gift_wall_rl).setOnClickListener(this);
		mZoneHead.findViewById(R.id.titles_wall_rl).setOnClickListener(this);

		tv_zone_head_follow = mZoneHead.findViewById(R.id.tv_zone_head_follow);
		tv_zone_head_follow_bg = mZoneHead.findViewById(R.id.tv_zone_head_follow_bg);
		tv_zone_head_follow_bg.setOnClickListener(this);

		tv_zone_head_message = mZoneHead.findViewById(R.id.tv_zone_head_message);
		tv_zone_head_message_bg = mZoneHead.findViewById(R.id.tv_zone_head_message_bg);
		tv_zone_head_message_bg.setOnClickListener(this);
	}

	public void openFloatNav(View floatView,int visibility) {
		// Each call adds one more scroll listener without removing earlier ones; initView makes
		// the only call shown.
		floatView.setVisibility(visibility);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				floatViewVisibleSet();

			}
		});
	}

	/**
	 * 执行滑动时的判断 用于展示/隐藏悬浮标签层
	 */
	public void floatViewVisibleSet(){
		// simpleAlbumsView is assigned after openFloatNav adds this listener, so any scroll
		// callbacks before that return early.
		if(simpleAlbumsView== null){
			return;
		}
		// getLocationOnScreen writes x into i[0] and y into i[1]. With dp78 at 234 px (3x
		// density), a tab strip at y=200 shows the floating tabs, while y=300 hides them and
		// clears tabsView's saved positions.
		int[]i = new int[2];
		tabsView.zone_tab_ll.getLocationOnScreen(i);
		if(i != null && i.length >1 && i[1]<dp78)
			tabsFloatView.setVisibility(View.VISIBLE);
		else{
			tabsFloatView.setVisibility(View.INVISIBLE);
			tabsView.clearPosRecord();
		}
	}

	protected void initData() {
		showInfToView();
	}

	private void changeColorToHead(){
		// Maps the list's scroll offset to an alpha over the first 50dp. At 3x density, 50dp is
		// 150 px, so 75 px of scroll gives 127 and anything past 150 px is clamped to 255; only at
		// full opacity does the title show the nickname.
		float scrollValue = RecyclerViewUtil.getRecycleViewScrollY(mRecyclerView);
		int color = (int) (scrollValue / UIUtil.getInstance().dp2px(50) * 255);
		if(color > 255)
			color = 255;
		else if(color < 0){
			color = 0;
		}
		if(color == 255){
			head_title.setText(account.nickname);
		}else{
			head_title.setText("");
		}
		// Icons use the transparent-state set while the alpha is below 10, which is almost fully
		// see-through.
		updateHeadStatus(color < 10);
		ULog.d("OnScrollLinstenr","   color:"+color+" -mZoneHead.getY():"+(-mZoneHead.getY()));
		headBgView.getBackground().mutate().setAlpha(color);
	}

	private void updateHeadStatus(boolean transparent){
		// The attribute lookups run once, with iconBack == 0 as the "not loaded" marker; each
		// falls back to the given drawable when the theme doesn't define the attribute.
		isTransparent = transparent;
		if(iconBack == 0){
			iconBack = AttrsUtils.getValueOfResourceIdAttr(getContext(),R.attr.icon_back, R.drawable.btn_back);
			iconSecondBack = AttrsUtils.getValueOfResourceIdAttr(getContext(),R.attr.icon_second_back, R.drawable.btn_back);
			iconMore = AttrsUtils.getValueOfResourceIdAttr(getContext(),R.attr.icon_more, R.drawable.btn_more);
			iconSecondMore = AttrsUtils.getValueOfResourceIdAttr(getContext(),R.attr.icon_second_more, R.drawable.btn_more);
			iconTuisong = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_tuisong_uncan_zone, R.drawable.tuisong_uncan_zone);
			iconSecondTuisong = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_tuisong_uncan_zone, R.drawable.tuisong_uncan_zone);
		}
		if(transparent){
			head_back.setImageResource(iconSecondBack);
			zone_head_right.setImageResource(iconSecondMore);
			headLine.setVisibility(View.GONE);
		}  else{
			head_back.setImageResource(iconBack);
			zone_head_right.setImageResource(iconMore);
			headLine.setVisibility(View.GONE);
		}
		// The bell icon is changed here only while following without a subscription; the
		// subscribed icon is set by switchWarnState and doesn't follow the title bar state.
		if(userRelationship != null && userRelationship.isFollow && !userRelationship.subscribing){
			if(transparent){
				iv_warn_btn.setImageResource(iconSecondTuisong);
			} else {
				iv_warn_btn.setImageResource(iconTuisong);
			}
		}
	}

	private void showInfToView() {
		// Fills the header from the current account, loads the avatar and cover image, creates the
		// relationship object for other users' zones, and refreshes the status view.
		if (account == null) return;
		showInfoView(account);
		try {
			GlideApp.with(getContext()).load(account.getFace()).placeholder(R.drawable.default_ovaled).error(R.drawable.default_ovaled).into(mUserHead);
			if(!TextUtils.isEmpty(account.homeImage)){
				ImageView zone_top_image = (ImageView) mZoneHead.findViewById(R.id.zone_top_image);
				GlideApp.with(getContext()).load(account.homeImage).into(zone_top_image);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		// The relationship object exists only on other users' zones, so everything guarded by
		// userRelationship != null, including the more menu and the bell, does nothing on the
		// viewer's own zone.
		if(userRelationship == null && !TextUtils.equals(account.uid,Session.getCurrentAccount().uid)){
			userRelationship = new UserRelationship();
			userRelationship.setListener(relationlistener);
		}
		checkUserStatus();
	}

	public void checkUserStatus(){
		if (accountListener == null) {
			return;
		}
		String uid = account.uid;
		// The status request is created once, on the first call, for the uid at that time and
		// bound to rl_center; later calls only update it.
		if(user_st == null) {
			user_st = new UserStatusReq(uid, mZoneHead.findViewById(R.id.rl_center)) {
				@Override
				protected PendantView getPendantView() {
					return mContainer.findViewById(R.id.pv_head);
				}
				@Override
				protected UserStatusSvgaView getUserStatusSvgaView() {
					int wh = UIUtil.getInstance().dp2px(100);
					UserStatusSvgaView view = ZoneFragmentNew2.this.mZoneHead.findViewById(R.id.user_status_svga);
					view.setWidthAndHeight(wh, wh);
					return view;
				}

				@Override
				public void update() {
					// Skips the update once the host activity is gone or finishing, because the
					// request may call back after the screen has closed.
					if (ZoneFragmentNew2.this.getActivity() != null && !ZoneFragmentNew2.this.getActivity().isFinishing()) {
						super.update();
					}
				}
			};

		}
		user_st.update();
	}

	/**
	 * Receives the account refresh started by doAPI. A failure shows the error string; a success
	 * repaints the header, reloads albums, asks for the relationship and fills the fans section.
	 */
	private SimpleRequestListener accountListener = new SimpleRequestListener() {
		@Override
		public void onRequestFailed(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Toaster.showLong(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
		}

		@Override
		public void onRequestFinished(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			showInfToView();
			// doAPI may have replaced account, so the album request's uid is synced again before
			// it is sent.
			accountAlbums.uid = account.uid;
			accountAlbums.getUserAlbums();
			ULog.d(TAG, "isCache: " + account.isCache());
			ULog.d(TAG, "account.province: " + account.city);
			updateReleation();

			initFansGroup();

			// Becomes true only after the first successful account load and is never reset here.
			data_loaded = true;
		}
	};
	/**
	 * Set only by the header follow button; relationlistener reads it to show the reminder hint
	 * once and then clears it.
	 */
	private boolean isClickFollowBtn = false;
	/**
	 * Handles replies for follow, unfollow, block, subscribe and relationship queries. On failure,
	 * after 300 ms the follow button is redrawn from the real userRelationship, undoing the
	 * optimistic state drawn before the request; the dialogs are closed, and a toast is shown for
	 * any errno other than -1000.
	 */
	private SimpleRequestListener relationlistener = new SimpleRequestListener() {
		@Override
		public void onRequestFailed(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(getActivity() != null && !getActivity().isFinishing()){
						setFollowBtnStatu(userRelationship,true);
					}
				}
			} , 300);
			dissmissAttentionDialog();
			KShareUtil.dismissAlerDialog(loadingDialog);
			if (obj.getErrno() != -1000)
				ToastUtils.show(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));

		}

		@Override
		public void onRequestFinished(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Other screens learn about the change through a FollowEvent carrying this user's uid.
			if(obj.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow){
				//关注接口
				EventBus.getDefault().post(new FollowEvent(FollowEvent.EventStyle.Follow,account.uid));
			} else if(obj.getAPIKey() == APIKey.APIKey_UserRelationship_SetUnfollow){
				//取消关注接口
				EventBus.getDefault().post(new FollowEvent(FollowEvent.EventStyle.UnFollow,account.uid));
			}
			dissmissAttentionDialog();
			KShareUtil.dismissAlerDialog(loadingDialog);
			// The toast about reminders is shown only when the reply is for a subscribe or
			// unsubscribe; other replies still refresh the bell icon silently.
			if(obj.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE || obj.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE) {
				switchWarnState(userRelationship.isFollow,userRelationship.subscribing, true);
			}else {
				switchWarnState(userRelationship.isFollow,userRelationship.subscribing, false);
			}
			setFollowBtnStatu(userRelationship, true);
			// The first reply after the fragment is created starts a single block-status query,
			// whose own reply comes back through this listener.
			if(isFirst){
				if(getActivity() != null && !getActivity().isFinishing()){
					isFirst = false;
					userRelationship.checkBlackWithMe(account.uid);
				}
			}
			ULog.out("*******************************isClickFollowBtn:"+isClickFollowBtn + "---userRelationship.subscribing" + userRelationship.subscribing);
			// The bell is visible only while following. The hint appears once, right after a
			// header-button follow, when the user isn't yet subscribed.
			if (userRelationship.isFollow) {
				iv_warn_btn.setVisibility(View.VISIBLE);
				if (isClickFollowBtn && !userRelationship.subscribing) {
					showPopupwindow("开启动态提醒，上麦、发歌不错过");
					isClickFollowBtn = false;
				}
			} else {
				iv_warn_btn.setVisibility(View.INVISIBLE);
			}
		}
	};


	
	/**
	 * Listener for the song refresh started in initSongData; a failure shows a toast built from
	 * the response status.
	 */
	private SimpleRequestListener downListener = new SimpleRequestListener() {
		@Override
		public void onRequestFailed(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			KShareUtil.showToastJsonStatus(getActivity(), obj);
		}

		@Override
		public void onRequestFinished(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (null == mSongJoinHechang) {
				return;
			}
			if (obj.getAPIKey() == APIKey.APIKey_FanChang_Info) {
			} else if (obj.getAPIKey() == APIKey.APIKey_Song_Info) {

			}

		}

		@Override
		public void onRequesting(RequestObj obj) {
		}
	};
	
	/**
	 * Handles two reply types: the refreshed original post after a gift, and a posted comment.
	 */
	private SimpleRequestListener mSimpleMessageListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj obj) {
			if (null == getActivity() || getActivity().isFinishing()) {
				return;
			}
			switch (obj.getAPIKey()) {
			case APIKey_Weibo_Refresh:
			{
				ULog.d(TAG, "送礼完成后 0= "+mSendGiftDialogWeibo.getWeiboFanchangType());
				// Types 0 to 2 replace the gifted post with its refreshed original; types 3 to 8
				// keep the post and attach the refreshed original as its replyTo. Either way the
				// adapter is redrawn with the updated data.
				switch(mSendGiftDialogWeibo.getWeiboFanchangType()){
					case 0:
					case 1:
					case 2:
						mSendGiftDialogWeibo = mSendGiftDialogWeibo_YUAN;
						break;
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						mSendGiftDialogWeibo.replyTo = mSendGiftDialogWeibo_YUAN;
						break;
				}
				mSendGiftDialogWeibo.datatype = "topic";
				ULog.d(TAG, mSendGiftDialogWeibo.getWeiboFanchangType() + "送礼完成后更新adapter = "+mSendGiftDialogWeibo.tid);
				mAdapterMulti.notifyDataSetChanged();
				break;
			}
			case APIKey_Weibo_Reply:
				{
					// Runs 100 ms later on a new Handler. Counts are decimal strings, so "4"
					// becomes "5". Forward and combined posts count the reply on their replyTo
					// post, and the others on the post itself.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Toaster.showShort(getActivity(), "评论成功");
							int replyCount = 0;
							if (selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH){
								replyCount = Integer.parseInt(selectedWeibo.replyTo.replys) + 1;
								selectedWeibo.replyTo.replys = replyCount + "";
								mAdapterMulti.notifyDataSetChanged();
							}else {
								replyCount = Integer.parseInt(selectedWeibo.replys) + 1;
								selectedWeibo.replys = replyCount + "";
								mAdapterMulti.notifyDataSetChanged();
								selectedWeibo = null;
							}
						}
					},100);
				}
				break;
			}
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (obj.getErrno() != -1000) {
				switch (obj.getErrno()) {
				case 109:

					break;
				default:
					ToastUtils.show(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
					break;
				}

			}
		}
	};


	/**
	 * 刷新 列表
	 */
	public void refreshView() {
		// Full refresh triggered by pulling the header: account, albums, award wall and the
		// current tab's list.
		doAPI(true);
		tabsView.refreshData(account.uid);
		simpleAlbumsView.refreshData(account.uid);
	}

	private void doAPI() {
		// Resume-time reload; unlike refreshView it leaves the tab list as it is.
		doAPI(false);
		simpleAlbumsView.refreshData(account.uid);
	}

	private void showFacePopupWindow() {
		View cameraView = LayoutInflater.from(getContext()).inflate(R.layout.popup_face_layout, null);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(cameraView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.take_photo_anim);
		popupWindow.showAtLocation((View) container.findViewById(R.id.ll_parent_view), Gravity.BOTTOM, 0, 0);
		cameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		ImageView iv_face_popup = (ImageView) cameraView.findViewById(R.id.iv_face_popup);
		ViewGroup.LayoutParams vlp = iv_face_popup.getLayoutParams();
		vlp.width = UIUtil.getInstance().getmScreenWidth();
		vlp.height = UIUtil.getInstance().getmScreenWidth();
		ImageLoaderUtil.getInstance().displayImage(account.face_original + "?" + System.currentTimeMillis(), iv_face_popup, ImageUtil.getDefaultStarOption());
	}

	
	// -------------------------------------------控制展示提醒----------------------------------------//
	public ProgressLoadingDialog loadingDialog;
	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the
	 * fragment; it carries the delayed dialog, the failure redraw and the hint dismiss.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * The most recently posted loading-dialog runnable, kept so dissmissAttentionDialog can cancel
	 * it.
	 */
	private Runnable attentionShowRun;

	private void showAttentionDialogIfNeeded(boolean isFollow) {
		// The loading dialog appears only if no reply has arrived within 500 ms: a reply after 200
		// ms cancels it, so it never shows, while one after 800 ms closes it once it is visible.
		attentionShowRun = new UserInfoDialog.AttentionRun(loadingDialog).setIsFollow(isFollow);
		mHandler.postDelayed(attentionShowRun, 500);
	}

	private void dissmissAttentionDialog() {
		// Cancels a loading dialog that hasn't appeared yet and closes one that has; every
		// relationship reply calls this.
		if (mHandler != null) {
			mHandler.removeCallbacks(attentionShowRun);
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	private void attentionOrCancelAttention()  {
		// Sends the follow or unfollow request and at once draws the expected result from a copy
		// with isFollow flipped, passing isUpdateUI=false so the button widths animate. The real
		// object changes only when the server replies.
		if(userRelationship == null)
			return;
		showAttentionDialogIfNeeded(userRelationship.isFollow);
		if(!userRelationship.isFollow) {
			userRelationship.follow(account.uid, "ownerid", account.uid);
			UserRelationship copy = UserRelationship.Copy(userRelationship);
			copy.isFollow = !userRelationship.isFollow;
			setFollowBtnStatu(copy,false);
		} else {
			userRelationship.unFollow(account.uid);
			// Unfollowing also drops the reminder subscription locally, since the bell works only
			// while following.
			userRelationship.subscribing = false;
			//切换 客户端状态
			UserRelationship copy = UserRelationship.Copy(userRelationship);
			copy.isFollow = !userRelationship.isFollow;
			setFollowBtnStatu(copy,false);
		}
	}
	private void blackOrCancelBlack() {
		// Blocking draws the blocked state from a flipped copy before the reply; unblocking only
		// shows the loading dialog and waits for the server reply to redraw.
		if(userRelationship == null)
			return;
		if(!userRelationship.isBlacked) {
			//拉黑
			loadingDialog.setTitle("正在处理拉黑");
			loadingDialog.show();
			userRelationship.addBlack(account.uid);
			UserRelationship copy = UserRelationship.Copy(userRelationship);
			copy.isBlacked = !userRelationship.isBlacked;
			setFollowBtnStatu(copy,false);
		} else {
			//移除黑名单
			loadingDialog.setTitle("正在解除拉黑");
			loadingDialog.show();
			userRelationship.delBlack(account.uid);
		}
	}
	/**
	 * True until relationlistener's first reply, which starts the one-time block-status query.
	 */
	protected boolean isFirst = true;
	/**
	 * Redraws the follow button and the message button width for the given relationship. The
	 * parameter hides the field of the same name, so this.userRelationship means the shared
	 * object. isUpdateUI is true for server replies and false for the optimistic draws made before
	 * a request.
	 */
	private void setFollowBtnStatu(UserRelationship userRelationship,boolean isUpdateUI) {
		// The follow and message row is hidden on the viewer's own zone.
		mZoneHead.findViewById(R.id.ll_user_guanxi).setVisibility(TextUtils.equals(account.uid,Session.getCurrentAccount().uid)?View.GONE:View.VISIBLE);
		if(tv_zone_head_follow == null)
			return;
		// The block and unblock toasts appear only when the last request was that call and its
		// errno is -1000.
		if(userRelationship.getAPIKey() == APIKey.APIKey_UserBlack_Add && userRelationship.getErrno() == -1000){
			//拉黑
			Toaster.showLong(getActivity(),"拉黑成功");
		}
		if(userRelationship.getAPIKey() == APIKey.APIKey_UserBlack_Del && userRelationship.getErrno() == -1000){
			//解除拉黑
			Toaster.showLong(getActivity(),"解除拉黑成功");
			// After an unblock the relationship is treated as not followed, so the button below
			// shows the follow state.
			userRelationship.isFollow = false;
		}
		if(userRelationship.isBlacked){
			tv_zone_head_follow.setText(R.string.cancel_blcaked);
			tv_zone_head_follow_bg.setBackgroundResource(R.drawable.shape_user_center_attention_bg);
			tv_zone_head_follow.setTextColor(getResources().getColor(R.color.bb_text_black));
			tv_zone_head_follow.setCompoundDrawables(null,null,null,null);
			if(this.userRelationship!=null&&isUpdateUI&&this.userRelationship.isFollowed){
				// While blocked, the message button goes to 90dp, animated from its current width
				// only when a server reply arrives and the stored relationship has isFollowed set;
				// otherwise it is set directly.
				int targetWidth = UIUtil.getInstance().dp2px(90);
				ValueAnimator valueAnimator = ValueAnimator.ofInt(tv_zone_head_message_bg.getWidth(),targetWidth);
				valueAnimator.setInterpolator(new LinearInterpolator());
				valueAnimator.setDuration(300);
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int width = (int)animation.getAnimatedValue();
						tv_zone_head_message_bg.getLayoutParams().width = width;
						tv_zone_head_message_bg.requestLayout();
					}
				});
				valueAnimator.start();
			}else{
				tv_zone_head_message_bg.getLayoutParams().width = UIUtil.getInstance().dp2px(90);
				tv_zone_head_message_bg.requestLayout();
			}
			//移除聊过天的用户
			RecentContactUserSp recentContactUser = ISp.BaseSp.getSp(getActivity(),RecentContactUserSp.class);
			// A blocked user is removed from the stored recent-contact list by matching dst_uid,
			// and the trimmed list is written back.
			List<Account> accounts = recentContactUser.get();
			if(accounts!=null&&accounts.size()>0){
				Iterator<Account> lis = accounts.listIterator();
				while (lis.hasNext()){
					Account acc = lis.next();
					if(TextUtils.equals(userRelationship.dst_uid,acc.uid)){
						lis.remove();
					}
				}
				recentContactUser.put(accounts);
			}
		} else {
			if (userRelationship.isFollow && userRelationship.isFollowed) { //互相关注
				tv_zone_head_follow.setText(R.string.follow_followed);
				tv_zone_head_follow_bg.setBackgroundResource(R.drawable.shape_user_center_attention_bg);
				tv_zone_head_follow.setTextColor(getResources().getColor(R.color.bb_text_black));
				tv_zone_head_follow.setCompoundDrawables(null,null,null,null);

				// The message button takes half of the row left over after two 24dp edges and a
				// 16dp gap. For a 1080 px screen at 3x: (1080 - 144 - 48) / 2 = 444 px.
				int left_space = UIUtil.getInstance().dp2px(16); //左边关注按钮到右边按钮距离
				int right_space = UIUtil.getInstance().dp2px(24); //到边距离

				// Optimistic draws animate the width up from 90dp over 300 ms; server replies set
				// the final width directly.
				if(!isUpdateUI){
					ValueAnimator valueAnimator = ValueAnimator.ofInt(UIUtil.getInstance().dp2px(90),(UIUtil.getInstance().getmScreenWidth() - 2*right_space - left_space)/2);
					valueAnimator.setInterpolator(new LinearInterpolator());
					valueAnimator.setDuration(300);
					valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int width = (int)animation.getAnimatedValue();
							tv_zone_head_message_bg.getLayoutParams().width = width;
							tv_zone_head_message_bg.requestLayout();
						}
					});
					valueAnimator.start();
				}else{
					int width = (UIUtil.getInstance().getmScreenWidth() - 2*right_space - left_space)/2;
					tv_zone_head_message_bg.getLayoutParams().width = width;
					tv_zone_head_message_bg.requestLayout();
				}
			} else if(!userRelationship.isFollow){ //关注
				tv_zone_head_follow.setText(R.string.do_follow);
				tv_zone_head_follow_bg.setBackgroundResource(R.drawable.shape_user_center_no_attention_bg);
				tv_zone_head_follow.setTextColor(getResources().getColor(R.color.bb_text_normal));
				tv_zone_head_message.setTextColor(getResources().getColor(R.color.bb_text_black));
				// Not followed: the message button shrinks back to 90dp, animated from its current
				// width for optimistic draws.
				if(!isUpdateUI){
					int targetWidth = UIUtil.getInstance().dp2px(90);
					ValueAnimator valueAnimator = ValueAnimator.ofInt(tv_zone_head_message_bg.getWidth(),targetWidth);
					valueAnimator.setInterpolator(new LinearInterpolator());
					valueAnimator.setDuration(300);
					valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int width = (int)animation.getAnimatedValue();
							tv_zone_head_message_bg.getLayoutParams().width = width;
							tv_zone_head_message_bg.requestLayout();
						}
					});
					valueAnimator.start();
				}else{
					tv_zone_head_message_bg.getLayoutParams().width = UIUtil.getInstance().dp2px(90);
					tv_zone_head_message_bg.requestLayout();
				}
			} else { //已关注
				// Followed but not mutual: same wide message button as the mutual state, with the
				// one-way label.
				tv_zone_head_follow.setText(R.string.isfollowed);
				tv_zone_head_follow.setTextColor(getResources().getColor(R.color.bb_text_black));
				tv_zone_head_follow_bg.setBackgroundResource(R.drawable.shape_user_center_attention_bg);
				tv_zone_head_follow.setCompoundDrawables(null,null,null,null);

				int left_space = UIUtil.getInstance().dp2px(16); //左边关注按钮到右边按钮距离
				int right_space = UIUtil.getInstance().dp2px(24); //到边距离
				if(!isUpdateUI){
					ValueAnimator valueAnimator = ValueAnimator.ofInt(UIUtil.getInstance().dp2px(90),(UIUtil.getInstance().getmScreenWidth() - 2*right_space - left_space)/2);
					valueAnimator.setInterpolator(new LinearInterpolator());
					valueAnimator.setDuration(300);
					valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int width = (int)animation.getAnimatedValue();
							tv_zone_head_message_bg.getLayoutParams().width = width;
							tv_zone_head_message_bg.requestLayout();
						}
					});
					valueAnimator.start();
				}else{
					int width = (UIUtil.getInstance().getmScreenWidth() - 2*right_space - left_space)/2;
					tv_zone_head_message_bg.getLayoutParams().width = width;
					tv_zone_head_message_bg.requestLayout();
				}
			}
		}
	}

	private void switchWarnState(boolean isFollow,boolean isSubscribe,boolean isShowToast) {
		// The bell is grey when not following, shows the subscribed icon when subscribed, and
		// otherwise the unsubscribed icon matching the title-bar state. Toasts are shown only when
		// isShowToast is set.
		if(isFollow){
			if(isSubscribe){
				iv_warn_btn.setImageResource(R.drawable.tuisong_has_zone);
				if(isShowToast)
					ToastUtils.show(getActivity(),"已开启动态提醒，您将收到该用户的上麦和发新歌通知");
			}else {
				//关注状态为黑色
				if(isTransparent){
					iv_warn_btn.setImageResource(iconSecondTuisong);
				} else {
					iv_warn_btn.setImageResource(iconTuisong);
				}
				if(isShowToast)
					ToastUtils.show(getActivity(),"已关闭动态提醒，不再收到该用户的上麦和发新歌通知");
			}
		} else {
			//非关注状态为  灰色
			iv_warn_btn.setImageResource(R.drawable.tuisong_uncan_zone);
		}
	}
	private void showPopupwindow(String content){
		// Shows a hint arrow under the bell and schedules popupRunnable to close it after 2500 ms;
		// arrowPopWindows keeps the newest popup so that runnable closes the right one.
		arrowPopWindows = new ArrowPopWindows(getActivity(), R.layout.popup_window_subscribing_for_zone, new ArrowPopWindows.OnViewCreateListener() {

			@Override
			public void onViewCreate(ViewGroup parent) {
			}

		}, content, null);
		arrowPopWindows.customerViewByUserZone(R.drawable.arrow_up, R.drawable.arrow_bg, getActivity().getResources().getColor(R.color.white));
		arrowPopWindows.show(iv_warn_btn, 3);
		mHandler.postDelayed(popupRunnable, 2500);
	}
	
	public void showInfoView(Account account) {
		((TextView) mZoneHead.findViewById(R.id.zone_fans_count)).setText(UIUtils.numberChange2(account.fans_count));
		((TextView) mZoneHead.findViewById(R.id.zone_follow_count)).setText(UIUtils.numberChange2(account.follow_count));
		((TextView) mZoneHead.findViewById(R.id.zone_gift_count)).setText(UIUtils.numberChange2(account.gift_count));

		mUserNick.setText(account.getFullName());
		
		showUser();

		TitleController.getInstance("个人空间标题(别人)", null).lowKey(account.getExtension().lowkey, account.getExtension().peerage_lowkey).pendant(mZoneHead.findViewById(R.id.pv_head), account.getExtension());
		if (!TextUtils.isEmpty(account.getExtension().face_frame)) {
			
		} else if(account.getExtension().peerage_lowkey == 0){
		
		}
		Pendant.Privilege frame_privilege = Pendant.Privilege.parse(account.getExtension().frame_type);
		if (frame_privilege == Pendant.Privilege.Peerage) {
		} else {
		}
		// Shows the user's own signature, otherwise the default signature; when both are empty the
		// view keeps whatever text it had.
		if(!TextUtils.isEmpty(account.signature)) {
			signatureText.setText("签名: " + account.signature);
		} else {
			if(!TextUtils.isEmpty(account.default_signature)) {
				signatureText.setText("签名: " + account.default_signature);
			}
		}

		((UserIconView)mZoneHead.findViewById(R.id.sex_uv)).showSexIconAndContent(account);
		((UserIconView)mZoneHead.findViewById(R.id.level_uv)).showLevelIconAndContent(account);
		((UserIconView)mZoneHead.findViewById(R.id.vip_uv)).showVipIconAndContent(account, false);
		((UserIconView)mZoneHead.findViewById(R.id.fortune_peerage_uv)).showFortuneOrPeerage(account);
		((UserIconView)mZoneHead.findViewById(R.id.auth_uv)).showAuthIconAndInfo(account.authIcon, account.auth_info);
		((UserIconView)mZoneHead.findViewById(R.id.cp_uv)).showCpIconAndContent(account.cpInfo, false, account);
		showExtensionUserIcon(account);
	}

	private void showExtensionUserIcon(Account account){
		// Rebuilds the extra icon row from scratch on each call; a missing extension or icon list
		// hides the row.
		LinearLayout user_extension_icon_ll = (LinearLayout)mZoneHead.findViewById(R.id.extension_icon_ll);
		user_extension_icon_ll.removeAllViews();
		if(null == account.getExtension() || null == account.getExtension().iconlist ){
			user_extension_icon_ll.setVisibility(View.GONE);
			return;
		}


		int size = account.getExtension().iconlist.size();
		// Each icon gets an 8dp margin on both sides, so neighbouring icons end up 16dp apart.
		int margin = UIUtil.getInstance().dp2px(8);
		for(int i=0 ; i<size ; ++i) {
			UserIconView icon = new UserIconView(getActivity());
			LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			clp.rightMargin = clp.leftMargin = margin;
			icon.setLayoutParams(clp);
			icon.showExtensionUserIcon(account.getExtension().iconlist.get(i));
			user_extension_icon_ll.addView(icon);
		}
		user_extension_icon_ll.setVisibility(View.VISIBLE);
	}


	/** 初始防止滑动监听器 */
	private View.OnTouchListener mOnTouchListener = new ChuShiOnTouchListener();
	/**
	 * mOnTouchListener is the entry point for each gesture and installs one of the other two; the
	 * RecyclerView and MyDispose listeners hand control back to it on ACTION_UP.
	 */
	private View.OnTouchListener mOnTouchListener_RecycyleVeiw = new RecycleViewOnTouchListener();
	private View.OnTouchListener mOnTouchListener_MyDispose = new MyDisposeOnTouchListener();

	public void showPopupWindow(){
		// The more menu opens only when a relationship exists, that is, on another user's zone.
		// The third entry reads as block or unblock depending on the current state, and the cancel
		// item sits in its own group.
		if(userRelationship!=null && items!=null){
			if(userRelationship.isBlacked){
				items[2] = "解除拉黑";
			} else {
				items[2] = "拉黑";
			}

			List<List<DialogManager.ItemInfo>> lists = new ArrayList<>();
			List<DialogManager.ItemInfo> items1 = new ArrayList<>();
			items1.add(new DialogManager.ItemInfo(0, items[0]));
			items1.add(new DialogManager.ItemInfo(1, items[1]));
			items1.add(new DialogManager.ItemInfo(2, items[2]));
			List<DialogManager.ItemInfo> items2 = new ArrayList<>();
			items2.add(new DialogManager.ItemInfo(3,getString(R.string.cancel)));
			lists.add(items1);
			lists.add(items2);

			DialogManager.showSelectGroupsDialog(getActivity(), lists, 1, new DialogManager.OnClickListener() {
				@Override
				public void onItemClick(int position, String groupTitle, DialogManager.ItemInfo item) {
					switch (position) {
						case 0:
							shareZone();
							break;
						case 1:
							// Reports this zone, passing the viewer's uid and the zone owner's
							// uid.
							ReportUtil.goWebReport(getActivity(), null, null, null, Session.getCurrentAccount().uid, account.uid);
							break;
						case 2:
							// Blocking needs a signed-in viewer; anonymous viewers get the login
							// prompt.
							if (Session.getCurrentAccount().isAnonymous()) {
								KShareUtil.tipLoginDialog(getActivity());
								return;
							}
							blackOrCancelBlack();
							break;
						default:
							break;
					}
				}

				@Override
				public void onCancel() {

				}
			});
		}
	}
	/**
	 * Labels for menu positions 0 to 2; showPopupWindow rewrites index 2 before each display.
	 */
	private String[] items= {"分享空间","举报","拉黑"};
	private void shareZone() {
		// Anonymous viewers are sent to login. Otherwise the page is shared with the nickname
		// title, avatar and signature, offered to WeChat and WeChat Moments only.
		if (Session.getCurrentAccount().isAnonymous()) {
			LoginByThirdActivity.launch(getActivity());
			return;
		}
		if(account == null)
			return;

		OnekeyShare.WebPageShareInfo shareInfo = new OnekeyShare.WebPageShareInfo();
		shareInfo.thirdInfoType = ThirdConfig.ThirdInfoType.user_zone;
		shareInfo.title = "@"+account.nickname+"的个人主页";
		shareInfo.picUrl = account.getFace();
		shareInfo.content = account.signature;
		shareInfo.uid = account.uid;
		OnekeyShare share = new OnekeyShare(shareInfo, getActivity(), new ArrayList<String>() {{
			add(PlatformBaseView.SharePlatformType.WeChat.name());
			add(PlatformBaseView.SharePlatformType.WeChatMoments.name());
		}});

		share.show();
	}

	private void doAPI(boolean isRefresh) {
		ULog.d(TAG, "doAPI");
		// An account whose uid is "-1" and whose type isn't InfoItem is replaced by the session
		// account before any request is sent.
		if ("-1".equals(account.uid) && account.mType != Account.AccountType.InfoItem) {
			account = Session.getCurrentAccount();
		}
		// The listener must be set before refresh so the reply reaches accountListener; the album
		// and award requests go out at the same time.
		account.setListener(accountListener);
		account.refresh();
		accountAlbums.getUserAlbums();
		getAwardData();
	}
	
	/**
	 * Holds the title, medal and gift wall data; the click handlers read its URLs, so before the
	 * first reply those walls open nothing.
	 */
	public AwardWallObj wallObj = new AwardWallObj();
	private void getAwardData(){
		wallObj.setListener(new SimpleRequestListener(){
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
				// Only errno -1000 combined with dataChanged() repaints the walls, so an identical
				// reply leaves the header as it is.
				switch(obj.getErrno()){
				case -1000:
					if(wallObj.dataChanged()){
						int padding = UIUtil.getInstance().dp2px(24);
						int title_padding = UIUtil.getInstance().dp2px(14);
						// The titles wall is shown only when it has titles; the gift placeholder
						// icon is shown only when there are no gifts.
						boolean title_state = wallObj.getTitle().getData()!=null && wallObj.getTitle().getData().size()>0;
						boolean gift_state = wallObj.getGift().getData()!=null && wallObj.getGift().getData().size()>0;
						mZoneHead.findViewById(R.id.titles_wall_rl).setVisibility(title_state?View.VISIBLE:View.GONE);
						mZoneHead.findViewById(R.id.icon_gift_iv).setVisibility(gift_state?View.GONE:View.VISIBLE);
						((PeopleTitlesView)mZoneHead.findViewById(R.id.titles_vw)).show(wallObj.getTitle().getData(), title_padding);
						((PeopleTitlesView)mZoneHead.findViewById(R.id.titles_vw)).setItemClick(new PeopleTitlesView.ItemClick() {
							@Override
							public void onItemClick(View v, ImageBean data) {
								TitleImageBean titleImageBean = (TitleImageBean) data;
								// Tapping a title opens its detail page in the web view, with the
								// title's full name as the page title.
								SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams().title(titleImageBean.getFullname()).url(titleImageBean.getDetail_url());
								SimpleWebView.launch(getActivity(), params);

							}
						});
						((AwardWallView)mZoneHead.findViewById(R.id.awardwall_vw)).show(wallObj.getMedal().getData(), padding, padding);
						((AwardWallView)mZoneHead.findViewById(R.id.gift_wall_vw)).show(wallObj.getGift().getData(), padding, padding);
					}
					break;
				}

			}
		});
		wallObj.requestAwardWallData(account.uid);
	}
	public void updateReleation() {
		// Asks for the relationship only on other users' zones and only for a signed-in viewer;
		// the reply goes to relationlistener.
		if (userRelationship == null || Session.getCurrentAccount() == null ||
				Session.getCurrentAccount().isAnonymous()) {
			return;
		}
		userRelationship.getRelationShipWithMe(account.uid);
	}

	private void setProgress(int progress) {
		// Maps pixels pulled past rest to animation progress: 50 means half-way, and anything at
		// 100 or more is clamped to 1. Progress 0 hides the animation again.
		float f = (float) (progress/100.0);
		mPbLottie.setProgress(f > 1.0?1:f);
		if(mPbLottie.getVisibility()!= View.VISIBLE){
			mPbLottie.setVisibility(View.VISIBLE);
		}
		if(progress == 0){
			setProgressZero();
		}
	}
	private void setProgressZero(){
		mPbLottie.setProgress(0);
		if(mPbLottie.getVisibility() == View.VISIBLE) {
			mPbLottie.setVisibility(View.GONE);
		}
	}
	
	
	/**--------------------------加入合唱-------------------------------------  **/
	protected Song mSongJoinHechang;
	protected WeiBo mInputWeiBoJoinHechang;// 主贴
	protected WeiBo mWeiBoJoinHechang;// 主贴
	protected WeiBo mSendGiftDialogWeibo;// 送礼的时候的weibo 一帖微博
	protected WeiBo mSendGiftDialogWeibo_YUAN;// 送礼的时候的weibo

	private WeiBo selectedWeibo;
	public void initWeiBo(final WeiBo weiBo) {
		// Records the tapped post; for a forward, the post whose song is joined is its replyTo.
		mInputWeiBoJoinHechang = weiBo;

		mWeiBoJoinHechang = mInputWeiBoJoinHechang;
		if (mInputWeiBoJoinHechang.replyTo != null) {
			mWeiBoJoinHechang = mInputWeiBoJoinHechang.replyTo;
		}
	}

	public void initSongData(WeiBo weibo) {
		// Overrides the joined post only when called with a post other than the one initWeiBo
		// recorded. The song's fileURL is cleared before refresh so downSong later sets a fresh
		// local path.
		if (mInputWeiBoJoinHechang != weibo) {
			mWeiBoJoinHechang = weibo;
		}
		mSongJoinHechang = weibo.getSong();
		mSongJoinHechang.setListener(downListener);
		mSongJoinHechang.fileURL = null;
		mSongJoinHechang.refresh();
	}
	
	public void downSong() {
		// Checks that the song and its invite can be used, builds a copy with the local file path
		// and the joining fields, and opens the record dialog.
		if (null == mSongJoinHechang) {
			return;
		}
		try {
			// A numeric uid of 0 or less marks a system song, which can't be joined; a non-numeric
			// uid throws, is caught, and lets the flow continue.
			if (Integer.parseInt(mSongJoinHechang.uid) <= 0) {
				// 系统歌曲
				Toaster.showShortAtCenter(getActivity(), getString(R.string.user_local_song_error));
				return;
			}
		} catch (Exception e) {
			
		}
		final WeiBo dailyWeibo = mInputWeiBoJoinHechang.getInviteWeibo();
		if (null != dailyWeibo) {
			if (dailyWeibo.isDeleted()) {
				KShareUtil.showToast(getActivity(), getContext().getString(R.string.invite_deleted));
				return;
			}
		}
		
		// The local file is named after the song uid inside the songs directory.
		mSongJoinHechang.fileURL = CommonUtil.getSongsDir() + "/" + mSongJoinHechang.uid;
		Song song = null;
		try {
			// Works on a clone so the later changes don't touch the shared song; if cloning isn't
			// supported, the original object is used.
			song = (Song) mSongJoinHechang.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			song = mSongJoinHechang;
		}
		// Invite songs carry the joining id, the inviter and the clip window of the joined post
		// into the copy.
		if(mSongJoinHechang.is_invite){
			song.fcid = mSongJoinHechang.fcid;
			song.is_hechang = true;
			song.userId = mSongJoinHechang.userId;
			song.cut_start_time = mWeiBoJoinHechang.cut_start_time;
			song.cut_end_time = mWeiBoJoinHechang.cut_end_time;
		}

		if (dailyWeibo != null && mSongJoinHechang.is_invite) {
			song.media = dailyWeibo.media;
		}
		// The last argument is false only for a video invite; audio invites and songs without an
		// invite pass true.
		if (dailyWeibo != null && dailyWeibo.getMediaType() == WeiBo.MediaType.Video) {			
			DialogUtil.showRecordDialog(song, getActivity(), false);
		} else {
			DialogUtil.showRecordDialog(song, getActivity(), true);
		}

	}


	private Gift getGiftObj(final WeiBo weibo) {
		// Addresses the gift to the author of the post's fanchang post, with its bzid and fcid.
		Gift gift = new Gift();
		gift.touser = new Gift.SimpleUser();
		gift.touser.uid = weibo.getFanchangWeibo().uid;
		gift.touser.nickname = weibo.getFanchangWeibo().nickname;

		gift.mBzid = weibo.getFanchangWeibo().bzid;
		gift.fcid = weibo.getFanchangWeibo().fcid;
		return gift;
	}
	private void initGiftDialog(final String tid) {
		// Any previous dialog is destroyed before a new one is built for this post, using the
		// current light or dark theme.
		if (sendGiftBottomDialog != null) {
			sendGiftBottomDialog.destroy();
		}
		sendGiftBottomDialog = new SendGiftBottomDialog.Builder(getActivity()).setTid(tid).setFrom(SendGiftBottomDialog.FROM.PLAYER).setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK).setUserCache(false).build();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshGift(String msg) {
	    Log.v(TAG, "refreshGift");
	    if (msg.equals("refresh_gift")) {
	        if (mSendGiftDialogWeibo == null) return;
            mSendGiftDialogWeibo_YUAN = mSendGiftDialogWeibo.getFanchangWeibo();
            mSendGiftDialogWeibo_YUAN.refresh();
            mSendGiftDialogWeibo_YUAN.setListener(mSimpleMessageListener);
        }
    }

	private void sendMessageDialog(WeiBo mWeiBo) {
		// The keyboard fragment is created once and reused, but its send listener is replaced on
		// each call; sending writes the comment on selectedWeibo.
		if (emotionMainFragment == null) {
			emotionMainFragment = new DJKeyboardMainFragment();
			emotionMainFragment.force_dark = false;
			emotionMainFragment.setHint(getString(R.string.comment_input_hint));
		}
		emotionMainFragment.setListener(new DJKeyboardMainFragment.SendClickListener() {
			@Override
			public void onSendClick(String text, ResMetaInfo resMetaInfo) {
				selectedWeibo.content = text; 
				selectedWeibo.setListener(mSimpleMessageListener);
				selectedWeibo.writeComment(getActivity(), resMetaInfo);
			}

			@Override
			public void onOpen() {
			}

			@Override
			public void onClose() {
			}
		});
		emotionMainFragment.show(getActivity().getSupportFragmentManager(), "AudioPlayCommentDetailActivity");
	}

	public void switchTab(int id) {
		// Tab ids other than the two listed are ignored.
		switch (id) {
		case MyZoneTabsView.TAB_ZUOPING: // 作品
			tabsView.doZPorRC(tabsView.findViewById(R.id.tv_tab_zuoping), true);
			break;
		case MyZoneTabsView.TAB_RICHANG: // 日常
			tabsView.doZPorRC(tabsView.findViewById(R.id.tv_tab_richang), false);
			break;
		}
	}

	private OnMultiItemAdapterClickListener mAdapterOnClickListener = new OnMultiItemAdapterClickListener();

	/**
	 * Adapter callbacks for the posts in the list; onNoDoubleClick is the gift action, with
	 * repeated taps filtered by the base class.
	 */
	private class OnMultiItemAdapterClickListener extends NoDoubleOnCLickWeiboliuAdapterListener {

		@Override
		public void onClickJoinHechang(WeiBo weibo) {
			initWeiBo(weibo);
			initSongData(weibo);
			downSong();
		}

		@Override
		public void onClickZhuanfaBtn(WeiBo weibo) {
			OnekeyShare share = null;
			if (weibo == null)
				return;
			// Dynamic posts use the daily share; others open the share panel in the list style
			// without a title.
			if (weibo.isDynamicWeibo()) {
				OnekeyShare.shareDaily(getActivity(), weibo);
				return;
			} else {
				share = new OnekeyShare(weibo, getActivity(), true);
				share.setShowTitle(false);
				share.setWeiboLiuStyle(true);
				share.show();
			}
		}

		@Override
		public void onClickPinglunBtn(WeiBo weibo) {
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				return;
			}
			//点击评论，记录点到的这条动态
			selectedWeibo = weibo;
			sendMessageDialog(weibo);
		}

		@Override
		public void onClickGuzhuanBtn(WeiBo weibo) {
		}

		@Override
		public void onNoDoubleClick(WeiBo weibo) {
			ULog.d(TAG, "点击送礼 = "+weibo.tid);
			// The post is stored so the refresh after the gift can merge the updated original back
			// in.
			mSendGiftDialogWeibo = weibo;
			initGiftDialog(weibo.tid);
			sendGiftBottomDialog.setGift(getGiftObj(weibo));
			sendGiftBottomDialog.show();
		}
	}

	/**
	 * Handles pull-to-zoom. Finger travel grows bg_parent_view above scrollHeight at half speed,
	 * the Lottie animation tracks the stretch, and releasing after 200 px of stretch reloads the
	 * screen.
	 */
	private class MyDisposeOnTouchListener implements View.OnTouchListener{
		boolean isFirst = true;
		boolean isFirst_2 = false;
		/**
		 * Starts from scrollHeight as it was when this instance was built; setInitData and
		 * ACTION_UP reset it to the current value.
		 */
		double mHeight = scrollHeight;
		/**
		 * Carries the fractional part of the drag total so that sub-pixel moves aren't lost
		 * between events.
		 */
		double sumLingshi = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					ULog.d("OnTouchMy:", "my按下:");
					lastNumber = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					ULog.d("OnTouchMy:", "my移动:");
					isScrolling = true;
					// The first MOVE after taking over only records its Y and returns true, so
					// that event skips the resizing below.
					if (isFirst) {
						isFirst = false;
						lastNumber = event.getY();
						ULog.d("OnTouchMy", "---first--   :" + mZoneHead.getMeasuredHeight());
						return true;
					}
					sumLingshi += event.getY() - lastNumber;
					// Keeps the whole pixels of the total and leaves the rest. For example, moves
					// of 0.6 and then 0.7 px give 0 and then 1.0, adding 0.5 px to the height and
					// carrying 0.3.
					double currentHeight = sumLingshi - sumLingshi % 1;
					if(Math.abs(currentHeight)>=1){
						mHeight += currentHeight/2;
						sumLingshi = sumLingshi - currentHeight;
					}
					lastNumber = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					ULog.d("OnTouchMy:",  "my抬起:");
					//如果是超过多大了，需要启动刷新数据
					if(mHeight-scrollHeight>=200){
						refreshView();
					}
					sumLingshi = 0;
					lastNumber = 0;
					isFirst = true;
					isFirst_2 = false;
					mHeight = scrollHeight;
					setInitData();
					isScrolling = false;
					mRecyclerView.setOnTouchListener(mOnTouchListener);
					break;
			default:
				ULog.d("OnTonchMy:", "my未知:");
			}
			// The header can't be pushed below its resting height by dragging upward.
			if(mHeight < scrollHeight){
				mHeight = scrollHeight;
			}
			setProgress((int)(mHeight - scrollHeight)/2);
			bg_parent_view = mZoneHead.findViewById(R.id.bg_parent_view);
			layoutParams = bg_parent_view.getLayoutParams();
			layoutParams.height = (int) mHeight;
			bg_parent_view.setLayoutParams(layoutParams);

			// Once the stretch is back to zero, after at least one event, control passes to the
			// list listener so the list can scroll normally.
			if ((mHeight-scrollHeight)/2<=0&&isFirst_2){
				setInitData();
				mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
			}
			ULog.d("OnTouchMy:", "scrollHeight:"+scrollHeight + "  mHeight:"+mHeight + " mZoneHead.getY():" + mZoneHead.getY()+"    isFirst_2:"+isFirst_2);

			isFirst_2 = true;
			return false;
		}
		public void setInitData(){
			isFirst = true;
			isFirst_2 = false;
			mHeight = scrollHeight;
			sumLingshi = 0;
		}
	}
	/**
	 * In effect while the list scrolls normally: it hides the pull animation and hands control
	 * back to the entry listener on ACTION_UP. It returns false so the list still scrolls.
	 */
	private class RecycleViewOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			setProgressZero();
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					ULog.d("OnTouch:", "RecycleView监听  按下:"+mZoneHead.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					isScrolling = true;
					ULog.d("OnTouch:", "RecycleView监听  移动:"+mZoneHead.getY());
					break;
				case MotionEvent.ACTION_UP:
					isScrolling = false;
					ULog.d("OnTouch:", "RecycleView监听  抬起:"+mZoneHead.getY());
					mRecyclerView.setOnTouchListener(mOnTouchListener);
				default:
					break;
			}
			return false;
		}
	}

	/**
	 * Entry listener for each gesture. Its second MOVE picks a handler: a header scrolled off the
	 * top or an upward finger goes to the list listener, while a header pushed down or a downward
	 * finger goes to MyDispose.
	 */
	private class ChuShiOnTouchListener implements View.OnTouchListener{
		boolean isFirst = true;
		int lastNumber_yuan = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					ULog.d("OnTouch:", "初始监听器  按下:");
					lastNumber_yuan = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					isScrolling = true;
					if (isFirst) {
                        ULog.d("OnTouch:", "初始监听器  第一次移动:" );
						isFirst = false;
						// If the gesture began before this listener was installed, so no DOWN was
						// seen, the first MOVE's Y becomes the reference.
						if(lastNumber_yuan == 0){
							lastNumber_yuan = (int)event.getY();
						}
					} else {
                        ULog.d("OnTouch:", "初始监听器  移动:" + "    event.getY():" + event.getY()+"    mZoneHead.getY():"+mZoneHead.getY() + "   mZoneHead.getTop():"+mZoneHead.getTop());

						// A negative header Y means the list is already scrolled, so pulling
						// mustn't start.
						if(mZoneHead.getY()<0){
							setInitData();
							mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
							return false;
						}
						// A header already pushed below the top stays with pull-to-zoom whatever
						// the direction.
						if(mZoneHead.getY()>0){
							//监听手指头
							//重置
							setInitData();
							mRecyclerView.setOnTouchListener(mOnTouchListener_MyDispose);
						}else if(lastNumber_yuan >event.getY()){
                            //监听RecycleView
							setInitData();
							mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
						} else if(lastNumber_yuan <event.getY()){
							setInitData();
							mRecyclerView.setOnTouchListener(mOnTouchListener_MyDispose);
                        }
					}
					break;
				case MotionEvent.ACTION_UP:
                    isScrolling = false;
					ULog.d("OnTouch:", "初始监听器  抬起:");
                    setProgressZero();
					mRecyclerView.setOnTouchListener(mOnTouchListener);
					break;
			}
			return false;
		}

		private void setInitData(){
			isFirst = true;
			lastNumber_yuan = 0;
		}
	}
	private void showItemClick() {

		MMAlert.showMyAlertDialog(getActivity(), getActivity().getString(R.string.alert), getActivity().getString(R.string.dialog_zone_cancel_attention_title), R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
					case MMAlert.MMAlertOK:
						attentionOrCancelAttention();
						break;
				}
			}
		});
	}
	private void showUser() {
		// isMyZone is true only when this zone's uid equals the session account's uid.
		if(this.account.uid.equals(Session.getCurrentAccount().uid)) {
			isMyZone = true;
		} else {
			isMyZone = false;
		}
	}
}
