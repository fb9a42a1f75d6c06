/*
 * Reacts to room messages by asking its ICommServiceNodeOne to rejoin the room. A room-update
 * message triggers a rejoin for each Type property whose old and new values map to different
 * Room.RoomClass values. A reconnect message always triggers one.
 */
package cn.symetix.gallavia.room.node;

import cn.symetix.gallavia.impl.IRoomServiceListenerImpl;
import cn.symetix.gallavia.room.message.ReconnectMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.node.interfaces.ICommServiceNodeOne;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.requestobjs.Room;

public class CommServiceNodeOne extends IRoomServiceListenerImpl {
    private ICommServiceNodeOne mNeedFun;

    public CommServiceNodeOne(ICommServiceNodeOne need) {
        mNeedFun = need;
    }

    @Override
    public void onCommonRoomUpdateMessage(SimpleMessage commMsg) {
        // A null or empty property list means nothing changed, so no rejoin happens.
        if (commMsg.mPropertys != null && commMsg.mPropertys.size() > 0) {
            for (int i = 0; i < commMsg.mPropertys.size(); i++) {
                SimpleMessage.Property property = commMsg.mPropertys.get(i);
                if (property.getType() == SimpleMessage.PropertyType.Type) {
                    Logger.t("RoomClass old value").d(property.getOldValue());
                    Logger.t("RoomClass new value").d(property.getNewValue());
                    // Both raw values are mapped before they are compared, so two different
                    // strings that map to the same class cause no rejoin. Several changed Type
                    // properties call reJoinRoom once each.
                    Room.RoomClass newRoomType = Room.RoomClass.getType(property.getNewValue());
                    Room.RoomClass oldRoomType = Room.RoomClass.getType(property.getOldValue());
                    if (oldRoomType != newRoomType) {
                        mNeedFun.reJoinRoom();
                    }
                }
            }
        }
    }

    @Override
    public void onCommReconnectMessage(ReconnectMessage close) {
        mNeedFun.reJoinRoom();
    }
}
