package cn.symetix.gallavia.room.test;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.game.guess.event.GuessStickyEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener,
ISimpleDialogListener {

	private ViewPager mPager;

	private TabPageIndicator tabPageIndicator;
	
	private LiveObjectController mLiveObjectController = null;
	public LiveController mController = null;
	private Rtmp mRightPubRtmp = null;
	private Rtmp.RtmpUrls mRightAudRtmpUrl = null;
	private Rtmp mHostMicPubRtmp = null;
	private Rtmp.RtmpUrls mHostMicRtmpUrl = null;
	
	private int mChatNumTip = 0;
	
	/**
	 * 全局礼物 和 主播礼物 view
	 */
	private LiveCenterGiftView mCenterGiftView = null;
	
	// 在房间直接发送礼物窗口
	private SendGiftBottomDialog mSendGiftBottomDialog = null;

	private Account mUser = null;

	// Number of pending down-mic acks whose success toast is suppressed
	int isNotShowDownMicToast = 0;

	private class ControlMicProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onAckMsg(@NonNull LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomFragment.this.getActivity(),
					SimpleLiveRoomFragment.this.getResources().getString(cn.symetix.gallavia.R.string.succeed));
		}

		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			refreshMicList();
			addMessageToAdapter(0, message, true);
		}
	}

	private class GuessGameMsgProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			switch (message.mPanel) {
			case TalkTo:
				if (message instanceof ActionMessage) {
					// Flag 0 posts sticky event 1 and flag 1 posts event 2; other flags post
					// nothing, but the message still reaches the chat panel. Being sticky, the
					// latest event also reaches subscribers that register afterwards.
					if (((ActionMessage) message).resultTextFlag == 0) {
						EventBus.getDefault().postSticky(new GuessStickyEvent(1, (ActionMessage) message));
					} else if (((ActionMessage) message).resultTextFlag == 1) {
						EventBus.getDefault().postSticky(new GuessStickyEvent(2, (ActionMessage) message));
					}

					// Panel 1 is the chat tab; while another tab is shown, each message raises the
					// red-dot count on tab 1.
					if (mPager.getCurrentItem() != 1) {
						mChatNumTip++;
						KShareUtil.setNumUpIcon(mChatNumTip,
								(TextView) tabPageIndicator.getChildCountRedDot(1));
					}
					addMessageToAdapter(1, message, true);
				}
				break;
			default:
				break;
			}
		}
	}

	private class TrunRoomProcess extends LiveMessageProcessV2<ActionMessage> {
		@Override
		public void onCommonProcess(@NonNull ActionMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}
	
	private class BoxGameMsgProcess extends LiveMessageProcessV2<LiveMessage> {

		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			ULog.out("BoxGameMsgProcess.comProcess");
			switch (message.mPanel) {
			case Public:
				addMessageToAdapter(0, message, true);
				break;
			case TalkTo:
				if (mPager.getCurrentItem() != 1) {
					mChatNumTip++;
					KShareUtil.setNumUpIcon(mChatNumTip,
							(TextView) tabPageIndicator.getChildCountRedDot(1));
				}
				addMessageToAdapter(1, message, true);
				break;
			default:
				break;
			}
		}
	}
	
	private class HostMicGiftProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}

	private class FollowUserProcess extends LiveMessageProcessV2<ActionMessage> {
		@Override
		public void onCommonProcess(@NonNull final ActionMessage actionMessage) {

			final UserRelationship userRelationship = new UserRelationship();

			// Follow actions are skipped for anonymous users and for actions the current user
			// sent.
			if (!Session.getCurrentAccount().isAnonymous()
					&& !Session.getCurrentAccount().uid.equals(actionMessage.mFrom.mUid)) {
				LiveObjectController.LiveObjectIndex meMixIndex = mLiveObjectController.findUserIndex(Session.getCurrentAccount().uid);
				// If the current user is the target and is not in any slot, or is on the host mic,
				// nothing is shown.
				if (Session.getCurrentAccount().uid.equals(actionMessage.mTo.mUid)) {
					if (meMixIndex == null || meMixIndex == LiveObjectController.LiveObjectIndex.HostMic) {
						return;
					}
				}

				userRelationship.getRelationShipWithMe(actionMessage.mTo.mUid);
				userRelationship.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj rObj) {
						super.onRequestFinished(rObj);
						actionMessage.isFollow = userRelationship.isFollow;
						// On success the prompt appears only when the current user does not
						// already follow the target.
						if (!actionMessage.isFollow) {
							addMessageToAdapter(0, actionMessage, true);
						}

					}

					@Override
					public void onRequestFailed(RequestObj rObj) {
						super.onRequestFailed(rObj);
						// On failure the message is still shown, with isFollow forced to true.
						actionMessage.isFollow = true;
						addMessageToAdapter(0, actionMessage, true);
					}
				});
			}
		}
	}

	private class ShareRoomProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}

	private class CancelHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(@NonNull MicMessage micMessage) {
			// The host micer is cleared if the message names it either by user object or by bare
			// uid.
			if (micMessage.mUser != null && getRoom().hostMicer != null && micMessage.mUser.mUid.equals(getRoom().hostMicer.mUid)) {
				getRoom().hostMicer = null;
			}
			if (getRoom().hostMicer != null && micMessage.mUid != null && micMessage.mUid.equals(getRoom().hostMicer.mUid)) {
				getRoom().hostMicer = null;
			}
			if (mController != null) mController.setHostMic(getRoom().hostMicer, false);
			// Once no one holds the host mic, its controls are hidden and a finished game round is
			// removed.
			if (getRoom().hostMicer == null) {
				mController.showOrHideOldHostMicControl(false);

				if (mController.isOneRoundFinished() ) {
					mController.removeLiveGameEvent(true);
				}
			}
			refreshMicList();
			refreshGiftDialogMicUsers();
		}
	}

	private class SetHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(@NonNull MicMessage micMessage) {
			if (micMessage.mUser != null) {
				getRoom().hostMicer = micMessage.mUser;
			}
			if (mController != null) mController.setHostMic(getRoom().hostMicer, false);
			refreshMicList();
		}
	}

	private class CloseHostMicProcess extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onAckMsg(@NonNull LiveMessage message) {
			processDownMic();
		}
		@Override
		public void onServerMsg(@NonNull LiveMessage message) {
			processDownMic();
		}

		private void processDownMic() {
			// The mic button is set to status 1 before going down, for both the ack and the server
			// message.
			setGetMicBtnStatus(1);
			downMic();
		}
	}

	private class OpenHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onAckMsg(@NonNull MicMessage message) {
			processOpenMic(message);
		}
		@Override
		public void onServerMsg(@NonNull MicMessage message) {
			processOpenMic(message);
		}

		public void processOpenMic(MicMessage mic) {
			// The publish stream is stored before the permission event is posted, and the gift
			// dialog's mic users are refreshed afterwards.
			mHostMicPubRtmp = mic.mRtmp;
			EventBus.getDefault().post(new RoomPermissionEvent(mic, 202)); 

			refreshGiftDialogMicUsers();
		}
	}
	
	private class ChangeHostMicProcess extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(@NonNull MicMessage micMessage) {
			if (micMessage.mUpUser != null) {
				// When another user replaces the current user on the host mic, the old host-mic
				// controls are hidden and a finished game round is removed.
				if (getRoom().hostMicer != null && !micMessage.mUpUser.equals(getRoom().hostMicer) && mController != null 
						&&  getRoom().hostMicer.mUid.equals(Session.getCurrentAccount().uid)) {
					mController.showOrHideOldHostMicControl(false);
					if (mController.isOneRoundFinished()) mController.removeLiveGameEvent(true);
				}
				getRoom().hostMicer = micMessage.mUpUser;
				if (micMessage.mUpUser.mUid.equals(Session.getCurrentAccount().uid)) {
					
					mController.showOrHideOldHostMicControl(true);
					
				}

				if (mSendGiftBottomDialog != null && mSendGiftBottomDialog.getDialog().isShowing() && mSendGiftBottomDialog.isTibaoGame()) {
					mSendGiftBottomDialog.setToUser(getRoom().hostMicer);
				}
				
				getRoom().hostMicer.isOnHostMic = true;
				List<Rtmp.RtmpUrls> hostmicurls = micMessage.mRtmp.hostMicUrlsList;
				if (hostmicurls != null && hostmicurls.size() > 0) {
					mHostMicRtmpUrl = hostmicurls.get(0);
				} else {
					mHostMicRtmpUrl = null;
				}
				
				// Only users not on the host mic play its stream on player 2. With no host-mic URL
				// in the message, mHostMicRtmpUrl is null and nothing is opened.
				if (!isHostMic(Session.getCurrentAccount().uid) && mHostMicRtmpUrl != null) {
					openMediaPlayer(mHostMicRtmpUrl, 2);
				}
			} else if (micMessage.mDownUser != null) {
				// The down user stays as hostMicer, marked off-mic, unless the reason is one of
				// the cancel or switch cases below, which clear it. Player 2 closes either way.
				getRoom().hostMicer = micMessage.mDownUser;
				getRoom().hostMicer.isOnHostMic = false;

				if (micMessage.mReason != null) {
					switch (micMessage.mReason) {
					case ADMIN_SWITCH_HOSTMIC:
					case USER_REMOVE_HOSTMIC:
					case ROOM_MODE_CHANGE:
					case USER_CANCEL_HOSTMIC:
					case OWNER_CANCEL_HOSTMIC:
						getRoom().hostMicer = null;
						break;
					default:
						break;
					}
				}
				closeMediaPlayer(2);
			} else {
				getRoom().hostMicer = null;
				closeMediaPlayer(2);
			}

			refreshGiftDialogMicUsers();				
			if (mController != null) mController.setHostMic(getRoom().hostMicer, false);
			refreshMicList();
		}
	}

	private class GlobalGiftMessageProcess extends LiveMessageProcessV2<GiftMessage> {
		@Override
		public void onAckMsg(@NonNull GiftMessage message) {
		}
		@Override
		public void onCommonProcess(@NonNull GiftMessage giftMsg) {

			Gift gift = giftMsg.getGift();
			if (gift != null) {
				// Every gift from this message is marked global, but its sound plays only when the
				// gift came from this room; the room id is compared as a string, ignoring case.
				gift.mGlobal = "1";
				if (!getRoom().rid.equalsIgnoreCase("" + giftMsg.mRid)) {
					gift.mPlaySound = false;
				}
				if (mCenterGiftView != null) {
					mCenterGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMsg);
				}
			} else {
				// A message whose gift cannot be resolved triggers a reload of the gift list
				// instead of an animation.
				KShareApplication.getInstance().initGiftList();
			}
		}
	}

	private class MultiCancelMicMessage extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onAckMsg(@NonNull LiveMessage message) {
			// isNotShowDownMicToast counts acks whose toast is suppressed: a value of 2 silences
			// the next two acks. It is decremented only while positive, so it never drops below
			// zero.
			if (isNotShowDownMicToast <= 0) {
				Toaster.showShort(getActivity(), getResources().getString(cn.symetix.gallavia.R.string.succeed));
			}
			if (isNotShowDownMicToast > 0) isNotShowDownMicToast--;

			micMessageNotify(message);
		}
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {

			micMessageNotify(message);

			addMessageToAdapter(0, message, true);
			closeMediaPlayer(1);
		}
	}

	private class MultiDelMicMessage extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onAckMsg(@NonNull LiveMessage message) {
			Toaster.showShort(getActivity(), getResources().getString(cn.symetix.gallavia.R.string.succeed));
			micMessageNotify(message);
		}
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			micMessageNotify(message);
		}
	}

	private class MultiOpenMicMessge extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onServerMsg(@NonNull MicMessage message) {
			processOpenMic(message);
		}

		private void processOpenMic(MicMessage mic) {
			// The right-mic publish stream is stored before the permission event is posted.
			mRightPubRtmp = mic.mRtmp;
			EventBus.getDefault().post(new RoomPermissionEvent(mic, 203)); 
		}
	}

	private class MultiMediaMessage extends LiveMessageProcessV2<SimpleMessage> {
		@Override
		public void onAckMsg(@NonNull SimpleMessage micMsg) {
			// The heartbeat starts before going up on the mic in Perform mode.
			startHeartBeat();
			MultiUpMic(false, null, LiveSongStudio.SongStudioMod.Perform, micMsg.mMedia);
			mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
		}
		@Override
		public void onCommonProcess(@NonNull SimpleMessage msg) {
			// The current user on the right mic only updates the Secondary slot; listeners also
			// adjust player 1 and get a chat line.
			if (LiveRoomShareObject.getInstance().mMicRightUser != null
					&& LiveRoomShareObject.getInstance().mMicRightUser.mUid
					.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
			} else {
				// Player 1 is closed before reopening so an accepted change restarts on the new
				// URL, with mixing taken from the right-mic user. Any other ack type, a missing
				// URL or a missing user clears the right mic and its player.
				if (msg.mAckType == msg.mAckType.Accept && mRightAudRtmpUrl != null
						&& LiveRoomShareObject.getInstance().mMicRightUser != null) {
					mRightAudRtmpUrl.isMixStream = LiveRoomShareObject.getInstance().mMicRightUser.isMixStreams;

					closeMediaPlayer(1);
					openMediaPlayer(mRightAudRtmpUrl, 1);
					
					mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, LiveRoomShareObject.getInstance().mMicRightUser);
				} else {
					mRightAudRtmpUrl = null;
					LiveRoomShareObject.getInstance().setMicRightUser(null);
					closeMediaPlayer(1);
					showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
				}
				addMessageToAdapter(0, msg, true);
				refreshGiftDialogMicUsers();
			}
		}
	}

	private class MultiColseMicMessage extends LiveMessageProcessV2<LiveMessage> {
		@Override
		public void onAckMsg(@NonNull LiveMessage message) {
			// Down-mic runs only when the recorder is not on the host mic; host-mic closes are
			// handled by CloseHostMicProcess.
			if (mLiveObjectController.findRecorderIndex() != LiveObjectController.LiveObjectIndex.HostMic) {
				downMic();
			}
		}
		@Override
		public void onServerMsg(@NonNull LiveMessage message) {
			if (mLiveObjectController.findRecorderIndex() != LiveObjectController.LiveObjectIndex.HostMic) {
				downMic();
			}
		}
		@Override
		public void onCommonProcess(@NonNull LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}

	private class MultiChangeMicMessage extends LiveMessageProcessV2<MicMessage> {
		@Override
		public void onCommonProcess(@NonNull MicMessage mic) {

			micMessageNotify(mic);

			// The right-mic URL is replaced only when the message carries at least one URL;
			// otherwise the previous URL is kept for later playback.
			if (mic.mRtmp != null && mic.mRtmp.urlsList != null && mic.mRtmp.urlsList.size() > 0) {
				mRightAudRtmpUrl = mic.mRtmp.urlsList.get(0);
			}
			LiveRoomShareObject.getInstance().setMicRightUser(mic.mUpUser);
			processRecorderUser(LiveRoomShareObject.getInstance().mMicRightUser);
			showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);

			if (mic.mDownUser != null) {
				if (!mic.mDownUser.isAnonymous()) {
					// An anonymous down user adds no chat line and leaves player 1 and the lyric
					// display untouched.
					addMessageToAdapter(0, mic, true);
					closeMediaPlayer(1);
					mController.OpenPlayLyric();
				}
			}
		}
	}
}
