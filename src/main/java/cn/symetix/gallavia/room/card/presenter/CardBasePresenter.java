package cn.symetix.gallavia.room.card.presenter;

import android.content.Context;

import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;
import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.message.game.CardGameMessage;
import cn.symetix.gallavia.room.messagecontroller.GameMessageController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.Toaster;

/**
 * What the card presenters share: the room that is open, the signed-in user, and the room's game
 * socket (held by the room's RoomLiveServer) that their requests go to.
 */
public abstract class CardBasePresenter<T extends UIInterface> extends BasePresenter<T> {

    public CardBasePresenter(Context context) {
        super(context);
    }

    protected Room getRoom() {
        return LiveRoomShareObject.getInstance().getRoom();
    }

    protected String getRid() {
        Room room = getRoom();
        return room == null ? null : room.rid;
    }

    protected String getUid() {
        return Session.getCurrentAccount().uid;
    }

    protected GameMessageController getGameMessageController() {
        RoomLiveServer server = RoomLiveServer.instance;
        return server == null ? null : server.getGameMessageController();
    }

    /**
     * Sends a request over the game socket; false (with a toast) when no room or no game socket is open.
     */
    protected boolean send(CardGameMessage message) {
        GameMessageController controller = getGameMessageController();
        if (getRid() == null || controller == null || !controller.isActive()) {
            Toaster.showShortToast("游戏服务器未连接");
            return false;
        }
        controller.sendMessage(message);
        return true;
    }
}
