/*
 * Models a room member. A User is built from the logged-in session account (getCurrentUser), from
 * any Account (getUser), or from server JSON (parseFromJson/parseUser), and converted back through
 * getAccount or toKotlinUser. parseUser overwrites most fields with defaults when their keys are
 * missing, but replaces nested objects only when their keys exist. The avatar falls back to an
 * API-built URL derived from the uid. mExtension is created lazily, so getExtension never returns
 * null.
 */
package cn.symetix.gallavia.room.message;

import android.text.TextUtils;

import cn.symetix.gallavia.bean.ImageBean;
import cn.symetix.gallavia.bean.TitleImageBean;
import cn.symetix.gallavia.room.bean.AnchorBanzou;
import cn.symetix.gallavia.utils.StringUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.AwardWallBean;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Extension;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class User implements Serializable {
    private static final long serialVersionUID = 2684030268962542023L;
    public String mUid = "";
    public String iscp = "0";
    public String mRid = "";
    public String mNickname = "";
    private String mFullName = "";
    public int mGender = 0;

    public String mFace = "";
    public Room mRoom = null;
    public Club mClub = null;
    public boolean onMic = false;
    public boolean onLine = false;

    public String mBzid = "";
    public String mBzname = "";
    /**
     * Defaults to 0 on construction, but parseUser sets -1 when "micorder" is absent.
     */
    public int micorder = 0;
    public int score; // 歌曲总分
    public int times;
    public boolean isAdmin = false;
    public boolean isVice = false;
    public boolean isVip = false;
    public boolean isSupperAdmin = false;
    public boolean isPeerage = false;
    public boolean isOwner = false;
    public String signature = "";// 个性签名
    public Banzou mBanzou = null;
    public String mMedia = "";// 是否视频聊天
    public String mMicId = "";// 上麦唯一ID
    public String label;// 用户的标签
    public String familyMemberTag; // 家族成员的标签

    public int mLevel = 0;
    public String mLevelName = "";
    public String mLevelImage = "";// 等级的图标
    public AnchorBanzou banzou;
    public int pos;
    public String hjid;
    public int chorus;// 合唱
    public int adjusted; // 是否经过混声
    public String auth_info = "";
    public int applyStatu = 0;

    public int mExperience = 0;
    public String mExperienceMsg = "";
    /**
     * This field and the stats below use -1 to mean the server did not send the value.
     */
    public int mRank = -1;
    public String mRankString = "";

    public int mHighScore = -1;
    public int mGiftCount = -1;
    public int mGiftValue = -1;
    public int mScore = -1;

    public Object tag;

    public String mSongName = "";

    public int silent; // 是否已经禁声

    public boolean mInFamily = false;
    public String authIcon = "";

    public boolean mIsMultiMic = false;
    public String mVip = null;
    public String costs = null;
    public AwardWallBean titles; //个人奖牌墙
    public Gift gift;

    private Extension mExtension;

    public int volume;//音量

    /**
     * Whether the user is on audio only is decided by Constants.isAudio from the media string.
     */
    public boolean isAudio() {
        return Constants.isAudio(mMedia);
    }

    /**
     * With no logged-in account, this returns a default user with an empty uid and no room. Unlike
     * getUser, the room comes from the argument and the level is not copied.
     */
    public static User getCurrentUser(Room room) {

        Account account = Session.getCurrentAccount();

        User user = new User();
        if (account != null) {
            user.mUid = account.uid;
            user.mRid = account.rid;
            user.mNickname = account.nickname;
            user.mFullName = account.getFullName();
            user.mGender = account.gender;
            ULog.d("SimpleMessage", "getcurrent: " + account.gender + "; " + account.uid + "; " + account.nickname);
            user.mFace = account.getFace();
            user.mRoom = room;
            user.signature = account.signature;
            user.auth_info = account.auth_info;
            user.authIcon = account.authIcon;
            user.mVip = account.mVip;
            // The account's extension is assigned directly, so the object is shared rather than
            // created.
            user.mExtension = account.getExtension();
        }
        return user;
    }

    public static User getUser(Account account) {
        User user = new User();
        if (account != null) {
            user.mUid = account.uid;
            user.mRid = account.rid;
            user.mNickname = account.nickname;
            user.mFullName = account.getFullName();
            user.mGender = account.gender;
            user.mFace = account.getFace();
            // Here the room comes from the account itself, and the level is copied too.
            user.mRoom = account.mRoom;
            user.signature = account.signature;
            user.auth_info = account.auth_info;
            user.authIcon = account.authIcon;
            user.mVip = account.mVip;
            user.mLevel = account.mLevel;
            user.setExtension(account.getExtension());
        }
        return user;
    }

    public static User parseFromJson(JSONObject obj) {
        User user = new User();
        user.parseUser(obj);
        return user;
    }

    public static boolean isMe(User user) {
        Account account = Session.getCurrentAccount();
        // Uids are compared ignoring case. The result is false when there is no session, no user
        // or no uid.
        if (account != null && user != null && user.mUid != null && user.mUid.equalsIgnoreCase(account.uid)) {
            return true;
        }
        return false;
    }

    /**
     * Reverse of getUser. Because getExtension creates one on demand, the account always receives
     * a non-null extension.
     */
    public Account getAccount() {
        Account account = new Account();
        account.uid = mUid;
        account.rid = mRid;
        account.nickname = mNickname;
        account.setFullName(mFullName);
        account.gender = mGender;
        account.setFace(mFace);
        account.mRoom = mRoom;
        account.signature = signature;
        account.auth_info = auth_info;
        account.authIcon = authIcon;
        account.mVip = mVip;
        account.mLevel = mLevel;
        account.mLevelName = mLevelName;
        account.setExtension(getExtension());
        return account;
    }

    @Override
    public String toString() {
        return mUid + "; " + mNickname + ";authIcon=" + authIcon;
    }

    /**
     * The uid "-1" marks an anonymous user.
     */
    public boolean isAnonymous() {
        return "-1".equals(mUid);
    }

    public enum FACE_SIZE {
        SIM("s"),
        MID("m"),
        /**
         * Each value is sent as the "size" query parameter of the avatar URL.
         */
        LARGE("o");

        private String mValue = "m";

        FACE_SIZE(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    public void setFace(String face) {
        mFace = face;
    }

    /**
     * When mFace is empty, the generated URL is cached into mFace. Once mFace is set, size has no
     * effect.
     */
    public String getFace(FACE_SIZE size) {
        if (TextUtils.isEmpty(mFace)) {
            mFace = getFace(mUid, size);
        }
        return mFace;
    }

    /**
     * A null size means MID. The "?" check chooses the separator: a base URL without a query gives
     * base + "?uid=42&size=m" for uid "42", and one with a query gives base + "&uid=42&size=m".
     */
    public static String getFace(String uid, FACE_SIZE size) {
        if (size == null)
            size = FACE_SIZE.MID;

        String face = "";
        String getFaceKey = UrlConfig.urlForApiKey(APIKey.APIKey_GetUserFace);
        if (getFaceKey.indexOf("?") > 0) {
            face = getFaceKey + "&uid=" + uid + "&size=" + size.getValue();
        } else {
            face = getFaceKey + "?uid=" + uid + "&size=" + size.getValue();
        }
        return face;
    }

    public void parseUser(JSONObject json) {
        // Null input leaves the user unchanged.
        if (json == null)
            return;

        score = json.optInt("score", 0);
        adjusted = json.optInt("adjusted", 0);
        chorus = json.optInt("chorus", 0);
        mUid = json.optString("uid", "");
        mRid = json.optString("rid", "");
        iscp = json.optString("iscp", "0");
        mNickname = StringUtil.optStringFromJson(json, "name", "");
        mGender = json.optInt("gender", 0);
        // The fallback face URL uses mUid, so uid must be parsed before this point.
        mFace = StringUtil.optStringFromJson(json, "face", "");
        if (TextUtils.isEmpty(mFace)) {
            mFace = getFace(FACE_SIZE.MID);
        }

        onMic = json.optBoolean("onmic", false);
        micorder = json.optInt("micorder", -1);
        isAdmin = json.optBoolean("admin", false);

        // The same "banzou" object is parsed twice, into mBanzou here and into the AnchorBanzou
        // field further down.
        if (json.has("banzou")) {
            mBanzou = new Banzou();
            mBanzou.parseBanzou(json.optJSONObject("banzou"));
        }

        // When both are sent, "nickname" wins over "name".
        if (json.has("nickname")) {
            mNickname = StringUtil.optStringFromJson(json, "nickname", "");
        }
        mMedia = json.optString("media", "");
        // "mt" overrides "media" when present.
        if (json.has("mt")) {
            mMedia = json.optString("mt", "");
        }
        mMicId = json.optString("mid", "");

        mLevel = json.optInt("level", 0);
        mLevelName = json.optString("levelname", "未知");
        // The level icon is set only for positive levels; otherwise the previous icon stays.
        if (mLevel > 0) {
            mLevelImage = Level.getLevelStaticImage(Level.ImageSize.SIM, mLevel);
        }

        mExperience = json.optInt("exp", 0);
        mExperienceMsg = json.optString("msg", "");

        if (json.has("room")) {
            mRoom = new Room();
            mRoom.parseRoom(json.optJSONObject("room"));
        }

        // A "family" object always replaces the previous club with a new one.
        if (json.has("family")) {
            if (mClub != null) {
                mClub = null;
            }
            mClub = new Club();
            mClub.parseClub(json.optJSONObject("family"));
        }

        // Reads the same "score" key as score above, but defaults to -1 instead of 0.
        mScore = json.optInt("score", -1);
        mRank = json.optInt("rank", -1);
        mHighScore = json.optInt("highscore", -1);
        mGiftCount = json.optInt("giftcount", -1);
        mGiftValue = json.optInt("giftvalue", -1);
        mSongName = json.optString("songname", "");
        mRankString = json.optString("rank_str", "");
        auth_info = json.optString("auth", "");
        mFullName = json.optString("full", "");
        label = json.optString("label", "");
        familyMemberTag = json.optString("tag", "");

        // Full name falls back to the nickname, so it is empty only if both are empty.
        if (TextUtils.isEmpty(mFullName)) {
            mFullName = mNickname;
        }

        // These flags are true only for the string "1" (ignoring case). Any other value or a
        // missing key gives false.
        mInFamily = json.optString("infamily", "0").equalsIgnoreCase("1");
        onLine = json.optString("isonline", "0").equalsIgnoreCase("1");

        // authIcon keeps its current value when "icon" is absent.
        authIcon = json.optString("icon", authIcon);

        if (json.optInt("multi_mic", 0) == 1) {
            mIsMultiMic = true;
        } else {
            mIsMultiMic = false;
        }

        mVip = json.optString("vip", null);

        // isMixStreams is true only when "streams" is exactly "mix".
        isMixStreams = "mix".equals(json.optString("streams"));

        if (json.has("banzou")) {
            banzou = new AnchorBanzou();
            banzou.parseOut(json.optJSONObject("banzou"));
        }

        if (json.has("extension")) {
            JSONObject jsonObj = json.optJSONObject("extension");
            // createExtension reuses an existing extension, so the new JSON is parsed into it
            // rather than into a fresh object.
            createExtension();
            mExtension.parseExtension(jsonObj);
        }

        pos = json.optInt("pos");
        silent = json.optInt("silent");

        // times keeps its previous value unless the key is present.
        if (json.has("times"))
            times = json.optInt("times");

        costs = json.optString("costs", null);
        // titles is null when "titles" is missing or empty.
        titles = parseTitleJson(json.optJSONArray("titles"));

        hjid = json.optString("hjid");
        volume = json.optInt("volume");
    }

    /**
     * Returns the existing extension, or stores and returns a new one.
     */
    public Extension createExtension() {
        Extension obj = mExtension;
        if (obj == null) {
            obj = new Extension();
        }
        mExtension = obj;
        return obj;
    }

    public Extension getExtension() {
        return mExtension == null ? createExtension() : mExtension;
    }

    public void setExtension(Extension extension) {
        this.mExtension = extension;
    }

    public String getFullName() {
        if (TextUtils.isEmpty(mFullName)) {
            return mNickname;
        }
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    /**
     * Copies only the extension, level and auth icon, so other fields stay as they are. The
     * extension is created on tmp when it has none. A null tmp changes nothing.
     */
    public void updataInfo(User tmp) {
        if (tmp != null) {
            mExtension = tmp.getExtension();
            mLevel = tmp.mLevel;
            authIcon = tmp.authIcon;
        }
    }

    public boolean chorus() {
        // Only the value 1 counts as chorus.
        return 1 == chorus;
    }

    public boolean isMixStreams = false; //是否为组流主播
    public boolean isOnHostMic = false;  //自己是否在主播的麦上


    public User() {

    }

    /**
     *  转换为kotlin版本的User
     */
    public cn.gallavia.blackbeauty.base.bean.User toKotlinUser(){
        // getFace(null) uses the cached face or builds a MID-size URL. The extension is converted
        // only when present.
        cn.gallavia.blackbeauty.base.bean.User myUser =new cn.gallavia.blackbeauty.base.bean.User();
        myUser.setUid(mUid);
        myUser.setFace(getFace(null));
        myUser.setNickname(mNickname);
        if(mExtension!=null)
            myUser.setExtension(mExtension.toKotlinExtension());
        return myUser;
    }
    /**
     * A null or empty array yields null. Each entry becomes a TitleImageBean whose svga is null
     * when the entry has no "svga" object.
     */
    public static AwardWallBean parseTitleJson(JSONArray jsonArray) {
        if (jsonArray == null) return null;
        AwardWallBean data = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            data = new AwardWallBean();
            JSONObject obj;
            ArrayList<ImageBean> list = new ArrayList<>();
            TitleImageBean bean = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                obj = jsonArray.optJSONObject(i);
                bean = new TitleImageBean();
                bean.setUrl(obj.optString("png"));
                bean.setSize(obj.optString("size"));
                bean.setFullname(obj.optString("fullname"));
                bean.setRule_url(obj.optString("rule_url"));
                bean.setDetail_url(obj.optString("detail_url"));
                bean.setSvga(new SvgaMessage().parseOut(obj.optJSONObject("svga")));
                list.add(bean);
            }
            data.setData(list);
        }
        return data;
    }
}
