/*
 * Holds share-message templates for third-party platforms and turns them into finished text.
 * Templates sit in two static maps: mConfig, keyed by platform and content kind such as
 * "qq_room_new", and mDefaultConfig, keyed by kind alone, which getThirdInfo falls back to when
 * mConfig has no entry. A ThirdInfo's msg carries placeholders like <roomname>. processMsg scans
 * them into ThirdInfoMsg constants, formatMsg(Room, String) fills each constant's value, and
 * formatMsg(List) substitutes the values and strips any leftover tags. initThirdConfig and
 * updatePushTokenId dispatch requests through the inherited doAPI.
 */
package com.garretra.kshare.requestobjs;

import android.content.Context;
import android.text.TextUtils;

import com.zenrodor.client.core.ZenroDorId;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class ThirdConfig extends RequestObj {

    private static String TAG = "ThirdConfig";
    /**
     * Shared by every instance and static caller. It is filled through addThirdInfo, which
     * reallocates it if it has been set to null.
     */
    public static HashMap<String, ThirdInfo> mConfig = new HashMap<>();
    /**
     * Static, so setTag on any instance changes the tag that getTag returns on all of them.
     */
    public static String mTag = "";

    /**
     * Fallback templates keyed only by a ThirdInfoType value, built in the instance initializer of
     * an anonymous HashMap subclass. The serialVersionUID is there because HashMap is
     * Serializable. Only six kinds have entries, so a lookup for another kind, such as songlist,
     * returns null.
     */
    public static HashMap<String, ThirdInfo> mDefaultConfig = new HashMap<String, ThirdInfo>(){
        private static final long serialVersionUID = 1L;
        {
            ThirdInfo infoRoomNew = new ThirdInfo("我在爱唱现场秀开房啦（房间名：<roomname>，房间ID：<roomid>）！小伙伴们快来一起唱歌吧！<playurl>",
                    "http://share.example/apiv5/web/share/room.php",
                    "http://media.example/kwei/images/live_weibo.jpg"
            );
            put(ThirdInfoType.RoomNew.valueOf(), infoRoomNew);

            ThirdInfo infoRoomInfo = new ThirdInfo("我正在爱唱现场秀K歌（房间名：<roomname>, ID：<roomid>）！小伙伴们快来一起唱歌吧！<playurl>",
                    "http://share.example/apiv5/web/share/room.php",
                    "http://static.example/star/img/room/room_info.png"
            );
            put(ThirdInfoType.RoomInfo.valueOf(), infoRoomInfo);

            ThirdInfo infoRoomPk = new ThirdInfo("我正在爱唱比赛现场（房间名：<roomname>，房间ID：<roomid>），排名<rank>，大家快来试试吧！",
                    "http://share.example/apiv5/web/share/room.php",
                    ""
            );
            put(ThirdInfoType.RoomPk.valueOf(), infoRoomPk);

            ThirdInfo infoRoomRank = new ThirdInfo("我刚刚在爱唱现场秀比赛中一展歌喉，结果备受追捧，速来膜拜我的比赛好成绩！更多精彩尽在 @爱唱官方。",
                    "http://share.example/apiv5/web/share/room.php",
                    ""
            );
            put(ThirdInfoType.RoomRank.valueOf(), infoRoomRank);

            // The message here is empty, so processMsg returns null for it and formatMsg(Room,
            // String) returns the empty string unchanged.
            ThirdInfo infoFanChang = new ThirdInfo("",
                    "http://share.example/apiv5/web/share/play.php",
                    ""
            );
            put(ThirdInfoType.FanChang.valueOf(), infoFanChang);

            ThirdInfo infoInviteFriends = new ThirdInfo("我在爱唱开房唱歌，还能视频直播，快来和我一起愉快玩耍吧！",
                    "http://share.example/apiv5/web/share/play.php?gallavia=4365385",
                    "http://images.example/sys/gallavia.jpg"
            );
            put(ThirdInfoType.InviteFriends.valueOf(), infoInviteFriends);
        }};

    /**
     * One template: message text with placeholders, a link and an image link. The constructor does
     * not set title, so it stays null.
     */
    public static class ThirdInfo {
        public String msg;
        public String title;
        public String url;
        public String imgurl;

        public ThirdInfo(String info, String url, String imgurl) {
            this.msg = info;
            this.url = url;
            this.imgurl = imgurl;
        }

        @Override
        public String toString() {
            return "msg: "+msg+"; url: "+url+"; imgurl: "+imgurl;
        }

        /**
         * Walks msg from left to right and turns each <...> span into a ThirdInfoMsg, in order of
         * appearance; unknown tags become None. For "名：<roomname>，ID：<roomid>！<playurl>" the
         * result is [RoomName, RoomId, None]. Returns null for an empty msg. A '<' with no later
         * '>' ends the scan without adding anything.
         */
        public List<ThirdInfoMsg> processMsg() {
            if (TextUtils.isEmpty(msg)) {
                return null;
            }
            List<ThirdInfoMsg> list = new ArrayList<ThirdInfoMsg>();

            int preIndex = 0;
            int index = 0;
            do {
                preIndex = index;
                index = msg.indexOf("<", preIndex);
                if (index < 0) {
                    break;
                }
                // new key
                int end = msg.indexOf(">", index);
                if (end > 0) {
                    String key = msg.substring(index, end+1);
                    ThirdInfoMsg type = ThirdInfoMsg.getType(key);
                    list.add(type);
                }
                // Resuming from the '>' keeps the next search past the tag just read. When end is
                // -1, the loop condition stops the scan.
                index = end;
            } while (index > 0);

            return list;
        }

        /**
         * Replaces every occurrence of each non-None key with its current value, then deletes
         * every remaining <...> span. That removes unknown tags such as <playurl>, and also any
         * angle-bracket text inside inserted values. With a null or empty list, the message is
         * returned as is, tags included.
         */
        public String formatMsg(List<ThirdInfoMsg> list) {
            String formatedMsg = msg;
            if (list == null || list.size() == 0) {
                return formatedMsg;
            }
            for (int i = 0; i < list.size(); i++) {
                ThirdInfoMsg infoMsg = list.get(i);
                if (infoMsg == ThirdInfoMsg.None) {
                    continue;
                }
                // values are inserted literally, not as regex replacement syntax
                formatedMsg = formatedMsg.replaceAll(infoMsg.getKey(), Matcher.quoteReplacement(infoMsg.getValue()));
            }
            // The reluctant match strips each tag on its own, so "<a>x<b>" becomes "x" rather than
            // empty.
            formatedMsg = formatedMsg.replaceAll("<.*?>", "");
            return formatedMsg;
        }

        /**
         * Assigns each placeholder its value from room and rank, then formats. The values live on
         * the shared ThirdInfoMsg enum constants, so each call overwrites what the previous call
         * set. With rank "3" and room null, the room_pk template gets an empty name and ID and
         * shows 3 where <rank> was.
         */
        public String formatMsg(Room room, String rank) {
            List<ThirdInfoMsg> list = processMsg();
            if (list == null) {
                return msg;
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == null) {
                    continue;
                }
                // Clears the value first, so a constant never keeps text from an earlier call when
                // its case below sets nothing.
                list.get(i).setValue("");
                switch (list.get(i)) {
                    case None:
                        list.get(i).setValue("");
                        break;
                    case RoomName:
                        if (room != null) {
                            list.get(i).setValue(room.name);
                        }
                        break;
                    case RoomId: {
                        if (room != null) {
                            String id = room.getLiangNoOrRoomNo();
                            list.get(i).setValue(id);
                        }
                    }
                    break;
                    case Rank:
                        if (!TextUtils.isEmpty(rank)) {
                            list.get(i).setValue(rank);
                        }
                        break;
                    default:
                        list.get(i).setValue("");
                        break;
                }
            }

            return formatMsg(list);
        }
    }

    public ThirdConfig() {
        super();
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }


    /**
     * Logs every mConfig entry through ULog at debug level, as key followed by the msg, url and
     * imgurl from ThirdInfo.toString.
     */
    public void dumpConfig() {
        if (mConfig == null) {
            return;
        }
        for (Map.Entry<String, ThirdInfo> e : mConfig.entrySet()) {
            String key = e.getKey();
            ThirdInfo info = e.getValue();
            ULog.d(TAG, key + ": " + info);
        }
    }

    /**
     * Stores info under the platform_kind key and replaces any existing entry for that key. A null
     * or None platform or kind gives no key, and the call then does nothing.
     */
    public void addThirdInfo(ThirdType type, ThirdInfoType musicType, ThirdInfo info) {
        String key = makeKey(type, musicType);
        if (mConfig == null) {
            mConfig = new HashMap<String, ThirdInfo>();
        }
        if (!TextUtils.isEmpty(key)) {
            mConfig.put(key, info);
        }
    }

    /**
     * Joins the two string values with an underscore; for example, WXFriend and RoomInfo give
     * "wx_friend_room_info". Returns null when either side is null or None.
     */
    public static String makeKey(ThirdType type, ThirdInfoType musicType) {
        if (type == null || musicType == null || type == ThirdType.None || musicType == ThirdInfoType.None) {
            return null;
        }
        String key = type.valueOf() + "_" + musicType.valueOf();
        return key;
    }

    /**
     * Looks up the platform-specific template first and, when it is absent, the default for the
     * kind alone. For example, QQ with RoomPk falls back to the room_pk default if no "qq_room_pk"
     * entry was added. When no key can be built, as with ThirdType.None, only the default map is
     * consulted.
     */
    public static ThirdInfo getThirdInfo(ThirdType type, ThirdInfoType musicType) {
        String key = makeKey(type, musicType);
        if (!TextUtils.isEmpty(key) && mConfig != null) {
            ThirdInfo info = mConfig.get(key);
            if (info == null) {
                info = mDefaultConfig.get(musicType.valueOf());
            }
            return info;
        }

        return mDefaultConfig.get(musicType.valueOf());
    }

    /**
     * Share targets, each with the string it contributes to a config key.
     */
    public static enum ThirdType {
        None("none"),
        QQ("qq"),
        QQWeiBo("qqweibo"),
        WXFriend("wx_friend"),
        WXFriends("wx_friends"), // 这个是朋友圈
        QQZone("qqzone"),
        SINA("sina"),
        Kwai("kwai"),
        Douyin("douyin");

        private String value;
        private ThirdType(String value) {
            this.value = value;
        }

        public String valueOf() {
            return this.value;
        }

        /**
         * Case-insensitive match on the string values. Empty or unmatched input, "none" included,
         * gives None, because None itself is never compared.
         */
        public static ThirdType getType(final String type) {
            if (TextUtils.isEmpty(type)) {
                return None;
            }

            if (type.equalsIgnoreCase(QQ.valueOf())) {
                return QQ;
            } else if (type.equalsIgnoreCase(QQWeiBo.valueOf())) {
                return QQWeiBo;
            } else if (type.equalsIgnoreCase(WXFriend.valueOf())) {
                return WXFriend;
            } else if (type.equalsIgnoreCase(WXFriends.valueOf())) {
                return WXFriends;
            } else if (type.equalsIgnoreCase(QQZone.valueOf())) {
                return QQZone;
            } else if (type.equalsIgnoreCase(SINA.valueOf())) {
                return SINA;
            } else if (type.equalsIgnoreCase(Kwai.valueOf())) {
                return Kwai;
            } else if (type.equalsIgnoreCase(Douyin.valueOf())) {
                return Douyin;
            } else {
                return None;
            }
        }
    }

    /**
     * Content kinds that can be shared; each value forms the part of the config key after the
     * platform.
     */
    public static enum ThirdInfoType {
        None("none"),
        RoomNew("room_new"),
        RoomInfo("room_info"),
        RoomPk("room_pk"),
        RoomRank("room_rank"),
        InviteFriends("invite"),
        FanChang("fanchang"),
        SongList("songlist"),
        RoomMulti("room_multi"), //多人房
        family_zone("family_zone"), //家族房
        BanZhou("banzou"), //伴奏
        user_zone("usercenter"), // 个人中心
        NULL("");

        private String value;

        ThirdInfoType(String value) {
            this.value = value;
        }

        public String valueOf() {
            return this.value;
        }

        /**
         * Case-insensitive, like ThirdType.getType. NULL is never returned, since an empty name
         * yields None before any comparison.
         */
        public static ThirdInfoType getType(final String name) {
            if (TextUtils.isEmpty(name)) {
                return None;
            }

            if (name.equalsIgnoreCase(RoomNew.valueOf())) {
                return RoomNew;
            } else if (name.equalsIgnoreCase(RoomInfo.valueOf())) {
                return RoomInfo;
            } else if (name.equalsIgnoreCase(RoomPk.valueOf())) {
                return RoomPk;
            } else if (name.equalsIgnoreCase(RoomRank.valueOf())) {
                return RoomRank;
            } else if (name.equalsIgnoreCase(FanChang.valueOf())) {
                return FanChang;
            }else if (name.equalsIgnoreCase(InviteFriends.valueOf())) {
                return InviteFriends;
            }else if (name.equalsIgnoreCase(SongList.valueOf())) {
                return SongList;
            }else if (name.equalsIgnoreCase(RoomMulti.value)) { // 多人房
                return RoomMulti;
            }else if (name.equalsIgnoreCase(ThirdConfig.ThirdInfoType.family_zone.value)) {
                return family_zone;
            }else if (name.equalsIgnoreCase(ThirdConfig.ThirdInfoType.BanZhou.value)) {
                return BanZhou;
            }else if (name.equalsIgnoreCase(ThirdConfig.ThirdInfoType.user_zone.value)) {
                return user_zone;
            }else {
                return None;
            }
        }
    }

    /**
     * Placeholders recognized in template messages. Each constant also holds a mutable value set
     * by formatMsg(Room, String), so that state is shared by every ThirdInfo.
     */
    public static enum ThirdInfoMsg {
        None("none"),
        RoomName("<roomname>"),
        RoomId("<roomid>"),
        Rank("<rank>");

        private String key;
        private String value = "";

        ThirdInfoMsg(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Null is stored as the empty string, so getValue never returns null and quoteReplacement
         * in formatMsg always receives a string.
         */
        public void setValue(String v) {
            if (v == null) {
                this.value = "";
            } else {
                this.value = v;
            }
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Matches a whole tag including its brackets, ignoring case, so "<RoomID>" gives RoomId;
         * anything else gives None.
         */
        public static ThirdInfoMsg getType(final String key) {
            if (TextUtils.isEmpty(key)) {
                return None;
            }

            if (key.equalsIgnoreCase(RoomName.getKey())) {
                return RoomName;
            } else if (key.equalsIgnoreCase(RoomId.getKey())) {
                return RoomId;
            }else if (key.equalsIgnoreCase(Rank.getKey())) {
                return Rank;
            } else {
                return None;
            }
        }
    }

    /**
     * Issues the same request twice on one object. The first call is synchronous with the
     * cache-only policy, so it finishes before this method goes on. The second is asynchronous
     * with the use-cache-when-failed policy. The policy and the synchronous flag are set again
     * before each call because both calls share the one request object.
     */
    public static void initThirdConfig() {
        ThirdConfig request = new ThirdConfig();
        request.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_OnlyUseCache);
        request.setSynchronous(true);
        request.doAPI(APIKey.APIKey_Get_Third_Config);

        // 设置使用缓存项
        request.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        // 设置异步请求
        request.setSynchronous(false);
        request.doAPI(APIKey.APIKey_Get_Third_Config);
    }

    public static void updateGetuiId(Context context) {
    }
    public String getuiid;
    public ZenroDorId mPushId;
    /**
     * Sends the push id on a fresh request object, with mPushId assigned before doAPI is invoked.
     */
    public static void updatePushTokenId(ZenroDorId pushId) {
        ThirdConfig request = new ThirdConfig();
        request.mPushId = pushId;
        request.doAPI(APIKey.APIKey_Update_Token);
    }
}
