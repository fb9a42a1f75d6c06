package cn.symetix.gallavia.room.fullshow;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.RoomEffectOnOffEvent;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.event.GiftEvent;
import cn.symetix.gallavia.room.agora.event.GuideTipEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.UserInfoEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionBackEvent;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.enums.PreviewStatus;
import cn.symetix.gallavia.room.event.RoomChangeEvent;
import cn.symetix.gallavia.room.event.WebViewEvent;
import cn.symetix.gallavia.room.game.guess.FullRoomGuessController;
import cn.symetix.gallavia.room.game.guess.GuessBetFragment;
import cn.symetix.gallavia.room.game.guess.event.GuessEvent;
import cn.symetix.gallavia.room.game.tibao.TiBao;
import cn.symetix.gallavia.room.game.tibao.TiBaoAnimFragment;
import cn.symetix.gallavia.room.game.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveGiftView;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SimpleWebViewFragment;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen live room fragment.
 */
public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener,
		MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {

	private PreviewStatus mPreviewStatus;
	private ViewGroup livePreViewLayout;

	@Inject
	FullRoomGuessController guessController;
	
	public LiveObjectController mLiveObjectController;
	public FullLiveController mController;
	private SendGiftBottomDialog mSendGiftBottomDialog;
	
	protected Handler mHandler;
	protected ViewGroup mView;
	private RoomInputFragment inputFragment;
	private FullLivePreviewController mPreviewController;
	protected LiveMessageController messageController;
	private LiveGiftView mGiftView;
	GiftWishManager wishManager;
	protected TableUserListFragment tableUserListFragment;
	private String changeRoomRid;
	private boolean inputInit;
	/**
	 * Returns null until mLiveObjectController is set.
	 */
	public LiveObjectController.LiveObjectIndex findMicUser(String uid) {
		return this.mLiveObjectController == null ? null : this.mLiveObjectController.findUserIndex(uid);
	}
	public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex index) {		
		return this.mLiveObjectController == null ? null : this.mLiveObjectController.getLiveObject(index);
	}

	/**
	 * This comparison is case sensitive, while isOwnerMicer and isHostMic ignore case.
	 */
	public boolean isGuestMic(String uid) {
		Room room = getRoom();
		if (null != room && (null != uid) && room.guestMicer != null
				&& !TextUtils.isEmpty(room.guestMicer.mUid) && TextUtils.equals(room.guestMicer.mUid, uid)) {
			return true;
		}
		
		return false;
	}

	/**
	 * True when uid matches the host, guest or owner micer, compared case sensitively. A null room
	 * or uid gives false.
	 */
	public boolean isHostOrGuestMic(String uid) {
		Room room = getRoom();
		if (null != room && (null != uid)) {
			User[] userList = {room.hostMicer, room.guestMicer, room.ownerMicer};
			
			for(User user:userList) {
				if (null != user && !TextUtils.isEmpty(user.mUid) && TextUtils.equals(user.mUid, uid)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isOwnerMicer(String uid) {
		return (getRoom() != null) && (null != uid) && (getRoom().ownerMicer != null) && (!TextUtils.isEmpty(getRoom().ownerMicer.mUid))
				&& getRoom().ownerMicer.mUid.equalsIgnoreCase(uid);
	}
	
	public boolean isHostMic(String uid) {
		return (getRoom() != null) && (null != uid) && (getRoom().hostMicer != null) && (!TextUtils.isEmpty(getRoom().hostMicer.mUid))
				&& getRoom().hostMicer.mUid.equalsIgnoreCase(uid);
	}

	/**
	 * true shows the share icon and false the more icon. The tag records the same flag for later
	 * reads, and it is only written when the first child is an ImageView.
	 */
	private void setMoreOrShareViewState(boolean more) {
		ViewGroup view = (ViewGroup) findViewById(R.id.room_more_menu_btn);
		Drawable drawable;
		if (more) {
			drawable = getResources().getDrawable(R.drawable.ic_share_for_switch);
		} else {
			drawable = getResources().getDrawable(R.drawable.nrm_list_more);
		}

		View child = view.getChildAt(0);
		if (child instanceof ImageView) {
			ImageView imageview = (ImageView) child;
			imageview.setImageDrawable(drawable);
			view.setTag(R.id.more_or_share, more);
		}
	}
	
	/**
	 * Null while no message controller exists, so callers must check before sending.
	 */
	protected SocketRouter getSocketRouter() {
		return this.messageController == null ? null : this.messageController.getSocketRouter();
	}

	/**
	 * Types 0 and 1 are skipped for admins of the room; types 2 and 3 reach every user. Type 1 is
	 * handled directly, while the others pass the item as the message object of mHandler.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEnterRoomGuideTipEvent(GuideTipEvent event) {
		
		if (event == null || event.item == null) {
			return;
		}
		
		boolean isAdminUser = RoomUtils.isAdminUser(this.getRoom(), Session.getCurrentAccount().uid);
		switch (event.type) {
		case 0:
			
			if (!isAdminUser) {
				Message msg = this.mHandler.obtainMessage(8, event.item);
				mHandler.sendMessage(msg);
			}
			
			break;
			
		case 1:
			
			if (!isAdminUser) {
				this.switchSendGiftTip(event.item);
			}
			
			break;
			
		case 2:
			Message msg = this.mHandler.obtainMessage(10, event.item);
			mHandler.sendMessage(msg);
			break;
			
		case 3:
			Message msg1 = this.mHandler.obtainMessage(13, event.item);
			mHandler.sendMessage(msg1);
			break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomPermissionBackEvent(RoomPermissionBackEvent event) {
		// Code 202 returns at once; 201, 203, 204 and 205 each run one branch. Any other code is
		// ignored.
		if (event.code == 201) {
			doGetMicAction(event.intent);
		} else if (event.code == 202) {
			upHostMic(event);
			return;
		} else if (event.code == 203) {
			// Outside the user's own room, phone validation runs first, and a true result stops
			// here without the up-mic dialog.
			if (LiveRoomShareObject.getInstance().isNotMyRoom()) {
				if (AuthCheck.checkPhoneValidate(getActivity(), this.getLiveConfig())) {
					return;
				}
				conFirmUpMicDialog(null, event.micMessage.mMedia,event.micMessage.mMicId);
			} else {
				conFirmUpMicDialog(null, event.micMessage.mMedia,event.micMessage.mMicId);
			}
		}
		else if (event.code == 204) {
			// When denied, the preview state, controller and layout are all reset together. When
			// granted, beginPreview runs before showPreview.
			if (event.isDenied()) {
				mPreviewStatus = PreviewStatus.No_Preview;
				mPreviewController.dismiss();
				livePreViewLayout.setVisibility(View.GONE);
			} else {
				beginPreview();
				showPreview();
			}
		} else if (event.code == 205) {
			// The message is sent only when the router, the mic message and its socket message all
			// exist.
			if (getSocketRouter() != null && event.micMessage != null && event.micMessage.getSocketMessage() != null) {
				getSocketRouter().sendMessage(event.micMessage.getSocketMessage(), false);
			}
		}
	}
	
	
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWebViewEvent(WebViewEvent event) {
		SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams();

		String title = "";
		// Types other than 1 and 2 open with an empty title and the default title transparency.
		if (event.type == 1) {
			params.titleTransparent(false);
			title = getResources().getString(R.string.every_week_rich_list);
		} else if (event.type == 2) {
			
			
			title = getResources().getString(R.string.sing_list);
			params.titleTransparent(true);
		}
		params.title(title);
		params.url(event.url);
		params.directFragment(true);
		params.isSetBottomMargin(false);
		
		SimpleWebViewFragment fragment = SimpleWebViewFragment.newInstance(params);
		KShareUtil.pushFromBottom(getChildFragmentManager(), fragment, R.id.container);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoEvent(UserInfoEvent event) {
		if (isFinishing())
			return;
		
		// Both paths skip the current account's own user. Type 2 shows the user dialog, and every
		// other type opens UserInfoDialog.
		if (event.type == 2) {
			if (getActivity() != null && !Session.getCurrentAccount().uid.equals(event.user.mUid)) {
				hideChatMsgDialog();
				LiveDialogUtil.showUserDialog(getActivity(), event.user, getRoom(), ThemeUtils.getInstance().isLightTheme());
			}
		} else {
			openUserInfo(event.user);
		}
	}

	private void openUserInfo(User user) {
		if (user == null)
			return;
		
		if (user.mUid.equals(Session.getCurrentAccount().uid)) {
			return;
		}
		hideChatMsgDialog();
		UserInfoDialog dialog = UserInfoDialog.newInstance(user, this.getRoom());
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.add(dialog, UserInfoDialog.TAG);
		// commitAllowingStateLoss lets the dialog be added even after the fragment state has been
		// saved; the dialog is then not restored with that state.
		transaction.commitAllowingStateLoss();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGiftEvent(GiftEvent event) {
		if (event.type == 1) {
			
			if (this.tableUserListFragment != null) {
				this.tableUserListFragment.dismiss();
			}
			
			List<RoomUserStatus> micUserList = new LinkedList<RoomUserStatus>();
			
			// The static flag plus a one-entry list make the dialog offer only event.user as the
			// recipient, initially unselected.
			SendGiftBottomDialog.clear_target_user = true;
			mSendGiftBottomDialog.setToUser2(event.user);
			
			RoomUserStatus status = new RoomUserStatus();
			status.isSelected = false;
			status.setUser(event.user);
			
			micUserList.add(status);
			mSendGiftBottomDialog.setRoomUpMicUserList(micUserList);
			mSendGiftBottomDialog.setInitSendGiftId(event.gid);
			
			// The challenge type is used only when canShowGiftChallenge allows it; otherwise the
			// dialog opens as a normal gift panel.
			SendGiftBottomDialog.SendGiftType type = this.canShowGiftChallenge()
					? SendGiftBottomDialog.SendGiftType.GIFT_CHALLENGE : SendGiftBottomDialog.SendGiftType.NORMAL;
			mSendGiftBottomDialog.setSendGiftType(type);
			mSendGiftBottomDialog.show();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMicEvent(MicEvent event) {
		if (event.type == 19) {
			this.sendSocketMessage(event.message);
		} else if (event.type == 3) {
			MicMessage message = new MicMessage(MicMessage.MicType.CancelMic, this.getRoom());
			// mid and uid override the CancelMic defaults only when non-empty.
			if (!TextUtils.isEmpty(event.mid)) {
				message.mMicId = event.mid;
			}
			if (!TextUtils.isEmpty(event.uid)) {
				message.mUid = event.uid;
			}
			
			message.mAction = event.action;
			
			this.sendSocketMessage(message);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGuessEvent(GuessEvent event) {
		if (event.type == 2) {
			if (this.guessController != null) {
				this.guessController.updateOpenStatus();
			}
		} else if (event.type == 3) {
			SimpleWebView.launch(this.getActivity(), new SimpleWebView.SimpleWebViewParams().title(getResources().getString(R.string.award_list))
					.url(event.dataGuess.resulturl).showTitle(true));
		} else if (event.type == 4) {
			GuessBetFragment fragment = GuessBetFragment.newInstance(event.dataGuess, event.option);
			KShareUtil.pushLeftNested(getChildFragmentManager(), fragment, R.id.container);
		} else if (event.type == 5) {
			if (this.guessController != null) {
				this.guessController.addEscaped();
			}
		} else if (event.type == 8) {
			// GuessEvent(9) is posted only when the primary slot holds a user; otherwise the user
			// is asked to go on mic first.
			LiveObject obj = this.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
			if (obj != null && obj.getUser() != null) {
				// 已上麦
				EventBus.getDefault().post(new GuessEvent(9));
			} else {
				Toaster.showShortToast(R.string.please_up_mic);
				return;
			}
		} else if (event.type == 10) {
			// The input is reopened only if the guess controller allows it and the input fragment
			// exists.
			if (this.guessController != null && this.guessController.canRecoverySoftInput()) {
				if (this.inputFragment != null) {
					this.showOrHideMessage(true);
					this.inputFragment.show();
				}
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTiBaoEvent(TiBaoEvent event) {
		// Each event type maps to one action. Requests sent here use TiBao types 0, 1 and 2; type
		// 3 is sent from tiBaoFinish.
		if (event.type == 0) {
			TiBao tibao = new TiBao();
			tibao.type = 1;
			tibao.rid = getRoom().rid;
			tibao.mode = event.mode;
			tibao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj request) {
					Toaster.showShortToast(R.string.start_next_round);
				}
			});
			tibao.doAPI();
		} else if (event.type == 1) {
			
			// Types 1 and 2 send the same gift, differing only in the factor string, "ti" or
			// "bao".
			this.sendGiftToHostMic(LiveGameUtil.isTaxOutOfLimit(getRoom()), "ti");
		} else if (event.type == 2) {
			this.sendGiftToHostMic(LiveGameUtil.isTaxOutOfLimit(getRoom()), "bao");
		} else if (event.type == 3) {
			// Only the current host micer can pick a result; type 3 passes true (ti) and type 4
			// passes false (bao).
			if (this.isHostMic(Session.getCurrentAccount().uid)) {
				this.showPopItemClickForUser(event.user, true, event.score);
			}
		} else if (event.type == 4) {
			if (this.isHostMic(Session.getCurrentAccount().uid)) {
				this.showPopItemClickForUser(event.user, false, event.score);
			}
		} else if (event.type == 5) {
			this.showTiActions(event.action, event.targetUser.mUid,
					event.remainTime);
		} else if (event.type == 6) {
			// The container is made visible before the animation fragment is pushed into it; type
			// 12 hides it again.
			this.findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
			TiBaoAnimFragment fragment = TiBaoAnimFragment.newInstance(
					1, event.targetUser);
			KShareUtil.pushNested(getChildFragmentManager(), fragment,
					R.id.tiBaoLayout);
		} else if (event.type == 7) {
			// 还原提包按钮状态、清除礼物面板
			if (isHostMic()) {
				tiBaoDispose();
				
				if(mController!=null)
					mController.showHostMicNextRoundUI();
			}
			
		} else if (event.type == 8) {

			TiBao tibao = new TiBao();
			tibao.type = 0;
			tibao.rid = getRoom().rid;
			tibao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj request) {

				}
			});
			tibao.doAPI();
		} else if (event.type == 10) {
			
			// Only Normal rooms support this, and the HC check comes before any state is cleared.
			if(getRoom().getRoomClass() == Room.RoomClass.Normal){
				if(RoomHCInfo.get().isHC()){
					Toaster.showShortToast(R.string.error_for_hc);
					return;
				}
				
				tiBaoDispose();
				
				TiBao tibao = new TiBao();
				tibao.type = 0;
				tibao.rid = getRoom().rid;
				tibao.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj request) {

					}
				});
				tibao.doAPI();
			}
			else{
				Toaster.showShortToast(R.string.not_support_ti_bao);
			}
				
		} else if (event.type == 11) {
			
			if(getRoom().getRoomClass() == Room.RoomClass.Normal){
				// 已经赠送过礼物，清除主播提包按钮
				tiBaoDispose();
				TiBao tibao = new TiBao();
				tibao.type = 2;
				tibao.rid = getRoom().rid;
				tibao.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj request) {

					}
				});
				tibao.doAPI();
			}
			else{
				Toaster.showShortToast(R.string.not_support_ti_bao);
			}
		} else if (event.type == 12) {
			this.findViewById(R.id.tiBaoLayout).setVisibility(View.GONE);
		} else if (event.type == 13) {
			// Tax values are applied only when the update is for the current account.
			if (event.userTax != null && Session.getCurrentAccount().uid.equals(event.userTax.uid)) {
				LiveGameUtil.updateTax(this.getRoom(), event.userTax.tax);
				LiveGameUtil.updateTaxLimit(this.getRoom(), event.taxLimit);
			}
			
			// An open gift dialog is refreshed. The tax limit applies only when its target is the
			// host micer; any other target falls back to NORMAL.
			if (this.mSendGiftBottomDialog != null && this.mSendGiftBottomDialog.isShowing()) {
				User toUser = this.mSendGiftBottomDialog.getToUser();
				if (RoomUtils.isHostMic(this.getRoom(), toUser.mUid)) {
					this.mSendGiftBottomDialog.setTaxOutOfLimit(LiveGameUtil.isTaxOutOfLimit(this.getRoom()));
				} else {
					this.mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
				}
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onZuoJia(RoomEffectOnOffEvent event) {
		// Only the zuojia effect is stored; other effect types are ignored here.
		if (event.getType() == RoomEffectOnOffEvent.Type.zuojia) {
			LiveRoomShareObject.getInstance().anim_zuojia = event.isOpen();
		}

	}


	/**
	 * A winner is reported only while a mic user exists. target is that mic user, winner is the
	 * passed user, and the score is sent as text, e.g. 85 becomes "85".
	 */
	private void tiBaoFinish(final User user, boolean isTi, int score) {
		User bbs = LiveRoomShareObject.getInstance().getMicUser();
		if (bbs != null) {
			TiBao tibao = new TiBao();
			tibao.rid = getRoom().rid;
			tibao.type = 3;
			tibao.winner = user.mUid;
			tibao.target = bbs.mUid;
			if(isTi)
				tibao.factor = "ti";
			else
				tibao.factor = "bao";
			tibao.winnerscore = String.valueOf(score);
			tibao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj request) {

				}
			});
			tibao.doAPI();
		} else {
			Toaster.showShortToast(R.string.room_no_user_onmic);
		}
	}
	
	public void closeInputFragment() {
		if (this.inputFragment != null) {
			this.inputFragment.closeInput();
		}
	}
	
	/**
	 * Teardown runs before RoomChangeEvent is posted, so listeners reacting to the change find
	 * media, message adapters, dialogs, gifts and the controller already cleared. inputInit is
	 * reset so the input is set up again for the new room.
	 */
	public void changeRoom(String rid) {
		this.changeRoomRid = rid;
		this.inputInit = false;
		
		closeMediaPlayer(-2);
		this.destoryMessageAdapters();
		LiveDialogUtil.dismissUserDialog();
		this.mController.removePkEvent();
		if (this.mSendGiftBottomDialog != null) {
			this.mSendGiftBottomDialog.destroy();
		}
		
		this.mGiftView.cleanGifts();
		this.mGiftView.cleanAimaGifts();
		
		this.mController.clean();
		
		if (this.wishManager != null) {
			this.wishManager.destory();
		}
		
		// The posted Room carries only the rid; no other field of it is set here.
		Room room = new Room();
		room.rid = this.changeRoomRid;
		
		EventBus.getDefault().post(new RoomChangeEvent(room));
	}
	
	/**
	 * Returns the stored root mView rather than the view the base fragment tracks.
	 */
	@Override
	public View getView() {
		return this.mView;
	}

}
