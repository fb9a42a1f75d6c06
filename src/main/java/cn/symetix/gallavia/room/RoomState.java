/*
 * Declares, with no fields or code, the operations a room state object must supply. These are
 * lifecycle callbacks, binding and unbinding services, checking whether a uid is on or in the mic,
 * entering and leaving a mini room, starting and stopping the heartbeat, sending messages, and
 * returning new and saved messages. Implementations decide the order and meaning of these calls.
 */
package cn.symetix.gallavia.room;

import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;

import com.garretra.kshare.requestobjs.Room;

import java.util.ArrayList;
import java.util.List;

public abstract class RoomState {

	public abstract void finish();

	public abstract void unBindServices();

	public abstract boolean isOnMic(String uid);

	public abstract boolean isInMic(String pmuid);

	public abstract void reJoinRoomOpenVoice();

	public abstract void cancelMiniRoom();

	public abstract void stopUpPullStream();

	public abstract void onTrumpetOnClick(boolean isLongTap);

	public abstract void voiceOnOrOff(boolean isOn);

	public abstract void onCreateView();

	public abstract void onStop();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onDestory();

	/**
	 * Receives the messages to carry into the mini room; getOldSavedMessage returns the same
	 * element type.
	 */
	public abstract void startMiniRoom(List<BaseMessage> messageList);

	public abstract Room.RoomClass getRoomClass();

	public abstract void onViewCreate();

	/**
	 * The flag tells the implementation whether this is the first initialization.
	 */
	public abstract void initRoomState(boolean isFirst);

	public abstract void bindServices();

	/**
	 * 开始心跳包
	 */
	public abstract void startHeartBeat();

	/**
	 * 停止心跳包
	 */
	public abstract void stopHearBeat();

	public abstract void sendMessage(LiveMessage msg);

	public abstract void onRoomStateChanged();

	/**
	 * Returns LiveMessage items in an ArrayList, while getOldSavedMessage returns a List of
	 * BaseMessage.
	 */
	public abstract ArrayList<LiveMessage> getNewPublicMessage();

	public abstract List<BaseMessage> getOldSavedMessage();

	public abstract void showNetError(String msg);

}
