/*
 * Base for socket messages keyed by type K. parseResult picks a prototype by the router channel,
 * asks it for the key and for a concrete instance of that key, then fills the common fields with
 * parseBase before the subclass's parseOut runs. ACKType maps reply strings to accept or refuse.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.game.BaseGameMessage;

import org.json.JSONObject;

public abstract class BaseMessage<K> {
	
	public static enum Message_Flag {
		Message_Normal,
		Message_ACK,
		Message_Broadcast,
		Message_Server,
		Message_Vehicle,
	}
	
	public long mBegin = 0;
	public Message_Flag mFlag = Message_Flag.Message_Normal;
	public int mRid = -1;
	public String mUid = "";
	
	public String error;
	public String errstr;
	
	public BaseMessage() {
		
	}
	
	abstract public K parseKey(JSONObject data);
	abstract public BaseMessage createByKey(K key);
	abstract public void parseOut(JSONObject data);
	abstract public SocketMessage getSocketMessage();
	abstract public K getKey();
	
	private void parseBase(JSONObject data) {
		if (data == null) {
			return ;
		}
		
		mRid = data.optInt("rid", -1);
		mUid = data.optString("uid", "");
		// error becomes "0" when the field is absent.
		error = data.optString("error","0");
		errstr = data.optString("errstr");
		String mf = data.optString("flag", "");
		// The flag checks run in sequence: when flag is not "vehicle", a cmd of "server" sets
		// Message_Server even after ack or broadcast matched.
		if (mf.equalsIgnoreCase("ack")) 
			mFlag = Message_Flag.Message_ACK;
		
		if (mf.equalsIgnoreCase("broadcast")) 
			mFlag = Message_Flag.Message_Broadcast;
		
		if (mf.equalsIgnoreCase("vehicle")) 	
			mFlag = Message_Flag.Message_Vehicle;
		else {
			String cmd = data.optString("cmd", "");	// 服务端消息需要特殊处理
			if (cmd.equalsIgnoreCase("server")) 
				mFlag = Message_Flag.Message_Server;
		}
	}
	
	public static BaseMessage parseResult(JSONObject data, SocketRouter.MsgType from) {
		if (data == null) {
			return null;
		}
		
		BaseMessage msg = null;
		Object key = null;
		
		switch (from) {
		case LIVE:
			msg = new LiveMessage();
			key = msg.parseKey(data);
			break;
		case GAME:
			msg = new BaseGameMessage(null);
			key = ((BaseGameMessage)msg).parseKey(data);
			break;
		default:
			break;
		}
		
		// When createByKey gives null for the key, parsing stops and null is returned.
		BaseMessage nmsg = msg.createByKey(key);
		if (nmsg == null) 
			return null;
		// parseBase runs first so that overrides of parseOut can already read mRid, mUid and
		// mFlag.
		nmsg.parseBase(data);
		nmsg.parseOut(data);
		return nmsg;
	}
	
	public enum ACKType {
		Refuse("refuse"),
		Accept("accept"),
		NoSurport("__no");
		
		String mKey = "__no";
		
		private ACKType(String key) {
			mKey = key;
		}
		
		public String getKey() {
			return mKey;
		}
		
		/**
		 * Matching ignores case; empty or unknown keys give NoSurport.
		 */
		public static ACKType getType(String key) {
			if (!TextUtils.isEmpty(key)) {
				for (ACKType rule : values()) {
					if (key.equalsIgnoreCase(rule.getKey())) {
						return rule;
					}
				}
			}
			return NoSurport;
		}
	}
}
