package cn.symetix.gallavia.room.fullshow;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {
	public LiveObjectController mLiveObjectController;
	private Runnable run;
	private final UpHostTask up_host_task;
	public FullLiveController mController;
	protected Rtmp mHostMicPubRtmp;
	private Trtc mHostMicPubTrtc;
	private Account mUser;
	protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap;
	protected Handler mHandler;
	protected final boolean is_normal_room;
	
	private class FollowUserProcess extends LiveMessageProcessV2<ActionMessage> {
		@Override
		public void onCommonProcess(final ActionMessage action) {
			final UserRelationship userRelationship = new UserRelationship();
			// Anonymous accounts never get a follow message.
			if (!Session.getCurrentAccount().isAnonymous()) {
				if (Session.getCurrentAccount().uid.equals(action.mFrom.mUid)) return;

				LiveObjectController.LiveObjectIndex index = mLiveObjectController.findUserIndex(Session.getCurrentAccount().uid);
				// When the action targets the current user, it is shown only if they hold a live
				// slot other than the host mic.
				if (Session.getCurrentAccount().uid.equals(action.mTo.mUid) && (index == null || index == LiveObjectController.LiveObjectIndex.HostMic)) return;

				userRelationship.getRelationShipWithMe(action.mTo.mUid);
				userRelationship.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj obj) {
						super.onRequestFinished(obj);

						action.isFollow = userRelationship.isFollow;
						// The message is added only when the current user does not follow the
						// target; a failed lookup counts as followed but still adds it.
						if(action.isFollow) return;

						addMessageToAdapter(0, action, true);
					}
					@Override
					public void onRequestFailed(RequestObj obj) {
						super.onRequestFailed(obj);
						action.isFollow = true;
						addMessageToAdapter(0, action, true);
					}
				});
			}
		}
	}

	private class ShareRoomProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onCommonProcess(final LiveMessage e) {
			addMessageToAdapter(0, e, true);
		}
	}
	private class CancelHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(MicMessage e) {
			Room room = getRoom();
			if (room == null) return;
			boolean isHostMicCancel = e.getKey() == MessageKey.Message_Cancel_HostMic;
			boolean isGuestMicCancel = e.getKey() == MessageKey.Message_Cancel_GuestMic;
			boolean isOwnerMicCancel = e.getKey() == MessageKey.Message_Cancel_OwnerMic;

			if (isHostMicCancel) {
				room.hostMicer = null;
			} else if (isGuestMicCancel) {
				room.guestMicer = null;
			} else if (isOwnerMicCancel) {
				room.ownerMicer = null;
			} else return;

			if (mController != null) {
				// An owner mic cancel updates the room but not the controller.
				if (isHostMicCancel) {
					mController.setHostMic(room.hostMicer, LiveObjectController.LiveObjectIndex.HostMic);
				} else if (isGuestMicCancel) {
					mController.setHostMic(room.guestMicer, LiveObjectController.LiveObjectIndex.GuestMic);
				}
			}

			// && binds tighter than ||, so each cancel type is paired with its own micer.
			if (isHostMicCancel && room.hostMicer == null || isGuestMicCancel && room.guestMicer == null) {
				mController.showOrHideOldHostMicControl(false);

				// The game event is removed only once a round has finished.
				if (mController.isOneRoundFinished()) {
					mController.removeLiveGameEvent(true);
				}
			}
			refreshMicList();
			refreshGiftDialogMicUsers();
		}
	}
	
	private class SetHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(MicMessage mic) {
			boolean isHostMic = mic.getKey() == MessageKey.Message_Set_HostMic;
			boolean isGuestMic = mic.getKey() == MessageKey.Message_Set_GuestMic;
			// A null user keeps the previous micer, and the controller is still updated with it.
			if (mic.mUser != null) {
				if (isHostMic) {
					getRoom().hostMicer = mic.mUser;
				} else if (isGuestMic) {
					getRoom().guestMicer = mic.mUser;
				}
			}

			if (mController != null) {
				if (isHostMic) {
					mController.setHostMic(getRoom().hostMicer, false);
				} else if (isHostMic) {
					getRoom().guestMicer = mic.mUser;
				}
			}
			refreshMicList();
		}
	}

	/**
	 * Handles mic close messages; host and owner closes run at once, guest closes after a one
	 * second delay.
	 */
	private class CloseHostMicProcess extends LiveMessageProcessV2<MicMessage> implements Runnable {
		/**
		 * Holds the latest message only, so a newer message replaces the one a pending delayed run
		 * will handle.
		 */
		MicMessage mic;

		@Override
		public void onServerMsg(MicMessage mic) {
			if(mic == null) return;
			// Only normal rooms act on close messages.
			if(!FullShowLiveRoomFragment.this.is_normal_room) return;

			MessageKey key = mic.getKey();
			this.mic = mic;

			if(key != MessageKey.Message_Close_GuestMic) {
				processDownMic(mic);
			} else {
				// Guest mic changes are delayed; a pending open of the guest mic is dropped
				OpenHostMicProcess process = (OpenHostMicProcess) messageProcessMap.get(MessageKey.Message_Open_GuestMic);
				if(process != null) mHandler.removeCallbacks(process);

				mHandler.removeCallbacks(this);
				// The guest close runs one second later; removing this task first means repeated
				// guest close messages restart the wait instead of running twice.
				mHandler.postDelayed(this, 1000);
			}
		}

		@Override
		public void run() {
			processDownMic(mic);
		}

		private void processDownMic(MicMessage mic) {
			Room room = getRoom();
			if(!FullShowLiveRoomFragment.this.is_normal_room) return;
			if(mic == null || room == null) return;
			String uid = Session.getCurrentAccount().uid;

			boolean isHostMic = mic.getKey() == MessageKey.Message_Close_HostMic;
			boolean isGuestMic = mic.getKey() == MessageKey.Message_Close_GuestMic;
			boolean isOwnerMic = mic.getKey() == MessageKey.Message_Close_OwnerMic;

			// Guest and owner closes are ignored unless that micer is marked as on the mic; host
			// closes always go through.
			if(isGuestMic) {
				if((room.guestMicer == null || !room.guestMicer.isOnHostMic)) {
					ULog.d("luolei", "skip close guest");
					return;
				}
			}
			if(isOwnerMic) {
				if((room.ownerMicer == null || !room.ownerMicer.isOnHostMic)) {
					ULog.d("luolei", "skip close owner");
					return;
				}
			}

			setGetMicBtnStatus(1);
			downMic();
		}

		@Override
		public void onAckMsg(MicMessage e) {}
	}

	/**
	 * Handles mic open messages; host and owner opens run at once, guest opens after a one second
	 * delay.
	 */
	private class OpenHostMicProcess extends LiveMessageProcessV2<MicMessage> implements Runnable {
		MicMessage mic;

		@Override
		public void onServerMsg(MicMessage e) {
			if(e == null) return;
			if(!FullShowLiveRoomFragment.this.is_normal_room) return;

			MessageKey key = e.getKey();
			this.mic = e;

			if(key != MessageKey.Message_Open_GuestMic) {
				processOpenMic(e);
			} else {
				// Guest mic changes are delayed; a pending close of the guest mic is dropped
				CloseHostMicProcess closeProcess = (CloseHostMicProcess) messageProcessMap.get(MessageKey.Message_Close_GuestMic);

				if(closeProcess != null) mHandler.removeCallbacks(closeProcess);
				mHandler.removeCallbacks(this);
				// A later guest open within the second replaces this one, so only the last guest
				// change in a burst is applied.
				mHandler.postDelayed(this, 1000);
			}
		}

		@Override
		public void run() {
			processOpenMic(mic);
		}

		public void processOpenMic(MicMessage e) {
			// Reset runs first, also on the mini room path that returns early.
			up_host_task.reset();

			// In the mini (floating) room the current user's own mic is closed again right away
			if(FullShowLiveRoomFragment.this.is_normal_room && RoomFloatManager.isMiniStatus()
					&& TextUtils.equals(Session.getCurrentAccount().uid, e.mUid)) {
				boolean isHostMic = e.getKey() == MessageKey.Message_Open_HostMic;
				boolean isGuestMic = e.getKey() == MessageKey.Message_Open_GuestMic;
				boolean isOwnerMic = e.getKey() == MessageKey.Message_Open_OwnerMic;

				LiveMessage message = null;
				if(isHostMic) {
					message = new LiveMessage();
					message.mKey = MessageKey.Message_Close_HostMic;
				} else if(isGuestMic) {
					message = new LiveMessage();
					message.mKey = MessageKey.Message_Close_GuestMic;
				} else if(isOwnerMic) {
					message = new LiveMessage();
					message.mKey = MessageKey.Message_Close_OwnerMic;
				}

				// Returning here skips storing the publish streams and posting the permission
				// event, so a mini room never starts publishing.
				if(message != null) {
					SocketMessage socket = message.getSocketMessage();
					socket.pushCommend("uid", Session.getCurrentAccount().uid);
					socket.pushCommend("room", getRoom().rid);
					getSocketRouter().sendMessage(socket, false);
					return;
				}
			}

			// Kept for later publishing by the current user.
			mHostMicPubRtmp = e.mRtmp;
			mHostMicPubTrtc = e.mTrtc;

			EventBus.getDefault().post(new RoomPermissionEvent(e, 202));
			refreshGiftDialogMicUsers();
		}

		@Override
		public void onAckMsg(MicMessage e) {}
	}
}
