package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.DialogPkResults;
import cn.symetix.gallavia.room.InviteeMicView;
import cn.symetix.gallavia.room.InvitingMicFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.MoreFragment;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.UserListFragment;
import cn.symetix.gallavia.room.agora.event.GiftEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.UserInfoEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionBackEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.event.WebViewEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.GameMessage;
import cn.symetix.gallavia.room.message.GameStatus;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.Lottery;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SimpleWebViewFragment;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.widget.McPkDialog;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener{
    private InvitingMicFragment inviteRoomFragment = null;
	private McPkDialog pkDialog;

	private LiveObjectController mLiveObjectController = null;
	public LiveController mController = null;
	private LiveGameController mGameController = null;
	public SessionFragmentAdapter mAdapter;
	private int mChatNumTip = 0;

	private ViewPager mPager;
	private TabPageIndicator tabPageIndicator;
	private LiveCenterGiftView mCenterGiftView = null;
	private RoomUserList mUserList;

	private User mRecorderUser = null;
	private TimeEventList mTimeEventList = new TimeEventList();
	
	/**
	 * Page 0 is the public chat and page 1 the private chat. The red-dot count goes up only while
	 * page 1 is not on screen.
	 */
	private void addGameMsgToAdpter(RoomGamePhizMessage message) {
		switch (message.mPanel) {
			case Public: { // 公共表情
				addMessageToAdapter(0, message, true);
				break;
			}
			case TalkTo: { // 另聊表情
				if (mPager.getCurrentItem() != 1) {
					mChatNumTip += 1;
					KShareUtil.setNumUpIcon(mChatNumTip, tabPageIndicator.getChildCountRedDot(1));
				}
				addMessageToAdapter(1, message, true);
				break;
			}
			// A shout emote is shown in public chat and is also played as a HanHua gift animation
			// in the center view.
			case Hanhua:{ // 喊话表情
				addMessageToAdapter(0, message, true);
				Gift gift = new Gift();
				gift.mType = Gift.GiftType.HanHua;
				GiftMessage giftMessage = new GiftMessage(GiftMessage.GiftMessageType.Message_Gift, getRoom());
				giftMessage.mFrom = message.from;
				giftMessage.mText = message.text;
				if (mCenterGiftView != null) mCenterGiftView.playGiftAnim(LiveRoomShareObject.getInstance().mConfigProgram, gift, giftMessage);
			} break; 
			default:
				break;
		}
	}

	/**
	 * Once the recorder user is the current account, it is kept and later calls do not replace it;
	 * otherwise the new user always replaces it.
	 */
	private void processRecorderUser(User u) {
		if (mRecorderUser == null 
				|| !mRecorderUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid) ) {
			mRecorderUser = u;
		}
	}

	private void showUserScoreDialog(User user) {
		if(user != null) {
			new DialogPkResults(getActivity(), user, getRoom()).showDialog();
		}
	}

	/**
	 * Properties are applied in list order. Numeric values go through Integer.valueOf, so a value
	 * that is not a number throws NumberFormatException. showRoomInfo runs even when there are no
	 * properties.
	 */
	public void roomUpdate(SimpleMessage msg) {
		if(msg.mPropertys != null && msg.mPropertys.size() > 0) {
			for (int i = 0; i < msg.mPropertys.size(); i++) {
				SimpleMessage.Property type = msg.mPropertys.get(i);
				switch (type.getType()) {
					case RoomName:
						getRoom().name = type.getNewValue();
						break;
					case MarqueeEnable:
						getRoom().marquee_enable = Integer.valueOf(type.getNewValue());
						updateNotice(getRoom(), true);
						break;
					case MarqueeText:
						getRoom().marquee_text = type.getNewValue();
						updateNotice(getRoom(), true);
						break;
					// The user list (page 2) and the more page (page 3) are refreshed only while
					// they are the page on screen.
					case Type:
						getRoom().setRoomClass(Room.RoomClass.getType(type.getNewValue()));
						if (mPager.getCurrentItem() == 2) {
							UserListFragment fragment = (UserListFragment)mAdapter.getItem(2);
							fragment.updateMode(getRoom());
						}
						if (mPager.getCurrentItem() == 3) {
							Fragment fragment = mAdapter.getItem(3);
							if (fragment != null && fragment instanceof MoreFragment) {
								((MoreFragment) fragment).updateRoomView(getRoom());
							}
						}
						
						// Long-mic rooms clear the host mic. Other rooms restore hostMicer only
						// when the room supports a host mic.
						if (getRoom().isLongMic()) { // Live类型的房间 需要切换 主麦
							mController.setHostMic(null, false);
							setLiveGameEvent(null, isHostMic());
						} else {
							if (isSupportHostMic()) {
								mController.setHostMic(getRoom().hostMicer, false);
							}
						}
						changeRoomActivityEvent();
						showAnnualIfNeed();
						break;
					case TalkFreq: //限时发言
						getRoom().talk_fre_time = Integer.valueOf(type.getNewValue());
						break;
					case LevelRestrict: //等级限制
						getRoom().talk_level = Integer.valueOf(type.getNewValue());
						break;
					case FreegiftFreq: //赠送频率
						getRoom().send_flower_fre_time = Integer.valueOf(type.getNewValue());
						break;
					// Only the value 1 enables the host mic. When it is disabled and this user
					// holds the host mic, the user goes down; otherwise the host mic is cleared
					// and player 2 is closed.
					case ChangeHostMic:
						LiveConfig configProgram = LiveRoomShareObject.getInstance().getLiveConfig();	
						configProgram.isEnableHostMic = (Integer.valueOf(type.getNewValue()) == 1);
						getRoom().isEnableHostMic = configProgram.isEnableHostMic;
						if (!configProgram.isEnableHostMic) {
							if (mLiveObjectController.findRecorderIndex() == LiveObjectController.LiveObjectIndex.HostMic) {
								downMic();
							} else {
								mController.setHostMic(null, false);
								closeMediaPlayer(2);
							}
						}
						// The changed config is written back so the shared object holds the new
						// host-mic flag.
						LiveRoomShareObject.getInstance().setLiveConfig(configProgram);
						
						if (mPager.getCurrentItem() == 2) {
							UserListFragment fragment = (UserListFragment)mAdapter.getItem(2);
							fragment.updateMode(getRoom());
						}
						
						refreshMicList();
						
						break;
					default:
						break;
				}
			}
		}
		showRoomInfo(getRoom());
	}

	/**
	 * Closing the secondary slot (player 1) also clears the right-hand mic user and shows the
	 * primary user's play info again.
	 */
	private void roomDisConnect(MicMessage.CannelMicAction dissConnectAction) {

		LiveObject lo = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
		if( lo != null){
			closeMediaPlayer(1);
			showSecondaryPlayerInfo(null);
			LiveRoomShareObject.getInstance().setMicRightUser(null);
			lo = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
			if( lo != null){
				mController.showPlayInfo(lo.getUser(), false);
			}
		}

		InviteeMicView imv = (InviteeMicView)findViewById(R.id.invitee_mic);
		if(imv.getVisibility() == View.VISIBLE){
			imv.setVisibility(View.GONE);
		}
		mController.roomDisConnect();
		// On timeout the invite fragment stays open and is marked busy; any other action pops it.
		if(dissConnectAction == MicMessage.CannelMicAction.OVERTIME){
			if(inviteRoomFragment != null)
				inviteRoomFragment.busy();
		} else {
			KShareUtil.pop(inviteRoomFragment, getChildFragmentManager());
		}
        if (pkDialog != null) pkDialog.dismiss();
		mController.removePkEvent();
        LiveDialogUtil.dismissUserDialog();
		mController.OpenPlayLyric();
	}

	private void showGameRank(Lottery lottery, GameStatus status) {
        if (lottery != null && status != null && mGameController != null) {
            // The lottery is shown as a running game only when this user is on a mic but is not
            // the host micer.
            boolean isGameStarting = isOnMic() && !isHostMic(Session.getCurrentAccount().uid);
            mGameController.showLottery(lottery, status, isGameStarting, this::sendLotteryRequest, this::dismissLotteryAfterDelay);
        }
    }
    final void sendLotteryRequest() {
        GameMessage message = new GameMessage(GameMessage.GameType.Lottery, getRoom());
        sendSocketMessage(message);
    }
    /**
     * Dismisses the lottery after 3000 ms, or at once when there is no handler.
     */
    final void dismissLotteryAfterDelay() {
        if (mHandler != null) {
            mHandler.postDelayed(this::dismissLotteryNow, 3000);
        } else if (mGameController != null) {
            mGameController.dismiss();
        }
    }
    final void dismissLotteryNow() {
        if (mGameController != null) {
            mGameController.dismiss();
        }
    }
    private void showGameRank(GameMessage message) {
		if (message != null && message.mLottery != null)
			showGameRank(message.mLottery, message.mGameStatus);
	}

	private boolean isMyFollow(final String userid) {
		if(SimpleUserList.isMyFollow(userid)) {
			return true;
		}
		return false;
	}

	/**
	 * Sends the message to the handler's looper with what 1; null messages are dropped.
	 */
	private void sendMessageToHandle(SocketMessage message) {
		if (message == null)
			return;
		Message msg = new Message();
		msg.what = 1;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	/**
	 * The request list is built only on the first call, so rid sets the room id only then; later
	 * calls refresh the same list.
	 */
	public void isCangetmic(final String rid){
		if(mUserList == null){
			mUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
			mUserList.roomid = rid;
			mUserList.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj rObj) {
					if (getActivity() == null || getActivity().isFinishing()) 
						return;
					boolean ret = RoomUtil.isCanEnterDiange(getActivity(), getRoom(), mUserList, LiveRoomShareObject.getInstance().mMicUser);
					if (ret) {
						mTimeEventList.addEvent(new TimeEvent("rm_mic", "ok", ""));
					} else {
						mTimeEventList.addEvent( new TimeEvent("rm_mic", "error", "forbid"));	
					}
				}

				@Override
				public void onRequestFailed(RequestObj rObj) {
					Toaster.showLong(getActivity(), getResources().getString(R.string.network_exception));
					mTimeEventList.addEvent( new TimeEvent("rm_mic", "error", "net"));	
				}
			});
		}
		mUserList.refreshPage();
	}

	public void refreshMicList() {
		if (mPager.getCurrentItem() == 2) {
			final UserListFragment fragment = (UserListFragment)mAdapter.getItem(2);
			fragment.onPullDownToRefresh();
		}
	}

	private boolean isFirstPlayer = false;
	private boolean isFirstCache = false;
	/**
	 * Records the "rm_play"/"cache" time event once per fragment instance; the flag stops any
	 * repeat.
	 */
	private void FirstCache(){
		if( !isFirstCache  ){
			mTimeEventList.addEvent(new TimeEvent("rm_play", "cache", this.getRoom().rid));
			isFirstCache = true;
		}
	}
	/**
	 * Records the "rm_play"/"play" time event once per fragment instance, as FirstCache does.
	 */
	private void FirstPlayer(){
		if( !isFirstPlayer  ){
			mTimeEventList.addEvent(new TimeEvent("rm_play", "play", this.getRoom().rid));
			isFirstPlayer = true;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Case 0 has no break, so a message with what 0 runs the case 1 code and is
				// handled like one.
				case 0:{
				}
				case 1:{
					if(msg.obj instanceof SocketMessage){
						SocketMessage message = (SocketMessage)msg.obj;
						switch (message.mType) {
							case RoomGamePhizMessage:{
								addGameMsgToAdpter((RoomGamePhizMessage)message);
							}break;
							default:
								break;
						}
					}
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	///////////////////////////// 操作事件 1、注册 2、 取消注册
	private GetMicNotifyReceiver mGetMicNotifyReceiver;

	/**
	 * Forwards each mic broadcast as a RoomPermissionEvent with code 201. The reply comes back as
	 * code 201 in onRoomPermissionBackEvent and runs doGetMicAction.
	 */
	private class GetMicNotifyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isFinishing())
				return;
			if( intent != null ){
                EventBus.getDefault().post(new RoomPermissionEvent(intent, 201));
			}
		}
	}

	/**
	 * Registers every entry of messageProcessMap. unregisterMessageController removes the same key
	 * and process pairs.
	 */
	private void registerMessageController(){
        if (messageController != null) {
            Set<Map.Entry<MessageKey, LiveMessageProcessV2>> entries = messageProcessMap.entrySet();
            for (Map.Entry<MessageKey, LiveMessageProcessV2> entry : entries) {
                messageController.registerMessageProcess(entry.getKey(), entry.getValue());
            }
        }
	}

	private void unregisterMessageController(){
        if (messageController != null) {
            Set<Map.Entry<MessageKey, LiveMessageProcessV2>> entries = messageProcessMap.entrySet();
            for (Map.Entry<MessageKey, LiveMessageProcessV2> entry : entries) {
                messageController.unregisterMessageProcess(entry.getKey(), entry.getValue());
            }
        }
	}

	/**
	 * Any receiver still registered is removed first, so repeated calls never leave two receivers
	 * getting the same broadcast.
	 */
	private void registerGetMicReceiver(Context context){
		if (mGetMicNotifyReceiver != null) {
			unregisterGetMicReceiver(context);
		}

		mGetMicNotifyReceiver = new GetMicNotifyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("get_mic_notify_broadcast");
		filter.addAction("get_show_mic_notify_broadcast");
		context.registerReceiver(mGetMicNotifyReceiver, filter);
	}

	/**
	 * Must get the same context that registered the receiver. The field is cleared so a second
	 * call does nothing.
	 */
	private void unregisterGetMicReceiver(Context context){
		if( mGetMicNotifyReceiver != null ){
			context.unregisterReceiver(mGetMicNotifyReceiver);
			mGetMicNotifyReceiver = null;
		}
	}

	/**
	 * A fragment with no activity counts as finishing.
	 */
	final boolean isFinishing(){
		return getActivity() != null ? getActivity().isFinishing() : true;
	}

	/**
	 * When showown is false, vice admins also count as admins.
	 */
	public boolean isAdminUser(String uid, boolean showown){
		boolean ret = isAdminUser(uid);
		if (!ret && !showown){
			if (getRoom() != null) {
				ret = getRoom().isViceAdmin(uid);
			} else {
				ret = false;
			}
		}
		return ret;
	}

	public boolean isVipUser(String uid){
		boolean ret = false;
		if (getRoom() != null){
			ret = getRoom().isVip(uid);
		}
		return ret;
	}

	public boolean isViceUser(String uid){
		boolean ret = false;
		if (getRoom() != null){
			ret = getRoom().isViceAdmin(uid);
		}
		return ret;
	}

	/**
	 * Only the room owner counts, matched without regard to case; a null uid or room gives false.
	 */
	public boolean isAdminUser(String uid){
		if (getRoom() == null){
			return false;
		}
		if (uid == null) {
			return false;
		}
		if(getRoom().owner != null
				&& !TextUtils.isEmpty(getRoom().owner.mUid)
				&& getRoom().owner.mUid.equalsIgnoreCase(uid)){
			return true;
		}
		return false;
	}

	public boolean isOnMic() {
		return mLiveObjectController != null ? mLiveObjectController.haveRecorder() : false;
	}

	public boolean isInMic(final String uid) {
		boolean inMic = false;
		if (mLiveObjectController != null) {
			LiveObject liveObj = mLiveObjectController.findByUid(uid, false);
			if (liveObj != null) {
				inMic = true;
			}
		}
		return inMic;
	}

	public boolean isSupportHostMic() {
		return getRoom() == null ? false : getRoom().isSupportHostMic();
	}

	public LiveObjectController.LiveObjectIndex findMicUser(final String uid){
		return (mLiveObjectController == null) ? null : mLiveObjectController.findUserIndex(uid);
	}

	public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex lPosition) {
		return mLiveObjectController == null ? null : mLiveObjectController.getLiveObject(lPosition);
	}

	/**
	 * Matches hostMicer's uid without regard to case; false when anything is null or empty.
	 */
	public boolean isHostMic(final String uid){
		return getRoom() != null &&
				uid != null  &&
				getRoom().hostMicer != null &&
				!TextUtils.isEmpty(getRoom().hostMicer.mUid) &&
				getRoom().hostMicer.mUid.equalsIgnoreCase(uid);
	}

	private SocketRouter getSocketRouter() {
		return messageController != null ?
				messageController.getSocketRouter() : null;
	}

	private LiveMessageController messageController;
	/**
	 * Messages whose key has no process are ignored. Vehicle and server flags both go to
	 * onServerMsg.
	 */
	public void chooseMessageProcess(LiveMessage msg) {
		if(msg != null){
		    LiveMessageProcessV2<LiveMessage> messageProcess = messageProcessMap.get(msg.mKey);
			ULog.d("SocketRouter", "choseMessageProcess begin " + msg.mKey + "; flag: " + msg.mFlag + "; process: " + messageProcess);
            if (messageProcess != null) {
                switch (msg.mFlag) {
                    case Message_ACK:
                        messageProcess.onAckMsg(msg);
                        break;
                    case Message_Broadcast:
                        messageProcess.onBroadcastMsg(msg);
                        break;
                    case Message_Normal:
                        messageProcess.onNormalMsg(msg);
                        break;
                    case Message_Vehicle:
                    case Message_Server:
                        messageProcess.onServerMsg(msg);
                        break;
                    default:
                        break;
                }
            }
			ULog.d("SocketRouter", "choseMessageProcess end " + msg.mKey + "; flag: " + msg.mFlag);
		}
	}

    /**
     * Reply codes: 201 runs the get-mic action from the intent, 202 goes up to the host mic, and
     * 203 asks to confirm going up on the mic in the message. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPermissionBackEvent(RoomPermissionBackEvent event) {
        if (event.code == 201) {
            doGetMicAction(event.intent);
        } else if (event.code == 202) {
            upHostMic();
        } else if (event.code == 203) {
            conFirmUpMicDialog(null, event.micMessage.mMedia, event.micMessage.mMicId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebViewEvent(WebViewEvent event) {
        SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams();
        String title = "";
        // Type 1 uses an opaque title bar and type 2 a transparent one; any other type gets an
        // empty title.
        if (event.type == 1) { // 每周富豪榜
            title = getResources().getString(R.string.every_week_rich_list);
            params.titleTransparent(false);
        } else if (event.type == 2) { //歌榜
            title = getResources().getString(R.string.sing_list);
            params.titleTransparent(true);
        }
        params.title(title);
        params.url(event.url);
        params.directFragment(true);
        params.isSetBottomMargin(false);
        SimpleWebViewFragment simpleWebViewFragment = SimpleWebViewFragment.newInstance(params);
        KShareUtil.pushFromBottom(getChildFragmentManager(), simpleWebViewFragment, R.id.container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UserInfoEvent event) {
        // Type 2 opens the user dialog only for users other than the current account.
        if (event.type == 2) {
            if (getActivity() != null && !Session.getCurrentAccount().uid.equals(event.user.mUid)) {
                LiveDialogUtil.showUserDialog(getActivity(), event.user, getRoom(), ThemeUtils.getInstance().isLightTheme());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftEvent(GiftEvent event) {
        if (event.type == 1) {
            sendGift(event.user, false, SendGiftBottomDialog.SendGiftType.NORMAL);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicEvent(MicEvent event) {
	    // Only type 19 events are sent to the socket.
	    if (event.type == 19) {
	        sendSocketMessage(event.message);
        }
    }
}
