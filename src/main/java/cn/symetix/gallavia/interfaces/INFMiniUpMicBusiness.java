/*
 * Supplies the current Room and a way to send a LiveMessage.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.message.LiveMessage;

import com.garretra.kshare.requestobjs.Room;

public interface INFMiniUpMicBusiness {
    Room getRoom();
    void sendMessage(LiveMessage message);
}
