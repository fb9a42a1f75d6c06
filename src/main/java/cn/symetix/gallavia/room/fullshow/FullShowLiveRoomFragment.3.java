package cn.symetix.gallavia.room.fullshow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.record.video.UpMicVideoPreviewDialogFragment;
import cn.symetix.gallavia.room.PrivateSessionFragment;
import cn.symetix.gallavia.room.SimpleUserListFragment;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.agora.listener.OnCommunicationListener;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.room.event.HeadPhoneEvent;
import cn.symetix.gallavia.room.event.UpMicVideoPreviewEvent;
import cn.symetix.gallavia.room.event.UpMicVideoPreviewSelectionEvent;
import cn.symetix.gallavia.room.game.guess.component.DaggerFullRoomGuessModuleInject;
import cn.symetix.gallavia.room.game.guess.module.FullRoomGuessGameModule;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.ui.SimpleWebViewFragment;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.URLUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.imsdk.v2.V2TIMConversationListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack{

	private static String TAG = "FullShowLiveRoomFragment";

	protected  FrameLayout anchor_view;

	private PlayerImageView full_room_bg;
	private ImageView full_room_down_dim_bg;
	protected View room_mic_layout;
	private TextView roomMicNum;
	public LiveObjectController mLiveObjectController;
	public FullLiveController mController;
	protected ViewGroup mView;
	protected ViewGroup mLiveControlLayout;
	private ViewGroup mVehicleLayout;
	protected RoomExtends mRoomExtends;
	private FullLivePreviewController mPreviewController;
	private UpMicVideoPreviewDialogFragment.PreviewSelectionState pendingUpMicVideoPreviewSelection;
	protected Handler mHandler;
	protected MicVoiceStatisticsLog statisticsLog;

	protected LiveMessageController messageController;
	protected OnCommunicationListener onCommunicationListener;
	protected final boolean is_normal_room;
	public boolean isNormalRoom() { return is_normal_room; }
	public SocketRouter getMessageRouter() {
		// Returns null until a message controller has been set.
		return messageController == null ? null : messageController.getSocketRouter();
	}
	public void setMessageController(LiveMessageController controller) {
		this.messageController = controller;
	}

	public void showUpMicVideoPreviewDialog() {
		// Skips the request when the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		boolean hasRecorder = false;
		try {
			hasRecorder = LiveRoomShareObject.getInstance().hasRecorder()
					&& User.isMe(LiveRoomShareObject.getInstance().getMicUser());
		} catch (Exception ignored) {
		}
		// If this user already holds the mic and a recorder exists, the request goes out straight
		// away, with no dialog and no camera permission prompt. Any exception while checking
		// counts as no recorder.
		if (hasRecorder) {
			sendUpMicPreviewRequest();
			return;
		}

		requestCameraPermissionThen(new Runnable() {
			@Override
			public void run() {
				// The activity is checked again here because the permission result arrives later.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// A stale selection is dropped before the dialog opens, so dismissing without
				// confirming leaves nothing to apply.
				pendingUpMicVideoPreviewSelection = null;
				UpMicVideoPreviewDialogFragment fragment = UpMicVideoPreviewDialogFragment.newInstance();
				fragment.setPreviewActionListener(new UpMicVideoPreviewDialogFragment.PreviewActionListener() {
					@Override
					public void onConfirm(UpMicVideoPreviewDialogFragment.PreviewSelectionState state) {
						pendingUpMicVideoPreviewSelection = state;
						sendUpMicPreviewRequest();
					}

					@Override
					public void onDismiss() {
						onUpMicVideoPreviewDismissed();
					}
				});
				fragment.show(getChildFragmentManager(), "UpMicVideoPreviewDialogFragment");
			}
		});
	}

	private void requestCameraPermissionThen(Runnable grantedAction) {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AcTedRxPermission.with(activity)
				.setRationaleTitle(R.string.permission_title)
				.setRationaleMessage(R.string.permission_camera_for_pic_message)
				.setRationaleConfirmText(R.string.permission_confirm)
				.setDeniedMessage("无访问相机权限，请在【设置】中开启")
				.setGotoSettingButtonText("设置")
				.setDeniedCloseButtonText("关闭")
				.setPermissions(Manifest.permission.CAMERA)
				.request()
				.subscribe(new Action1<TedPermissionResult>() {
					@Override
					public void call(TedPermissionResult tedPermissionResult) {
						// The granted action runs only on a grant. A denial shows a toast, and an
						// error is only logged; neither runs the action.
						if (tedPermissionResult.isGranted()) {
							if (grantedAction != null) {
								grantedAction.run();
							}
						} else {
							ToastUtil.showShort("权限获取失败");
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						ULog.d(TAG, "request camera permission error", throwable);
					}
				});
	}

	private void sendUpMicPreviewRequest() {
		MicMessage msg = new MicMessage(MicMessage.MicType.ReqMic, getRoom());
		msg.mMedia = "V";
		RoomPermissionEvent event = new RoomPermissionEvent().setType(3).setCode(205);
		event.micMessage = msg;
		EventBus.getDefault().post(event);
	}

	private void applyPendingUpMicVideoPreviewSelection(boolean anchorUpMicSuccess) {
		// This only acts after the anchor got on the mic and a selection is still pending. A
		// failure leaves the pending selection in place.
		if (!anchorUpMicSuccess || pendingUpMicVideoPreviewSelection == null) {
			return;
		}
		UpMicVideoPreviewDialogFragment.PreviewSelectionState state = pendingUpMicVideoPreviewSelection;
		// The pending selection is cleared before it is applied, so a repeated success callback
		// finds nothing to apply.
		pendingUpMicVideoPreviewSelection = null;
		applyUpMicVideoPreviewSelection(state);
		if (mHandler != null) {
			// The selection is applied at once and again 400 ms later with the same state. The
			// delayed pass is skipped when mHandler is null.
			mHandler.postDelayed(() -> applyUpMicVideoPreviewSelection(state), 400);
		}
	}

	private void applyUpMicVideoPreviewSelection(UpMicVideoPreviewDialogFragment.PreviewSelectionState state) {
		if (state == null || mLiveObjectController == null || getActivity() == null) {
			return;
		}
		List<FilterUtil.FilterClass> filterList = FilterUtil.getFilterList(getActivity());
		// A filterId outside the filter list leaves the current filter unchanged, while beauty,
		// eye and face-shape values are still applied.
		if (filterList != null && state.filterId >= 0 && state.filterId < filterList.size()) {
			mLiveObjectController.ChangeFilter(filterList.get(state.filterId));
		}
		mLiveObjectController.ChangeBeautiful(state.newfuNum);
		mLiveObjectController.ChangeDayan(state.dayanNum);
		mLiveObjectController.ChangeShouLian(state.shoulianNum, state.cheekNum, state.jawNum);
		// An empty sticker path keeps the current face sticker rather than clearing it.
		if (!TextUtils.isEmpty(state.stickerPath)) {
			mLiveObjectController.ChangeFace(state.stickerPath);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpMicVideoPreviewEvent(UpMicVideoPreviewEvent event) {
		if (event == null) {
			return;
		}
		showUpMicVideoPreviewDialog();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpMicVideoPreviewSelectionEvent(UpMicVideoPreviewSelectionEvent event) {
		if (event == null) {
			return;
		}
		pendingUpMicVideoPreviewSelection = event.state;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must implement ILiveRoomActivity, or this cast throws.
		isChangeMode = ((ILiveRoomActivity) getActivity()).isChangeUI();

		mLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
				super.onFragmentAttached(fm, f, context);
				ULog.d(TAG + "LiftCycle2", "onFragmentAttached: " + f.getTag() + f.getId() + f);


				// The inner ad timer stops while a web view or private session child is attached.
				if (f instanceof SimpleWebViewFragment || f instanceof PrivateSessionFragment) {
					stopShowInnerADTimer();
				}
			}

			@Override
			public void onFragmentResumed(FragmentManager fm, Fragment f) {
				super.onFragmentResumed(fm, f);
				ULog.d(TAG + "LiftCycle2", "onFragmentResumed: " + f.getTag() + f.getId() + f);
			}

			@Override
			public void onFragmentPaused(FragmentManager fm, Fragment f) {
				super.onFragmentPaused(fm, f);
				ULog.d(TAG + "LiftCycle2", "onFragmentPaused: " + f.getTag() + f.getId() + f);
			}

			@Override
			public void onFragmentDetached(FragmentManager fm, Fragment f) {
				super.onFragmentDetached(fm, f);
				ULog.d(TAG + "LiftCycle2", "onFragmentDetached: " + f.getTag() + f.getId() + f);

				// Detaching one of those children restarts the inner ad timer.
				if (f instanceof SimpleWebViewFragment || f instanceof PrivateSessionFragment) {
					startShowInnerADTimer();
				}
			}
		};

		// Passing true also reports fragments nested inside child fragments.
		getChildFragmentManager().registerFragmentLifecycleCallbacks(mLifecycleCallbacks, true);
		TxImManager.getInstance().delectRoomSysConversion();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ULog.d(TAG, "onCreateView");
		ViewGroup view = (ViewGroup) inflater.inflate(getViewRes(), null);
		// mRoomExtends keeps its earlier value when the argument is missing.
		if (getArguments() != null && getArguments().getSerializable("mRoomExtends") != null) {
			mRoomExtends = (RoomExtends) getArguments().getSerializable("mRoomExtends");
		}
		mView = view;
		// statisticsLog must already be non-null when the view is created.
		statisticsLog.setCallBack(this);
		// The guess game module is injected only when this is not a normal room.
		if (!is_normal_room) DaggerFullRoomGuessModuleInject.builder().fullRoomGuessGameModule(new FullRoomGuessGameModule(this.getActivity(), this)).build().inject(this);
		initView();
		registerMessageController();
		registerGetMicReceiver(getActivity());
		EventBus.getDefault().register(this);
		if(null != getActivity() && getActivity() instanceof ILiveRoomActivity) {
			((ILiveRoomActivity)getActivity()).setFragmentDestroyed(false);
		}
		getRoomActivities();
		getRoomActions();
		getAnchorRoomRank();
		doClearScreen();
		getRoomRedBag(false);


		beginLivePreview();
		getRoomUserInfo();
		getMessageUnRead();
		//设置背景
		setRoomBg();
		//初始化时不显示
		isShowRoomBg(false);

		return mView;
	}
	private int localUnReadCount;
	private V2TIMConversationListener v2TIMConversationListener;

	private void getMessageUnRead() {
		// The count is reset first, then summed over both talk lists, so repeated calls do not
		// accumulate.
		localUnReadCount = 0;
		List<Talk> list = new ArrayList<>();
		List<Talk> listM = DBManager.getInstance(getActivity()).getAllTalk(false);
		List<Talk> listY = DBManager.getInstance(getActivity()).getAllTalk(true);
		list.addAll(listM);
		list.addAll(listY);
		for (int i = 0; i < list.size(); i++) {
			localUnReadCount += list.get(i).getUnread();
		}
		TxImManager.registerUnreadListener(v2TIMConversationListener);

	}
	private Runnable run;


	private boolean isChangeMode;
	protected final boolean is_zhuye;
	private FragmentManager.FragmentLifecycleCallbacks mLifecycleCallbacks;


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void checkZhuYe(final LiveRoomManager.JX2ZhiboModeEvt evt) {
		// This event is ignored unless the fragment is in zhuye mode.
		if (!is_zhuye)
			return;
		boolean is_zhibo = LiveRoomManager.get().is_zhibo_mode;
		if (is_zhibo) {
			startShowInnerADTimer();
		}else {
			stopShowInnerADTimer();
		}
		// Each listed view is shown in zhibo mode and set to GONE otherwise. Ids missing from the
		// layout are skipped.
		for (int resId : new int[] { R.id.room_message_layout, R.id.full_live_view_layout, R.id.right_float_container,
				R.id._v2, R.id.bottom_buttons, R.id.mic_user_container,R.id.anchor_rank_vw, R.id.banzhou_container,
					R.id.room_no_container, R.id.gift_wish_container, R.id.float_red_bag_container2,
					R.id.gift_slot_anim_vw, R.id.fly_message_container,R.id.svga_iv,
					R.id.room_no_click,R.id.enter_room_float_anim_container_ll,R.id.view_full_vehicle}) {
			View view = mView.findViewById(resId);
			if (view != null)
				view.setVisibility(is_zhibo ? View.VISIBLE : View.GONE);
		}

		if (mVehicleLayout != null) {
			mVehicleLayout.setVisibility(is_zhibo ? View.VISIBLE : View.GONE);
		}

		if (mController != null) {
			if (is_zhibo) {
				mController.showViews();
			} else {
				mController.dismissViews();
			}
		}


		View statusBar = mView.findViewById(R.id.status_bar);
		if (statusBar != null) {
			ViewGroup.LayoutParams params = statusBar.getLayoutParams();
			// Outside zhibo mode the status bar spacer collapses to zero height.
			params.height = is_zhibo ? DisplayUtils.getStatusBarHeight(KShareApplication.getInstance()) : 0;
			statusBar.setLayoutParams(params);
		}


	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveHeadPhoneEvent(HeadPhoneEvent event) {
		mController.onReceiveHeadPhoneEvent(event);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The listener stays null unless the context implements OnCommunicationListener.
		if (context instanceof OnCommunicationListener) {
			onCommunicationListener = (OnCommunicationListener) context;
		}
	}


	protected void openGameDialog() {
		// The game entry opens 300 ms later. It does nothing if the activity is not an
		// ILiveRoomActivity, there is no subaction, or the URL does not parse.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() instanceof ILiveRoomActivity) {
					GuangChang.Item needOpenGame = ((ILiveRoomActivity) getActivity()).getNeedOpenGame();
					if (null != needOpenGame && !TextUtils.isEmpty(needOpenGame.subaction)) {
						GuangChang.Item openGame = URLUtils.parseUrlToItem(needOpenGame.subaction);
						if (null == openGame) {
							return;
						}
						UIUtils.GuangChangItemEntryReal(getActivity(), openGame, true, false);
					}
				}
			}
		}, 300);
	}

	protected void setRoomBg() {
		if (getRoom() == null) return;

		// A room without a background clears the image, turns video off, hides the background and
		// stops here.
		if (!RoomUtils.hasRoomBg(getRoom())) {
			full_room_bg.getImageView().setImageDrawable(null);
			full_room_bg.setVideo(false);
			isShowRoomBg(false);
			return;
		} else if(isPreviewMode() && mPreviewController.isVideo()){
			isShowRoomBg(false);
		}else{
			isShowRoomBg(true);
		}

		full_room_down_dim_bg.setVisibility(View.GONE);
		// The mp4 background for the room class is preferred. The image is loaded only when no mp4
		// URL exists.
		String mp4Url = getRoom().bg_mp4_conf.get(getRoom().getRoomClass().getValue());
		if (!TextUtils.isEmpty(mp4Url)) {
			full_room_bg.playVideo(mp4Url);
		} else {
			String imageUrl = getRoom().bg_img_conf.get(getRoom().getRoomClass().getValue());
			if (!TextUtils.isEmpty(imageUrl)) {
				full_room_bg.setVideo(false);
				GlideApp.with(getActivity()).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

						// A null mHandler stops the callback here, before the bitmap is scaled or
						// set.
						if (mHandler == null) {
							return;
						}
						float deViceDensit = getResources().getDisplayMetrics().density;
						// The bitmap is scaled to half its pixel size times screen density. For
						// example, a 1080x1920 image at density 3.0 becomes 1620x2880.
						int newWidth = (int) (((resource.getWidth()) / 2)*deViceDensit);
						int newHeight = (int) (((resource.getHeight()) / 2)*deViceDensit);

						Bitmap bitmap = Bitmap.createScaledBitmap(resource, newWidth, newHeight, true);
						full_room_bg.getImageView().setImageBitmap(bitmap);
					}
				});
			}
		}
	}

	protected void setAnchorViewHight() {
		if (anchor_view != null) {
			// Height is screen width times 0.8888889 plus 44dp. For example, at width 1080 and
			// density 3.0 this gives 960 + 132 = 1092 px.
			int anchorHight = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889f) + UIUtil.getInstance().dp2px(44);
			ViewGroup.LayoutParams params = anchor_view.getLayoutParams();
			params.height = anchorHight;
			anchor_view.setLayoutParams(params);
		}
	}

	protected void setLiveControllerHeight(final int height) {
		// The new height is posted to the calling thread's looper, so it is set after the current
		// message finishes.
		new Handler().post(new Runnable() {
			int tempHight = height;

			@Override
			public void run() {

				if (mLiveControlLayout == null) {
					return;
				}
				int anchorHight = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889f) + UIUtil.getInstance().dp2px(44);
				// Any height below 60dp is replaced by the anchor height computed above.
				if (tempHight < UIUtil.getInstance().dp2px(60)) {
					tempHight = anchorHight;
				}

				ViewGroup.LayoutParams params = mLiveControlLayout.getLayoutParams();
				params.height = tempHight;
				mLiveControlLayout.setLayoutParams(params);
				ULog.out(TAG, "params.height:" + params.height);
			}
		});

	}

	protected FullLiveUserListFragment createUserList(SimpleUserListFragment.UserListType userListType) {
		return new FullLiveUserListFragment(getSocketRouter(), getRoom(), userListType, true, mController);
	}

	protected void initMicLayout() {
		room_mic_layout = mView.findViewById(R.id.room_mic_layout);
		// Clicks are throttled so rapid taps do not post repeated events.
		RxViewUtils.throttleClick(room_mic_layout, v -> EventBus.getDefault().post(new UIEvent(9)));
		roomMicNum = (TextView) findViewById(R.id.room_tv_mic_num);
	}
}
