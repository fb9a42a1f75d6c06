/*
 * Sends a share message to a room or topic as an HTTP API request, then turns the JSON reply into
 * a socket-style share ack so the caller's socket listener gets it like a received message. send()
 * picks the endpoint and makes the object its own request listener. onRequestStarted stamps the
 * begin time on the wrapped socket message. onRequestFinished builds the ack, parses it into a
 * ShareMessage, fills in sender and receiver, adds an error on failure and passes the socket
 * message to the outer listener, which has to be set before the reply arrives.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;
import android.util.Log;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.ShareMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;

import org.json.JSONObject;

public class TxShareMessageSender extends RequestObj implements Serializable, RequestObj.RequestListener {

    public static final String TAG = "lz99_";
    public String tid;

    public final ShareMessage msg;
    /**
     * Taken from msg at construction; the request callbacks write its begin time, result and
     * error, and it is the object the outer listener receives.
     */
    protected final SocketMessage sock_msg;
    public final String sendbytx; // 直接发送给tx的标识
    private SocketRouter.OnSocketRouterListener outListener;

    public TxShareMessageSender(ShareMessage msg) {
        this.sendbytx = "1";
        this.msg = msg;
        this.sock_msg = msg.getSocketMessage();
    }

    public boolean send() {
        // Only room or topic shares have an endpoint; anything else returns false and sends
        // nothing.
        if (msg == null || (!msg.isShareTopic() && !msg.isShareRoom())) {
            return false;
        }

        boolean shareRoom = msg.isShareRoom();
        setListener(this);
        this.doAPI(shareRoom ? APIKey.APIKey_Share_Room_Msg : APIKey.APIKey_Share_Topic_Msg);

        return true;
    }

    @Override
    public void onRequestStarted(RequestObj obj) {
        sock_msg.mBeginTime = System.currentTimeMillis();
    }

    @Override
    public void onRequestFinished(RequestObj obj) {
        String ret = obj.mRequest.getResponseString();
        ULog.d(TAG, ret);

        try {

            JSONObject body = new JSONObject(ret);

            String result = body.optString("result");

            sock_msg.mResult = new SocketMessage.MessageResult();

            ULog.d(TAG, result);
            msg.isShareRoom();
            boolean isSuc = ("ok").equals(result);
            String alertMsg = body.optString("alert_msg");

            // The ack carries status 0 when result is "ok" and -1 otherwise; cdata and alert_msg
            // go through JSONObject.quote so that quotes inside them keep the JSON valid.
            String err_format = "{\"cmd\":\"share\",\"flag\":\"ack\",\"error\":0,\"status\":%d,\"tag\":\"7\",\"cdata\":%s,\"%s\":%s,\"to\":\"%s\",\"from\":\"%s\"}";
            String socket_str = String.format(err_format, isSuc ? 0 : -1, JSONObject.quote(String.valueOf(msg.mCData)), "alert_msg", JSONObject.quote(alertMsg == null ? "" : alertMsg), msg.mToUid, Session.getCurrentAccount().uid);
            sock_msg.mResult.mResult = socket_str;
            ShareMessage resultMsg = (ShareMessage) ShareMessage.parseResult(new JSONObject(socket_str), SocketRouter.MsgType.LIVE);
            sock_msg.mResult.mParseResult = resultMsg;

            resultMsg.mUid = Session.getCurrentAccount().uid;

            // The receiver comes from the original message when it is present, otherwise it is a
            // new User holding only the target uid; the sender is always the current account.
            if (this.msg.mTo != null) {
                resultMsg.mTo = this.msg.mTo;
            }
            resultMsg.mToUid = this.msg.mToUid;

            if (this.msg.mTo == null) {
                resultMsg.mTo = new User();
                resultMsg.mTo.mUid = msg.mToUid;
            }
            resultMsg.mFrom = new User();
            resultMsg.mFrom.mUid = Session.getCurrentAccount().uid;

            if (isSuc) {
                if (outListener != null) {
                    outListener.OnMessageReceived(sock_msg);
                }
            } else {

                // The server's code is used, or -1 when it is absent, and an empty errmsg falls
                // back to the no-network tip text.
                String errorMessage = body.optString("errmsg");
                sock_msg.mError = new SocketMessage.MessageError();
                sock_msg.mError.setError(body.optInt("code", -1));
                sock_msg.mError.setErrorString(TextUtils.isEmpty(errorMessage) ? KShareApplication.getInstance().getString(R.string.no_net_tip_text) : errorMessage);
                if (outListener != null) {
                    outListener.OnMessageReceived(sock_msg);
                }
            }
            ULog.d(TAG, "onRequestFinished " + ret);


        } catch (Exception e) {
            // If an exception is thrown before the listener call, the outer listener is not called
            // for that reply.
            Log.e(TAG, "onRequestFinished", e);
        }

    }

    @Override
    public void onRequestCancel(RequestObj obj) {
    }

    @Override
    public void onRequesting(RequestObj obj) {
    }

    @Override
    public void onRequestFailed(RequestObj obj) {
        // A transport failure only shows a toast; the outer listener is not told.
        ULog.d(TAG, "onRequestFailed " + obj.mRequest.getResponseString());
        ToastUtil.showShort(KShareApplication.getInstance().getString(R.string.no_net_tip_text));
    }

    public void setOutListener(SocketRouter.OnSocketRouterListener outListener) {
        this.outListener = outListener;
    }
}
