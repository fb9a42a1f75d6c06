/*
 * Sends one chat message over HTTP, either to a room or to the hall. It turns the HTTP reply into
 * the same kind of SocketMessage result that a socket acknowledgement would produce. send picks
 * the API, registers this object as its own listener and starts the request. onRequestStarted
 * stamps the message's finger, which onRequestFinished later embeds in the hall acknowledgement.
 * The success or error result goes to the router's listener; transport failures always show a
 * toast.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;
import android.util.Log;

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

import org.json.JSONObject;

public class PrivateMessageSender extends RequestObj implements Serializable,RequestObj.RequestListener {
	public static final String TAG = "lz99_";
	public final ChatMessage    msg;
	protected final SocketMessage   sock_msg;
	private final SocketRouter mRouter;
	private final SocketRouter.MsgType type;

	public PrivateMessageSender(ChatMessage msg,SocketRouter mRouter,SocketRouter.MsgType type) {
		this.msg = msg;
		this.type = type;
		this.mRouter =mRouter;
		sock_msg = msg.getSocketMessage();
	}

	/**
	 * @return true 表示有可能发送成功  false发送失败
	 */
	public boolean send(){
		if(msg==null)
			return false;
		// A room message without a room id borrows the current shared room's rid; if there is
		// none, nothing is sent and false is returned.
		boolean is_room = msg.mSource == ChatMessage.ChatSource.In_Room;
		if(is_room && TextUtils.isEmpty(msg.mRid)){
			Room mRoom = LiveRoomShareObject.getInstance().getRoom();
			msg.mRid = mRoom==null?null:mRoom.rid;
			if(TextUtils.isEmpty(msg.mRid))
				return false;
		}
		ULog.d(TAG,"send private msg: is_room: "+is_room);
		// Registering itself before doAPI means the callbacks below receive this request's
		// lifecycle.
		setListener(this);
		doAPI(is_room?APIKey.APIKey_Live_Privacy_Msg:APIKey.APIKey_Hall_Privacy_Msg);
		return true;
	}

	@Override
	public void onRequestStarted(RequestObj request) {
		sock_msg.mBeginTime = System.currentTimeMillis();
		if (mRouter != null) {
            // An existing message id is reused as the finger; otherwise the router supplies a new
            // id. Without a router, no finger is set and no tag is pushed.
            if(!TextUtils.isEmpty(msg.mMessageId))
                sock_msg.mFinger = msg.mMessageId;
            else
                sock_msg.mFinger = "" + mRouter.nextMsgId();
            sock_msg.pushCommend("tag", sock_msg.mFinger);		}
	}

	@Override
	public void onRequestFinished(RequestObj request) {
		String result = request.mRequest.getResponseString();
		ULog.d(TAG,result);
		try {
			JSONObject json = new JSONObject(result);
			String result_str = json.optString("result");

			sock_msg.mResult = new SocketMessage.MessageResult();

			boolean is_room = msg.mSource == ChatMessage.ChatSource.In_Room;
			if(is_room){
				String alert_msg = json.optString("alert_msg");

				// Builds a room acknowledgement shaped like a socket reply. JSONObject.quote
				// escapes the text, so a message containing a double quote still yields valid
				// JSON. The "%s":%s slot receives the key alert_msg and its quoted value.
				String content = "{\"type\":\"talkto\",\"uid\":\"%s\",\"rid\":\"%s\",\"error\":\"0\",\"flag\":\"ack\",\"text\":%s,\"%s\":%s,\"tag\":\"\"}";
				content = String.format(content, Session.getCurrentAccount().uid,msg.mRid,JSONObject.quote(msg.mMessage),"alert_msg",JSONObject.quote(alert_msg==null?"":alert_msg));
				sock_msg.mResult.mResult = content;
				// The parsed ack is relabelled with the current account as sender and, when set,
				// with the original recipient.
				ChatMessage mParseResult = (ChatMessage) ChatMessage.parseResult(new JSONObject(content), type);
				sock_msg.mResult.mParseResult = mParseResult;
				mParseResult.mUid = Session.getCurrentAccount().uid;
				if(msg.mTo!=null) mParseResult.mTo = msg.mTo;
			}else{
				String alert_msg = json.optString("alert_msg");
				// Hall acknowledgements carry the finger in cdata instead of uid and rid, which
				// ties the reply to the tag pushed in onRequestStarted.
				String content = "{\"type\":\"talkto\",\"flag\":\"ack\",\"error\":0,\"status\":1,\"tag\":\"\",\"cdata\":\"%s\",\"%s\":%s}";
				content = String.format(content, sock_msg.mFinger,"alert_msg",JSONObject.quote(alert_msg==null?"":alert_msg));
				sock_msg.mResult.mResult = content;
				ChatMessage mParseResult = (ChatMessage) ChatMessage.parseResult(new JSONObject(content), type);
				sock_msg.mResult.mParseResult = mParseResult;
				mParseResult.mUid = Session.getCurrentAccount().uid;
				if(msg.mTo!=null) mParseResult.mTo = msg.mTo;
			}

			// Only "ok" counts as success; the listener then receives sock_msg with mResult filled
			// and no mError.
			if ("ok".equals(result_str)) {
				if (mRouter!=null&&mRouter.getListener() != null) {
					mRouter.getListener().OnMessageReceived(sock_msg);
				}
			} else {
				String tip = json.optString("errmsg");
				sock_msg.mError = new SocketMessage.MessageError();
				// A missing "code" falls back to optInt's default, so the failure is still
				// delivered.
				sock_msg.mError.setError(json.optInt("code"));
				// An empty errmsg falls back to the no-network string resource; the toast below
				// uses the same fallback when no listener exists.
				sock_msg.mError.setErrorString(TextUtils.isEmpty(tip)? KShareApplication.getInstance().getString(R.string.no_net_tip_text) : tip);
				if (mRouter!=null && mRouter.getListener() != null) {
					mRouter.getListener().OnMessageReceived(sock_msg);
				}else {
					ToastUtil.showShort(TextUtils.isEmpty(tip)? KShareApplication.getInstance().getString(R.string.no_net_tip_text) : tip);
				}
			}
			ULog.d(TAG,"onRequestFinished "+result);
		} catch (Exception e) {
			// A non-JSON body ends here with only a log entry, so no result is delivered and no
			// toast is shown.
			Log.e(TAG,"onRequestFinished",e);
		}
	}

	@Override
	public void onRequestFailed(RequestObj request) {
		ULog.d(TAG,"onRequestFailed "+request.mRequest.getResponseString());
		// Transport failures always show a toast, whether or not a router listener exists.
		ToastUtil.showShort(KShareApplication.getInstance().getString(R.string.no_net_tip_text));
	}

	@Override
	public void onRequestCancel(RequestObj request) {

	}

	@Override
	public void onRequesting(RequestObj request) {

	}
}
