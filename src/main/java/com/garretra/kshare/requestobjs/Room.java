/*
 * Holds one live room's state, fills it from a server room-info object, and answers role and mode
 * questions from that state. The edit and info methods only pick an APIKey and hand it to the
 * inherited doAPI. parseOut unwraps "result" and passes it to parseRoom, which writes most fields.
 * Many fields take their current value as the JSON default, so when a key is absent, a later parse
 * on the same instance leaves them as they were. The copy methods move selected groups of fields
 * from another Room. The owner, admin, VIP, anchor, theater, game, cp, vibe and mic-support checks
 * read only what the last parse or copy left.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.gallavia.blackbeauty.room.game.fans.model.FansGroup;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.svga.RoomIDBean;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Room extends WeiBoLiuBean implements Serializable {
	private static final long serialVersionUID = 2684030268962542059L;
	/**
	 * Allowed room sizes; maxuser starts at MAX_USER_4, and parseRoom falls back to the literal 4
	 * when "maxuser" is missing, which is the same value.
	 */
	public static final int MAX_USER_4 = 4;
	public static final int MAX_USER_6 = 6;
	public static final int MAX_USER_8 = 8;
	public static final int MAX_USER_10 = 10;
	/**
	 * getLiangNoOrRoomNo returns roomid_type_good_num instead of rid whenever roomid_type_good_num
	 * is non-empty.
	 */
	public String rid = "";// 房间号
	public String name = "";// 房间名称
	/**
	 * parseRoom overwrites this with owner.mUid whenever the reply carries a non-empty "owner"
	 * object, so the owner's uid wins over the "creator" key.
	 */
	public String creator = "";// 创建者id
	public String passward = "";// 密码
	public String pic_small = "";// 小头像
	public String pic_mid = "";// 中头像
	public String uploadImg;// 本地上传
	public String room_from_value = "";
	/**
	 * parseRoom uses 1 as the default when "allowmic" is absent, so a reply without the key allows
	 * mic by default.
	 */
	public int allowmic = 1;// 允许上麦
	public boolean needpwd = false;// 需要密码
	// 是否允许视频直播
	public int allowVideo = 0;
	public boolean isonline = false;// 是否在线
	public int onlineusers = 0;// 在线人数
	// 房间支持的最大人数
	public int maxuser = MAX_USER_4;
	public User owner = null;// 房主
	/**
	 * Starts as an empty User rather than null, so isOwner always reaches the cpowner comparison.
	 * parseRoom replaces it only when "cpowner" is a non-empty object.
	 */
	public User cpowner = new User();
	public int paiwei;//是否支持上下麦排位赛（0-不支持，1-支持）
	public String pkroom;
	public int top;//0:未置顶,1:置顶 2:等待置顶
	public int owner_mic_only;// 0：嘉宾模式，1：主持人模式
	/**
	 * Set from the "anchor" object. getAnchorByUid checks it before the anchors list, and an
	 * absent or empty "anchor" leaves the previous value.
	 */
	public User micUser = null;// 主场上麦人员信息
	/**
	 * Set from "hostmic", with isOnHostMic true only when that object's status is 1.
	 */
	public User hostMicer = null;
	public User ownerMicer = null;// 主持人
	public User guestMicer = null;// 嘉宾
	public boolean multi_enabled;//开启多人房
	public List<LiveGame> liveGames; //打开玩法入口列表
	public List<String> roomGamePhizConfig;
	/**
	 * Rebuilt from the "all" array in parseRoom. Entries whose role is "guest" or "owner" are
	 * merged into guestMicer and ownerMicer and do not appear here.
	 */
	public List<User> alreadyUpMicUsers; // 主持人和嘉宾以外的其他已上麦用户
	public int movie_mode;// 影院模式; 0-普通模式，1-影院模式
	public String game_mode;
	/**
	 * Keyed by each entry's game_name. game_mode names the active entry, and both isGameMode and
	 * getRoomGame look it up here.
	 */
	public Map<String, RoomGame> room_game = new HashMap<>();//房间游戏
	public boolean isNew = false;// 是否是新房间
	public int gender = 1;// 开房间用户性别
	/**
	 * Replaced with a freshly parsed Club only when the reply's "fid" is greater than 0. Otherwise
	 * the previous value stays.
	 */
	public Club mClub = null;// 房间关联的家族
	// owner引用广场
	public GuangChang.Item item = null;
	public GuangChang.Item needOpenGame;
	/**
	 * Same value as DEFAULT_HEARTBEAT, which parseRoom uses when "heartbeat" is missing.
	 */
	public int heartbeat = 5;// 默认心跳
	public long escaped = 0; // 流失人数
	public long totalescaped = 0; // 累计流失人数
	public int joinmode = 0;// 0：禁言， 1：开麦
	public int status;//1：未审核通过
	public int game_enabled = 0;//直播间是否支持游戏  0:不支持 1:支持
	public String onmic_media_type;//switch下麦音视频功能，optional，预留字段

	/**
	 * isCpRoom is true only for the exact string "1". parseRoom stores "0" when the key is absent.
	 */
	public String cproom;//是否是cp房间，0：普通房间 1：cp房间
	// 上麦选项
	public ArrayList<String> mics = new ArrayList<String>();
	public enum RoomType {
		Default, // 默认的房间
		InfoItem, // 从房间话题进入的房间
	}

	/**
	 * Chooses which info request getRoomInfo issues. It is set only by the two-argument
	 * constructor.
	 */
	public RoomType mType = RoomType.Default;

	/**
	 * Filled by Gson from the "hongren_rank" object, so each field takes the value of the JSON key
	 * with the same name.
	 */
	public static class RankInfo implements Serializable {
		public String viewurl;
		public String rank_acurl;//排行榜
		public String rank_text;
		public long btime;
		public long etime;

		@Override
		public String toString() {
			return "RankInfo{" +
					"viewurl='" + viewurl + '\'' +
					", rank_text='" + rank_text + '\'' +
					", btime=" + btime +
					", etime=" + etime +
					'}';
		}
	}

	public Annual annual;
	public Alert alert;
	// 欢迎语
	public String welcome = "";
	// 是否支持普通类型房间
	public boolean mPrivilegeNormal = false;
	// 是否支持排位赛
	public boolean mPrivilegeMatch = false;
	// 是否支持演唱会架构
	public boolean mPrivilegeShow = false;
	// 是否支持视频直播
	public boolean mPrivilegeVideo = false;
	/**
	 * Like the other mPrivilege flags, this is set from its own sub-object of "privilege". It
	 * becomes true when that sub-object lacks "allow", and it keeps its old value when the
	 * sub-object is absent.
	 */
	public boolean mPrivilegeMulti = false;
	// 加入演唱会房间提示
	public String mShowMessage = "";
	// 加入排位赛提示
	public String mMatchMessage = "";
	// 加入普通房间提示
	public String mNormalMessage = "";
	public String mVideoMessage = "";
	public String mMultiMessage = "";
	/**
	 * Stays null until a reply contains "superadmins". While it is null, isSuperAdmin returns
	 * false for every uid.
	 */
	public List<String> mSuperAdmins = null;
	// 副管理员列表
	public List<String> mViceAdmins = null;
	public List<String> mVips = null;
	//公屏发言间隔时间
	public int talk_fre_time = 0;//无限制
	//送花间隔时间
	public int send_flower_fre_time = 0;//无限制
	//公屏发言等级限制
	public int talk_level = 0; //无限制
	//房间榜单显示等级限制
	public int family_room_rank_level = 21;//下面所有人
	//发表情等级
	public int emoji_level = 26;//无限制
	//以下信息设置成功后的文案描述，结合定义的时间、等级进行针对性错误提示提升体验用处
	public String setting_talk_fre_time = "";
	public String setting_send_flower_fre_time = "";
	public String setting_talk_level = "";

	/**
	 * Kept as a string. parseRoom passes the current value as the default, so it only changes when
	 * "micnt" is present.
	 */
	public String micnt = "0";//直播间麦位数目

	//最近一次送花时间
	public long send_flower_last_time = 0;

	// 喊话敏感词
	public List<Gift> mHanhuas = null;
	// 企业kshare房间上下麦的媒体类型
	public String mediatype = ""; //mediatype: video | audio
	// 企业kshare上下麦的音视频枚举类型
	public RoomOnMicMediaType mOnMicMediaType = RoomOnMicMediaType.Audio;

	public int vip_show_time = 5;//vip特效展现时间，单位s，缺省为5
	public int roomvip_show_time = 5;//房间vip特效展现时间，单位s，缺省为5
	public int vip_show_freq = 30;//vip特效展现频率，单位分钟，缺省为30分钟
	public int roomvip_show_freq = 30;//房间vip特效展现频率，单位分钟，缺省为30分钟
	public String marquee_text = "";//跑马灯的文字
	public int marquee_enable = 0;//是否显示跑马灯
	public int gift_value_limit;
	public int send_gift_freq;
	public String label = ""; //房间标签
	public String cicon; // 标签图标

	public String label_bg; // 标签背景，和label同时传递

	public User recommender = new User(); //推荐人信息

	public String note = "";


	/**
	 * Filled from "anchors". Both getAnchorByUid and findAnchorByUid search it, skipping null
	 * entries.
	 */
	private List<User> mAnchors = null;
	// 房间背景图
    public HashMap<String,String> bg_img_conf = new HashMap<>();
	public HashMap<String,String> bg_mp4_conf = new HashMap<>();
	public FansGroup fansGroup;
    public RedBag hongbao;
	// 主播和嘉宾邀请开关(0 关闭，1 打开)
	public int host_mic_invitation;
	public int guest_mic_invitation;
	/** The room config's host mic switch, as SimpleLiveRoomFragment last applied it. */
	public boolean isEnableHostMic = false;
	/**
	 * Rebuilt on every parseRoom. It wraps the parsed "ad" event, or null when the reply has no
	 * "ad".
	 */
	public RoomExtends mRoomExtends = null;
	/**
	 * Set from "type", or from "roomtype" when "type" is absent. isLongMic, isNormalOrMatch,
	 * isMultiRoom and the mic-support checks all read it.
	 */
	private RoomClass mClass = RoomClass.Normal;
	public String game_url;
	public String game_icon;
	public String game_icon_b;

	/**
	 * Replaced only when "roomid_style" is present and not JSON null, so an absent key keeps the
	 * old bean.
	 */
	public RoomIDBean room_id; //房间号携带信息

	public String wish_url;
	public String shareContent;
	public String roomback_dress_url;
	public String roomid_type_good_num;
	public VibeGame vibe_game;
	/**
	 * True only when the reply's "enableAudioAddBlackVideoFrame" is 1. If the key is absent, the
	 * previous value is kept.
	 */
	public boolean enableAudioAddBlackVideoFrame;
	/**
	 * Declared as long but read with optInt, so it holds only int-range values.
	 */
	public long today_gift;
	public RankInfo rankInfo;

	public Room() {

	}


	// 重载
	public Room(RoomType type, GuangChang.Item item) {
		mType = type;
		this.item = item;
	}

	/**
	 * parseRoom stores "roomid" with optString, which yields an empty string when the key is
	 * missing. In that case this method falls back to rid; for example, rid "100" with no roomid
	 * returns "100".
	 */
	public String getLiangNoOrRoomNo() {
		return TextUtils.isEmpty(roomid_type_good_num) ? rid : roomid_type_good_num;
	}
	/**
	 * 判断是不是房主
	 * 注意麦上面的用户，不至为房主
	 */
    public boolean isOwner(String uid) {
        // TextUtils.equals treats two nulls as equal, so a null uid matches an owner or cpowner
        // whose mUid is null.
        if (owner != null && TextUtils.equals(owner.mUid, uid)) {
            return true;
        }
        if (cpowner != null && TextUtils.equals(cpowner.mUid, uid)) {
            return true;
        }
        return false;
    }

	public static RankInfo getTestRankInfo() {
		// Builds a new RankInfo on each call from constant values rather than from parsed data.
		RankInfo testRankInfo = new RankInfo();
		testRankInfo.btime = 1618407956L;
		testRankInfo.etime = 1628407956L;
		testRankInfo.rank_text = "测试时段榜单";
		testRankInfo.viewurl = "www.baidu.com";
		return testRankInfo;
	}

	//设置房间种类，用于区分排位赛,演唱会,普通房间等
	public void setRoomClass(RoomClass clzz) {
		mClass = clzz;
	}

	public RoomClass getRoomClass() {
		return mClass;
	}

    /* 房间样式 */

    public boolean isLongMic() {
		// Gives the same answer as RoomClass.isShow on mClass.
		return mClass == RoomClass.Show || mClass == RoomClass.FullShow;
    }

	public boolean isNormalOrMatch() {
		return mClass == RoomClass.Match || mClass == RoomClass.Normal;
	}

	public boolean isMultiRoom() {
		return mClass == RoomClass.Multi;
	}

    /* API处理的代码部分 */
	// 创建房间
	public void createRoom() {
		// createRoom, editRoom, editRoomName and editRoomImage differ only in the APIKey they hand
		// to the inherited doAPI.
		doAPI(APIKey.APIKey_Room_Create);
	}

	// 编辑房间
	public void editRoom() {
		doAPI(APIKey.APIKey_Room_Edit);
	}

	// 编辑房间名称
	public void editRoomName() {
		doAPI(APIKey.APIKey_Room_Edit_Name);
	}

	// 编辑房间头像
	public void editRoomImage() {
		doAPI(APIKey.APIKey_Room_Edit_Image);
	}

	// 仅仅需要拷贝一些基本信息
	public void copyBaseInfo(Room room) {
        if (room == null) {
            return;
        }
		// Copies only the online count and the online flag. A null source is ignored.
		this.onlineusers = room.onlineusers;
		this.isonline = room.isonline;
	}

	public void copyMoreRoomInfo(Room room) {
		if (room == null) {
			return;
		}
		// The scalar settings are copied by value. liveGames and vibe_game are assigned by
		// reference, so both rooms then share the same list and VibeGame object.
		this.talk_fre_time = room.talk_fre_time;
		this.send_flower_fre_time = room.send_flower_fre_time;
		this.talk_level = room.talk_level;
		this.family_room_rank_level = room.family_room_rank_level;
		this.emoji_level = room.emoji_level;

		this.vip_show_time = room.vip_show_time;
		this.roomvip_show_time = room.roomvip_show_time;
		this.vip_show_freq = room.vip_show_freq;
		this.roomvip_show_freq = room.roomvip_show_freq;

		this.marquee_text = room.marquee_text;
		this.marquee_enable = room.marquee_enable;
		this.game_enabled = room.game_enabled;
		this.liveGames = room.liveGames;
		this.vibe_game = room.vibe_game;
	}

	// 仅拷贝喊话信息
	public void copyHanHuaInfo(Room room) {
        if (room == null) {
            return;
        }
		// Shares the source's list reference, including null.
		this.mHanhuas = room.mHanhuas;
	}

	// 获取房间信息
	public void getRoomInfo() {
		// InfoItem rooms use the item-specific info key, and every other type falls through to the
		// plain room info key.
		switch (mType) {
			case InfoItem:// 这种情况，需要获取房间的话题，和话题下的推荐房间列表
				doAPI(APIKey.APIKey_Room_Info_Item);
				break;
			default:
				doAPI(APIKey.APIKey_Room_Info);
		}
	}

	// 获取随机房间信息
	public void getRondomRoomInfo() {
		doAPI(APIKey.APIKey_Rondom_Room_Info);
	}

	@Override
	public String toString() {
		return "Room{" +
				"top='" + top + '\'' +
				"rid='" + rid + '\'' +
				", name='" + name + '\'' +
				", creator='" + creator + '\'' +
				", passward='" + passward + '\'' +
				", pic_small='" + pic_small + '\'' +
				", pic_mid='" + pic_mid + '\'' +
				", uploadImg='" + uploadImg + '\'' +
				", allowmic=" + allowmic +
				", needpwd=" + needpwd +
				", allowVideo=" + allowVideo +
				", isonline=" + isonline +
				", onlineusers=" + onlineusers +
				", maxuser=" + maxuser +
				", owner=" + owner +
				", micUser=" + micUser +
				", isNew=" + isNew +
				", gender=" + gender +
				", mClub=" + mClub +
				", item=" + item +
				", heartbeat=" + heartbeat +
				", escaped=" + escaped +
				", totalescaped=" + totalescaped +
				", mType=" + mType +
				", shareContent='" + shareContent + '\'' +
				", welcome='" + welcome + '\'' +
				", mPrivilegeNormal=" + mPrivilegeNormal +
				", mPrivilegeMatch=" + mPrivilegeMatch +
				", mPrivilegeShow=" + mPrivilegeShow +
				", mPrivilegeVideo=" + mPrivilegeVideo +
				", mShowMessage='" + mShowMessage + '\'' +
				", mMatchMessage='" + mMatchMessage + '\'' +
				", mNormalMessage='" + mNormalMessage + '\'' +
				", mVideoMessage='" + mVideoMessage + '\'' +
				", mViceAdmins=" + mViceAdmins +
				", mVips=" + mVips +
				", talk_fre_time=" + talk_fre_time +
				", send_flower_fre_time=" + send_flower_fre_time +
				", talk_level=" + talk_level +
				", family_room_rank_level=" + family_room_rank_level +
				", emoji_level=" + emoji_level +
				", setting_talk_fre_time='" + setting_talk_fre_time + '\'' +
				", setting_send_flower_fre_time='" + setting_send_flower_fre_time + '\'' +
				", setting_talk_level='" + setting_talk_level + '\'' +
				", micnt='" + micnt + '\'' +
				", send_flower_last_time=" + send_flower_last_time +
				", mHanhuas=" + mHanhuas +
				", mediatype='" + mediatype + '\'' +
				", mOnMicMediaType=" + mOnMicMediaType +
				", vip_show_time=" + vip_show_time +
				", roomvip_show_time=" + roomvip_show_time +
				", vip_show_freq=" + vip_show_freq +
				", roomvip_show_freq=" + roomvip_show_freq +
				", marquee_text='" + marquee_text + '\'' +
				", marquee_enable=" + marquee_enable +
				", gift_value_limit=" + gift_value_limit +
				", send_gift_freq=" + send_gift_freq +
				", label='" + label + '\'' +
				", mClass=" + mClass +
				'}';
	}

	public boolean isClubRoom() {
		// Needs both a Club object and that club's own hasClub check to be true.
		return mClub != null && mClub.hasClub();
	}

	public boolean isSuperAdmin(String uid) {
		// Logs whether the list is null and which Room instance is asked, and then delegates the
		// membership test.
		ULog.d("Room","mSuperAdmins is null:"+(mSuperAdmins==null)+"  room hashcode:"+this.hashCode());
		return checkUidInList(uid,mSuperAdmins);
	}

	public boolean isViceAdmin(String uid) {
		ULog.d("Room","mViceAdmins is null:"+(mViceAdmins==null)+"  room hashcode:"+this.hashCode());
		return checkUidInList(uid,mViceAdmins);
	}

	public boolean isVip(String uid) {
		return checkUidInList(uid,mVips);
	}

	public boolean checkUidInList(String uid,List<String> strings) {
		// An empty or null uid never matches. A null list gives false. indexOf uses String.equals,
		// so the match is exact and case-sensitive: "12" does not match "012".
		if (TextUtils.isEmpty(uid)) {
			return false;
		}
		return (strings != null && strings.indexOf(uid) >= 0);
	}

	// 获取副管理员个数
	public int viceCount() {
		// Returns 0 until a reply has set mViceAdmins.
		return mViceAdmins != null ? mViceAdmins.size() : 0;
	}

	public boolean isTheaterModel(){
		// Only movie_mode 1 counts as theater. Any other value, including the default 0, does not.
		return 1 == movie_mode;
	}

	public boolean isTheaterOrGameModel(){
		return isTheaterModel() || isGameMode();
	}

	public boolean isGameMode(){
		// Requires both a non-empty game_mode and a room_game entry with that name. For example,
		// game_mode "dice" with no "dice" entry in roomgame gives false.
		return !TextUtils.isEmpty(game_mode) && room_game.containsKey(game_mode);
	}

	public RoomGame getRoomGame() {
		// Only null is screened here. An empty game_mode still goes through room_game.get.
		if(null==game_mode){
			return null;
		}
		return room_game.get(game_mode);
	}

	public boolean isCpRoom() {
		return "1".equals(cproom);
	}

	public boolean isVibeMode() {
		// parseRoom nulls vibe_game before parsing, so this is true only when the latest reply
		// carried a "vibe_game" object.
		return vibe_game != null;
	}

	/*** 当前房间是否支持主播上麦 ***/
	public boolean isSupportHostMic() {
		// Reads the shared LiveRoomShareObject config, not this room's host_mic_invitation. Show
		// and FullShow rooms always get false, as does a missing config.
		if (LiveRoomShareObject.getInstance().getLiveConfig() == null) {
			return false;
		}
		if (mClass == RoomClass.Normal || mClass == RoomClass.Match || mClass == RoomClass.Multi) {
			return LiveRoomShareObject.getInstance().getLiveConfig().isEnableHostMic;
		} else {
			return false;
		}
	}

	/*** 当前房间是否支持嘉宾上麦 ***/
	public boolean isSupportGuestMic() {
		// Mirrors isSupportHostMic but returns the config's guest switch. It answers false for the
		// same room classes and also when the config is missing.
		if (LiveRoomShareObject.getInstance().getLiveConfig() == null) {
			return false;
		}
		if (mClass != RoomClass.Normal && mClass != RoomClass.Match && mClass != RoomClass.Multi) {
			return false;
		}
		return LiveRoomShareObject.getInstance().getLiveConfig().isEnableGuestMic;
	}

	public User getAnchorByUid(String getId) {
		// Returns null early when there is neither a mic user nor any anchors. micUser is checked
		// first, so when it shares a uid with a list entry, micUser is returned.
		if(getId == null){
			return null;
		}
		if(micUser == null && (mAnchors == null || mAnchors.size() == 0)){
			return null;
		}
		if(micUser != null && getId.equals(micUser.mUid)){
			return micUser;
		}
		if(mAnchors != null) {
			for (User user : mAnchors) {
				if(user != null && getId.equals(user.mUid)){
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * Each constant carries the server string that getType matches. Normal is the fallback.
	 */
	public static enum RoomClass {
		Normal("user"), Match("match"), Show("show"),Multi("multi"), FullShow("fullshow");
		public String getValue() {
			return value;
		}

		private String value = "";

		private RoomClass(String value) {
			this.value = value;
		}

		/**
		 * Matching ignores case, and empty or unknown text gives Normal. For example, "SHOW" gives
		 * Show and "vip" gives Normal.
		 */
		public static RoomClass getType(String v) {
			RoomClass result = Normal;
			if (!TextUtils.isEmpty(v)) {
				for (RoomClass item : RoomClass.values()) {
					if (v.equalsIgnoreCase(item.getValue())) {
						result = item;
						break;
					}
				}
			}
			return result;
		}

		public boolean isShow() {
			return this == Show || this == FullShow;
		}
	}

	//企业ksshare的上下麦的音视频枚举类型
	public static enum  RoomOnMicMediaType {
		Audio("audio"), Video("video"),Multi_Mic("multi_mic"),Multi_Call("multi_call");

		private String value;

		RoomOnMicMediaType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public static RoomOnMicMediaType getType(String v) {
			RoomOnMicMediaType result = Audio;
			if (!TextUtils.isEmpty(v)) {
				for (RoomOnMicMediaType item : RoomOnMicMediaType.values()) {
					if (v.equalsIgnoreCase(item.getValue())) {
						result = item;
						break;
					}
				}
			}
			return result;
		}
	}

	/**
	 * Filled by fastjson as part of VibeGame's "target_reward" field.
	 */
	public static class TargetReward implements Serializable{
		public String type;
		public String reward_icon;
	}

	/**
	 * Built by fastjson from the reply's "vibe_game" object. Fields are matched to JSON keys by
	 * name.
	 */
	public static class VibeGame implements Serializable{
		public int id;
		public String name;
		public int activity_gift_progress;
		public int total_mic;
		public int top_mic;
		public TargetReward target_reward;
		public String target_gift;
		public int vibe_game_pg;
		public String onmic_frame_svga_id;
		public int onmic_frame_id;
		public String onmic_frame_icon;
		public String description;
		public String background;
		public String game;
		public String vibe_url;
	}

	/**
	 * Built by fastjson from each "roomgame" array element and stored in room_game under
	 * game_name.
	 */
	public static class RoomGame implements Serializable {
		public String game_icon;
		public String game_name;
		public String game_title;
		public String view_size;
		public String game_url;
		public String game_res_url;
		public String game_md5;

		/**
		 * Splits view_size at the first lowercase 'x' and compares the two halves as strings.
		 * "120x120" gives true. "120x90", "x120", "120x" and "120X120" all give false, and so does
		 * "120x0120", because the halves are compared as text.
		 */
		public boolean isSquare() {
			if(TextUtils.isEmpty(view_size)){
				return false;
			}
			int index = view_size.indexOf('x');
			if(index <=0 || index == view_size.length() -1){
				return false;
			}
			String num1 = view_size.substring(0, index);
			String num2 = view_size.substring(index + 1);
			if(TextUtils.equals(num1,num2)){
				return true;
			}
			return false;
        }
    }

	/**
	 * 是否属于激活人群，目前总是返回 false
	 */
	public boolean isActivityPeople(String uid) {
		return false;
	}

	/**
	 * Used as parseRoom's fallback for "heartbeat". It equals the initial value of the heartbeat
	 * field.
	 */
	public static final int DEFAULT_HEARTBEAT = 5;

	/**
	 * An inner class rather than a static one, so each instance holds a reference to the Room that
	 * created it.
	 */
	public class Annual implements Serializable{

		public User user;  // 个人信息
		public String action_icon;
		public String action_url;
		public String rank_url;
		public String rank_acurl;
		public int target_score;
		public int score; // 当前公会分
		public int user_score;
		public int user_rank;
		public int user_score_gap;

		public Annual() {
			ULog.d("ceshi ","ssfdsfds");
		}

		/**
		 * The rank and score ints are turned into strings; for example, user_rank 3 becomes "3".
		 * Missing values show up as "0" after parseOut.
		 */
		public GiftListEvent getEvent() {
			GiftListEvent event = new GiftListEvent();
			event.rank_acurl = rank_acurl;
			event.mUser = user;
			GiftEventScore score = new GiftEventScore();
			score.userRank = String.valueOf(user_rank);
			score.userScore = String.valueOf(user_score);
			score.userScoreGap = String.valueOf(user_score_gap);
			event.mScore = score;
			return event;
		}

		/**
		 * A null object leaves every field as it was. Missing numbers become 0, and missing
		 * strings become the empty string through optString. user is replaced only when the "user"
		 * key exists.
		 */
		public void parseOut(JSONObject jsonObject) {
			if(jsonObject == null) {
				return;
			}
			if (jsonObject.has("user")) {
				this.user = new User();
				this.user.parseUser(jsonObject.optJSONObject("user"));
			}
			this.action_icon = jsonObject.optString("action_icon");
			this.action_url = jsonObject.optString("action_url");
			this.rank_url = jsonObject.optString("rank_url");
			this.rank_acurl = jsonObject.optString("rank_acurl");
			this.target_score = jsonObject.optInt("target_score",0);
			this.score = jsonObject.optInt("score",0);
			this.user_score = jsonObject.optInt("user_score",0);
			this.user_rank = jsonObject.optInt("user_rank",0);
			this.user_score_gap = jsonObject.optInt("user_score_gap",0);
		}
	}

	/** The room info answer (JSGAPI hands the result object under "result"). */
	@Override
	public void parseOut(JSONObject json) {
		parseRoom(json.optJSONObject("result"));
	}

	// 解析房间信息
	public void parseRoom(JSONObject result) {
        // Every branch below writes into this same instance, so the order of steps decides which
        // value wins when two keys feed one field.
        if (result == null) {
            return;
        }

		if (result.has("roomid_style") && !result.isNull("roomid_style")) {
			room_id = new RoomIDBean();
			room_id.parseOut(result.optJSONObject("roomid_style"));
		}
		paiwei = result.optInt("paiwei", 0);
		// Reset first so that a reply without "wish_url" clears the old link instead of keeping
		// it.
		wish_url = null;
		if (result.has("wish_url") && !result.isNull("wish_url")) {
			this.wish_url = result.optString("wish_url");
		}
		// game_url and game_icon are cleared first for the same reason. game_icon_b is only
		// overwritten when a "game" object is present.
		game_url = null;
		game_icon = null;
		if (result.has("game") && !result.isNull("game")) {
			JSONObject object = result.optJSONObject("game");
			if (object != null) {
				game_icon = object.optString("game_icon");
				game_url = object.optString("game_url");
				game_icon_b = object.optString("game_icon_b");
			}
		}
		vibe_game = null;
		if (result.has("vibe_game") && !result.isNull("vibe_game")) {
			JSONObject gameJsonObject = result.optJSONObject("vibe_game");
			if (gameJsonObject != null) {
				// fastjson parses the object's text into VibeGame, and a parse failure is not
				// caught here.
				vibe_game = JSON.parseObject(gameJsonObject.toString(),VibeGame.class);
			}
		}
		today_gift = result.optInt("today_gift", 0);
		owner_mic_only = result.optInt("owner_mic_only", 0);
		top = result.optInt("top", 0);
		rid = result.optString("rid", "");
		// When both keys exist, "name" wins over "roomname". For example, roomname "A" with name
		// "B" gives "B".
		name = result.optString("roomname", "");
		if (result.has("name")) {
			name = result.optString("name", "");
		}
		roomid_type_good_num = result.optString("roomid");
		creator = result.optString("creator", "");
		allowmic = result.optInt("allowmic", 1);
		allowVideo = result.optInt("allowvideo", 0);
		// Only the text "1" counts as true. A JSON number 1 reads as "1" and counts, while a JSON
		// boolean true reads as "true" and does not.
		needpwd = result.optString("needpwd", "0").equalsIgnoreCase("1");
		isonline = result.optString("isonline", "0").equalsIgnoreCase("1");
		maxuser = result.optInt("maxuser", 4);
		onlineusers = result.optInt("usercount", 0);
		pic_small = result.optString("img_path_s", "");
		pic_mid = result.optString("img_path_m", "");
		passward = result.optString("password", "");
		note = result.optString("note", "");
		gift_value_limit = result.optInt("gift_value_limit", 0);
		send_gift_freq = result.optInt("send_gift_freq", 0);
		isNew = result.optBoolean("new", false);
		// These two take the current values as defaults, so the marquee settings survive a reply
		// that omits them.
		marquee_enable = result.optInt("marquee_enable", marquee_enable);
		marquee_text = result.optString("marquee_text", marquee_text);
		joinmode = result.optInt("joinmode", 0);
		game_enabled = result.optInt("game_enabled", 0);
		onmic_media_type = result.optString("onmic_media_type","");
		pkroom = result.optString("pkroom", "");

		JSONObject anchorObject = result.optJSONObject("anchor");
		// An absent or empty "anchor" leaves micUser from the previous parse.
		if (anchorObject != null && anchorObject.length() > 0) {
			micUser = new User();
			micUser.parseUser(anchorObject);
		}
		// A present "anchors" key always empties the list, even when its value is not an array.
		if (result.has("anchors")) {
			if (null == mAnchors) {
				mAnchors = new ArrayList<User>();
			}
			mAnchors.clear();
			JSONArray anchors = result.optJSONArray("anchors");
			if (anchors != null) {
				for (int i = 0; i < anchors.length(); i++) {
					JSONObject item = anchors.optJSONObject(i);
					User anchor = User.parseFromJson(item);
					mAnchors.add(anchor);
				}
			}
		}

		JSONObject recommenderObject = result.optJSONObject("recommender");
		if(recommenderObject != null && recommenderObject.length() > 0) {
			recommender = new User();
			recommender.parseUser(recommenderObject);
		}
		JSONObject ownerObject = result.optJSONObject("owner");
		// The owner's mUid also overwrites creator, so the owner object takes precedence over the
		// "creator" key read above.
		if (ownerObject != null && ownerObject.length() > 0) {
			owner = new User();
			owner.parseUser(ownerObject);
			if(owner != null) {
				creator = owner.mUid;
			}
		}
		JSONObject cpOwnerObject = result.optJSONObject("cpowner");
		if (cpOwnerObject != null && cpOwnerObject.length() > 0) {
			cpowner = new User();
			cpowner.parseUser(cpOwnerObject);
		}
		this.cproom = result.optString("cproom","0");
		movie_mode = result.optInt("movie_mode", 0);
		// optString yields an empty string when the key is absent, so isGameMode is false for such
		// a reply.
		game_mode = result.optString("game_mode");
		// Cleared on every parse, so rooms without "roomgame" end up with no games.
		room_game.clear();
		if(result.has("roomgame")){
			try{
				// getJSONArray throws when the value is not an array. The outer catch then leaves
				// room_game empty.
				JSONArray array = result.getJSONArray("roomgame");
				for (int i = 0; i < array.length(); i++) {
					// Entries are keyed by game_name, so a later entry with the same name replaces
					// an earlier one. A malformed entry is logged and skipped, and the rest are
					// still parsed.
					try {
						RoomGame game = JSON.parseObject(array.getJSONObject(i).toString(), RoomGame.class);
						room_game.put(game.game_name,game);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		this.roomback_dress_url = result.optString("roomback_dress_url");

		// 房间背景图
		parseRoomBg(result);

		/* ---------------- 主播上麦信息显示 ---------------- */
		JSONObject hostObject = result.optJSONObject("hostmic");
		// The host mic user is replaced only when "hostmic" carries a non-empty "user".
		// isOnHostMic is true only for status 1.
		if (hostObject != null && hostObject.length() > 0) {
			int status = hostObject.optInt("status", 0);
			JSONObject userObject = hostObject.optJSONObject("user");
			if (userObject != null && userObject.length() > 0) {
				hostMicer = new User();
				hostMicer.parseUser(userObject);
				hostMicer.isOnHostMic = status == 1 ? true : false;
			}
		}
		/* ---------------- 嘉宾上麦信息显示 ---------------- */
		JSONObject guestObject = result.optJSONObject("guestmic");
		// Reset before parsing so that a reply without "guestmic" clears it. The "all" array below
		// can still fill it.
		guestMicer = null;
		if (guestObject != null && guestObject.length() > 0) {
			int status = guestObject.optInt("status", 0);
			JSONObject userObject = guestObject.optJSONObject("user");
			if (userObject != null && userObject.length() > 0) {
				guestMicer = new User();
				guestMicer.parseUser(userObject);
				guestMicer.isOnHostMic = status == 1 ? true : false;
			}
		}

		/* ---------------- 主持人上麦信息显示 ---------------- */
		JSONObject ownerHostObject = result.optJSONObject("ownermic");
		// Reset for the same reason. The "all" array can fill it when "ownermic" is absent.
		ownerMicer = null;
		if (ownerHostObject != null && ownerHostObject.length() > 0) {
			int status = ownerHostObject.optInt("status", 0);
			JSONObject userObject = ownerHostObject.optJSONObject("user");
			if (userObject != null && userObject.length() > 0) {
				ownerMicer = new User();
				ownerMicer.parseUser(userObject);
				ownerMicer.isOnHostMic = status == 1 ? true : false;
			}
		}

		heartbeat = result.optInt("heartbeat", DEFAULT_HEARTBEAT);

		passward = result.optString("password");
		// 欢迎语
		welcome = result.optString("welcome", welcome);

		// The JSON keys differ from the field names: "talk_freq", "level_restrict" and
		// "freegift_freq" feed the talk, level and flower limits. Each keeps its current value
		// when its key is missing.
		talk_fre_time = result.optInt("talk_freq", talk_fre_time);
		talk_level = result.optInt("level_restrict", talk_level);
		send_flower_fre_time = result.optInt("freegift_freq", send_flower_fre_time);

		emoji_level = result.optInt("emoji_level", emoji_level);

		family_room_rank_level = result.optInt("family_room_rank_level", family_room_rank_level);

		vip_show_time = result.optInt("vip_show_time", vip_show_time);
		roomvip_show_time = result.optInt("roomvip_show_time", roomvip_show_time);
		vip_show_freq = result.optInt("vip_show_freq", vip_show_freq);
		roomvip_show_freq = result.optInt("roomvip_show_freq", roomvip_show_freq);

		// Defaults to 0 when "status" is absent.
		status = result.optInt("status");

		vip_show_freq = result.optInt("vip_show_freq",vip_show_freq);
		roomvip_show_freq = result.optInt("roomvip_show_freq",roomvip_show_freq);

		host_mic_invitation = result.optInt("host_mic_invitation",0);
		guest_mic_invitation = result.optInt("guest_mic_invitation",0);
		// "type" is preferred over "roomtype", and unknown text maps to Normal. For example, type
		// "multi" gives Multi, which makes isMultiRoom true.
		if(result.has("type")) {
			mClass = RoomClass.getType(result.optString("type",""));
		}else {
			mClass = RoomClass.getType(result.optString("roomtype",""));
		}
        mOnMicMediaType = RoomOnMicMediaType.getType(result.optString("onmic_media_type", ""));
		// Each sub-object is optional. A present sub-object without "allow" grants the privilege,
		// and an absent sub-object keeps the previous flag and message.
		if (result.has("privilege")) {
			JSONObject privilege = result.optJSONObject("privilege");
			if (privilege != null) {
				JSONObject normalPrivilege = privilege.optJSONObject("user");
				if (null != normalPrivilege) {
					mPrivilegeNormal = normalPrivilege.optBoolean("allow", true);
					mNormalMessage = normalPrivilege.optString("msg", "");
				}
				JSONObject showPrivilege = privilege.optJSONObject("show");
				if (null != showPrivilege) {
					mPrivilegeShow = showPrivilege.optBoolean("allow", true);
					mShowMessage = showPrivilege.optString("msg", "");
				}
				JSONObject matchPrivilege = privilege.optJSONObject("match");
				if (null != matchPrivilege) {
					mPrivilegeMatch = matchPrivilege.optBoolean("allow", true);
					mMatchMessage = matchPrivilege.optString("msg", "");
				}
				JSONObject videoPrivilege = privilege.optJSONObject("videoenable");
				if (null != videoPrivilege) {
					mPrivilegeVideo = videoPrivilege.optBoolean("allow", true);
					mVideoMessage = videoPrivilege.optString("msg", "");
				}
				JSONObject multiPrivilege = privilege.optJSONObject("multi");
				if (null != multiPrivilege) {
					mPrivilegeMulti = multiPrivilege.optBoolean("allow", true);
					mMultiMessage = multiPrivilege.optString("msg", "");
				}
			}
		}
		// A new Club is parsed from the whole result only when "fid" is positive. A missing fid
		// reads as -1 and keeps the old club.
		if (result.optInt("fid", -1) > 0) {
			if (mClub != null) {
				mClub = null;
			}
			mClub = new Club();
			mClub.parseClub(result,false);
		}

		// 所有管理员信息
		if (result.has("superadmins")) {
			if (mSuperAdmins != null) {
				mSuperAdmins.clear();
			} else {
				mSuperAdmins = new ArrayList<String>();
			}
			JSONArray admins = result.optJSONArray("superadmins");
			if (admins != null && admins.length() > 0) {
				for (int index = 0; index < admins.length(); ++index) {
					String uid = admins.optString(index, "");
					if (!TextUtils.isEmpty(uid)) {
						mSuperAdmins.add(uid);
					}
				}
			}
		}

		// The reply key is "admins", and it fills the vice-admin list under the same rules as the
		// super-admin list.
		if (result.has("admins")) {
			if (mViceAdmins != null) {
				mViceAdmins.clear();
			} else {
				mViceAdmins = new ArrayList<String>();
			}
			JSONArray viceAdmin = result.optJSONArray("admins");
			if (viceAdmin != null && viceAdmin.length() > 0) {
				for (int index = 0; index < viceAdmin.length(); ++index) {
					String uid = viceAdmin.optString(index, "");
					if (!TextUtils.isEmpty(uid)) {
						mViceAdmins.add(uid);
					}
				}
			}
		}
		ULog.d("Room","supperadmin is null:"+(mSuperAdmins==null)+"  mViceAdmins is null:"+(mViceAdmins==null)+" room hashcode:"+this.hashCode());
		// Same rebuild rules as the admin lists: present key, blank entries skipped.
		if (result.has("vips")) {// vip信息
			if (mVips != null) {
				mVips.clear();
			} else {
				mVips = new ArrayList<String>();
			}
			JSONArray vips = result.optJSONArray("vips");
			if (vips != null && vips.length() > 0) {
				for (int index = 0; index < vips.length(); ++index) {
					String vip = vips.optString(index,"");
					if (!TextUtils.isEmpty(vip)) {
						mVips.add(vip);
					}
				}
			}
		}
		if (result.has("extents")) {
			JSONObject extents = result.optJSONObject("extents");
			if (extents != null) {
				// The old list survives an empty or missing "hanhua" array and is only cleared
				// when at least one entry arrives.
				if (extents.has("hanhua")) {
					JSONArray lists = extents.optJSONArray("hanhua");
					if (lists != null && lists.length() > 0) {
						if (mHanhuas == null) {
							mHanhuas = new ArrayList<Gift>();
						}
						mHanhuas.clear();
						for (int index = 0; index < lists.length(); ++index) {
							JSONObject hanhua = lists.optJSONObject(index);
							if (hanhua != null && hanhua.has("gid")) {
								Gift gitf = new Gift();
								gitf.parseGift(hanhua);
								mHanhuas.add(gitf);
							}
						}
					}

				}
			}
		}
		this.micnt = result.optString("micnt", this.micnt);
		if(result.has("label")) {
			this.label = result.optString("label","");
		}
		if(result.has("cicon")) {
			this.cicon = result.optString("cicon","");
		}
		if(result.has("label_bg")) {
			this.label_bg = result.optString("label_bg","");
		}
		if (result.has("mics")) {
			this.mics.clear();
			JSONArray mics = result.optJSONArray("mics");
			if (null != mics) {
				for (int i = 0; i < mics.length(); i++) {
					try {
						// get throws JSONException only for an out-of-range index, so in practice
						// each element is stored as its string form.
						this.mics.add(String.valueOf(mics.get(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		GiftListEvent adEvent = null;
		if(result.has("ad")){
			adEvent = new GiftListEvent();
			adEvent.parseFromJson(result.optJSONObject("ad"));
		}
		// Always replaced. When there is no "ad", it wraps a null event.
		mRoomExtends = new RoomExtends(adEvent,null);

		// A fresh list replaces the old one whenever "all" is present. Guest and owner entries
		// merge into the micers set earlier from "guestmic" and "ownermic". Those keep their
		// status flag and take only mMicId, mBanzou and hjid from here. When no earlier micer
		// exists, the whole parsed user is used.
		if(result.has("all")){
			alreadyUpMicUsers = new ArrayList<>();
			JSONArray allUsers = result.optJSONArray("all");
			if (allUsers != null) {
				for (int i = 0; i < allUsers.length(); i++) {
					User user = new User();
					try {
						JSONObject userObject = allUsers.getJSONObject(i);
						String role = userObject.optString("role");
						user.parseUser(userObject);
						// 嘉宾和主持人合并到已有的上麦信息，其他人放入已上麦列表
						if ("guest".equals(role)) {
							if (guestMicer == null) {
								guestMicer = user;
							} else {
								guestMicer.mMicId = user.mMicId;
								guestMicer.mBanzou = user.mBanzou;
								guestMicer.hjid = user.hjid;
							}
						} else if ("owner".equals(role)) {
							if (ownerMicer == null) {
								ownerMicer = user;
							} else {
								ownerMicer.mMicId = user.mMicId;
								ownerMicer.mBanzou = user.mBanzou;
								ownerMicer.hjid = user.hjid;
							}
						} else {
							alreadyUpMicUsers.add(user);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (result.has("livegames")){
			// The list is created before parseLiveGames runs, because that method appends to this
			// field.
			liveGames = new ArrayList<>();
			parseLiveGames(result.optJSONArray("livegames"));
		}

		// Left unchanged when the key is absent.
		if (result.has("multi_enabled")) {
			multi_enabled = result.optBoolean("multi_enabled");
		}

		if(result.has("roomdicecfg")) {
			// Replaced with a new list whenever the key exists. Blank entries are dropped.
			roomGamePhizConfig = new ArrayList<>();
			JSONArray roomgames = result.optJSONArray("roomdicecfg");
			if (roomgames != null && roomgames.length() > 0) {
				for (int i = 0; i < roomgames.length(); i++) {
					String roomgame = roomgames.optString(i);
					if (!TextUtils.isEmpty(roomgame)) {
						roomGamePhizConfig.add(roomgame);
					}
				}
			}
		}

		JSONObject rankInfo = result.optJSONObject("hongren_rank");
		if (rankInfo != null) {
			// Gson maps the object's keys onto RankInfo by field name. An absent key leaves the
			// old rankInfo.
			this.rankInfo = new Gson().fromJson(rankInfo.toString(), RankInfo.class);
		}

		if (result.has("fans_group_v2")) {
			// For an object value, optString returns its JSON text, which Gson then parses into
			// FansGroup.
			String fansInfo = result.optString("fans_group_v2");
			if (fansInfo != null) {
				this.fansGroup = new Gson().fromJson(fansInfo, FansGroup.class);
			}
		}
		if (result.has("annual")) {
			// A new Annual is created whenever the key exists. If the value is not an object,
			// parseOut receives null and the Annual stays empty.
			annual = new Annual();
			annual.parseOut(result.optJSONObject("annual"));
		}

		if (result.has("alert")) {
			alert = new Alert();
			alert.parseOut(result.optJSONObject("alert"));
		}

		if(result.has("enableAudioAddBlackVideoFrame")){
			enableAudioAddBlackVideoFrame = result.optInt("enableAudioAddBlackVideoFrame",0) == 1;
		}
	}

	/**
	 * Appends to alreadyUpMicUsers, which must already be non-null. Elements that are not objects
	 * are logged and skipped.
	 */
	private void parseUsers(JSONArray jsonArray) {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				User user = new User();
				try {
					JSONObject object = jsonArray.getJSONObject(i);
					user.parseUser(object);
					alreadyUpMicUsers.add(user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * jsonObject must be non-null. Empty keys are skipped, and non-string values are stored as
	 * text through optString.
	 */
	public void parseRoomBg(JSONObject jsonObject){
		bg_img_conf.clear();
		bg_mp4_conf.clear();
		JSONObject imgObj = jsonObject.optJSONObject("bg_img_conf");
		if (imgObj != null){
			Iterator iterator = imgObj.keys();
			if(iterator != null) {
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					if (!TextUtils.isEmpty(key)){
						bg_img_conf.put(key,imgObj.optString(key));
					}
				}
			}
		}
		JSONObject mp4Obj = jsonObject.optJSONObject("bg_mp4_conf");
		if (mp4Obj != null){
			Iterator iterator = mp4Obj.keys();
			if(iterator != null) {
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					if (!TextUtils.isEmpty(key)){
						bg_mp4_conf.put(key,mp4Obj.optString(key));
					}
				}
			}
		}
	}

	/**
	 * liveGames must be created before this is called. Entries that are not objects are logged and
	 * skipped, and the rest are still added.
	 */
	private void parseLiveGames(JSONArray jsonArray) {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++){
				LiveGame liveGame = new LiveGame();
				try {
					JSONObject object = jsonArray.getJSONObject(i);
					liveGame.parseLiveGame(object);
					liveGames.add(liveGame);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public VibeGame getVibe_game() {
        return vibe_game;
    }

    /**
     * Unlike getAnchorByUid, this searches only mAnchors and ignores micUser. A null or empty uid
     * gives null.
     */
    public User findAnchorByUid(String uid) {
        if(!TextUtils.isEmpty(uid) && mAnchors != null && !mAnchors.isEmpty()) {
            for (User user : mAnchors) {
                if(user != null && TextUtils.equals(user.mUid,uid)) {
                    return user;
                }
            }
        }
        return null;
    }


}
