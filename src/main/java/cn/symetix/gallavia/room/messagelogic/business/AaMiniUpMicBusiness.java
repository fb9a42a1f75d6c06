/*
 * Opens the floating mini room and shows a join-the-mic prompt in response to two kinds of input.
 * It joins the EventBus whenever it subscribes to room messages and leaves it whenever it
 * unsubscribes, so the two subscriptions are always paired. A MicEvent of type 6 is stored and the
 * mini room is opened. An X_InviteMic server message addressed to the current account, while the
 * room is in floating mode, launches UpMicTipActivity over the current holder activity.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import android.app.Activity;

import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.fullshow.UpMicTipActivity;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.BindMessageController;

import com.garretra.kshare.Session;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 
 * @Description:
 * AA迷你炫粉的上麦邀请事件处理逻辑<br>
 * 1、监听MicEvent事件<br>
 * 2、监听MessageKey = X_InviteMic消息<br>
 * 3、如果邀请的是当前account且处于悬浮窗模式，弹出确认上麦界面<br>
 */

public class AaMiniUpMicBusiness extends BindMessageController {

	/**
	 * Routes each message key to its processor and is handed to the controller by getSubscriber;
	 * only invite-mic messages are handled here.
	 */
	protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {

		{
			put(MessageKey.Message_X_InviteMic, new XInviteMicProcess());
		}

	};

	/**
	 * The last MicEvent of type 6; it stays null until such an event arrives and is overwritten by
	 * each later one.
	 */
	private MicEvent micEvent;

	public MicEvent getMicEvent() {
		return micEvent;
	}

	@Override
	public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
		return this.messageProcessMap;
	}

	@Override
	public void subScribeMessage(LiveMessageController subscriber) {
		super.subScribeMessage(subscriber);
		// Registration must follow the message subscription and be undone in unSubScribeMessage;
		// otherwise the bus keeps this object and keeps delivering MicEvents to it.
		EventBus.getDefault().register(this);
	};

	@Override
	public void unSubScribeMessage(LiveMessageController subscriber) {
		super.unSubScribeMessage(subscriber);
		EventBus.getDefault().unregister(this);
	};

	/**
	 * AA迷你炫粉上麦门 相关的通知
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMicEvent(MicEvent event) {
		// Every other event type is ignored; the event is stored before the room opens so
		// getMicEvent already returns it.
		if (event.type == 6) {
			this.micEvent = event;
			// 打开MiniRoom
			RoomFloatManager.openRoom();
		}
	}

	protected class XInviteMicProcess extends LiveMessageProcessV2<MicMessage> {

		@Override
		public void onServerMsg(MicMessage msg) {
			// A message with no recipient is dropped here, since the uid comparison below would
			// fail on a null recipient.
			if(msg.to == null)
				return;
			
			// 邀请消息返回
			// 邀请的是当前用户，而且处于悬浮窗模式
			if (msg.to.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)
					&& RoomFloatManager.isMiniStatus()) {

				Activity act = RoomFloatManager.getCurHolderA();
				// Launching the prompt needs a host activity, so without a holder the invitation
				// is silently dropped.
				if (act == null) {
					return;
				}
				// 弹出确认界面
				UpMicTipActivity.launchForAgora(act, msg.from, msg.from.getFace(User.FACE_SIZE.SIM));
			}

		}
	}


}
