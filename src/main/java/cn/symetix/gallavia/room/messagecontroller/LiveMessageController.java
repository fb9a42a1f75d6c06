/*
 * Routes live-room socket traffic between a SocketRouter and registered message processors, keyed
 * by message key. initSocket must run before connectRoom, which connects, logs in and joins the
 * room. Incoming socket callbacks are posted to a Handler, so parsing results are dispatched on
 * the chosen looper's thread. There they are filtered by checkMessage and fanned out by flag to
 * every processor registered for the message's key. clean tears down the socket, the processor map
 * and any queued handler messages.
 */
package cn.symetix.gallavia.room.messagecontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.event.SocketMessageErrorEvent;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.test.IHasRoom;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.PrivateMessageSender;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class LiveMessageController implements SocketRouter.OnSocketRouterListener {
	public static final String TAG = LiveMessageController.class.getSimpleName();
	/**
	 * Handler message codes: MESSAGE carries a parsed socket message and ERROR carries one whose
	 * error field is set.
	 */
	private static final int MESSAGE = 1;
	private static final int ERROR = 2;
	
	/**
	 * Guards every read and write of mMessageProcessMap made through the register, unregister and
	 * dispatch paths.
	 */
	private Object mLock = new Object();
	/**
	 * Maps a MessageKey string to its processors in registration order. The same processor may
	 * appear more than once in a list and is then invoked once per entry.
	 */
	private HashMap<String, List<LiveMessageProcessV2<LiveMessage>>> mMessageProcessMap;
	private SocketRouter mSocketRouter;
	private LiveConfig mLiveConfig;
	private Room mRoom;

	private Handler mHandler = null;

	/**
	 * Dispatches on the main thread.
	 */
	public LiveMessageController() {
		this.mMessageProcessMap = new HashMap<String, List<LiveMessageProcessV2<LiveMessage>>>();
		initHandler(Looper.getMainLooper());
	}

	/**
	 * Uses the context's main looper when one is available and otherwise the process main looper,
	 * so the handler never gets a null looper; hasRoom is not used.
	 */
	public LiveMessageController(Context context, IHasRoom hasRoom) {
		this.mMessageProcessMap = new HashMap<String, List<LiveMessageProcessV2<LiveMessage>>>();

		Looper looper = null;
		if (context == null) {
			looper = Looper.getMainLooper();
		} else {
			looper = context.getMainLooper();
		}
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		initHandler(looper);
	}

	private void initHandler(Looper looper) {
		mHandler = new Handler(looper) {
			@Override
			public void handleMessage(android.os.Message msg) {
			    // After closeSocket or clean sets mSocketRouter to null, messages still queued are
			    // dropped here instead of reaching processors.
			    if (mSocketRouter == null || !mSocketRouter.isValid()) {
					Log.d("lz99_", "cant handle msg, msg controller may be cleaned");
                    return;
			    }

				switch (msg.what) {
				case MESSAGE: {
					if (msg.obj instanceof SocketMessage) {
						SocketMessage message = (SocketMessage) msg.obj;
						processSocketMessage(message);
					}
					break;
				}

				case ERROR: {
					if (msg.obj instanceof SocketMessage) {
						SocketMessage message = (SocketMessage) msg.obj;
						// Only ERROR messages whose error object is present are posted to the
						// event bus; others are silently ignored.
						if (message.mError != null) {
							Logger.t("SocketError").d("Handler Error");
							processErrorSocketMessage(message);
						}
					}

					break;
				}
				}
			}
		};
	}

	public void initSocket(LiveConfig config, Room room) {
		mLiveConfig = config;
		mRoom = room;
		
		// 如果是已经创建了的，就需要关闭
		if (mSocketRouter != null) {
			ULog.out(TAG, "closeSocket................closeSocket.............222222");
			mSocketRouter.disconnect();
		}
		
		// An existing router is disconnected above and reused with the new host and port. If the
		// address is empty or the port is not positive, no new router is made and any old one
		// stays disconnected.
		if (!TextUtils.isEmpty(mLiveConfig.addr) && mLiveConfig.port > 0) {
			if (mSocketRouter == null) {
				mSocketRouter = new SocketRouter(mLiveConfig.addr, mLiveConfig.port);
			} else {
				mSocketRouter.setHostPort(mLiveConfig.addr, mLiveConfig.port);
			}
		}
	}

	/**
	 * 进直播间
	 * @throws Exception 
	 */
	public void connectRoom() throws Exception {
		// Without a prior initSocket that produced a router this is a no-op rather than an error.
		if(mSocketRouter == null) {
			return;
		}
		// The listener must be set before connect so that no early OnMessageReceived or
		// OnSocketError callback is missed.
		mSocketRouter.setListener(this);
		if(!mSocketRouter.connect()) {
			throw new Exception("conect room fail");
		}
		if (mRoom != null) {
			// The saved room password is looked up under "rid" plus the room id and defaults to an
			// empty string, so joinRoom always receives a non-null pass here.
			String youyaRoomSession = PreferencesUtils.loadPrefString(KShareApplication.getInstance(), "rid"+mRoom.rid, "");
			joinRoom(youyaRoomSession,true);
		}
	}
	
	/**
	 * 在连接完成后发送消息，进行登陆和加入房间的操作
	 */
	public void joinRoom(String pass, boolean isLogin) {
		if(mSocketRouter == null) {
			return;
		}

		SimpleMessage message = null;
		// Login is sent only when isLogin is true; the join message below is sent either way, and
		// both are queued without forcing.
		if (isLogin && mLiveConfig != null) {
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Login, mRoom, mLiveConfig.livesig,where_from);
			mSocketRouter.sendMessage(message.getSocketMessage(), false);
		} 
		

		if (mLiveConfig != null) {
			ULog.out(TAG, "....................send join Room.......................");
			message = new SimpleMessage(SimpleMessage.SimpleType.Message_Join, mRoom, mLiveConfig.livesig, where_from);
			// pass must be non-null because it is trimmed. The trimmed value is stored on mRoom as
			// well as on the join message.
			mRoom.passward = pass.trim();
			message.roomPass = mRoom.passward;
			mSocketRouter.sendMessage(message.getSocketMessage(), false);
		}
	}
	
	public void registerMessageProcess(MessageKey key, LiveMessageProcessV2 process) {
		if (key == null || process == null) {
			return;
		}

		synchronized (mLock) {
			registerProcess(key.getKey(), process);
		}
	}
	
	/**
	 * Caller must hold mLock. Creates the key's list lazily on first registration.
	 */
	private void registerProcess(String key, LiveMessageProcessV2 process) {
		List<LiveMessageProcessV2<LiveMessage>> processs = mMessageProcessMap.get(key);
		if (processs == null) {
			processs = new ArrayList<LiveMessageProcessV2<LiveMessage>>();
			mMessageProcessMap.put(key, processs);
		}
		
		processs.add(process);
	}

	public void registerMessageProcess(MessageKey[] keys, LiveMessageProcessV2 process) {
		if (keys == null || process == null || keys.length == 0) {
			return;
		}

		synchronized (mLock) {
			for (MessageKey key : keys) {
				registerProcess(key.getKey(), process);
			}
		}
	}
	
	public void unregisterMessageProcess(MessageKey key, LiveMessageProcessV2 process) {
		if (key == null || process == null) {
			return;
		}

		synchronized (mLock) {
			unregisterProcess(key.getKey(), process);
		}
	}

	/**
	 * Caller must hold mLock. List.remove drops only the first matching entry, so a processor
	 * registered twice stays registered once.
	 */
	private void unregisterProcess(String key, LiveMessageProcessV2 process) {
		List<LiveMessageProcessV2<LiveMessage>> processList = mMessageProcessMap.get(key);
		if (processList != null && processList.contains(process)) {
			processList.remove(process);
		}
	}
	
	public void unregisterMessageProcess(MessageKey[] keys, LiveMessageProcessV2 process) {
		if (keys == null || process == null || keys.length == 0) {
			return;
		}

		synchronized (mLock) {
			for (MessageKey skey : keys) {
				unregisterProcess(skey.getKey(), process);
			}
		}
	}
	
	public void sendMessage(LiveMessage message, boolean force) {
		if (message == null) {
			return;
		}
		
		if (message instanceof ChatMessage) {
			ChatMessage chatMessage = (ChatMessage) message;
			if (chatMessage.mChatType == ChatMessage.ChatType.Chat_Secret) {
				// Secret chat is handed to PrivateMessageSender first. Only if its send() returns
				// false does it fall through to the normal socket path below.
				PrivateMessageSender sender = new PrivateMessageSender(chatMessage, mSocketRouter, SocketRouter.MsgType.LIVE);
				if (sender.send()) {
					return;
				}
			}
		}
		// Messages are silently dropped while the router is missing or inactive.
		if(mSocketRouter == null || !mSocketRouter.isActive()) return;
		mSocketRouter.sendMessage(message.getSocketMessage(), force);
	}
	
	public boolean isActive() {
		if(mSocketRouter != null) {
			return mSocketRouter.isActive();
		}
		return false;
	}

	public void closeSocket() {
		if (mSocketRouter != null) {
			ULog.out(TAG, "closeSocket................closeSocket.............111111");
			// The listener is cleared before disconnecting so that disconnect-time callbacks no
			// longer reach this controller.
			mSocketRouter.setListener(null);
			mSocketRouter.disconnect();
			mSocketRouter = null;
		}
	}

	/**
	 * 清理已经移除的handler
	 */
	public void unregisterProcess(HashMap<MessageKey, LiveMessageProcessV2> map) {
		if (map == null || map.isEmpty()) {
			return;
		}
		if (mMessageProcessMap == null || map.isEmpty()) {
			return;
		}
		ULog.d(TAG, " before sieze :" + mMessageProcessMap.size());
		// Removes each mapped processor from its key's list without taking mLock. Keys stay in
		// mMessageProcessMap even when their lists become empty, so the logged sizes count keys,
		// not processors.
		for (MessageKey key : map.keySet()) {
			LiveMessageProcessV2 process = map.get(key);
			List<LiveMessageProcessV2<LiveMessage>> list = mMessageProcessMap
					.get(key.getKey());
			if (list != null && list.size() > 0) {
				ULog.d(TAG, "remove key:" + key.getKey() + "   sieze :"
						+ list.size());
				list.remove(process);
			}
		}
		ULog.d(TAG, " after sieze :" + mMessageProcessMap.size());
		
	}

	/**
	 * Only closeSocket is shared with other teardown; this also empties every processor list and
	 * the map, then removes all pending handler messages, so nothing queued is delivered
	 * afterwards.
	 */
	public void clean() {
		ULog.d("lz99_", "msg controller clean: " + hashCode());
		closeSocket();
		
		for (Map.Entry<String, List<LiveMessageProcessV2<LiveMessage>>> p : mMessageProcessMap.entrySet()) {
			List<LiveMessageProcessV2<LiveMessage>> s = p.getValue();
			if (null != s)
				s.clear();
		}
		mMessageProcessMap.clear();
		

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	public SocketRouter getSocketRouter() {
		return mSocketRouter;
	}

	private void processErrorSocketMessage(SocketMessage message) {
		Logger.t("SocketError").d(message.toString());
		EventBus.getDefault().post(new SocketMessageErrorEvent(message));
	}
	
	/**
	 * Runs on the handler thread. A message is dropped unless it has a parsed result with a key,
	 * no non-zero error, and a LiveMessage payload that checkMessage does not consume.
	 */
	private void processSocketMessage(SocketMessage message) {
		if (message == null || message.mResult == null || message.mResult.mParseResult == null || message.mResult.mParseResult.getKey() == null) {
			ULog.d(TAG, "null msg:" + (message == null ? "NULL" : message.toString()));
			return;
		}

		if (message.mError != null && message.mError.getError() != 0) {
			processErrorSocketMessage(message);
			return;
		}

		if (!(message.mResult.mParseResult instanceof LiveMessage)) {
			ULog.d(TAG, "skip msg:" + message.mResult.mParseResult.getKey());
			return;
		}

		LiveMessage liveMessage = (LiveMessage) message.mResult.mParseResult;
		if (checkMessage(liveMessage)) {
			return;
		}
		
		String uid = Session.getCurrentAccount().uid;

		
		// Copies the receive time stamped in OnMessageReceived onto the parsed message before
		// dispatch.
		message.mResult.mParseResult.mBegin = message.mBeginTime;
		choseMessageProcess(liveMessage);
	}

	/**
	 * Returns true when the message must not be dispatched by the caller. Global gift, room share
	 * and follow messages, and messages with an empty uid, always return false.
	 */
	public boolean checkMessage(LiveMessage message) {
		if (message == null) {
			return false;
		}

		// 如果消息类型为全局礼物、分享的直播间、关注用户则跳过
		switch (message.mKey) {
        case Message_GlobalGift:
        case Message_Share_Room:
        case Message_Follow_User:
            return false;
        default:
            break;
        }

		String mUid = message.mUid;
		if (TextUtils.isEmpty(mUid)) {
			return false;
		}

		// 判断发送消息的用户有没有被屏蔽
		if (PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), PreferencesUtils.getMaskKey(mUid),false)) {
			// 被屏蔽用户的聊天消息直接过滤
			switch (message.mKey) {
			// Talk messages from a user the preferences mark as masked are consumed here and never
			// reach processors.
			case Message_Talk:
			case Message_STalk:
				return true;
			default:
				break;
			}
		}

		try {
			// A uid of zero or less marks a system sender. For example, uid "0" on a Message_Join
			// ACK is dispatched right here and true is returned, so processSocketMessage does not
			// dispatch it a second time. A non-numeric uid falls to the catch and is processed
			// normally.
			if (Long.parseLong(mUid) <= 0) {
				switch (message.mKey) {
				case Message_Room_Data:
				case Message_Join:
				case Message_Leave:
					if (message.mFlag == BaseMessage.Message_Flag.Message_ACK) {
						choseMessageProcess(message);
					}
					break;
				default:
					break;
				}
				return true;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return false;
	}

	private void choseMessageProcess(LiveMessage message) {
		if (message == null) {
			return;
		}
		
		List<LiveMessageProcessV2<LiveMessage>> messages;
		// The processor list is copied under the lock so processors can register or unregister
		// during dispatch without altering the list being iterated.
		synchronized (mLock) {
			messages = mMessageProcessMap.get(message.mKey.getKey());
			if (messages != null) {
				messages = new ArrayList<LiveMessageProcessV2<LiveMessage>>(messages);
			}
		}
		
		if (messages == null) {
		    ULog.d("SocketRouter", "msg has no processor: " + message.mKey.getKey());
			return;
		}
		
		// A kick while the room is shown as a floating mini window closes that window, shows a
		// toast and returns without notifying any processor.
		if (MessageKey.Message_KickUser == message.mKey && RoomFloatManager.isMiniStatus()) {
            RoomFloatManager.closeFloatIngRoom();
            Toaster.showShort(KShareApplication.getInstance(), KShareApplication.getInstance().getResources().getString(R.string.kick_out_by_admin));
            return;
		}
		
		ULog.d("SocketRouter", message.mKey.getKey() + " process size: " + messages.size());
		
		for (LiveMessageProcessV2<LiveMessage> process : messages) {
			ULog.d("SocketRouter", "choseMessageProcess begin " + message.mKey + "; flag: " + message.mFlag + "; process: " + process);
			if (process == null)
				continue;
			switch (message.mFlag) {
			case Message_ACK :
				process.onAckMsg(message);
				break;
			case Message_Broadcast :
			    process.onBroadcastMsg(message);
			    break;
			case Message_Normal :
				process.onNormalMsg(message);
				break;
			case Message_Server :
				process.onServerMsg(message);
				break;
			// Vehicle messages are delivered through onServerMsg, the same callback as server
			// messages.
			case Message_Vehicle :
				process.onServerMsg(message);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called from the socket side; it only stamps the receive time and posts to the handler,
	 * leaving all processing to the handler's looper thread.
	 */
	@Override
	public void OnMessageReceived(SocketMessage message) {
		if (message != null) {
			message.mBeginTime = System.currentTimeMillis();
			if (message.mError != null && message.mError.getError() != 0) {
				android.os.Message.obtain(mHandler, ERROR, message).sendToTarget();
			} else {
				if (null != message.mResult && null != message.mResult.mParseResult) {
					// Open-mic messages for host, guest and owner block the calling thread for one
					// second before being posted, which delays their delivery and that of every
					// message behind them on that thread.
					if (message.mResult.mParseResult.getKey() == MessageKey.Message_Open_HostMic
							|| message.mResult.mParseResult.getKey() == MessageKey.Message_Open_GuestMic
							|| message.mResult.mParseResult.getKey() == MessageKey.Message_Open_OwnerMic) {
						try {Thread.sleep(1000);} catch(Exception e) {};
					}
				}
				android.os.Message.obtain(mHandler, MESSAGE, message).sendToTarget();
			}
		}
	}

	/**
	 * Errors are always posted as ERROR, but the handler acts on them only while the router is
	 * valid and mError is set.
	 */
	@Override
	public void OnSocketError(SocketMessage message) {
		if (message != null) {
			android.os.Message.obtain(mHandler, ERROR, message).sendToTarget();
		}
	}


	// test message
	protected Disposable mTickDisposable;
	public void startTickMessage() {
		stopTickMessage();
		
		// Emits roughly every second after a one millisecond delay on the io scheduler, feeding
		// the test strings through OnMessageReceived exactly as socket input would.
		mTickDisposable = Observable.interval(1, 1000, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept(Long aLong) throws Exception {
						// mCount values 0 to 50 pass, so at most 51 ticks inject messages. mCount
						// is never reset, so a restart after that injects nothing.
						if (mCount++ > 50) return;
						
						for (String msg : testMessages) {
							testMessage(msg);
						}
					}
				});
	}

	int mCount = 0;
	public void stopTickMessage() {
		if (null != mTickDisposable && !mTickDisposable.isDisposed()) {
			mTickDisposable.dispose();
			mTickDisposable = null;
		}
	}
	
	private static final String[] testMessages = new String[] { "{\"uid\": \"62369\", \"text\": \"抛洒了57000爱币\", \"flag\": \"broadcast\", \"rid\": 1500989, \"animation\": 0, \"count\": 1, \"fromuid\": \"62369\", \"from\": {\"uid\": 62369, \"extension\": {\"vip_score\": 1135, \"lowkey\": 1, \"vip_once\": 1, \"roomvip_lowkey\": 0, \"peerage\": 0, \"vip_icon\": \"http://static.example/starface/yy/vip/vip_2_o.png\", \"vip\": 0, \"setting\": 0, \"peerage_lowkey\": 0, \"vip_level\": 2, \"fortune_level\": 0, \"block\": 0, \"fortune_score\": 4}, \"gender\": \"2\", \"userid\": 62369, \"ext\": 0, \"auth\": \"示例官方\", \"single\": \"0\", \"name\": \"示例官方\", \"face\": \"http://faces.example/facenew/369/80/62369_b.jpg?1602209413\", \"facets\": 1602209413, \"icon\": \"http://static.example/starface/yy/2016/11/24/official.png\"}, \"subtype\": \"saqian\", \"cmd\": \"server\", \"content\": \"0\", \"follow\": {\"uid\": 1, \"name\": \"大家\"}, \"gid\": \"1755\", \"type\": \"red_bag\", \"giftname\": \"撒钱\"}"

	};
	/**
	 * Parses the raw string as a LIVE socket message and runs it through the normal receive path,
	 * including the handler post and the validity check.
	 */
	public void testMessage(String message) {
		SocketMessage socketMessage = SocketMessage.createMessage(message, SocketRouter.MsgType.LIVE);
		OnMessageReceived(socketMessage);
	}

	/**
	 * The value is attached to both the login and join messages that joinRoom builds; until it is
	 * set those messages carry null.
	 */
	public void setWhere_from(String where_from) {
		this.where_from = where_from;
	}
	
	private String where_from;
	
}
