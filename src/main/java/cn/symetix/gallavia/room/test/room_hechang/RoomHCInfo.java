/*
 * Holds the chorus (和唱) state of the current live room in one shared instance, filled in by parse
 * as room messages arrive. parse routes each MessageKey: wait, join and room-data messages start a
 * session and load the singers, song ids, accompaniment and media type through parseChorusInfo.
 * Other keys are handled only while a session is active. These later messages update the waiting
 * list, the singers' streams or the start state. reset clears every field back to its idle
 * defaults, and the isLeft/isRight/mypart queries compare the logged-in account against the two
 * singers.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import android.text.TextUtils;

import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoomHCInfo {
    public static final String TAG = "room_hc";
    /**
     * Single shared instance returned by get(); every caller reads and writes the same state, so
     * reset() must run before a new room or session is reused.
     */
    private static final RoomHCInfo hc_info = new RoomHCInfo();
    private boolean is_watting = true;
    public boolean selected_hc = false;// 是否选择了和唱
    private boolean is_hc = false;// 是否在和唱中
    public HCPart selected_part = HCPart.none;//选择的部分
    /**
     * Countdown taken from the server; it is clamped to zero only on the join/room-data path, not
     * when read from "wait" in parseChorusInfo.
     */
    public long wait = 0;
    /**
     * Part sung by the left user; the right user always gets the other one, see mypart().
     */
    public HCPart left_part = HCPart.none;
    public long hc_start_time;// 和唱的起始时间
    public long sei_time;// sei 時間

    /**
     * Replaced as a whole by resetWattingUsers and trimmed by removeWaittingUid; lookups go by
     * uid.
     */
    final List<User> waitting_users = new LinkedList<User>();
    public Banzou banzou;
    public User user_left, user_right;
    public Trtc trtc_right, trtc_left;
    public Rtmp.RtmpUrls rtmp_right;
    public String fcid;
    public Song selected_song;//选择的歌
    public String cdata, media;
    public float bz_volume = -1; // 伴奏音量
    public int openmic_chorus = 0;// 开麦和唱类型

    public static RoomHCInfo get() {
        return hc_info;
    }

    public HCPart mypart() {
        // Returns null, not HCPart.none, when the current account is neither singer or is
        // anonymous. For example, with left_part A the right user gets B, and with left_part none
        // the right user gets A.
        if (isLeft()) {
            return left_part;
        } else if (isRight()) {
            return left_part == HCPart.A ? HCPart.B : HCPart.A;
        }
        return null;
    }

    public void reset() {
        openmic_chorus = 0;
        bz_volume = -1;
        selected_hc = false;
        is_hc = false;
        hc_start_time = 0;
        sei_time = 0;
        ULog.d(TAG, "reset sei_time " + sei_time);
        selected_part = HCPart.none;
        left_part = HCPart.none;
        wait = 0;
        waitting_users.clear();
        media = null;
        cdata = null;
        fcid = null;
        mid = null;
        banzou = null;
        user_left = null;
        user_right = null;
        trtc_right = null;
        trtc_left = null;
        rtmp_right = null;

        selected_song = null;

        is_watting = true;
    }


    public boolean isWatting() {
        return is_watting;
    }

    public boolean isWattingUser(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        for (User mUser : waitting_users) {
            if (TextUtils.equals(mUser.mUid, uid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAudio() {
        return "audio".equals(media);
    }

    String mid;

    public String getMid() {
        return mid;
    }

    public boolean isHC() {
        return is_hc;
    }

    public void setHC(boolean is_hc) {
        this.is_hc = is_hc;
    }

    public boolean isInVisite() {
        // Looks only for the '_' separator; parseChorusInfo rewrites ':' to '_' first, so both
        // cdata forms count.
        return !TextUtils.isEmpty(cdata) && cdata.contains("_");
    }

    public String getLeftUid() { return user_left == null ? null : user_left.mUid; }
    public String getRightUid() { return user_right == null ? null : user_right.mUid; }

    public boolean isLeft(String uid) {
        return user_left != null && TextUtils.equals(uid, user_left.mUid);
    }

    public boolean isLeft() {
        Account account = Session.getCurrentAccount();
        // Anonymous accounts never match a singer, even if a singer entry happens to carry the
        // same uid.
        if (account.isAnonymous()) {
            return false;
        }
        return isLeft(account.uid);
    }

    public boolean isRight(String uid) {
        return user_right != null && TextUtils.equals(uid, user_right.mUid);
    }

    public boolean isRight() {
        Account account = Session.getCurrentAccount();
        if (account.isAnonymous()) {
            return false;
        }
        return isRight(account.uid);
    }

    private void parseChorusInfo(JSONObject hc_obj) throws Exception {
        //  micinfo
        if (hc_obj.has("wait")) {
            wait = hc_obj.getLong("wait");
        }
        if (hc_obj.has("part")) {
            // Any value other than "A" maps to B here, unlike HCPart.from, which maps unknown
            // values to none.
            left_part = hc_obj.getString("part").equals("A") ? HCPart.A : HCPart.B;
        }

        // Always overwritten, falling back to an empty string, so cdata from an earlier message
        // never survives a parse.
        cdata = hc_obj.optString("cdata", "");
        ULog.d(TAG, "cdata:" + cdata);
        // 兼容以 ':' 分隔的 cdata，转换为以 '_' 分隔
        if (!TextUtils.isEmpty(cdata) && cdata.contains(":")) {
            ULog.d(TAG, "ios cdata:" + cdata);
            String[] chorus_song_id_array = cdata.split(":");
            // Only the first two pieces are kept, so "12:34:56" becomes "12_34".
            cdata = chorus_song_id_array[0] + "_" + chorus_song_id_array[1];
            ULog.d(TAG, "ios cdata 转化后 cdata:" + cdata);
        }

        if (hc_obj.has("banzou")) {
            banzou = new Banzou();
            banzou.parseBanzou(hc_obj.getJSONObject("banzou"));
        }
        // Must run after banzou is parsed, because the song id is chosen by comparing against
        // banzou.bzid. A banzou left over from an earlier message is still used when this message
        // has none.
        fcid = getFcid(cdata, banzou);

        if (hc_obj.has("mid")) {
            mid = hc_obj.getString("mid");
        }
        if (hc_obj.has("mt")) {
            media = hc_obj.getString("mt");
        } else if (hc_obj.has("media")) {
            media = hc_obj.getString("media");
        }

        // Left user details come from the top-level object itself; a missing "uid" clears the left
        // user.
        if (hc_obj != null && hc_obj.has("uid")) {
            if (user_left == null) {
                user_left = new User();
                user_left = User.parseFromJson(hc_obj);
            } else {
                user_left.parseUser(hc_obj);
            }
        } else {
            user_left = null;
        }
        JSONObject hc_user = hc_obj.optJSONObject("chorusUser");
        // The right user comes from the nested "chorusUser"; if it is absent, the right user and
        // rtmp_right keep their previous values.
        if (hc_user != null && hc_user.has("uid")) {
            if (user_right == null) {
                user_right = User.parseFromJson(hc_user);
            } else {
                user_right.parseUser(hc_user);
            }

            if (hc_user.has("stream_aud")) {
                if (rtmp_right == null) {
                    rtmp_right = new Rtmp.RtmpUrls();
                }
                // The audio stream URLs of the right user are marked as TRTC mixed streams and
                // tagged with that user's uid, with an empty host.
                rtmp_right.parseUrls(hc_user.getJSONObject("stream_aud"));
                rtmp_right.isTRTC = true;
                rtmp_right.isMixStream = true;
                rtmp_right.uid = user_right.mUid;
                rtmp_right.host = "";
            }
        }
    }

    private String getFcid(String cdata, Banzou banzou) {
        // Picks the song id in cdata that is not the accompaniment's. For example, "111_222" with
        // bzid "111" gives "222", and with bzid "333" gives "111". With no bzid it gives "222",
        // and "1_2_3" gives "".
        if (TextUtils.isEmpty(cdata) || !cdata.contains("_")) {
            return "";
        }

        String[] songs = cdata.split("_");
        if (songs == null || songs.length != 2) {
            return "";
        }

        if (banzou == null || TextUtils.isEmpty(banzou.bzid)) {
            return songs[1];
        } else {
            if (TextUtils.equals(songs[0], banzou.bzid)) {
                return songs[1];
            } else {
                return songs[0];
            }
        }
    }

    /**
     * Returns true when the message was applied to this state and false when it was ignored or
     * failed. Every exception is logged and turned into false.
     */
    public boolean parse(LiveMessage msg, JSONObject obj) {
        if (msg == null)
            return false;

        try {
            MessageKey key = msg.mKey;

            ULog.d(TAG, "hc_msg: " + obj.toString());

            // 收到 Message_Wait_Chorus  Message_Join  Message_Room_Data 直接初始化  否则仅在和唱中处理
            if (key == MessageKey.Message_Wait_Chorus || key == MessageKey.Message_Join
                    || key == MessageKey.Message_Room_Data || isHC()) {

                if (key == MessageKey.Message_Wait_Chorus || key == MessageKey.Message_Join
                        || key == MessageKey.Message_Room_Data) {

                    if (key == MessageKey.Message_Wait_Chorus) {
                        // Wait messages carry the chorus data inside "micinfo", while join and
                        // room-data messages carry it at the top level.
                        obj = obj.optJSONObject("micinfo");
                    }

                    if (obj == null)
                        return false;

                    // Join and room-data messages only start a session when "chorus" is 1, so
                    // ordinary rooms leave the state untouched.
                    if ((key == MessageKey.Message_Join || key == MessageKey.Message_Room_Data) && obj.optInt("chorus", 0) != 1) {
                        return false;
                    }

                    is_hc = true;
                    is_watting = true;
                    parseChorusInfo(obj);
                    if (key == MessageKey.Message_Join || key == MessageKey.Message_Room_Data) {
                        // A missing or zero "start" means the chorus is still waiting; the
                        // countdown then comes from "chorus_countdown", and negatives become 0.
                        is_watting = (obj.optInt("start", 0) == 0);
                        if (is_watting) {
                            wait = obj.optLong("chorus_countdown", 0);
                            if(wait<0)wait=0;
                        }
                    }

                    // 待唱列表更新，消息中没有则向服务器请求
                    if (!obj.has("chorusreq") || !resetWattingUsers(obj.getJSONObject("chorusreq"))) {
                        // Falls back to a server request when the message has no usable waiting
                        // list. This relies on mid having just been set by parseChorusInfo, since
                        // parseIn reads it when the request is built.
                        new NormalLiveHCReqListFragment.HCUserlist(RoomUserList.UserListType.GetMics) {

                            @Override
                            public void parseIn(APIKey apikey, List<KURL> urls, Object obj) {
                                KURL url = urls.get(0);
                                url.getParameter.put("rid", LiveRoomShareObject.getInstance().getRoom().rid);
                                url.getParameter.put("mid", RoomHCInfo.this.mid);
                            }

                            @Override
                            public void parseOut(APIKey apikey, Object obj) {
                                try {
                                    JSONObject hc_obj = new JSONObject(obj.toString());
                                    JSONObject result = hc_obj.optJSONObject("result");
                                    // The response's "result" object is fed to the same reset as
                                    // inline lists, and failures are silently dropped.
                                    if (RoomHCInfo.this.resetWattingUsers(result)) {
                                        return;
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }.doAPI(APIKey.APIKey_GET_CHORUS_REQ);
                    }

                } else if (key == MessageKey.Message_Req_Chorus) {
                    if (obj == null || !obj.has("mid")) {
                        return false;
                    }
                    String mid = obj.getString("mid");
                    // Waiting-list updates are applied only when they refer to the current mic id.
                    if (!TextUtils.equals(getMid(), mid)) {
                        return false;
                    }
                    if (resetWattingUsers(obj)) {
                        return true;
                    }
                } else if (key == MessageKey.Message_Start_Chorus) {
                    if (is_watting) {
                        is_watting = false;
                    }
                    // Singers and streams are re-read from "micinfo". The cast requires the caller
                    // to pass a StartChorusMessage for this key, and msgtimes defaults to -1.
                    JSONObject hc_obj = obj.getJSONObject("micinfo");
                    parseChorusInfo(hc_obj);

                    StartChorusMessage chorusMsg = (StartChorusMessage) msg;
                    chorusMsg.msgtimes = obj.optInt("msgtimes", -1);
                    chorusMsg.chorusUser = user_right;
                } else if (key == MessageKey.Message_OpenMic) {
                    if (!isHC()) {
                        return false;
                    }
                    // 开麦消息
                    MicMessage mm = (MicMessage) msg;
                    // Stores the left singer's stream from the plain open-mic message.
                    trtc_left = mm.mTrtc;
                } else if (key == MessageKey.Message_Chorus_OpenMic) {
                    if (!obj.has("stream")) {
                        return false;
                    }
                    // 开麦消息
                    ChorusOpenMicMessage mm = (ChorusOpenMicMessage) msg;
                    // Builds a mic message for the right singer from state loaded by earlier
                    // messages, so media, mid, banzou and cdata must already be set.
                    MicMessage mic_msg = mm.mic_msg = new MicMessage(MicMessage.MicType.OpenMic,
                            LiveRoomShareObject.getInstance().getRoom());
                    mic_msg.mTrtc = new Trtc();
                    mic_msg.mTrtc.parseTrtc(obj.getJSONObject("stream"));
                    mic_msg.mMedia = media;
                    mic_msg.mMicId = mid;
                    mic_msg.mBanzou = banzou;
                    mic_msg.mSongId = cdata;

                    trtc_right = mic_msg.mTrtc;
                } else if (key == MessageKey.Message_Cancel_Chorus) {
                    // Cancel and ACK-confirm remove the user by uid. Server-confirm replaces the
                    // whole list, and any other flag is ignored.
                    return removeWaittingUid(obj.optString("uid"));
                } else if (key == MessageKey.Message_Confirm_Chorus) {
                    if (msg.mFlag == BaseMessage.Message_Flag.Message_Server) {
                        return resetWattingUsers(obj);
                    } else if (msg.mFlag == BaseMessage.Message_Flag.Message_ACK) {
                        return removeWaittingUid(obj.optString("uid"));
                    }
                    return false;
                } else if (key == MessageKey.Message_Chorus_Closemic) {
                }
            } else {
                return false;
            }
            // Keys that reach this point without an early return, including close-mic, count as
            // handled.
            return true;
        } catch (Exception e) {
            ULog.e("", e);
            return false;
        }
    }

    private boolean resetWattingUsers(JSONObject obj) throws Exception {
        // Without a "users" array the current list stays as it is and false tells the caller to
        // fetch it instead.
        if (obj != null && obj.has("users")) {
            JSONArray hc_users = obj.getJSONArray("users");
            List<User> tmp_users = new LinkedList<User>();
            for (int i = 0; i < hc_users.length(); i++) {
                User hc_user = new User();
                hc_user.parseUser(hc_users.getJSONObject(i));
                tmp_users.add(hc_user);
            }
            // The new list is built fully before clearing, so a parse error in any entry leaves
            // the old list intact. Listeners are notified through HCEvent only after the swap.
            waitting_users.clear();
            waitting_users.addAll(tmp_users);
            EventBus.getDefault().post(new HCEvent(HCEvent.EvtType.waitting_user));
            return true;
        }

        return false;
    }

    private boolean removeWaittingUid(String uid) {
        if (TextUtils.isEmpty(uid))
            return false;

        Iterator<User> tmp = waitting_users.iterator();
        while (tmp.hasNext()) {
            User user = tmp.next();
            // Null entries are dropped along with the matching uid. The method returns true for
            // any non-empty uid, even when nothing matched.
            if (user == null || TextUtils.equals(user.mUid, uid)) {
                tmp.remove();
            }
        }
        return true;
    }

    public enum HCPart {
        none, A, B, Z;

        public static HCPart from(String part) {
            // Null or unknown strings give none.
            if ("A".equals(part))
                return A;
            else if ("B".equals(part))
                return B;
            else if ("Z".equals(part))
                return Z;
            else
                return none;
        }
    }

}
