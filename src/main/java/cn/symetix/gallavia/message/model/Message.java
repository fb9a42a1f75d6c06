/*
 * Maps one chat message between three forms: a row of the im_message SQLite table, the ChatMessage
 * objects used for live chat, and a Talk conversation entry. Table.contentValues writes a Message
 * to a row. When the message's uniId is empty, it also sets it from GenerateUniId, so the
 * (from_id, uni_id) constraint can reject a repeat of the same message. Table.parseCursor reads a
 * row back. createMessage builds a Message from an incoming ChatMessage and createTalk derives the
 * conversation it belongs to. createLiveMessage and createLiveMessageInRoom turn a stored message
 * into an outgoing secret chat.
 */
package cn.symetix.gallavia.message.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.RichMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Message implements Serializable, RoomGameHelper.IText {

	private static final long serialVersionUID = 12134314300955L;

	/**
	 * Content hash used as the duplicate key: fromId, createdAt, text and summary are joined with
	 * underscores and hashed, and a null message gives 0. For example, fromId "7", createdAt 100,
	 * text null and summary "hi" format to "7_100_null_hi", because %s prints null as "null". The
	 * result can be negative and is stored as its decimal string.
	 */
	public static int GenerateUniId(Message msg) {
		if (null == msg) {
			return 0;
		} else {
			String uniStr = String.format("%s_%d_%s_%s",
					msg.getFromId(), msg.getCreatedAt(),
					msg.getText(), msg.getSummary());

			return uniStr.hashCode();
		}
	}

	private long id;
	private long sequence;
	/**
	 * Holds the TEXT type key until a setter, createMessage or parseCursor replaces it.
	 */
	private String type = ChatMessage.ChatMessageType.TEXT.getKey();
	private int status;
	/**
	 * Raw extension JSON: parseCursor looks in it for alert_msg, and createMessage reads
	 * topicContent from it for INCLUDE messages.
	 */
	private String josnText = "";
	private String summary = "";
	private String fromId = "";
	private String toId = "";
	private boolean isFromGroup;
	private boolean isToGroup;
	/**
	 * Set to the moment of construction, in milliseconds since the epoch, unless replaced.
	 */
	private long createdTime = new Date().getTime();
	private ChatMessage.ChatBroadcastType mBroadcastType = ChatMessage.ChatBroadcastType.NO;
	private String rId = "";
    private String uniId = "";
	
	/**
	 * Backs the IText getter and setter and feeds GenerateUniId, but no table column holds it, so
	 * it is not restored by parseCursor.
	 */
	private String text;
	
	/**
	 * Set from outside; isShiChangMsg inspects it.
	 */
	public SimpleMessage orig_msg;
	public String getJsonText() {
		return josnText;
	}

	public void setJsonText(String josnText) {
		this.josnText = josnText;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	
	public long getCreatedAt() {
		return createdTime;
	}

	public void setCreatedAt(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public boolean isFromGroup() {
		return isFromGroup;
	}

	public void setFromGroup(boolean isFromGroup) {
		this.isFromGroup = isFromGroup;
	}

	public boolean isToGroup() {
		return isToGroup;
	}

	public void setToGroup(boolean isToGroup) {
		this.isToGroup = isToGroup;
	}
	
	/**
	 * TextUtils.equals does not throw on null and treats two nulls as equal.
	 */
	public boolean isByMyself() {
		return TextUtils.equals(fromId, Session.getCurrentAccount().uid);
	}
	
	/**
	 * Same test as isByMyself, but it calls equals on the account uid, so a null uid throws
	 * instead of returning false.
	 */
	public boolean isMeSend(){
		return Session.getCurrentAccount().uid.equals(fromId);
	}

	public ChatMessage.ChatBroadcastType getBroadcastType() {
		return mBroadcastType;
	}

	public void setBroadcastType(ChatMessage.ChatBroadcastType broadcastType) {
		this.mBroadcastType = broadcastType;
	}

	public String getRId() {
		return rId;
	}
	public void setRId(String rId) {
		this.rId = rId;
	}
	public String getUniId() {
		return uniId;
	}
	public void setUniId(String id) {
		this.uniId = id;
	}
	
	/**
	 * Delivery states stored in the status column; Talk.loadLastMessage treats SENDING on the
	 * current user's own message differently from the other states.
	 */
	public static class Status{
		public final static int FAILED = -1;
		public final static int SUCCESS = 0;
		public final static int SENDING = 1;
		public final static int SENT = 2;
		public final static int DELIEVED = 3;
		public final static int READ = 4;
	}
	
	public static class Table implements BaseColumns{
		
		public final static String TABLE_NAME = "im_message";
		
		public final static String ID = "id";
		public final static String SEQUENCE = "sequence";
		public final static String TYPE = "type";
		public final static String STATUS = "status";
		public final static String JSON_TEXT = "json_text";
		public final static String SUMMARY = "summary";
		public final static String FROM_ID = "from_id";
		public final static String TO_ID = "to_id";
		public final static String IS_FROM_GROUP = "is_from_group";
		public final static String IS_TO_GROUP = "is_to_group";
		public final static String CREATED_AT = "created_at";
		public final static String BROADCAST_TYPE = "broadcast_type";
        public final static String UNI_ID = "uni_id";

		public final static String UNIQUE_UNI_ID = "CREATE UNIQUE INDEX unique_uni on " + TABLE_NAME + "(from_id, uni_id)";
        /**
         * id is an autoincrement key filled by SQLite. UNIQUE(from_id, uni_id) makes a second
         * insert with the same sender and uni_id conflict, which is how GenerateUniId keys
         * suppress duplicates.
         */
        public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sequence INTEGER, " + 
                "type TEXT," +
                "status INTEGER," +
                "json_text TEXT," +
                "summary TEXT," +
				"broadcast_type TEXT," +
                "from_id INTEGER," +
                "to_id INTEGER," +
                "is_to_group TINYINT(1) DEFAULT 0," +
                "is_from_group TINYINT(1) DEFAULT 0," +
				"created_at INTEGER," +
                "uni_id INTEGER," +
                " " +
                " UNIQUE(from_id, uni_id))";
		public final static String INDEX_FROMID = "create index fromid on " + TABLE_NAME + "(from_id)";
		public final static String INDEX_TOID = "create index toid on " + TABLE_NAME + "(to_id)";
		
		/**
		 * Projection for queries; uni_id is not in it and parseCursor does not read it back.
		 */
		public final static String[] TABLE_COLUMNS = new String[]{
			Table.ID,
			Table.SEQUENCE,
			Table.TYPE,
			Table.STATUS,
			Table.JSON_TEXT,
			Table.SUMMARY,
			Table.FROM_ID,
			Table.TO_ID,
			Table.IS_TO_GROUP,
			Table.IS_FROM_GROUP,
			Table.CREATED_AT,
                Table.BROADCAST_TYPE
		};
		
		/**
		 * Returns null for a null or empty cursor. A cursor still before its first row is moved to
		 * the first row; otherwise the current row is read, so callers move the cursor themselves
		 * to iterate. Boolean columns count as true only when they hold 1.
		 */
		public static Message parseCursor(Cursor c){
			if(c == null || c.getCount() == 0){
				ULog.d(Message.class.getSimpleName(), "Cann't parse Cursor, bacause cursor is null or empty.");
				return null;
			}
			if(-1 == c.getPosition())
				c.moveToFirst();
			
			Message msg = new Message();
			msg.setId(c.getLong(c.getColumnIndex(ID)));
			msg.setSequence(c.getLong(c.getColumnIndex(SEQUENCE)));
			msg.setType(c.getString(c.getColumnIndex(TYPE)));
			msg.setStatus(c.getInt(c.getColumnIndex(STATUS)));
			msg.setJsonText(c.getString(c.getColumnIndex(JSON_TEXT)));
            // alert_msg is an optional field inside the stored JSON; malformed JSON is ignored and
            // leaves alert_msg null.
            if(!TextUtils.isEmpty(msg.josnText)){
                try {
                    JSONObject json = new JSONObject(msg.josnText);
                    if (json.has("alert_msg")) {
                        msg.alert_msg = json.optString("alert_msg");
                    }
                } catch (Exception e) {
                }
            }
			msg.setSummary(c.getString(c.getColumnIndex(SUMMARY)));
			msg.setFromId(c.getString(c.getColumnIndex(FROM_ID)));
			msg.setToId(c.getString(c.getColumnIndex(TO_ID)));
			msg.setFromGroup(c.getInt(c.getColumnIndex(IS_FROM_GROUP)) == 1);
			msg.setToGroup(c.getInt(c.getColumnIndex(IS_TO_GROUP)) == 1);
			msg.setCreatedAt(c.getLong(c.getColumnIndex(CREATED_AT)));
			msg.setBroadcastType(ChatMessage.ChatBroadcastType.parseChatBroadcastType(c.getString(c.getColumnIndex(BROADCAST_TYPE))));

			return msg;
		}
		
		/**
		 * id is left out so that SQLite assigns it. The two group flags are put as Boolean values,
		 * and parseCursor treats a stored 1 as true.
		 */
		public static ContentValues contentValues(Message msg){
			ContentValues values = new ContentValues();
			values.put(SEQUENCE, msg.getSequence());
			values.put(TYPE, msg.getType());
			values.put(STATUS, msg.getStatus());
			values.put(JSON_TEXT, msg.getJsonText());
			values.put(SUMMARY, msg.getSummary());
			values.put(FROM_ID, msg.getFromId());
			values.put(TO_ID, msg.getToId());
			values.put(IS_FROM_GROUP, msg.isFromGroup());
			values.put(IS_TO_GROUP, msg.isToGroup());
			values.put(CREATED_AT, msg.getCreatedAt());
			values.put(BROADCAST_TYPE, msg.getBroadcastType().getKey());

            // Mutates the passed message: an empty uniId is replaced by the content hash, so later
            // saves of the same object reuse the same key. For example, a hash of -5 is stored as
            // "-5".
            if (TextUtils.isEmpty(msg.getUniId())) {
                msg.setUniId("" + GenerateUniId(msg));
            }

            values.put(UNI_ID, msg.getUniId());
			return values;
		}
	}

    /**
     * Picks the conversation partner. For a message from a group or from someone else, the talk is
     * the sender, or the receiving group when isToGroup is set. For the current user's own
     * message, the talk is the receiver. For example, a private message from "42" gives talk id
     * "42" with group false. Unread and both read markers start at 0.
     */
    public Talk createTalk() {
        Talk talk = new Talk();
        String uid = Session.getCurrentAccount().uid;
        // The sender comparison ignores case, unlike isByMyself.
        if(isFromGroup() || !uid.equalsIgnoreCase(getFromId())){
            if(!isToGroup()){
                talk.setId(getFromId());
                talk.setGroup(isFromGroup());
                talk.setSummary(getSummary());
                talk.setUnread(0);
            }else{
                talk.setId(getToId());
                talk.setGroup(true);
                talk.setSummary(getSummary());
                talk.setUnread(0);
            }
        }else{
            talk.setId(getToId());
            talk.setGroup(isToGroup());
            talk.setSummary(getSummary());
            talk.setUnread(0);
        }
        talk.setLastTime(getCreatedAt());
        talk.setReadAt(0);
        talk.setTargetReadAt(0);

        return talk;
    }

	/**
	 * Copies an incoming ChatMessage; a null sender or receiver leaves that id as "". A zero
	 * timestamp is replaced with the current time and written back into chatMessage too, so the
	 * caller's object changes.
	 */
	public static Message createMessage(ChatMessage chatMessage) {
		Message msg = new Message();
        if(null != chatMessage.mFrom)
		    msg.fromId = chatMessage.mFrom.mUid;
		msg.summary = chatMessage.mMessage;
        if(null != chatMessage.mTo)
		    msg.toId = chatMessage.mTo.mUid;
        if(chatMessage.mTs == 0){
            chatMessage.mTs = new Date().getTime();
        }
		msg.createdTime = chatMessage.mTs;
		msg.josnText = chatMessage.mMessageExtends;
		msg.mBroadcastType = chatMessage.mBroadcastType;
		msg.rId = chatMessage.mRid;
		msg.type = chatMessage.mMessageType.getKey();
		// 收录类消息取其中的 topicContent 作为显示内容
		try {
			// optString yields "" when topicContent is absent, and a JSON parse failure keeps
			// mMessage as the summary.
			if (ChatMessage.ChatMessageType.INCLUDE == chatMessage.mMessageType) {
				JSONObject jsonobj = new JSONObject(msg.josnText);
				msg.summary = jsonobj.optString("topicContent");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msg;
	}

	/**
	 * Builds an outgoing secret chat with a Room whose rid is fixed to "1", from the hall source.
	 * The local row id becomes mMessageId as a string; for example, id 15 gives "15".
	 */
	public ChatMessage createLiveMessage() {
		Room room = new Room();
		room.rid = "1";
		ChatMessage sendMsg = new ChatMessage(ChatMessage.ChatType.Chat_Secret, room, ChatMessage.ChatSource.In_Hall);
		sendMsg.mToUid = this.toId;
		sendMsg.mMessage = this.summary;
		sendMsg.mMessageId = this.getId() + "";
		ULog.d("mMessageId", sendMsg.mMessageId + ":" + this.getId());
		return sendMsg;
	}

    /**
     * Same as createLiveMessage except that the ChatSource is In_Room.
     */
    public ChatMessage createLiveMessageInRoom() {
        Room room = new Room();
        room.rid = "1";
        ChatMessage sendMsg = new ChatMessage(ChatMessage.ChatType.Chat_Secret, room, ChatMessage.ChatSource.In_Room);
        sendMsg.mToUid = this.toId;
        sendMsg.mMessage = this.summary;
        sendMsg.mMessageId = this.getId() + "";
        ULog.d("mMessageId", sendMsg.mMessageId + ":" + this.getId());
        return sendMsg;
    }
	
	@Override
	public String toString() {
		return "Message{" +
				"id=" + id +
				", sequence=" + sequence +
				", type='" + type + '\'' +
				", status=" + status +
				", josnText='" + josnText + '\'' +
				", summary='" + summary + '\'' +
				", fromId='" + fromId + '\'' +
				", toId='" + toId + '\'' +
				", isFromGroup=" + isFromGroup +
				", isToGroup=" + isToGroup +
				", createdTime=" + createdTime +
				", mBroadcastType=" + mBroadcastType +
				", rId='" + rId + '\'' +
				", uniId='" + uniId + '\'' +
				'}';
	}

	/**
	 * Any exception, including ClassCastException for a non-Message or NullPointerException for
	 * null, ends in false. The argument's sequence chooses the test: when it is 0, messages match
	 * on local id, sender and receiver; otherwise they match on sender, sequence and receiver.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			Message that = (Message) o;
			if (that.getSequence() == 0) {

				return that.getId() == this.getId() &&
						TextUtils.equals(that.getFromId(), this.getFromId()) &&
						TextUtils.equals(that.getToId(), this.getToId());
			}
			return TextUtils.equals(that.getFromId(), this.getFromId()) &&
					that.getSequence() == this.getSequence() &&
					TextUtils.equals(that.getToId(), this.getToId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	public void setAlert_msg(String alert_msg) {
		this.alert_msg = alert_msg;
	}

	public String getAlert_msg() {
		return alert_msg;
	}

	private String alert_msg;

	/**
	 * True only when orig_msg is a RichMessage whose msg_type is 1; a null orig_msg or any other
	 * kind gives false.
	 */
	public boolean isShiChangMsg() {
        if(null != orig_msg && orig_msg instanceof RichMessage) {
            RichMessage rmsg = (RichMessage)orig_msg;
            return rmsg.msg_type == 1;
        }
        return false;
    }
}
