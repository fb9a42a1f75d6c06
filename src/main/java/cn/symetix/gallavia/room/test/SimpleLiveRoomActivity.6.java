package cn.symetix.gallavia.room.test;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.messagecenter.MessageCenterAction;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.UserListFragment;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.RoomUtil;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.ArrayList;
import java.util.List;

public class SimpleLiveRoomActivity extends BaseFragmentActivity implements SocketRouter.OnSocketRouterListener, ISimpleDialogListener, View.OnClickListener {
	public Club mGetRelation = null; 
	private RoomUserList mUserList;
	public static User mMicUser;
	
	private Account mUser = null;
	
	public static Room mRoom;
	public static LiveConfig mConfigProgram = null;
	
	public SessionFragmentAdapter mAdapter;
	private ViewPager mPager;

	public String mMedia;
	private List<ArrayListAdapter<LiveMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<LiveMessage>>();

	private Rtmp mRightPubRtmp = null;
	private Rtmp.RtmpUrls mRightAudRtmpUrl = null;
	private User mMicRightUser = null;
	
	public static int mClubUserApply = 0;
	
	private int mChatNumTip = 0;
	
	//礼物动画显示
	private LiveCenterGiftView mCenterGiftView = null;
	
	// 获取麦序列表后判断能否点歌
	public void isCangetmic(String rid) {
		// The request object and its listener are built on the first call only, so the rid given
		// then is the one kept; later calls refresh that same list whatever rid they pass.
		if (mUserList == null) {
			mUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
			mUserList.roomid = rid;
			mUserList.setListener(new SimpleRequestListener() {

				public void onRequestFinished(RequestObj rObj) {
					RoomUtil.isCanEnterDiange(SimpleLiveRoomActivity.this, mRoom, mUserList, mMicUser);
				}

				public void onRequestFailed(RequestObj rObj) {
					Toaster.showLong(SimpleLiveRoomActivity.this,"网络异常");
				}
			});

		}
		mUserList.refreshPage();
	}
	
	public void refreshMicList() {
		// Only refreshes while page 2 is on screen, and assumes the adapter's item 2 is a
		// UserListFragment; the cast fails otherwise.
		if (mPager.getCurrentItem() == 2) {
			UserListFragment fragment = (UserListFragment)mAdapter.getItem(2);
			fragment.onPullDownToRefresh();
		}
	}

	private class MessageCenterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MessageCenterAction type = MessageCenterAction
					.createCenterAction(action);
			SocketMessage.MessageError error = null;
			SocketMessage message = null;

			if (intent.hasExtra("extend_error")) { // error
				error = (SocketMessage.MessageError) intent.getSerializableExtra("extend_error");
			}

			if (intent.hasExtra("extends")) { // message
				message = SocketMessage.createMessage(
						intent.getStringExtra("extends"), null);
			}

			if (message != null) {
				ULog.d(TAG,
						"messageCenterReceiver: message: "
								+ message.getSocketMessageValue());
			}

			if (error != null) {
				ULog.d(TAG,
						"messageCenterReceiver: error: "
								+ error.getErrorString() + "; code: "
								+ error.getError());
			}

			// Only private message-center actions are acted on; every other action is just logged.
			// The message passed on may be null when the intent had no "extends" extra.
			switch (type) {
			case MessageCenter_Private:
				processMessageCenterMessage(message);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Each entry point falls through to comProcess, which does nothing here. A subclass that
	 * overrides an entry point without calling comProcess skips the shared handling for that kind
	 * of message.
	 */
	private class LiveMessageProcess {
		public void ackMessage(LiveMessage message) {
			this.comProcess(message);
		}
		
		public void broadcastMesssage(LiveMessage message) {
			this.comProcess(message);
		}
		
		public void serverMessage(LiveMessage message) {
			this.comProcess(message);
		}
		
		public void normalMessage(LiveMessage message) {
			this.comProcess(message);
		}
		
		public void comProcess(LiveMessage message) {
			
		}
	}
	
	/**
	 * Only server messages are handled. The publish Rtmp is stored before the confirm dialog opens
	 * so the dialog's follow-up can find it.
	 */
	private class MultiOpenMicMessge extends LiveMessageProcess{
		@Override
		public void serverMessage(LiveMessage message) {
			processOpenMic(message);
		}
		
		private void processOpenMic(LiveMessage message) {
			if (message instanceof MicMessage) {
				MicMessage mic = (MicMessage) message;
				mRightPubRtmp = mic.mRtmp;
				conFirmUpMicDialog(null, mic.mMedia, mic.mMicId);
			}
		}
	}
	private class MultiConfirmMicMessage extends LiveMessageProcess{
	}
	
	private class MultiInviteMicMessage extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "操作成功");
			backToCurrentActivity();
		}
		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
	}
	
	private class MultiChangeMicMessage extends LiveMessageProcess{
		@Override
		public void comProcess(LiveMessage message) {
			micMessageNotify(message);
			if (message instanceof MicMessage) {
				MicMessage mic = (MicMessage) message;
				// Only the first URL is used. An empty or missing list leaves the previous URL in
				// place.
				if (mic.mRtmp != null && mic.mRtmp.urlsList != null && mic.mRtmp.urlsList.size() > 0) { 
					mRightAudRtmpUrl = mic.mRtmp.urlsList.get(0);
				}
				mMicRightUser = mic.mUpUser;
				processRecorderUser(mMicRightUser);
				
				// The chat entry and the closing of player slot 1 happen only when a user went
				// down and that user is not anonymous.
				if (mic.mDownUser != null && mic.mDownUser.isAnonymous() == false) {
					addMessageToAdapter(0, message, true);
					closeMediaPlayer(1);
				}
			}
		}
	}

	/**
	 * Ack and server messages only take the user off the mic. Every other kind is only added to
	 * the list.
	 */
	private class MultiColseMicMessage extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) {
			downMic();
		}
		
		@Override
		public void serverMessage(LiveMessage message) {
			downMic();
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			addMessageToAdapter(0, message, true);
		}
		
	}
	
	private class MultiDelMicMessage extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomActivity.this, "操作成功");
			micMessageNotify(message);
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			super.comProcess(message);
			micMessageNotify(message);
		}
	}
	private class MultiCancelMicMessage extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomActivity.this, "操作成功");
			micMessageNotify(message);
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			super.comProcess(message);
			micMessageNotify(message);
			addMessageToAdapter(0, message, true);
			closeMediaPlayer(1);
		}
	}
	
	private class MultiReqMicMessage extends LiveMessageProcess{
		@Override
		public void ackMessage(LiveMessage message) {
			Toaster.showShort(SimpleLiveRoomActivity.this, "申请连麦成功，请耐心等待主麦连麦");
			micMessageNotify(message);
		}
		
		/**
		 * The pending request count is set to 1, not incremented, and only when connecting mics is
		 * allowed.
		 */
		@Override
		public void comProcess(LiveMessage message) {
			if (canDoConnectMic()) {
				setMultiReqNum(1);
			}
		}
	}
	
	private class FamilyMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			// mGetRelation must be set before any club message about the current user arrives.
			boolean addToAdapter = true;
			if (message instanceof ClubMessage) {
				ClubMessage clubmsg = (ClubMessage)message;
				if (isMe(clubmsg.mClubUser)) {
					// 与自己相关的家族消息，刷新关系状态
					mGetRelation.getRelation();
				}
				switch(clubmsg.mType) {
				case APPLY:
					if (isAdminUser(Session.getCurrentAccount().uid, false)) {
						// The counter is static, so pending applications carry over between
						// instances of this activity.
						mClubUserApply++;
						updateClubApplyNotify(mClubUserApply);
					}
					addToAdapter = true;
					break;
				case APPLY_DISAGREE:
					if (isMe(clubmsg.mClubUser)) {
						addToAdapter = true;
					}
					break;
				case APPLY_AGREE:
					addToAdapter = true;
					break;
				case JOIN:
					addToAdapter = true;
					break;
				case LEAVE_By_Admin:
					if (isMe(clubmsg.mClubUser)) {
						addToAdapter = true;
					}
					break;
				case LEAVE_By_User:
					if (isAdminUser(Session.getCurrentAccount().uid)) {
						addToAdapter = true;
					}
					break;
				case DISSOLVE:
					addToAdapter = true;
					break;
				}
				if (addToAdapter) {
					// TalkTo messages go to list 1; every other panel goes to list 0.
					switch (clubmsg.mPanel) {
					case TalkTo:
						if (liveMessageAdapters.size() >= 1) {
							if (mPager.getCurrentItem() != 1) {
								
							}
							addMessageToAdapter(1, message, true);
						}
						break;
					default:
						addMessageToAdapter(0, message, true);
						break;
					}
				}
			}
			
		}
	}

	private class ChangeBanzouMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof MicMessage) {
				MicMessage mic = (MicMessage) message;
				if (mController != null && mic.mBanzou != null) {
					mController.changeBanzou(mic.mBanzou);
				}
			}
		}
	}
	
	private class GlobalGiftMessageProcess extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
		}
		
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof GiftMessage) {
				GiftMessage giftMsg = (GiftMessage) message;
				if (null != giftMsg) {
					Gift giftObj = giftMsg.getGift();
					if(giftObj!=null){
						// A price of "0" marks a free gift. Free gifts are dropped when the user
						// turned the preference off; it defaults to showing them.
						if("0".equalsIgnoreCase(giftObj.price)){
							boolean isShowFreeGift = PreferencesUtils.loadPrefBoolean(
									SimpleLiveRoomActivity.this, "isShowFreeGift", true);
							if(!isShowFreeGift){
								return;
							}
						}
					}
					ULog.d("SocketRouter", "Global Gift: " + giftObj);

					if (giftObj != null) {
						// 这里默认为全局
						giftObj.mGlobal = "1";
						// The rid is turned into a string before comparing, so a gift pushed from
						// any other room plays silently.
						if (!mRoom.rid.equalsIgnoreCase("" + giftMsg.mRid)) {
							// 如果是别的房间推送过来的全局礼物则屏蔽声音
							giftObj.mPlaySound = false;
						}
						mCenterGiftView.playGiftAnim(mConfigProgram, giftObj, giftMsg);
					} else {
						// With no gift object nothing is animated; the gift list is reloaded
						// instead.
						KShareApplication.getInstance().initGiftList();
					}
				}
			}
		}
	}
	
	private class ToastMessage  extends LiveMessageProcess {
		
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof SimpleMessage) {
				SimpleMessage msg = (SimpleMessage)message;
				if (!TextUtils.isEmpty(msg.mMsg)) {
					Toaster.showShortAtCenter(SimpleLiveRoomActivity.this, msg.mMsg);
				}
			}
		}
	}
	
	private class ServerSysMessage extends LiveMessageProcess{
		@Override
		public void comProcess(LiveMessage message) {
			if (message instanceof SimpleMessage) {
				SimpleMessage msg = (SimpleMessage)message;
				if (msg.mUser != null) { 
					// Vehicles with classType "vehicle_a" are never animated, and neither are
					// messages not flagged as vehicles.
					if (msg.mUser.gift != null && msg.mFlag == LiveMessage.Message_Flag.Message_Vehicle && !"vehicle_a".equalsIgnoreCase(msg.mUser.gift.classType)) {
						//将座驾推送到动画界面
						mCenterGiftView.playVehicleAnim(msg, mRoom, SimpleLiveRoomActivity.this);
					}
				}
				// TalkTo goes to list 1 only, Both goes to lists 0 and 1, and any other panel goes
				// to list 0 and returns before the unread counter is touched.
				switch (msg.mPanel) {
				case TalkTo:
					break;
				case Both:
				  addMessageToAdapter(0, message, true);
					break;
				default:
					addMessageToAdapter(0, message, true);
					return;
				}
				// The unread counter grows only while the chat page (index 1) is not showing.
				if (mPager.getCurrentItem() != 1) {
						mChatNumTip += 1;
						KShareUtil.setNumUpIcon(mChatNumTip, (Button)SimpleLiveRoomActivity.this.findViewById(R.id.notify_count_middle));
				}
				addMessageToAdapter(1, message, true);
			}
		}
	}

	private class MuteRoomMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			showRoomMuted("房间被封");
		}
	}
	
	private class FamilyDisMessage extends LiveMessageProcess {
		@Override
		public void comProcess(LiveMessage message) {
			showRoomMuted("家族已解散");
		}
	}
	//直播控制器
	private static LiveObjectController mLiveObjectController = null;
	public static LiveController mController = null;
	
	private class MultiMediaMessage extends LiveMessageProcess {
		@Override
		public void ackMessage(LiveMessage message) {
			// Assumes every ack is a SimpleMessage; any other type throws ClassCastException. The
			// heartbeat starts before going up on the mic.
			SimpleMessage micMsg = (SimpleMessage) message;

			startHeartBeat();
			MultiUpMic(false, null, LiveSongStudio.SongStudioMod.Perform, micMsg.mMedia);
			mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
		}
		@Override
		public void comProcess(LiveMessage message) {
			// When the current user is the right-mic user, only the on-screen user is set and no
			// player is opened.
			if (mMicRightUser != null && mMicRightUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
			} else if (message instanceof SimpleMessage) {
				SimpleMessage msg = (SimpleMessage) message;
				if (msg.mAckType == SimpleMessage.ACKType.Accept && mRightAudRtmpUrl != null && mMicRightUser != null) {
					mRightAudRtmpUrl.isMixStream = mMicRightUser.isMixStreams;
					// Slot 1 is closed before it is reopened so that only one stream plays there.
					// The mix flag is copied from the user first so the player opens with it.
					closeMediaPlayer(1);
					openMediaPlayer(mRightAudRtmpUrl, 1);
					mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Secondary, mMicRightUser);
				} else {
					// Any other reply clears the right-mic state and stops slot 1.
					mRightAudRtmpUrl = null;
					mMicRightUser = null;
					closeMediaPlayer(1);
				}

				// 将消息加入到adapter中
				addMessageToAdapter(0, message, true);
			}
		}
	}
	}
