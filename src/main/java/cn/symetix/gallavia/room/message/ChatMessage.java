/*
 * Models a public or private chat line, sent from a room or the hall. getSocketMessage builds the
 * outgoing command, wrapping hall text in a JSON envelope, while parseOut reads the incoming
 * fields and then, for hall messages, decodes the text as JSON to find the content, message type
 * and broadcast type. fromMe and isMyPublic compare the sender with the signed-in account.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import cn.symetix.gallavia.dynamic.GuangchangMessage;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.utils.StringUtil;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ULog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage extends LiveMessage {
	// ===========================================================
	// Inner Class
	// ===========================================================
	
	public static enum ChatType {
		Chat_Public,
		Chat_Secret;
	}
	
	public static enum ChatSource {
		In_Room("ROOM"),
		In_Hall("HALL");
		
		private String mKey = "";
		
		private ChatSource(String key) {
			mKey = key;
		}
		
		public String getKey() {
			return mKey;
		}
		
		/**
		 * Case-insensitive lookup by key; empty or unknown values fall back to In_Room.
		 */
		public static ChatSource parseChatSource(String key) {
			if (!TextUtils.isEmpty(key)) {
				for (ChatSource rule : values()) {
					if (key.equalsIgnoreCase(rule.getKey())) {
						return rule;
					}
				}
			}
			return ChatSource.In_Room;
		}
	}
	
	public static enum ChatMessageType {
		TEXT("text"),
		INCLUDE("topic"),
		NO_SUPPORT("___no___"),
		Mix("mix"),
		CP("cp");
		
		private String mKey = "";
		
		private ChatMessageType(String key) {
			mKey = key;
		}
		
		public String getKey() {
			return mKey;
		}
		
		/**
		 * Unknown or empty types give NO_SUPPORT, which parseMessageExtends shows as a fixed
		 * notice text.
		 */
		public static ChatMessageType parseChatMessageType(String key) {
			if (!TextUtils.isEmpty(key)) {
				for (ChatMessageType rule : values()) {
					if (key.equalsIgnoreCase(rule.getKey())) {
						return rule;
					}
				}
			}
			return ChatMessageType.NO_SUPPORT;
		}
	}
	
	public static enum ChatBroadcastType {
		NO("___no___"),
		SYSTEM("system"),
		FAMILY("family"),
		EXPRESS("express");
		
		private String mKey = "___no___";
		
		private ChatBroadcastType(String key) {
			mKey = key;
		}
		
		public String getKey() {
			return mKey;
		}
		
		/**
		 * Unknown or empty values give NO, meaning no broadcast kind.
		 */
		public static ChatBroadcastType parseChatBroadcastType(String key) {
			if (!TextUtils.isEmpty(key)) {
				for (ChatBroadcastType rule : values()) {
					if (key.equalsIgnoreCase(rule.getKey())) {
						return rule;
					}
				}
			}
			return ChatBroadcastType.NO;
		}
	}
	
	/**
	 * Set from the optional "alert_msg" field in parseOut and kept as is when that field is
	 * absent.
	 */
	private String alert_msg;

	public String getAlert_msg() {
		return alert_msg;
	}

	public void setAlert_msg(String alert_msg) {
		this.alert_msg = alert_msg;
	}

	// ===========================================================
	// Fields
	// ===========================================================
	public ChatType mChatType = ChatType.Chat_Public;
	public String mMessage = ""; // 发送的信息该信息有可能是文字,也有可能是消息拓展类型数据
	public String mToUid = ""; // 消息接收人的uid
	public String mFromUid = ""; // 消息发送人的uid
	public String mToNickname = ""; // 消息接收人的nickname
	public String mFromNickname = ""; // 消息发送人的nickname
	public User mFrom;
	public User mTo;
	public String mMessageId = "";			// 消息ID
	public ChatSource mSource = ChatSource.In_Room;
	public ChatMessageType mMessageType = ChatMessageType.TEXT;
	public ChatBroadcastType mBroadcastType = ChatBroadcastType.NO;
	
	public String mMessageExtends = "";
	/**
	 * This String mRid hides the int mRid that parseBase fills in BaseMessage; it is set only from
	 * the JSON text of hall messages.
	 */
	public String mRid = "";
	/**
	 * -1 means no id; getSocketMessage sends "id" only for values of 0 or more.
	 */
	public int mGid = -1;
	/**
	 * Milliseconds, from the seconds in "ts".
	 */
	public long mTs = 0;
	
	public GameScore mGameScore = null;
	
	public GuangchangMessage gcMessage;

	public ChatMessage() {
		super();
	}
	
	/**
	 * Both constructors map Chat_Public to Message_Talk and Chat_Secret to Message_STalk; this one
	 * always marks the source as the room.
	 */
	public ChatMessage(ChatType type, Room room) {
		super(room);
		mChatType = type;
		mSource = ChatSource.In_Room;
		switch (mChatType) {
		case Chat_Public:
			mKey = MessageKey.Message_Talk;
			break;
		case Chat_Secret:
			mKey = MessageKey.Message_STalk;
			break;
		}
	}
	
	public ChatMessage(ChatType type, Room room, ChatSource source) {
		super(room);
		mChatType = type;
		mSource = source;
		switch (mChatType) {
		case Chat_Public:
			mKey = MessageKey.Message_Talk;
			break;
		case Chat_Secret:
			mKey = MessageKey.Message_STalk;
			break;
		}
	}
	
	@Override
	public SocketMessage getSocketMessage() {
		SocketMessage msg = super.getSocketMessage();
		msg.pushCommend("touid", mToUid);
		// Hall text goes out as {"type":"text","content":...}, the shape parseMessageExtends reads
		// back; room text goes out raw. If building the JSON throws, the literal "error" is sent
		// in its place.
		if (mSource == ChatSource.In_Hall) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", "text");
				json.put("content", mMessage);
				ULog.d("SocketRouter",json.getString("content"));
				msg.pushCommend("msg", json.toString());
			} catch (Exception e) {
				e.printStackTrace();
				msg.pushCommend("msg", "error");
			}
		} else {
			msg.pushCommend("msg", mMessage);
		}
		
		// cdata is sent only when a message id is set, so an empty id adds no field.
		if(!TextUtils.isEmpty(mMessageId))
			msg.pushCommend("cdata", mMessageId);
		
		if(mGid >= 0) {
			msg.pushCommend("id", mGid);
		}
		
		return msg;
	}
	
	private void parseMessageExtends(String mesgExtends) {
		ULog.out("parseMessageExtends:" + mesgExtends);
		// Only hall messages carry JSON in their text; room text is left as given and only stored
		// in mMessageExtends.
		if (mSource == ChatSource.In_Hall) {
			try {
				JSONObject json = new JSONObject(mesgExtends);
				mBroadcastType = ChatBroadcastType.parseChatBroadcastType(json.optString("broadcast", ""));
			
				mMessageType = ChatMessageType.parseChatMessageType(json.optString("type", ""));
				ULog.out("parseMessageExtends.mMessageType:" + mMessageType.getKey());
				// TEXT and Mix also build a GuangchangMessage when the text matches its format;
				// the visible text then becomes "content". For example {"type":"topic","msg":"hi"}
				// gives INCLUDE and mMessage "hi".
				if (mMessageType == ChatMessageType.TEXT || mMessageType == ChatMessageType.Mix) {
				    
				    GuangchangMessage message = new GuangchangMessage();
				    if (message.match(mesgExtends)) {
				        gcMessage = new GuangchangMessage().parseOut(mesgExtends);
				    }
					mMessage = json.optString("content", "");
				} else if (mMessageType == ChatMessageType.INCLUDE) {
					mMessage = json.optString("msg", "");
				} else if (mMessageType == ChatMessageType.CP) {
                    mMessage = json.optString("content", "");
                } else {
					mMessage = "不支持的类型";
				}
				ULog.out("parseMessageExtends.mMessage:" + mMessage);
				mRid = json.optString("rid", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The raw text is kept for every source, whether or not it was decoded.
		mMessageExtends = mesgExtends;
	}
	
	@Override
	public void parseOut(JSONObject dic) {
		super.parseOut(dic);
	
		if (dic == null) {
			return;
		}
		
		switch (mChatType) {
		case Chat_Public:
			break;
		case Chat_Secret:
			break;
		}
		
		mMessage = StringUtil.optStringFromJson(dic,"text", "");
		
		mFromUid = dic.optString("uid", "");
		mToUid = dic.optString("touid", "");	
		if (dic.has("from"))
		{
			mFrom = new User();
			mFrom.parseUser(dic.optJSONObject("from"));
		}
		
		if(dic.has("to")) {
			mTo = new User();
			mTo.parseUser(dic.optJSONObject("to"));
		}
		
		// mSource must be read before parseMessageExtends, which decodes JSON only for hall
		// messages.
		mSource = ChatSource.parseChatSource(dic.optString("src"));
		parseMessageExtends(mMessage);

		// A hall message without a receiver is treated as sent to the current user.
		if(mSource == ChatSource.In_Hall && mTo == null) {
			mTo = User.getCurrentUser(null);
		}
		
		if(dic.has("cdata")) 
			mMessageId = dic.optString("cdata", "");
		// "ts" is in seconds; e.g. 1700 becomes 1700000, and a missing value gives 0.
		mTs = dic.optLong("ts", 0) * 1000;
		if (dic.has("game")) {
			mGameScore = GameScore.parseFrom(dic.optJSONObject("game"));
		}
		
		if(dic.has("alert_msg")){
			alert_msg = dic.optString("alert_msg");
		}
		
	}
	
	public Message convertToMessage() {
		return Message.createMessage(this);
	}
	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("ChatMessage{");
		sb.append("mChatType=").append(mChatType);
		sb.append(", mMessage='").append(mMessage).append('\'');
		sb.append(", mToUid='").append(mToUid).append('\'');
		sb.append(", mFromUid='").append(mFromUid).append('\'');
		sb.append(", mToNickname='").append(mToNickname).append('\'');
		sb.append(", mFromNickname='").append(mFromNickname).append('\'');
		sb.append(", mFrom=").append(mFrom);
		sb.append(", mTo=").append(mTo);
		sb.append(", mMessageId='").append(mMessageId).append('\'');
		sb.append(", mSource=").append(mSource);
		sb.append(", mMessageType=").append(mMessageType);
		sb.append(", mBroadcastType=").append(mBroadcastType);
		sb.append(", mMessageExtends='").append(mMessageExtends).append('\'');
		sb.append(", mRid='").append(mRid).append('\'');
		sb.append(", mTs=").append(mTs);
		sb.append('}');
		return sb.toString();
	}
	
	/**
	 * The uid field wins when it is non-null, even if empty; the User object is used only when
	 * mFromUid is null.
	 */
	public boolean fromMe() {
		
		if(mFromUid != null) {
			return TextUtils.equals(mFromUid, Session.getCurrentAccount().uid);
		}
		else {
			if(mFrom == null)
				return false;
			return TextUtils.equals(mFrom.mUid, Session.getCurrentAccount().uid);
		}
	}
	
	/**
	 * True only for public chat sent by the current account.
	 */
	public boolean isMyPublic() {
		if(mChatType == ChatType.Chat_Public && fromMe()) {
			return true;
		}
		
		return false;
	}
}
