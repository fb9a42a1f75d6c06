package cn.symetix.gallavia.room.fullshow;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.gallavia.blackbeauty.widgets.DragFloatingButton;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.AuthPhoneSucEvent;
import cn.symetix.gallavia.event.StickerSwitchEvent;
import cn.symetix.gallavia.room.SimpleUserListFragment;
import cn.symetix.gallavia.room.agora.event.RoomGameBtEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.roomlist.PublicItemsListView;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.StickerLoader;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.FloatEnterRoomAnimView;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import cn.symetix.gallavia.widget.RoomBgPhotoView;
import cn.symetix.gallavia.widget.SVGAImageViewWrap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen show live room fragment: view setup, live-room event handlers, and the logic
 * that shows or hides the microphone and host controls.
 */
@SuppressWarnings("all")
public class FullShowLiveRoomFragment extends BaseRoomFragment implements
		View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog,
        RecordSongStatisticUtil.ICallBack {

	private static String TAG = "FullShowLiveRoomFragment";

	public LiveObjectController mLiveObjectController = null;

	protected int mMessageLayoutMarTop;

	protected View room_connect_btn;
	protected View hostmic_container;

	protected AnchorRankView anchor_rank_vw;
	GiftWishManager wishManager;

	private SVGAImageViewWrap svga_iv;

	protected ViewGroup mView;

	protected View right_float_container;

	protected FrameLayout mHeadVideoView;
	protected FrameLayout mRightVideoView;
	protected FrameLayout mHostShowView;

	protected ViewGroup mLiveControlLayout;
	protected FrameLayout mLiveControlBottomLayout;
	private ViewGroup mLiveGiftLayout;
	private ViewGroup mVehicleLayout;
	private ViewGroup mGameLayout;

	protected FlyMessageViewContainer flyMessageViewContainer;
	RoomFloatGameViewContainer floatGameViewContainer;
	FloatActivitiesViewContainer floatActivitiesViewContainer;
	private RedBagViewContainer redBagViewContainer;

	private SimpleDraweeView mTopGiftAnimalView;
	private ViewGroup mFullVehicleView;

	private InitViewTask mInitViewTask;

	protected View room_mic_layout;
	protected View view_full_vehicle;

	private FullLivePreviewController mPreviewController;
	private ViewGroup livePreViewLayout;

	private DragFloatingButton mFloatLaugh;
	protected final boolean is_normal_room;

	private PlayerImageView full_room_bg;
	private ImageView full_room_down_dim_bg;
	private FrameLayout room_bg_parent_fl;

	private FloatEnterRoomAnimView floatEnterRoomAnimView;

	private Runnable run;

	protected Handler mHandler;

	protected RoomBgPhotoView room_bg_photo_vw;
	protected FrameLayout anchor_view;
	protected GiftSlotAnimView gift_slot_anim_vw;
	protected FullLiveUserListFragment lianmai_user_frag;
	protected View shadeView;

	ListView messageListView;
	TextView messageRedDot;
	View connectMicRedDot;
	View moreRedDot;
	View room_getmic_btn;

	protected View room_clear_screen_btn;
	protected View room_live_gift_message_layout;
	protected View room_message_layout;
	// ========初始化UI相关========

	View gift_wish_container;

	@Override
	protected void initView() {
		if (getActivity() != null)
			mView.findViewById(R.id.status_bar).getLayoutParams().height = DisplayUtils.getStatusBarHeight(getActivity());
		room_bg_photo_vw = (RoomBgPhotoView) findViewById(R.id.room_bg_photo_vw);
		room_bg_photo_vw.setTimeTvState(View.INVISIBLE);
		full_room_down_dim_bg = (ImageView) findViewById(R.id.full_room_down_dim_bg);
		gift_wish_container = findViewById(R.id.gift_wish_container);
		shadeView = new View(getActivity());
		shadeView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup)findViewById(R.id.container)).addView(shadeView);
		// On Android, setting even a null click listener makes the view clickable. The full-size
		// shade therefore swallows touches meant for the views under it.
		shadeView.setOnClickListener(null);

		anchor_view = (FrameLayout) findViewById(R.id.anchor_view);
		mLiveControlLayout = (ViewGroup) findViewById(R.id.room_live_control_layout);
		mLiveControlBottomLayout = (FrameLayout) findViewById(R.id.room_activity_layout);
		mLiveGiftLayout = (ViewGroup) findViewById(R.id.room_live_gift_layout);
		mVehicleLayout = (ViewGroup) findViewById(R.id.fl_vehicle);
		mHeadVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout);
		mRightVideoView = (FrameLayout) findViewById(R.id.room_video_show_layout_right);
		mHostShowView = (FrameLayout) findViewById(R.id.room_host_show_layout);
		mRightVideoView.setVisibility(View.GONE);
		mGameLayout = (ViewGroup) findViewById(R.id.game_layout);
		floatGameViewContainer = (RoomFloatGameViewContainer) findViewById(R.id.float_game_icon_container);
		if (floatGameViewContainer != null)
			floatGameViewContainer.setVisibility(View.GONE);
		//滚动任务控件
		floatActivitiesViewContainer = (FloatActivitiesViewContainer) findViewById(R.id.float_activities_container);
		floatActivitiesViewContainer.setVisibility(View.GONE);
		//飘字消息控件
		flyMessageViewContainer = (FlyMessageViewContainer) findViewById(R.id.fly_message_container);
		redBagViewContainer = (RedBagViewContainer) findViewById(R.id.float_red_bag_container);

		redBagViewContainer.setVisibility(View.GONE);

		messageListView = (ListView) findViewById(R.id.public_items_listview);
		FragmentActivity activity = getActivity();
		// The list is handed to the activity only when both the activity and the view have the
		// expected types.
		if (activity != null && activity instanceof ILiveRoomActivity) {
			if (messageListView != null
					&& messageListView instanceof PublicItemsListView)
				((ILiveRoomActivity) activity)
						.setListView((PublicItemsListView) messageListView);
		}

		room_bg_parent_fl = (FrameLayout) findViewById(R.id.room_bg_parent_fl);

		full_room_bg = (PlayerImageView) findViewById(R.id.full_room_bg);

		anchor_rank_vw = (AnchorRankView) findViewById(R.id.anchor_rank_vw);
		gift_slot_anim_vw = (GiftSlotAnimView) findViewById(R.id.gift_slot_anim_vw);

		svga_iv = (SVGAImageViewWrap) findViewById(R.id.svga_iv);

		floatEnterRoomAnimView = (FloatEnterRoomAnimView) findViewById(R.id.enter_room_float_anim_container_ll);
		// Entry animation width is capped at screen width minus 104dp, and it pauses 11dp in.
		floatEnterRoomAnimView.setMaxWidth(UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(104.0F))
							  .setPausePosi(UIUtil.getInstance().dp2px(11.0F));

		// Starts with the scaled-up layout before any measurement. The head-video layout listener
		// re-evaluates this once real sizes are known.
		initSmartScaleUI(true);
		setAnchorViewHight();
		setLiveControllerHeight(0);

		room_connect_btn = findViewById(R.id.room_connect_btn);
		messageRedDot = (TextView) findViewById(R.id.room_private_message_btn_tips);
		if (room_connect_btn != null)
			connectMicRedDot = room_connect_btn
					.findViewById(R.id.room_connect_btn_tips);
		moreRedDot = findViewById(R.id.room_more_menu_btn_tips);

		// When processAnonymous returns true the tap goes no further. The same check guards
		// private chat, gifts and the connect list.
		RxViewUtils.throttleClick(findViewById(R.id.room_sendmessage_btn), view -> {
			if (KShareUtil.processAnonymous(getActivity())) {
				return;
			} else {
				sendMessage(null, false, null);
			}
		});

		RxViewUtils.throttleClick(findViewById(R.id.room_private_message_btn), view -> {
			if (KShareUtil.processAnonymous(getActivity())) {
				return;
			}
			chatPrivate(1);
		});

		//加Rx 防抖
		RxViewUtils.throttleClick(findViewById(R.id.room_more_menu_btn), view ->{
			// Only a Boolean true tag opens sharing. False, a missing tag or any other type falls
			// back to the more menu.
			Object tag = findViewById(R.id.room_more_menu_btn).getTag(R.id.more_or_share);

			if (tag != null && tag instanceof Boolean) {
				boolean share = ((Boolean) tag);
				if (share) {
					new OnekeyShare(getRoom(), getActivity()).show();
				} else {
					doMoreBtn();
				}
			} else {
				doMoreBtn();
			}
		});

		// The button is stored in room_getmic_btn as part of registering the click.
		RxViewUtils.throttleClick(room_getmic_btn = findViewById(R.id.room_getmic_btn) , view -> {
			onUIEvent(new UIEvent(8));
		});

		RxViewUtils.throttleClick(findViewById(R.id.room_gift_btn), view -> {
			if (KShareUtil.processAnonymous(getActivity())) {
				return;
			}
			// This static flag is set before the dialog opens for the current mic user.
			SendGiftBottomDialog.check_off_mic = true;
			sendGift(LiveRoomShareObject.getInstance().getMicUser());
		});

		View view = findViewById(R.id.room_connect_btn);
		if (view != null) {
			RxViewUtils.throttleClick(view, viewIn -> {
				if (KShareUtil.processAnonymous(getActivity())) {
					return;
				}
				// Clears the pending multi-mic request count before the list opens. The opened
				// fragment is kept in lianmai_user_frag.
				setMultiReqNum(0);
				FullLiveUserListFragment frag = createUserList(SimpleUserListFragment.UserListType.Multi_Micer_List);
				KShareUtil.pushFromBottom(getChildFragmentManager(), frag, R.id.container);
				lianmai_user_frag = frag;
			});
		}

		initMicLayout();

		setMultiReqNum(0);
		// The first-enter flag is written only while it is still true, so the save happens once
		// per install.
		if (PreferencesUtils.loadPrefBoolean(getActivity(), "isFirstEnterRoom", true)) {
			PreferencesUtils.savePrefBoolean(getActivity(), "isFirstEnterRoom", false);
		}
		mTopGiftAnimalView = (SimpleDraweeView) findViewById(R.id.room_giftmsg_img_top);
		mFullVehicleView = (ViewGroup) findViewById(R.id.room_full_vehicle_layout);

		mInitViewTask = new InitViewTask();
		mInitViewTask.execute();

		// ---------------------------------------------聊天相关
		showOrHideMessage(false);

		setGetMicBtnStatus(1);

		mFloatLaugh = (DragFloatingButton) findViewById(R.id.float_btn_laugh);
		mFloatLaugh.setOnClickListener(this);
		showOrHideLaugh(false, null);

		// Marks the join as done once the views are set up.
		joinSuccess = true;

		room_live_gift_message_layout = findViewById(R.id.room_live_gift_message_layout);

		right_float_container = findViewById(R.id.right_float_container);

		room_clear_screen_btn = mView.findViewById(R.id.room_clear_screen_btn);

		room_clear_screen_btn.setOnClickListener(this);

		room_message_layout = mView.findViewById(R.id.room_message_layout);
		room_message_layout.setVisibility(View.VISIBLE);
		room_mic_layout = mView.findViewById(R.id.room_mic_layout);

		view_full_vehicle = findViewById(R.id.view_full_vehicle);

		livePreViewLayout = (ViewGroup) findViewById(R.id.live_preview_layout);
		livePreViewLayout.setVisibility(View.GONE);
		mPreviewController = new FullLivePreviewController(getActivity(),
				livePreViewLayout);

		hostmic_container = findViewById(R.id.hostmic_container);

		// Must be created before updateOwnerMic runs, since that method calls wishManager.check().
		wishManager = new GiftWishManager(this);

		// Runs once here with a null event. It needs room_mic_layout, hostmic_container and
		// room_connect_btn looked up above.
		updateOwnerMic(null);

		if (!is_normal_room) {
			// Any exception here is swallowed, for example a null lookup. The tip is then simply
			// not repositioned.
			try {
				mView.findViewById(R.id.fuc_ll).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					int right = 0;
					@Override
					public void onLayoutChange(View view, int left, int top, int right, int bottom, int left_old, int top_old, int right_old, int bottom_old) {

						// Reacts only when the right edge moves. The parameter shadows the field,
						// so this.right holds the last seen value.
						if (right == this.right)
							return;

						this.right = right;

						View treview = mView.findViewById(R.id.sendgift_tip_tv);
						if (treview != null) {
							RelativeLayout.LayoutParams rm = (RelativeLayout.LayoutParams)treview.getLayoutParams();
							// Puts the tip's right edge 41dp to the right of the row's left edge.
							// Example: screen 1080, left 700, 41dp = 123px at density 3, so the
							// margin is 1080 − 823 = 257.
							rm.rightMargin = UIUtil.getInstance().getmScreenWidth() -  (left + UIUtil.getInstance().dp2px(41.0F));
							treview.setLayoutParams(rm);
						}
					}
				});
			} catch (Exception e) {

			}
		}

		initRoomVideolayout();

		initHeadVideoView();
	}

	protected void initHeadVideoView() {
		mHeadVideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			// Threshold that picks the compact layout: screen width × 0.8888889 plus 44dp. On a
			// 1080px-wide screen at density 3 this is 960 + 132 = 1092px.
			int minHightControlLayoutpx = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889F) + UIUtil.getInstance().dp2px(44.0F);
			int height = 0;

					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

						ULog.d(TAG,"（bottom-top）=" + (bottom - top) + "   minHightControlLayoutpx=" + minHightControlLayoutpx);
						// Layout callbacks repeat often, so work is done only when the height
						// really changes. The stored height starts at 0, so the first real layout
						// always runs.
						if (bottom - top == height)
							return;

						height = bottom - top;

						// At or below the threshold the UI is scaled with false, above it with
						// true. The returned value becomes the message list top margin, which
						// setMarginToForPublicMsg then applies.
						if (height <= minHightControlLayoutpx) {

							mMessageLayoutMarTop = initSmartScaleUI(false);

						} else {

							mMessageLayoutMarTop = initSmartScaleUI(true);

						}

						setMarginToForPublicMsg();
					}
				});
	}

	// Hides the game entry button outside normal rooms
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void changeGameBtStatus(RoomGameBtEvent roomGameBtEvent) {
		if (!is_normal_room) {
			View viewById = findViewById(R.id.btn_web_action);
			if (viewById != null) {
				viewById.setVisibility(View.GONE);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAuthPhoneSuc(AuthPhoneSucEvent event) {
		// After phone auth the cached config is marked authenticated. Nothing happens when no
		// config is loaded.
		LiveConfig liveConfig = getLiveConfig();
		if (liveConfig != null)
			liveConfig.is_auth = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStickerSwitch(StickerSwitchEvent event) {
		// Ignores the event while detached or before the controller exists.
		if (event == null || mLiveObjectController == null || getActivity() == null)
			return;

		// Stickers apply only when the current user holds the mic.
		if (!User.isMe(LiveRoomShareObject.getInstance().getMicUser()))
			return;

		String stickerID = event.getStickerID();
		String isopen = event.getIsopen();

		// "0" clears the face effect and "1" with a non-empty id switches it. Any other value is
		// ignored.
		if ("0".equals(isopen)) {
			mLiveObjectController.ChangeFace(null);
		} else if ("1".equals(isopen) && !TextUtils.isEmpty(stickerID)) {
			// Clear the current sticker first, then switch to the new one after a 200 ms delay
			mLiveObjectController.ChangeFace(null);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The face stays cleared if loading fails; the failure is only logged.
					StickerLoader.ensureSticker(stickerID, new StickerLoader.OnStickerLoadListener() {
						@Override
						public void onStickerReady(String stickerID) {
							mLiveObjectController.ChangeFace(stickerID);
						}

						@Override
						public void onStickerLoadFailed(String stickerID) {
							ULog.d(TAG, "onStickerLoadFailed：stickerID=" + stickerID);
						}
					});
				}
			}, 200);
		}
	}

	protected boolean joinSuccess = false;


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateOwnerMic(LiveRoomShareObject.ZhuBoRoomUpdateEvent event) {
		// Skips all work once the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		wishManager.check();

		ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();

		if (activity != null && is_normal_room) {
			activity.updateBtmButton(null);
		}

		// Any exception, for example a missing account or room, is logged. Views then keep their
		// current visibility.
		try {
			final String uid = Session.getCurrentAccount().uid;
			boolean isOwnerLive = LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom();

			boolean isMicUser = isInMic(uid);
			boolean isNormalMe = User.isMe(LiveRoomShareObject.getInstance().getMicUser());
			// True whenever anyone holds the mic, not only this user.
			boolean isSecObj = LiveRoomShareObject.getInstance().getMicUser() != null;

			// True when the current account is the one granted mic rights.
			boolean bHasRight = LiveRoomShareObject.getInstance().mMicRightUser != null
					&& TextUtils.equals(LiveRoomShareObject.getInstance().mMicRightUser.mUid, Session.getCurrentAccount().uid);

			Room.RoomClass roomClass = LiveRoomShareObject.getInstance().getRoom().getRoomClass();
			// Only FullShow and Show rooms use the host-live branch below.
			boolean isShowRoom = roomClass == Room.RoomClass.FullShow
					|| roomClass == Room.RoomClass.Show;

			if (!is_normal_room) {
				if (isNormalMe || bHasRight) {
					changeGameBtStatus(new RoomGameBtEvent());
				} else {
					if (activity != null) {
						activity.updateBtmButton(null);
					}
				}
			}

			if (isShowRoom && isOwnerLive) {
				if (room_mic_layout == null || hostmic_container == null)
					return;
				boolean jzhuboShow = false;
				// Either owner or co-owner sees the mic controls, except in preview mode.
				if (TextUtils.equals(getRoom().owner.mUid, uid) || TextUtils.equals(getRoom().cpowner.mUid, uid)) {
					jzhuboShow = true;
				}
				if (jzhuboShow && !isPreviewMode()) {
					room_mic_layout.setVisibility(View.VISIBLE);
				} else {
					room_mic_layout.setVisibility(View.GONE);
				}
				// Checked in priority order: mic right, then current mic user, then other mic
				// seat. Each of these shows the host mic container.
				if (bHasRight) {
					room_connect_btn.setVisibility(View.GONE);
					hostmic_container.setVisibility(View.VISIBLE);
				} else if (isNormalMe){
					if (room_connect_btn != null)
						room_connect_btn.setVisibility(View.VISIBLE);
					hostmic_container.setVisibility(View.VISIBLE);
				} else if (isMicUser) {
					if (room_connect_btn != null) {
						room_connect_btn.setVisibility(View.VISIBLE);
					}
					hostmic_container.setVisibility(View.VISIBLE);
				} else {
					// Viewers with no mic role see the connect button only while someone is on the
					// mic.
					if (room_connect_btn != null)
						room_connect_btn.setVisibility(isSecObj? View.VISIBLE : View.GONE);
					hostmic_container.setVisibility(View.GONE);
				}
			} else {
				// Outside host-live show rooms, the host mic container follows the mic right or
				// the current mic user.
				if (!is_normal_room) {
					hostmic_container.setVisibility((bHasRight || isNormalMe) ? View.VISIBLE : View.GONE);
				}
				room_mic_layout.setVisibility(View.VISIBLE);
				if (room_connect_btn != null) {
					if (is_normal_room) {
						room_connect_btn.setVisibility(View.GONE);
					}
					room_connect_btn.setVisibility(isSecObj? View.VISIBLE : View.GONE);
				}
			}
		} catch (Exception e) {
			ULog.e(TAG, "", e);
		}
	}
}
