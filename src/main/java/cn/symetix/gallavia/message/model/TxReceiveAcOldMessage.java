/*
 * Turns a custom-element instant message into a chat bean by passing its payload text to a
 * SocketRouter and keeping what the router parses. onProcessMessage decodes the custom data bytes
 * with the platform default charset. It registers this object as the router's listener, so parsed
 * results arrive through OnMessageReceived. That callback stores the socket message and, for chat,
 * share and room-game keys, picks the sender and builds a display Message. onGetDisplayString
 * returns that Message's summary, or an empty string while none has been built.
 */
package cn.symetix.gallavia.message.model;

import cn.symetix.gallavia.main.takephoto.LogUtils;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.ShareMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class TxReceiveAcOldMessage extends TUIMessageBean implements SocketRouter.OnSocketRouterListener {

    private SocketRouter socketRouter = new SocketRouter();
    private SocketMessage mSocketMessage;
    /**
     * Starts as an empty User so getFromUser has a value before any message is parsed; an
     * unhandled key leaves it unchanged.
     */
    private User fromUser = new User();

    public User getFromUser() {
        return fromUser;
    }

    private Message mMessage;

    @Override
    public String onGetDisplayString() {
        if (mMessage != null) {
            return mMessage.getSummary();
        }
        return "";
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        try {
            byte[] customData = v2TIMMessage.getCustomElem().getData();
            String data = new String(customData);
            // The listener is set before messageReceived so a result delivered during that call
            // reaches this object.
            socketRouter.setListener(this);
            socketRouter.messageReceived(null, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnMessageReceived(SocketMessage msg) {
        LogUtils.i("TxReceiveAcOldMessage", msg.getSocketMessageValue());
        mSocketMessage = msg;
        // Keys that are not MessageKey values are ignored, so sender and message keep their
        // earlier values.
        if(msg.mResult.mParseResult.getKey() instanceof MessageKey) {
            MessageKey key = (MessageKey) msg.mResult.mParseResult.getKey();
            // Each handled key casts the parse result to its matching message class; any other key
            // changes nothing but mSocketMessage.
            switch (key) {
                case Message_STalk:
                    fromUser = ((ChatMessage) msg.mResult.mParseResult).mFrom;
                    mMessage = Message.createMessage((ChatMessage) msg.mResult.mParseResult);
                    break;
                case Message_Share:
                    fromUser = ((ShareMessage) msg.mResult.mParseResult).mFrom;
                    mMessage = ((ShareMessage) msg.mResult.mParseResult).convertToMessage();
                    break;
                case Message_Room_Game_Msg:
                    fromUser = ((RoomGamePhizMessage) msg.mResult.mParseResult).from;
                    mMessage = ((RoomGamePhizMessage) msg.mResult.mParseResult).convertToMessage();
                    break;
            }
        }
    }

    @Override
    public void OnSocketError(SocketMessage msg) {

    }

    public Message getmMessage() {
        return mMessage;
    }

    public void setmMessage(Message mMessage) {
        this.mMessage = mMessage;
    }

    public SocketMessage getmSocketMessage() {
        return mSocketMessage;
    }

}
