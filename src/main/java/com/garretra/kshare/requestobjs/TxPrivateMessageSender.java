/*
 * Sends a private chat message through an API request and reshapes the reply into a socket-style
 * ack, so the outcome reaches listeners in the same form as a socket reply. send picks the room or
 * hall endpoint, registers this object as its own request listener, then starts the call.
 * onRequestFinished builds the ack JSON, parses it into a ChatMessage of the stored type, and
 * writes the result and any error onto the shared SocketMessage. It then passes that message to
 * the listener given to setOutListener.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TxPrivateMessageSender extends RequestObj implements Serializable, RequestObj.RequestListener {
    public final ChatMessage msg;
    public static final String TAG = "lz99_";
    private final SocketRouter.MsgType type;
    private SocketRouter.OnSocketRouterListener outListener;

    /**
     * The SocketMessage is read from msg once here; the start time, result and error are all
     * written into this same object later.
     */
    public TxPrivateMessageSender(ChatMessage msg, SocketRouter sock, SocketRouter.MsgType type) {
        this.msg = msg;
        this.type = type;
        sock_msg = msg.getSocketMessage();
    }

    protected final SocketMessage sock_msg;
    public final String sendbytx = "1";

    public boolean send(){
        if(msg == null){
            return false;
        }

        // Only room messages need a room id; hall messages go out without one.
        boolean isInRoom = msg.mSource == ChatMessage.ChatSource.In_Room;

        // An empty mRid is filled from the current live room; if there is no room or its id is
        // empty, nothing is sent and false is returned.
        if(isInRoom && TextUtils.isEmpty(msg.mRid)){
            Room room = LiveRoomShareObject.getInstance().getRoom();
            msg.mRid = room == null ? null : room.rid;
            if(TextUtils.isEmpty(msg.mRid))
                return false;
        }

        ULog.d(TAG, "send private msg: is_room: "+isInRoom);
        // The listener must be set before doAPI so that the start and finish callbacks reach this
        // object.
        this.setListener(this);
        doAPI(isInRoom ? APIKey.APIKey_Live_Privacy_Msg : APIKey.APIKey_Hall_Privacy_Msg);
        return true;
    }

    @Override
    public void onRequestStarted(RequestObj request) {
        sock_msg.mBeginTime = System.currentTimeMillis();
    }

    @Override
    public void onRequestFinished(RequestObj request) {
        String result = request.mRequest.getResponseString();
        ULog.d(TAG, result);

        // A body that is not valid JSON becomes an empty object, so res_work is empty and the
        // failure branch runs.
        JSONObject res = null;
        try {
            res = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            res = new JSONObject();
        }
        // "ok" 表示发送成功
        String res_work = res.optString("result");

        boolean is_room = msg.mSource == ChatMessage.ChatSource.In_Room;
        sock_msg.mResult = new SocketMessage.MessageResult();
        String json = null;

        String extra = res.optString("alert_msg");
        // 文本和提示用 JSONObject.quote 转义，避免引号破坏 JSON
        if(is_room){
            json = String.format("{\"type\":\"talkto\",\"uid\":\"%s\",\"rid\":\"%s\",\"error\":\"0\",\"flag\":\"ack\",\"text\":%s,\"%s\":%s,\"tag\":\"\"}",
                    Session.getCurrentAccount().uid,msg.mRid, JSONObject.quote(msg.mMessage), "alert_msg", JSONObject.quote(extra == null ? "" : extra));
        }else{
            json = String.format("{\"type\":\"talkto\",\"flag\":\"ack\",\"error\":0,\"status\":1,\"tag\":\"\",\"cdata\":\"%s\",\"%s\":%s}",
                    sock_msg.mFinger, "alert_msg", JSONObject.quote(extra == null ? "" : extra));
        }

        sock_msg.mResult.mResult = json;
        ChatMessage ret = null;
        JSONObject ack = null;
        try {
            ack = new JSONObject(json);
            // The parsed message then gets the current account's uid and, when set, the original
            // recipient, so it is addressed like the sent one.
            ret = (ChatMessage) ChatMessage.parseResult(ack, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sock_msg.mResult.mParseResult = ret;
        ret.mUid = Session.getCurrentAccount().uid;
        if(msg.mTo != null)
            ret.mTo = msg.mTo;

        // Both branches pass the same sock_msg to the listener; only the failure branch attaches a
        // MessageError, which is how the two cases differ.
        if("ok".equals(res_work)){
            if(outListener != null){
                outListener.OnMessageReceived(sock_msg);
            }
        }else{
            String errmsg = res.optString("errmsg");
            sock_msg.mError = new SocketMessage.MessageError();
            sock_msg.mError.setError(res.optInt("code"));
            // An empty errmsg falls back to the no-network text.
            sock_msg.mError.setErrorString(TextUtils.isEmpty(errmsg) ? KShareApplication.getInstance().getString(R.string.no_net_tip_text): errmsg);
            if(outListener != null){
                outListener.OnMessageReceived(sock_msg);
            }
        }

        ULog.d(TAG, "onRequestFinished " + result);
    }

    @Override
    public void onRequesting(RequestObj request) {

    }

    @Override
    public void onRequestFailed(RequestObj request) {
        ULog.d(TAG, "onRequestFailed " + request.mRequest.getResponseString());
        // A failed request only shows a toast; outListener is not called here.
        ToastUtil.showShort(KShareApplication.getInstance().getString(R.string.no_net_tip_text));
    }

    @Override
    public void onRequestCancel(RequestObj request) {

    }

    public void setOutListener(SocketRouter.OnSocketRouterListener outListener) {
        this.outListener = outListener;
    }
}
