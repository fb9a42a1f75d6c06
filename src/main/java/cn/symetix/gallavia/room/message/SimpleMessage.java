/*
 * Represents the room's control messages (login, join, leave, kick, heartbeat, media, acks, room
 * updates and more), all in one class keyed by SimpleType. The constructors run initTypeAndSig,
 * which maps the SimpleType to the MessageKey the superclass uses. getSocketMessage adds the
 * fields each outgoing type needs. Login and join carry the user's identity along with device,
 * version, market and environment details. parseOut reads a server reply into the many public
 * fields whatever the type. It also writes shared room state held by the LiveRoomShareObject
 * singleton, namely the mute flag and the program configuration.
 */
package cn.symetix.gallavia.room.message;

import android.os.Bundle;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.room.bean.FlyBean;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.VideoUtils;

import com.google.gson.Gson;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleMessage extends LiveMessage {
	/**
	 * Kick durations in seconds: 86400 is 24 hours and 259200 is 72 hours.
	 */
	public final static long KICK_SHORT = 86400;
	public final static long KICK_LONG = 259200;
	private static final String TAG = "SimpleMessage";

	public static enum ACKType {
		Refuse("refuse"), Accept("accept"), NoSurport("__no");
		String mKey = "__no";

		ACKType(String key) {
			this.mKey = key;
		}

		public String getKey() {
			return this.mKey;
		}

		/**
		 * Matches case-insensitively on the wire key. Null, empty and unknown keys, and "__no"
		 * itself, all map to NoSurport.
		 */
		public static ACKType getType(String key) {
			if (!TextUtils.isEmpty(key)) {
				ACKType[] types = ACKType.values();
				for (ACKType type : types) {
					if (key.equalsIgnoreCase(type.getKey())) {
						return type;
					}
				}
			}
			return NoSurport;
		}
	}

	public static enum PropertyType {
		Type("type"), RoomName("roomname"), NoSurport("__no"), MarqueeText(
				"marquee_text"), MarqueeEnable("marquee_enable"), TalkFreq(
				"talk_freq"), LevelRestrict("level_restrict"), FreegiftFreq(
				"freegift_freq"), ChangeHostMic("host_mic_enabled"),
		GameRoom("gameroom"),MaxUser("maxuser"),Status("status"),
		ChangeGuestMic("guest_mic_enabled"), PaiWei("paiwei"),needpwd("needpwd"),
		Movie_Mode("movie_mode"),Room_Back("roomback"),game_mode("game_mode");
		String mKey = "__no";

		PropertyType(String key) {
			this.mKey = key;
		}

		public String getKey() {
			return this.mKey;
		}

		/**
		 * Same lookup as ACKType.getType. parseOut relies on the NoSurport result to drop property
		 * keys it does not know.
		 */
		public static PropertyType getType(String key) {
			if (!TextUtils.isEmpty(key)) {
				PropertyType[] types = PropertyType.values();
				for (PropertyType type : types) {
					if (key.equalsIgnoreCase(type.getKey())) {
						return type;
					}
				}
			}
			return NoSurport;
		}
	}

	public static enum SimpleType {
		Message_Login, Message_Logout, Message_Join, Message_Leave, Message_Kick,
		Message_HeartBeat, Message_Media, Message_MuteRoom, Message_Error,
		Message_Sys, Message_RoomUpdate, Message_FAMILY_DISSOLVE, Message_RoomMod,
		Message_Toast, Message_RoomParam, Message_Ack, Message_MultiMedia,
		Message_RtmpProp, Message_RoomVehicle, Message_SingEnd, Message_Switch,
		Message_Room_Data;
	}

	/**
	 * One changed room property with its new and old values. The three-argument constructor sets
	 * maxuser to -1, and that is the only constructor parseOut uses.
	 */
	public static class Property {
		PropertyType type;
		String newValue;
		String oldValue;
		int maxuser ;
		public Property(PropertyType type, String newValue, String oldValue){
			this(type,newValue,oldValue,-1);
		}
		public Property(PropertyType type, String newValue, String oldValue, int maxuser) {
			this.type = type;
			this.newValue = newValue;
			this.oldValue = oldValue;
			this.maxuser = maxuser;
		}
		public PropertyType getType() {
			return type;
		}

		public void setType(PropertyType type) {
			this.type = type;
		}

		public String getNewValue() {
			return newValue;
		}

		public void setNewValue(String newValue) {
			this.newValue = newValue;
		}

		public String getOldValue() {
			return oldValue;
		}

		public void setOldValue(String oldValue) {
			this.oldValue = oldValue;
		}

		public int getMaxuser() {
			return maxuser;
		}

	}

	/**
	 * Overwritten by every constructor through initTypeAndSig.
	 */
	public SimpleType mType = SimpleType.Message_Login;
	public String roomPass = "";
	public Room retRoom = null;
	/**
	 * Sent as the "time" field of a kick command.
	 */
	public long mKicktime = 86400;// 24hour
	public String mMsg = "";
	public String mMessage = "";
	public String mProperty = "";
	public String mValue = "";
	/**
	 * An ACK command sends sdat and touid only when this is non-empty.
	 */
	public String mSdat = null;
	public Game mGame = null;
	public int mGameRoomCheck = -1;
	public int pvmin = 0;
	public int micnt = 0;
	public int songcnt = 0;
	public int piao = 0;
    public FlyBean flyBean;
	public McPkMessage.PK pk = null;
	public ACKType mAckType = ACKType.NoSurport;
	public List<Property> mPropertys = null;
	public String mMedia = "";
	public Rtmp mRtmp = null;
	/**
	 * Sent with login and join only when non-empty. The two-argument constructor sets it to "".
	 */
	private String livesig;
	public String livegame;
	public String text;
	public JSONObject micinfo,trtc_aud;
	public String gift_version;//礼物版本号
	private String where_join;

	public User mAnchor = null;
	public String mMsgType = "";

	public SimpleMessage(SimpleType type, Room room) {
		super(room);
		this.initTypeAndSig(type, "");
	}

	/**
	 * where_join is stored before initTypeAndSig and is sent only with join commands, only when
	 * non-empty.
	 */
	public SimpleMessage(SimpleType type, Room room, String livesig, String whereJoin) {
		super(room);
		this.where_join = whereJoin;
		this.initTypeAndSig(type, livesig);
	}

	/**
	 * Types without a case keep whatever mKey the superclass constructor set.
	 */
	private void initTypeAndSig(SimpleType type, String livesig) {
		this.livesig = livesig;
		this.mType = type;
		switch (mType) {
            case Message_Switch:
                mKey = MessageKey.Message_Switch;
                break;
            case Message_Login:
                mKey = MessageKey.Message_Login;
                break;
            case Message_Logout:
                mKey = MessageKey.Message_Logout;
                break;
            case Message_Join:
                mKey = MessageKey.Message_Join;
                break;
            case Message_Leave:
                mKey = MessageKey.Message_Leave;
                break;
            case Message_Kick:
                mKey = MessageKey.Message_KickUser;
                break;
            case Message_HeartBeat:
                mKey = MessageKey.Message_HeartBeat;
                break;
            case Message_Media:
                mKey = MessageKey.Message_Media;
                break;
            case Message_MuteRoom:
                mKey = MessageKey.Message_MuteRoom;
                break;
            case Message_Error:
                mKey = MessageKey.Message_ServerError;
                break;
            case Message_Sys:
                mKey = MessageKey.Message_ServerSys;
                break;
            case Message_RoomUpdate:
                mKey = MessageKey.Message_RoomUpdate;
                break;
            case Message_RoomVehicle:
                mKey = MessageKey.Message_RoomVehicle;
                break;
            case Message_FAMILY_DISSOLVE:
                mKey = MessageKey.Message_FAMILY_DISSOLVE;
                break;
            case Message_RoomMod:
                mKey = MessageKey.Message_RoomMod;
                break;
            case Message_Toast:
                mKey = MessageKey.Message_Toast;
                break;
            case Message_RoomParam:
                mKey = MessageKey.Message_RoomParam;
                break;
            case Message_Ack:
                mKey = MessageKey.Message_ACK;
                break;
            case Message_MultiMedia:
                mKey = MessageKey.Message_MultiMedia;
                break;
            case Message_RtmpProp:
                mKey = MessageKey.Message_RtmpProp;
                break;
            case Message_SingEnd:
                mKey = MessageKey.Message_Sing_End;
                break;
            case Message_Room_Data:
                mKey = MessageKey.Message_Room_Data;
                break;
            default:
                break;
		}
	}

	@Override
	public SocketMessage getSocketMessage() {
		SocketMessage socketMessage = super.getSocketMessage();
        // Without a user, no type-specific field is added, not even for kick or media commands
        // that do not read mUser.
        if (mUser == null)
            return socketMessage;
		String ver = KShareApplication.getPackInfo();
		// is_real_ver is taken before the rewrite below. A "3.9.5" build is sent as ver "4.0.0"
		// with no real_ver, while "4.1.2" is sent as both ver and real_ver.
		boolean is_real_ver = ver.startsWith("4.");
		if (ver.startsWith("3.9.")) {
			ver = "4.0.0";
		}
		Bundle data = KShareApplication.getApplicationMetaData();
		String marker = "no_market";
		// Falls back to "no_market" and "product" when the application metadata or either key is
		// missing.
		if (data != null && data.getString("market") != null)
			marker = data.getString("market");
		String environment = "product";

		if (data != null && data.getString("ac_environment") != null)
			environment = data.getString("ac_environment");

		switch (mType) {
		case Message_Switch:
			// Sends "lurk" when LiveRoomManager reports isZhuYe, otherwise "online".
			socketMessage.pushCommend(
					"value",
					(LiveRoomManager.get().isZhuYe() == false ? "online"
							: "lurk"));
			socketMessage.pushCommend("name", "ds");
			break;
		case Message_Login:
			socketMessage.pushCommend("name", mUser.mNickname);
			socketMessage.pushCommend("gender", mUser.mGender);
			socketMessage.pushCommend("face", mUser.getFace(null));
            if(!TextUtils.isEmpty(livesig))
                socketMessage.pushCommend("livesig", livesig);
			// An empty device id is sent as "0" so the field is always present.
			if (!TextUtils.isEmpty(SystemDevice.getInstance().getDeviceId())) {
				socketMessage.pushCommend("device_id",
						SystemDevice.getInstance().getDeviceId());
			} else {
				socketMessage.pushCommend("device_id", "0");
			}

			socketMessage.pushCommend("base_market", marker);
			socketMessage.pushCommend("ver", ver);
			socketMessage.pushCommend("environment", environment);

			if (is_real_ver) {
				socketMessage.pushCommend("real_ver", ver);
			}

			if (!TextUtils.isEmpty(SystemDevice.getInstance().getSystemMachine())) {
				socketMessage.pushCommend("base_machine",
						SystemDevice.getInstance().getSystemMachine());
			}

			socketMessage.pushCommend("platform", "android");
			ULog.d(TAG, "login: gender: " + mUser.mGender);
			break;
		case Message_Join:
			// Join repeats the login identity and device fields. It also adds ds "lurk" when
			// lurking, a fixed pv of 5, the room password when set, streams "mix", and trtc 1 when
			// VideoUtils.isTRCTRoom is true.
			boolean lurk = LiveRoomManager.get().isZhuYe();
			if (lurk == true) {
				socketMessage.pushCommend("ds", "lurk");
			}
			socketMessage.pushCommend("name", mUser.mNickname);
			socketMessage.pushCommend("gender", mUser.mGender);
			socketMessage.pushCommend("face", mUser.getFace(null));
			socketMessage.pushCommend("pv", 5);
            if(!TextUtils.isEmpty(livesig))
                socketMessage.pushCommend("livesig", livesig);
			if (!TextUtils.isEmpty(SystemDevice.getInstance().getDeviceId())) {
				socketMessage.pushCommend("device_id",
						SystemDevice.getInstance().getDeviceId());
			} else {
				socketMessage.pushCommend("device_id", "0");
			}

			ULog.d(TAG, "join: gender: " + mUser.mGender + ", lurk: " + lurk);

			if (!TextUtils.isEmpty(roomPass)) {
				socketMessage.pushCommend("password", roomPass);
			}

			socketMessage.pushCommend("base_market", marker);
			socketMessage.pushCommend("ver", ver);
			socketMessage.pushCommend("environment", environment);

			if (is_real_ver) {
				socketMessage.pushCommend("real_ver", ver);
			}
			if (!TextUtils.isEmpty(SystemDevice.getInstance().getSystemMachine())) {
				socketMessage.pushCommend("base_machine",
						SystemDevice.getInstance().getSystemMachine());
			}
			socketMessage.pushCommend("platform", "android");
			socketMessage.pushCommend("streams", "mix");
			if(VideoUtils.isTRCTRoom()) {
				socketMessage.pushCommend("trtc",1);
			}

			socketMessage.pushCommend("extension", mUser.getExtension().extension);
			if (!TextUtils.isEmpty(where_join))
				socketMessage.pushCommend("where_join", where_join);
			ULog.d("mUser.extension:", "mUser.extension: " + mUser.getExtension().extension);
			break;
		case Message_Leave:
			break;
		case Message_Kick:
			// Without a target uid, the kick command goes out with neither touid nor time.
			if (!TextUtils.isEmpty(mUid)) {
				socketMessage.pushCommend("touid", mUid);
				socketMessage.pushCommend("time", "" + mKicktime);
			}
			break;
		case Message_Ack:
			if (!TextUtils.isEmpty(mSdat)) {
				socketMessage.pushCommend("sdat", mSdat);
				// The ACK is addressed to the uid of mUser.
				socketMessage.pushCommend("touid", mUser.mUid);
			}
			break;
		case Message_Media:
		// Both media types send the same single "media" field, and only when it is non-empty.
		case Message_MultiMedia:
			if (!TextUtils.isEmpty(mMedia)) {
				socketMessage.pushCommend("media", mMedia);
			}
			break;
		default:
			break;
		}

		return socketMessage;
	}

	@Override
	public void parseOut(JSONObject obj) {
		super.parseOut(obj);
		if (obj == null)
			return;
		// mUser is replaced on every parse. It is filled first from the top-level object, then
		// overlaid with the nested "user" object when present.
		mUser = new User();
		ULog.d(TAG, obj.toString());
		mUser.parseUser(obj);
		piao = obj.optInt("piao");
        // flyBean is decoded with Gson only when "fly" is non-empty, so it otherwise keeps its
        // previous value.
        String flyStr = obj.optString("fly");
        if(!TextUtils.isEmpty(flyStr))
            flyBean = new Gson().fromJson(flyStr, FlyBean.class);
		pvmin = obj.optInt("pvmin");
		if (obj.has("user")) {
			mUser.parseUser(obj.optJSONObject("user"));
		}
		if (obj.has("vehicle")) {
			mUser.gift = new Gift();
			mUser.gift.parseGift(obj.optJSONObject("vehicle"));
		}
		if (obj.has("anchor")) {
			mAnchor = new User();
			mAnchor.parseUser(obj.optJSONObject("anchor"));
		}

		// Read before the room is parsed so it can be written into the anchor JSON. micinfo is set
		// only for an ACK whose room anchor has chorus 1. It refers to the same JSONObject nested
		// in the room JSON, and a failing put is ignored.
		long chorus_countdown = obj.optLong("chorus_countdown", 0);

		if (obj.has("room")) {
			retRoom = new Room();
			JSONObject roomJson = obj.optJSONObject("room");
			retRoom.parseRoom(roomJson);
			if (mFlag == Message_Flag.Message_ACK && roomJson.has("anchor")) {
				JSONObject anchor = roomJson.optJSONObject("anchor");
				if (anchor != null && 1 == anchor.optInt("chorus", -1)) {
					micinfo = anchor;
					try {
						micinfo.put("chorus_countdown",chorus_countdown);
					}catch (Exception e){
					}
				}
			}
			// escaped, t_escaped and roomsilent are read only when a "room" object is present.
			// roomsilent 1 sets the shared lianmai_mute flag to true and any other value sets it
			// to false.
			if (obj.has("escaped")) {
				retRoom.escaped = obj.optLong("escaped", 0);
			}
			if (obj.has("t_escaped")) {
				retRoom.totalescaped = obj.optLong("t_escaped", 0);
			}
			if (obj.has("roomsilent")) {
				LiveRoomShareObject.getInstance().lianmai_mute = obj.optInt("roomsilent", 0) == 1;
			}
		}
		if (obj.has("propertys")) {
			JSONArray a = obj.optJSONArray("propertys");
			// A missing or empty array leaves mPropertys unchanged, which is null on a fresh
			// message. Unknown keys are skipped, and a missing new or old value becomes "".
			if (a != null && a.length() > 0) {
				mPropertys = new ArrayList<SimpleMessage.Property>();
				for (int i = 0; i < a.length(); i++) {
					JSONObject temp = a.optJSONObject(i);
					if (temp != null) {
						PropertyType type = PropertyType.getType(temp
								.optString("key"));
						if (type != PropertyType.NoSurport) {
							String newValue = temp.optString("new", "");
							String oldValue = temp.optString("old", "");
							Property p = new Property(type, newValue, oldValue);
							mPropertys.add(p);
						}
					}
				}
			}

		}

		mMedia = obj.optString("media", "");
		// "V" or "v" becomes "video". A present "mt" key then overrides any media value.
		if (mMedia.equalsIgnoreCase("V")) {
			mMedia = "video";
		}
		if (obj.has("mt")) {
			mMedia = obj.optString("mt", "");
		}

		if (obj.has("rtmp")) {
			mRtmp = new Rtmp();
			mRtmp.parseRtmp(obj.optJSONObject("rtmp"));
		}
		// Reset on every parse. When present, it is parsed into a temporary Rtmp whose audience
		// and host-mic URL lists are moved into mRtmp. mRtmp is created first when the reply had
		// no "rtmp".
		trtc_aud = null;
		if (obj.has("trtc_aud")) {
			trtc_aud = obj.optJSONObject("trtc_aud");
			Rtmp mRtmp1 = new Rtmp();
			mRtmp1.parseTRTCAud(trtc_aud);
			if (null == mRtmp) {
				mRtmp = new Rtmp();
			}
			mRtmp.updateRtmpListToTRTC(mRtmp1.urlsList);
			mRtmp.updateHostRtmpListToTRTC(mRtmp1.hostMicUrlsList);
		}
		mMsg = obj.optString("text", "");
		mMsgType = obj.optString("msgtype", "");

		// Toasts take their text from "msg" instead of "text".
		if (mType == SimpleType.Message_Toast) {
			mMsg = obj.optString("msg", "");
		}

		this.mAckType = ACKType.getType(obj.optString("ack", ""));
		// "message" falls back to mMsg, so it holds the toast or text content when that key is
		// missing.
		mMessage = obj.optString("message", this.mMsg);


		// Only a "value" object with a nested "result" reaches the shared program configuration,
		// and only when that configuration exists.
		if(obj.has("value")){
		    JSONObject value = obj.optJSONObject("value");
		    if(value != null){
                JSONObject result = value.optJSONObject("result");
                if(result != null && LiveRoomShareObject.getInstance().mConfigProgram != null)
				LiveRoomShareObject.getInstance().mConfigProgram.parseParam(result);
            }
        }

		if (obj.has("game")) {
			mGame = new Game();
			mGame.parseFromJson(obj.optJSONObject("game"));
		}

		// -1 means the reply had no "gameroom" key.
		mGameRoomCheck = obj.optInt("gameroom", -1);

		// Parsed on every call. The argument is null when "pk" is absent.
		pk = McPkMessage.PK.parseOut(obj.optJSONObject("pk"));
		// micnt, songcnt, livegame, text and gift_version keep their previous values when their
		// keys are absent.
		if(obj.has("micnt")){
			micnt = obj.optInt("micnt",0);
		}
		if(obj.has("songcnt")){
			songcnt = obj.optInt("songcnt",0);
		}
		if(obj.has("livegame")) {
			livegame = obj.optString("livegame");
		}
		if(obj.has("text")) {
			text = obj.optString("text");
		}
		if(obj.has("gift_version")) {
			gift_version = obj.optString("gift_version");
		}
	}

	@Override
	public String toString() {
		return "SimpleMessage{" +
				"mType=" + mType +
				", roomPass='" + roomPass + '\'' +
				", retRoom=" + retRoom +
				", mKicktime=" + mKicktime +
				", mMsg='" + mMsg + '\'' +
				", mMessage='" + mMessage + '\'' +
				", mProperty='" + mProperty + '\'' +
				", mValue='" + mValue + '\'' +
				", mSdat='" + mSdat + '\'' +
				", mAckType=" + mAckType +
				", mPropertys=" + mPropertys +
				", mMedia='" + mMedia + '\'' +
				", mRtmp=" + mRtmp +
				", livesig='" + livesig + '\'' +
				", mAnchor=" + mAnchor +
				", mMsgType='" + mMsgType + '\'' +
				'}';
	}
}
