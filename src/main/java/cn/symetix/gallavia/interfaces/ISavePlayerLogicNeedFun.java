/*
 * Host hooks: a mode flag, getters for the Room, the controller and the service, and adding or
 * closing media players.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagelogic.service.NFHeChangeService;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;

import com.garretra.kshare.requestobjs.Room;

public interface ISavePlayerLogicNeedFun {
    boolean isHeChangMode();
    Room getRoom();
    LiveObjectController getLiveObjectController();
    /**
     * Both url parameters have the type Rtmp.RtmpUrls, so the compiler cannot catch them swapped;
     * pass them in declared order with the index, LiveObjectType and User.
     */
    void addMediaPlayerLiveObject(Rtmp.RtmpUrls rtmpUrls, LiveObjectController.LiveObjectIndex index, LiveObject.LiveObjectType type, Rtmp.RtmpUrls rtmps, User user);

    NFHeChangeService getHeChangeService();

    void closeMediaPlayer(int uiWawId);
}
