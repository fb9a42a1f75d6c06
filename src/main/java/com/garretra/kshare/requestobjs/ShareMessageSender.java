/*
 * Sends a share message through the HTTP API and reports the outcome as if it were a socket
 * acknowledgement. send picks the room or topic share API, registers the instance as its own
 * listener and starts the request, and onRequestStarted stamps the begin time on the socket
 * message. onRequestFinished builds an ack JSON with status 0 on "ok" and -1 otherwise, parses it
 * back into a ShareMessage with sender and recipient filled in, attaches it to the socket message
 * and hands that to the router's listener. Errors with no listener, exceptions and failed requests
 * show a short toast instead.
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

public class ShareMessageSender extends RequestObj implements Serializable,RequestObj.RequestListener {
	public static final String TAG = "lz99_";
	public final ShareMessage msg;
	public String tid;
	protected final SocketMessage sock_msg;
	private final SocketRouter mRouter;
	public ShareMessageSender(ShareMessage msg, SocketRouter router) {
		this.msg = msg;
		this.mRouter = router;
		this.sock_msg = msg.getSocketMessage();
	}
	
	/**
	 * Returns false and sends nothing when msg is null or is neither a topic share nor a room
	 * share.
	 */
	public boolean send() {
		if (msg == null ||
				(msg.isShareTopic() || msg.isShareRoom()) == false) {
			return false;
		}
		boolean isShareRoom = msg.isShareRoom();
		setListener(this);
		doAPI(isShareRoom ? APIKey.APIKey_Share_Room_Msg : APIKey.APIKey_Share_Topic_Msg);
		return true;
	}


	public void onRequestStarted(RequestObj request) {
		sock_msg.mBeginTime = System.currentTimeMillis();
	}

	public void onRequesting(RequestObj request) {
	}

	public void onRequestFinished(RequestObj request) {
		String rs = request.mRequest.getResponseString();
		ULog.d(TAG, rs);
		try {
			JSONObject obj = new JSONObject(rs);
			String result = obj.optString("result");
			sock_msg.mResult = new SocketMessage.MessageResult();
			ULog.d(TAG, "" + result);
			boolean isShareRoom = msg.isShareRoom();
			boolean isOK = "ok".equals(result);
			int status = isOK ? 0 : -1 ;
			String alert = "alert_msg";
			String val = obj.optString(alert);
			if (val == null)
				val = "";
			// Placeholders in order: status, quoted cdata, the alert key name, quoted alert text,
			// recipient uid and sender uid; a failed reply gives "status":-1 in the ack.
			String format = "{\"cmd\":\"share\",\"flag\":\"ack\",\"error\":0,\"status\":%d,\"tag\":\"7\",\"cdata\":%s,\"%s\":%s,\"to\":\"%s\",\"from\":\"%s\"}";
			String json = String.format(format, status, JSONObject.quote(msg.mCData), alert, JSONObject.quote(val), msg.mToUid, Session.getCurrentAccount().uid);
			sock_msg.mResult.mResult = json;
			// Parsing the built ack yields a ShareMessage shaped like one received over the
			// socket, which is then completed with sender and recipient users.
			ShareMessage msg_tmp = (ShareMessage) ShareMessage.parseResult(new JSONObject(json),SocketRouter.MsgType.LIVE);
			sock_msg.mResult.mParseResult = msg_tmp;
			msg_tmp.mUid = Session.getCurrentAccount().uid;
			msg_tmp.mToUid = msg.mToUid;
			if (msg.mTo != null)
				msg_tmp.mTo = msg.mTo;
			else {
				msg_tmp.mTo = new User();
				msg_tmp.mTo.mUid = msg.mToUid;
			}
			msg_tmp.mFrom = new User();
			msg_tmp.mFrom.mUid = Session.getCurrentAccount().uid;
			if (isOK) {
				if (mRouter != null && mRouter.getListener() != null)
					mRouter.getListener().OnMessageReceived(sock_msg);
			} else {
				String errmsg = obj.optString("errmsg");
				sock_msg.mError = new SocketMessage.MessageError();
				// A failure response without an integer "code" uses the failure status as the
				// code.
				sock_msg.mError.setError(obj.optInt("code", status));
				sock_msg.mError.setErrorString(TextUtils.isEmpty(errmsg) ? KShareApplication
						.getInstance().getString(R.string.no_net_tip_text) : errmsg);
				if (mRouter != null && mRouter.getListener() != null)
					mRouter.getListener().OnMessageReceived(sock_msg);
				else
					ToastUtil.showShort(TextUtils.isEmpty(errmsg) ? KShareApplication
							.getInstance().getString(R.string.no_net_tip_text) : errmsg);
			}
			ULog.d(TAG, "onRequestFinished " + rs);
		} catch (Exception e) {
			// Any exception while reading the response or building the ack is logged and shown as
			// the generic network tip.
			Log.e(TAG, "onRequestFinished", e);
			ToastUtil.showShort(KShareApplication
					.getInstance().getString(R.string.no_net_tip_text));
		}
	}

	@Override
	public void onRequestFailed(RequestObj request) {
		ULog.d(TAG, "onRequestFailed " + request.mRequest.getResponseString());
		ToastUtil.showShort(KShareApplication
				.getInstance().getString(R.string.no_net_tip_text));
	}

	@Override
	public void onRequestCancel(RequestObj request) {
		
	}

}
