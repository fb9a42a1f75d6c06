/*
 * Nine room-service callbacks are overridden here, and each one has an empty body, so every room
 * message passed in is ignored. A subclass can override only the messages it needs and keep the
 * do-nothing behaviour for the rest.
 */
package cn.symetix.gallavia.impl;

import cn.symetix.gallavia.interfaces.IRoomServiceListener;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.ReconnectMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;

public class IRoomServiceListenerImpl implements IRoomServiceListener {
	@Override
	public void onFamilyDisMessage(LiveMessage message) {

	}

	@Override
	public void onServerRoomVersionMessage(RoomVersionMessage message) {

	}

	@Override
	public void onServerKickUserMessage(SimpleMessage message) {

	}

	@Override
	public void onAckKickUserMessage(SimpleMessage message) {

	}

	@Override
	public void onRefreshRoom(SimpleMessage simplemessage) {

	}

	@Override
	public void onToastMessage(SimpleMessage message) {

	}

	/**
	 * Reconnect notices are dropped here too, so a subclass that must react to a reconnect has to
	 * override this method.
	 */
	@Override
	public void onCommReconnectMessage(ReconnectMessage message) {

	}

	@Override
	public void onCommonRoomUpdateMessage(SimpleMessage message) {
	}

	@Override
	public void onCommMuteRoomMessage(LiveMessage message) {
	}
}
