/*
 * Models a share message sent through the room socket and parses the server's replies to it.
 * getSocketMessage adds the target uid, server data, client data, tag and cdata to the base socket
 * command. parseOut branches on the flag the superclass sets. An ACK carries one or more
 * comma-separated cdata ids, whose stored message status is updated and, on success, announced
 * through EventBus. Any other message fills the sender, receiver, timestamp and payload fields.
 * convertToMessage then reads those fields, so it needs a parsed non-ACK message with both "from"
 * and "to" present.
 */
package cn.symetix.gallavia.room.message;

import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.event.ShareMessageReSendEvent;
import cn.symetix.gallavia.message.model.Message;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Room;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ShareMessage extends LiveMessage {
	public static final String TAG_SHARE_TOPIC_5 = "5";
	public static final String TAG_SHARE_TOPIC_3 = "3";
	public static final String TAG_SHARE_ROOM = "7";
	public String mToUid = "";
	public String mServerMessage = "";
	public String mClientMessage = "";
	public String mTag = "";
	public String mCData = "";
	private String alert_msg;

	public String getAlert_msg() {
		return alert_msg;
	}

	public void setAlert_msg(String alert_msg) {
		this.alert_msg = alert_msg;
	}

	public ShareMessage(Room room) {
		super(room);
		this.mKey = MessageKey.Message_Share;
	}

	/**
	 * True when the text "shareRoom" occurs in mServerMessage at an index above zero. A null
	 * mServerMessage gives false.
	 */
	public boolean isShareRoom() {
		return this.mServerMessage != null
				&& this.mServerMessage.indexOf("shareRoom") > 0 ? true : false;
	}

	/**
	 * Same test as isShareRoom, for the text "shareTopic".
	 */
	public boolean isShareTopic() {
		return this.mServerMessage != null
				&& this.mServerMessage.indexOf("shareTopic") > 0 ? true : false;
	}

	@Override
	public SocketMessage getSocketMessage() {
		SocketMessage msg = super.getSocketMessage();
		msg.pushCommend("touid", mToUid);
		msg.pushCommend("serverData", mServerMessage);
		msg.pushCommend("clientData", mClientMessage);
		msg.pushCommend("tag", mTag);
		msg.pushCommend("cdata", mCData);
		return msg;
	}

	@Override
	public void parseOut(JSONObject obj) {
		super.parseOut(obj);
		if (obj == null)
			return;
		// alert_msg is read before the ACK branch because the success path stores it with each
		// updated message.
		if (obj.has("alert_msg")) {
			alert_msg = obj.optString("alert_msg");
		}
		if (mFlag == Message_Flag.Message_ACK) {// receive answer

			if (obj.has("cdata")) {
				mCData = obj.optString("cdata", "");
				// optInt returns 0 when "status" is absent, so a reply without a status takes the
				// success path. Statuses other than -1 and 0 change nothing.
				int state = obj.optInt("status");
				// Example: cdata "a,b" with status 0 stores status 0 and alert_msg for "a" and for
				// "b", and posts one resend event per id. With status -1, both get -1 and no event
				// is posted.
				if (mCData.contains(",")) {
					String[] cdatas = mCData.split(",");
					if (state == -1) {
						for (String cdata : cdatas) {
							DBManager.getInstance(KShareApplication.getInstance())
									.updateMessageStatus(cdata, -1);
						}
					} else if (state == 0) {
						for (String cdata : cdatas) {
							DBManager.getInstance(KShareApplication.getInstance())
									.updateMessageStatus(cdata, 0, alert_msg);
							EventBus.getDefault().post(new ShareMessageReSendEvent(cdata));
						}
					}
				} else {
					if (state == -1) {
						DBManager.getInstance(KShareApplication.getInstance())
								.updateMessageStatus(mCData, -1);
					} else if (state == 0) {
						DBManager.getInstance(KShareApplication.getInstance())
								.updateMessageStatus(mCData, 0, alert_msg);
						EventBus.getDefault().post(new ShareMessageReSendEvent(mCData));
					}
				}

			}
		} else {
			if (obj.has("from")) {
				mFrom = new User();
				mFrom.parseUser(obj.optJSONObject("from"));
			}
			if (obj.has("to")) {
				mTo = new User();
				mTo.parseUser(obj.optJSONObject("to"));
			}
			if (obj.has("ts")) {
				// The server sends seconds, stored here as milliseconds: 1700000000 becomes
				// 1700000000000.
				ts = obj.optLong("ts", 0) * 1000;
			}
			if (obj.has("msg")) {
				try {
					JSONObject msg = obj.getJSONObject("msg");
					if (msg.has("shareType")) {
						shareType = msg.optString("shareType");
					}
					if (msg.has("clientData")) {
						JSONObject client = msg.getJSONObject("clientData");
						if (client.has("preview")) {
							preview = client.optString("preview");
						}
						// The top-level "url" is copied into the clientData object before it is
						// serialized, so jsonText carries it too.
						if(msg.has("url")){
							client.put("url", msg.optString("url"));
						}
						jsonText = client.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Builds an outgoing share on a fresh Room whose rid is "1", copying each argument into the
	 * matching field that getSocketMessage sends.
	 */
	public static ShareMessage createShareMessage(String serverMsg,
			String clientMsg, String toUid, String tag, String cdata) {
		Room room = new Room();
		room.rid = "1";
		ShareMessage message = new ShareMessage(room);
		message.mToUid = toUid;
		message.mServerMessage = serverMsg;
		message.mClientMessage = clientMsg;
		message.mTag = tag;
		message.mCData = cdata;
		return message;
	}


	public String jsonText;
	public String shareType;
	public String preview;
	public User mFrom;
	public User mTo;
	public long ts;


	/**
	 * Maps the fields filled by the non-ACK branch of parseOut onto a Message, with preview as its
	 * summary and the user ids of mFrom and mTo as sender and receiver.
	 */
	public Message convertToMessage(){
		Message kMessage = new Message();
		kMessage.setType(shareType);
		kMessage.setSummary(preview);
		kMessage.setJsonText(jsonText);
		kMessage.setFromId(mFrom.mUid);
		kMessage.setToId(mTo.mUid);
		kMessage.setCreatedAt(ts);
		return kMessage;
	}
}
