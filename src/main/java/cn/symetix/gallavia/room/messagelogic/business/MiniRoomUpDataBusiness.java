/*
 * Reacts to room-update messages by refreshing the room state and, when the update changes the
 * room's class, reconnecting the room. Every update first notifies the room state. The handler
 * then scans the changed properties for Type entries, and when old and new values map to different
 * RoomClass values it raises mRoomStateIsChanged. It then runs the server's three-step connect
 * (room info, socket info, socket connection). Step one rebuilds the room state on success and
 * reports failures, step two proceeds only when the phone check allows, and step three takes no
 * action.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.message.ContextError;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.BindMessageController;
import cn.symetix.gallavia.utils.AuthCheck;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.Toaster;

import java.util.HashMap;

public class MiniRoomUpDataBusiness extends BindMessageController {

    /**
     * Only room-update messages are routed to this business.
     */
    protected HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {

        {
            put(MessageKey.Message_RoomUpdate, new RoomUpdateMessage());

        }

    };
    /**
     * Becomes true once a class change is seen and is read through ismRoomStateIsChanged; nothing
     * in this class sets it back to false.
     */
    private boolean mRoomStateIsChanged = false;

    /**
     * 房间服务对象
     */
    private RoomLiveServer mRoomServer;

    public MiniRoomUpDataBusiness(RoomLiveServer mRoomServer) {
        // The server is used by every handler below, so it must be supplied here.
        this.mRoomServer = mRoomServer;
    }

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    public boolean ismRoomStateIsChanged() {
        return mRoomStateIsChanged;
    }

    public Room getRoom() {
        // Read from the server at call time, so after a reconnect it returns whatever room the
        // server then holds.
        return mRoomServer.getRoom();
    }

    class RoomUpdateMessage extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onCommonProcess(SimpleMessage in) {

            // Runs for every update, before and regardless of the property list.
            mRoomServer.getRoomState().onRoomStateChanged();

            // 检查房间类型是否改变,改变则重新连接房间
            if (in.mPropertys == null || in.mPropertys.size() <= 0) {
                return;
            }

            int count = in.mPropertys.size();
            for (int i = 0; i < count; i++) {
                SimpleMessage.Property p = in.mPropertys.get(i);
                // Only Type properties are compared; all other changed properties are ignored.
                if (p.getType() == SimpleMessage.PropertyType.Type) {

                    Logger.t("RoomClass old value").d(p.getOldValue());
                    Logger.t("RoomClass new value").d(p.getNewValue());

                    // The comparison is between RoomClass constants, so two different raw values
                    // that map to the same constant do not trigger a reconnect.
                    Room.RoomClass oldType = Room.RoomClass.getType(p.getOldValue());
                    Room.RoomClass newType = Room.RoomClass.getType(p.getNewValue());

                    // Each Type entry whose classes differ starts its own reconnect.
                    if (oldType != newType) {
                        // 房间状态改变
                        mRoomStateIsChanged = true;

                        // The three callbacks are the room-info, socket-info and socket-connection
                        // stages of the connect.
                        mRoomServer.startConnectRoom(new RoomLiveServer.StepOneRoomInfo() {

                            @Override
                            public void onSucccess(Room room) {
                                // 重新设置房间的状态信息
                                mRoomServer.createRoomState(getRoom());
                            }

                            @Override
                            public boolean canNext() {
                                // Step one always allows the connect to continue.
                                return true;
                            }

                            @Override
                            public void onFail(RequestObj obj) {
                                // Error 615 is shown as a toast with its mapped text, and every
                                // other error shows the generic network-error string through the
                                // server.
                                if (obj.getErrno() == 615) {
                                    Toaster.showShortToast(ContextError.getErrorString(obj.getErrno()));
                                } else {
                                    mRoomServer.showNetError(KShareApplication.getInstance().getResources()
                                            .getString(R.string.network_error));
                                }
                            }

                            @Override
                            public void onCancel(RequestObj reqObj) {

                            }

                        }, new RoomLiveServer.StepTwoSocketInfo() {

                            @Override
                            public void onSuccess(LiveConfig config) {

                            }

                            @Override
                            public boolean canNext(LiveConfig config) {
                                // Continues to the socket stage only when
                                // AuthCheck.checkPhoneValidate returns false for this config.
                                return !AuthCheck.checkPhoneValidate(config);
                            }

                            @Override
                            public void onFail(RequestObj reqObj) {
                            }

                        }, new RoomLiveServer.StepThreeConnSocket() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFail() {
                            }

                        });
                    }
                }
            }
        }
    }
}
