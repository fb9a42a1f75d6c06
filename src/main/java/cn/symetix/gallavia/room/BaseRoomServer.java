/*
 * Fans room-service callbacks out to a list of listeners: mServiceCallBack is one
 * IRoomServiceListener that forwards each of its callbacks to every registered listener in turn,
 * in the order they were added. Subclasses can reach both the list and the callback, since both
 * are protected. The list is a plain ArrayList with no locking, so adding and removing should
 * happen on the thread that dispatches.
 */
package cn.symetix.gallavia.room;

import cn.symetix.gallavia.interfaces.IRoomServiceListener;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.ReconnectMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;

import java.util.ArrayList;

public class BaseRoomServer {
    /**
     * Duplicates are allowed, so a listener added twice is called twice per message.
     */
    protected ArrayList<IRoomServiceListener> mListeners = new ArrayList<IRoomServiceListener>();

    public void addRoomServiceListener(IRoomServiceListener listener) {
        mListeners.add(listener);
    }

    /**
     * Removes only the first matching entry; removing an absent listener does nothing.
     */
    public void removeRoomServiceListener(IRoomServiceListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Each method loops with a for-each iterator, so a listener that adds or removes listeners
     * from inside its callback makes ArrayList's fail-fast iterator throw
     * ConcurrentModificationException.
     */
    protected IRoomServiceListener mServiceCallBack = new IRoomServiceListener() {
        @Override
        public void onToastMessage(SimpleMessage msg) {
            for (IRoomServiceListener listener : mListeners) {
                listener.onToastMessage(msg);
            }
        }

        @Override
        public void onFamilyDisMessage(LiveMessage msg) {
            for (IRoomServiceListener listener : mListeners) {
                listener.onFamilyDisMessage(msg);
            }
        }

        @Override
        public void onAckKickUserMessage(SimpleMessage msg) {
            for (IRoomServiceListener listener : mListeners) {
                listener.onAckKickUserMessage(msg);
            }
        }

        @Override
        public void onServerKickUserMessage(SimpleMessage msg) {
            for (IRoomServiceListener listener : mListeners) {
                listener.onServerKickUserMessage(msg);
            }
        }

        @Override
        public void onCommMuteRoomMessage(LiveMessage msg) {
            for (IRoomServiceListener listener : mListeners) {
                listener.onCommMuteRoomMessage(msg);
            }
        }

        @Override
        public void onCommonRoomUpdateMessage(SimpleMessage msg) {
            for (IRoomServiceListener listener : mListeners) {
                listener.onCommonRoomUpdateMessage(msg);
            }
        }

        @Override
        public void onCommReconnectMessage(ReconnectMessage msg) {
            for (IRoomServiceListener listener : mListeners) {
                listener.onCommReconnectMessage(msg);
            }
        }

        @Override
        public void onServerRoomVersionMessage(RoomVersionMessage msg) {
            for (IRoomServiceListener listener : mListeners) {
                listener.onServerRoomVersionMessage(msg);
            }
        }

        @Override
        public void onRefreshRoom(SimpleMessage msg) {
            for (IRoomServiceListener listener : mListeners) {
                listener.onRefreshRoom(msg);
            }
        }
    };

}
