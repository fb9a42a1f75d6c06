/*
 * Holds one conversation entry for the message list: partner id, group flag, pin and notify flags,
 * unread count, last summary and time, and read markers. Message.createTalk seeds a Talk,
 * loadLastMessage advances it with newer messages, and COMPARATOR orders a list of them. The
 * nested Table maps a Talk to and from the im_talk SQLite table. Display fields such as name and
 * faceUrl, and the user reference, live only in memory and are not written by Table.contentValues.
 */
package cn.symetix.gallavia.message.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.User;

import java.io.Serializable;
import java.util.Comparator;

public class Talk implements Serializable {
	private static final long serialVersionUID = 1000000011111L;
	
	/**
	 * Pinned talks come first, then newer lastTime before older; equal times, or a null on either
	 * side, give 0. For example, a pinned talk at time 5 sorts before an unpinned one at time 9,
	 * and of two unpinned talks the one at 9 comes first.
	 */
	public final static Comparator<Talk> COMPARATOR = new Comparator<Talk>() {
		@Override
		public int compare(Talk lhs, Talk rhs) {
			if(lhs != null && rhs != null){
				if(lhs.isTop() && !rhs.isTop()){
					return -1;
				}else if(!lhs.isTop() && rhs.isTop()){
					return 1;
				}else if(lhs.getLastTime() < rhs.getLastTime()){
					return 1;
				}else if(lhs.getLastTime() > rhs.getLastTime()){
					return -1;
				}
			}
			return 0;
		}
	};
	/**
	 * Holds "-1" until setId or parseCursor supplies a partner id.
	 */
	private String id = "-1";
    private String rId = "";
	private String type = ChatMessage.ChatMessageType.TEXT.getKey();
	private boolean isTop;
	/**
	 * New talks notify by default.
	 */
	private boolean isNotify = true;
	/**
	 * Backs isGroup and setGroup, which read and write this field.
	 */
	public boolean isStranger;
	private int unread;
	private String faceUrl = "";
	private String name = "";
	private String summary = "";
	private long lastTime;
	private long targetReadAt;
	private long readAt;

    private boolean active = true;
    public boolean isDraft=false;
	private boolean isSending;
	private boolean failed;
    private ChatMessage.ChatBroadcastType mBroadcastType = ChatMessage.ChatBroadcastType.NO;

	/**
	 * Ignores a null message and any message not newer than lastTime. For an accepted message the
	 * summary is replaced. The current user's own message that is still SENDING marks the talk as
	 * sending and sets unread to -1 without moving lastTime. Any other message moves lastTime and
	 * adds one unread; for example, lastTime 100 and unread 2 plus a message at 150 give lastTime
	 * 150 and unread 3.
	 */
	public void loadLastMessage(Message msg) {
		if (null != msg && msg.getCreatedAt() > this.getLastTime()) {
			this.setSummary(msg.getSummary());
			if(msg.isByMyself() && msg.getStatus() == Message.Status.SENDING){
				this.setSending(true);
				this.setUnread(-1);
			}else{
				this.setLastTime(msg.getCreatedAt());
				this.setUnread(this.getUnread() + 1);
			}
		}
	}

	public int getUnread() {
		return unread;
	}

	/**
	 * Returns this so that calls can be chained.
	 */
	public Talk setUnread(int count) {
		this.unread = count;
        return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public boolean isNotify() {
		return isNotify;
	}

	public void setNotify(boolean isNotify) {
		this.isNotify = isNotify;
	}

	public boolean isGroup() {
		return isStranger;
	}

	public void setGroup(boolean isStranger) {
		this.isStranger = isStranger;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Boxes the primitive field, so it does not return null.
	 */
	public Long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	
	public boolean isSending(){
		return isSending;
	}
	
	public void setSending(boolean isSending){
		this.isSending = isSending;
	}
	
	public long getTargetReadAt() {
		return targetReadAt;
	}

	public long getReadAt() {
		return readAt;
	}

	public void setReadAt(long readAt) {
		this.readAt = readAt;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTargetReadAt(long targetReadAt) {
		this.targetReadAt = targetReadAt;
	}

	public static class Table implements BaseColumns {
		public final static String TABLE_NAME = "im_talk";

		public final static String ID = "ID";
		public final static String TOP = "TOP";
		public final static String NOTIFY = "NOTIFY";
		public final static String UNREAD = "UNREAD";
		public final static String SUMMARY = "summary";
		public final static String IS_GROUP = "is_group";
		public final static String LAST_TIME = "last_time";
		public final static String TARGET_READ_AT = "target_read_at";
		public final static String READ_AT = "read_at";
		public final static String FAILED = "failed";
        public final static String BROADCAST_TYPE = "broadcast_type";
        public final static String RID = "rid";
        public final static String TYPE = "type";
		public final static String JSON_TEXT = "json_text";

		private static final String TAG = "Talk.Table";

		/**
		 * The primary key is the pair (ID, is_group), so the same id can appear once as a person
		 * and once as a group.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
				ID + " INTEGER," + 
				TOP + " TINYINT(1) DEFAULT 0," +
				NOTIFY + " TINYINT(1) DEFAULT 0," +
				UNREAD + " INTEGER DEFAULT 0," +
				SUMMARY + " TEXT," +
				JSON_TEXT + " TEXT," +
                BROADCAST_TYPE + " TEXT," +
                RID + " TEXT," +
                TYPE + " TEXT," +
				IS_GROUP + " TINYINT(1) DEFAULT 0," +
				LAST_TIME + " INTEGER DEFAULT 0," +
				TARGET_READ_AT + " INTEGER DEFAULT 0," +
				READ_AT + " INTEGER DEFAULT 0," +
				FAILED + " TINYINT(1) DEFAULT 1," +
				"PRIMARY KEY(" + ID + ", " + IS_GROUP + "))";

		public final static String[] TABLE_COLUMNS = new String[]{ID, TOP, NOTIFY, UNREAD, SUMMARY, IS_GROUP, LAST_TIME, TARGET_READ_AT, READ_AT, FAILED, BROADCAST_TYPE, RID, TYPE};

		/**
		 * Follows the same cursor rules as Message.Table.parseCursor: null or empty gives null, a
		 * cursor before its first row is moved to it, and flags are true only when stored as 1.
		 * Name, face URL and user reference are not read and keep their defaults.
		 */
		public static Talk parseCursor(Cursor c){
			if(c == null || c.getCount() == 0){
				Log.w(TAG, "Cannot parse Cursor, because cursor is null or empty.");
				return null;
			}
			if(-1 == c.getPosition())
				c.moveToFirst();
			
			Talk talk = new Talk();
			talk.setId(c.getString(c.getColumnIndex(ID)));
			talk.setTop(c.getInt(c.getColumnIndex(TOP)) == 1);
			talk.setNotify(c.getInt(c.getColumnIndex(NOTIFY)) == 1);
			talk.setUnread(c.getInt(c.getColumnIndex(UNREAD)));
			talk.setSummary(c.getString(c.getColumnIndex(SUMMARY)));
			talk.setGroup(c.getInt(c.getColumnIndex(IS_GROUP)) == 1);
			talk.setTargetReadAt(c.getLong(c.getColumnIndex(TARGET_READ_AT)));
			talk.setReadAt(c.getLong(c.getColumnIndex(READ_AT)));
			talk.setLastTime(c.getLong(c.getColumnIndex(LAST_TIME)));
			talk.setFailed(c.getInt(c.getColumnIndex(FAILED)) == 1);
			talk.setBroadcastType(ChatMessage.ChatBroadcastType.parseChatBroadcastType(c.getString(c.getColumnIndex(BROADCAST_TYPE))));
            talk.setRId(c.getString(c.getColumnIndex(RID)));
            talk.setType(c.getString(c.getColumnIndex(TYPE)));
			return talk;
		}

		/**
		 * Flags are stored as 1 or 0. When targetReadAt is not positive, both TARGET_READ_AT and
		 * READ_AT are written as the last time; for example, targetReadAt 0 and lastTime 500 store
		 * 500 in both. When it is positive, READ_AT receives the talk's own readAt.
		 */
		public static ContentValues contentValues(Talk talk){
			ContentValues contentValues = new ContentValues();
			contentValues.put(ID, talk.getId());
			contentValues.put(TOP, (talk.isTop()?1:0));
			contentValues.put(NOTIFY, (talk.isNotify()?1:0));
			contentValues.put(UNREAD, talk.getUnread());
			contentValues.put(SUMMARY, talk.getSummary());
			contentValues.put(IS_GROUP, (talk.isGroup()?1:0));
			contentValues.put(LAST_TIME, (talk.getLastTime() == null ? 0 : talk.getLastTime()));
			if(talk.getTargetReadAt() > 0){
				contentValues.put(TARGET_READ_AT, talk.getTargetReadAt());
			}else{
				contentValues.put(TARGET_READ_AT, contentValues.getAsLong(LAST_TIME));
			}
			if(talk.getTargetReadAt() > 0){
				contentValues.put(READ_AT, talk.getReadAt());
			}else{
				contentValues.put(READ_AT, contentValues.getAsLong(LAST_TIME));
			}
			contentValues.put(FAILED, (talk.isFailed()?1:0));
			contentValues.put(BROADCAST_TYPE, talk.getBroadcastType().getKey());
            contentValues.put(RID, talk.getRId());
            contentValues.put(TYPE, talk.getType());
			return contentValues;
		}
	}

	@Override
	public String toString() {
		return "Talk [id=" + id + ", rId=" + rId + ", type=" + type + ", isTop=" + isTop
				+ ", isNotify=" + isNotify + ", isStranger=" + isStranger + ", unread=" + unread
				+ ", faceUrl=" + faceUrl
				+ ", name=" + name + ", summary=" + summary + ", lastTime=" + lastTime
				+ ", targetReadAt=" + targetReadAt + ", readAt=" + readAt+ ", active=" + active+ ", isSending=" + isSending
				+ ", failed=" + failed + ", user=" + user + ", mBroadcastType=" + mBroadcastType + "]";
	}
	
	private User user;

	public void setUserRef(User user) {
		this.user = user;
	}
	
	/**
	 * Never returns null. Without a reference it returns a new empty User on each call, so changes
	 * to that object are not kept on the talk.
	 */
	public User getUserRef(){
		return null == user ? new User() : user;
	}

}
