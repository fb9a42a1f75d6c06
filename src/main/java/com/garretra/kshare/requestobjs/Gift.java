/*
 * Gift holds one gift's attributes: price, icons, animation and video paths with their checksums,
 * size, targeting, privilege, sender and bag or red-bag items. It also acts as a request object,
 * where each action method first sets the fields its call needs and then passes an APIKey to
 * doAPI. parseGift fills the fields from one JSON object, turns string codes into the nested enums
 * and converts time and size units. cope builds a second Gift from most of the same values, and
 * getResourcesGift copies out only the animation descriptors. Two static helpers convert between
 * the room User and the nested SimpleUser.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.SoundUtil;

import com.gallavia.gles.AlphaInfo;
import com.gallavia.gles.views.GiftView;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.utils.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IText by reading and writing the message field, so text set through that interface is
 * the text that later requests send.
 */
public class Gift extends RequestObj implements Serializable, RoomGameHelper.IText {
    /**
     * The tab constants share their numbers with GiftViewType keys: ROOM is 1 like OnlyRoom,
     * PLAYER is 2 like OnlyPlayer, and ALL is 0 like All.
     */
    public static final int TAB_VIEW_TYPE_ALL = 0;
    public static final int TAB_VIEW_TYPE_PLAYER = 2;
    public static final int TAB_VIEW_TYPE_ROOM = 1;
    private static final long serialVersionUID = 988287172609888123L;
    public String id = "";
    public String gid = "";
    /**
     * The initial "0" holds only until parseGift runs, which writes "" when the payload has no
     * price.
     */
    public String price = "0";
    public String star_price = "";//明星币价格
    public String star_abbr = "";//明星币
    public String name = "";
    public String icon = "";
    public String icon_s = "";
    public String giftcount = "";
    public String message = "";
    public String recvtime = "";
    public int days = 0;
    public String location = "";
    public String animation = "";
    public String animationbpath = "";
    public String animationspath = "";
    public String animationbmd5 = "";
    public String animationsmd5 = "";
    /**
     * parseGift uses the same "4" as its fallback, so the value matches whether or not the key was
     * sent.
     */
    public String animationtime = "4";
    public String scale = "";
    public String yoffset = "";
    public String xoffset = "";
    /**
     * The value is in milliseconds. parseGift multiplies the payload's count by 1000, so a missing
     * key still gives 1000.
     */
    public int playtime = 1000;// 播放时长     
    public int repeats = 1;// 播放次数      
    public String fileType = "gif";
    public String beginTime = "";
    public String endTime = "";
    /**
     * "-1" is also parseGift's fallback when stock is absent.
     */
    public String stock = "-1";
    public String giftValue = "";
    public int count = 1;
    public SimpleUser user = null;
    public SimpleUser touser = null;
    /**
     * The initial 100 for width and height is a raw value. parseGift instead stores dipToPixel of
     * the payload value, which defaults to 100 dp.
     */
    public int width = 100;
    public int height = 100;
    public int ifprecious = 0;
    public long mBalance = -1;
    public String mSound = "";
    public String mSoundPath = "";
    public String mBzid = "";
    public String mMicId = "";
    public String nickname = "";
    public String fcid = "";// 礼物分类id
    public String mShowValue = "";
    public String mTitle = "";
    /**
     * The initial limit is 20, but parseGift falls back to 50 when wordcount is missing.
     */
    public int mLimitMessage = 20;
    public String mRoomId = "";
    public double mExChange = 0; //金币哈哈花比例
    public int mFreeCount = 0;
    public String mGlobal = "0";
    /**
     * Stays null until parseGift assigns it; after that it is "" if the key was absent.
     */
    public String multi;
    /**
     * May stay null; toString goes through Arrays.toString, which prints null instead of throwing.
     */
    public String[] mCustomMessages = null;
    public boolean mPlaySound = true;
    //VIP礼物相关
    public int inuse;//0:未使用 1:使用中
    /**
     * Set by buyCar just before its request is sent.
     */
    public String useTime;//使用结束时间
    public String classType = "";
    public int fortunelevel;//财富等级
    public int peerage;//爵位
    public String peerage_icon;//爵位图标
    public int send_score;//发送这个礼物获得的总积分
    public String cicon;//图标
    public String cicon_boxgame;
    public String bpgid;//定制礼物的样式包id,正常礼物没有
    public boolean isBoxGameGift;//是否是宝箱大屏礼物
    public boolean isSendBoxGift;//是否是赠送宝箱礼物
    /**
     * getAlphaPosition maps this string to a number; null or unknown text maps to 0.
     */
    public String alpha_pos = null;
    public String gifttype = "0";
    public String desc = "";
    public boolean isVote = false;
    public String bpid;
    public boolean isSelect;
    public int pos = 0;
    /**
     * Starts empty and is never reassigned in this class, so it is never null.
     */
    public ArrayList<SimpleUser> userList = new ArrayList<>();
    public String vehicle_fly_id;//乘着车飞的表情Id
    // 获取礼物参数设置
    public int display_expr = 1;
    /**
     * isDismissDialog reports true only when this is exactly 1.
     */
    public int dismiss_dialog = 0;
    //视频礼物
    public String videoanimation = "0";
    public String animationvideopath;
    public int videosound = 0;
    public String animationVideoMd5;
    /**
     * Filled only when the parsed payload has an "ad" key; otherwise it keeps its earlier value.
     */
    public GuangChang.Item mAd = null;
    /**
     * When set, getAlphaInfo returns it in preference to the preset chosen from alpha_pos.
     */
    public AlphaInfo alphaInfo;
    public String label;
    public boolean param_isJx = false;
    public String faction;//家族id
    public String livegame;
    public String money_type;
    public boolean onsale;
    /**
     * Each of these four enum fields starts at its default constant and is overwritten by
     * parseGift from a string code.
     */
    public GiftSendType mSendType = GiftSendType.ToOne;
    public GiftViewType mViewType = GiftViewType.All;
    public GiftType mType = GiftType.Normal;
    public GiftPrivilegeType mPrivilegeType = GiftPrivilegeType.Normal;
    public SendGiftBottomDialog.TabType tabType;// 标记是礼物tab来源 返回以及对应的tab
    public String version = null;
    public int tabViewType;
    /**
     * Replaced only when the payload's items array is non-empty, so it can stay null.
     */
    public ArrayList<BagItem> bagItems;
    public int item_count;
    /**
     * Filled only for RedBag gifts. An existing list is cleared and reused, not replaced.
     */
    public ArrayList<RedBagItem> redBagItems;

    /**
     * A null user gives an empty SimpleUser whose uid is null, not null itself. The face is
     * resolved through getFace(null).
     */
    public static SimpleUser getSimpleUser(User user) {
        SimpleUser result = new SimpleUser();
        if (null != user) {
            result.uid = user.mUid;
            result.mFullName = user.getFullName();
            result.nickname = user.mNickname;
            result.gender = user.mGender;
            result.face = user.getFace(null);
            result.level = user.mLevel;
            result.mLevelImage = user.mLevelImage;
            result.auth_info = user.auth_info;
            result.icon = user.authIcon;
            result.mVip = user.mVip;
            result.rank = user.mRank;
            result.mExtension = user.getExtension();
        }
        return result;
    }

    /**
     * vu must not be null, since it is read without a check. rank and onLine are not copied into
     * the User. Calling vu.getExtension() creates an Extension on vu if it had none.
     */
    public static User getUser(SimpleUser vu) {
        User result = new User();
        result.mUid = vu.uid;
        result.setFullName(vu.getFullName());
        result.mNickname = vu.nickname;
        result.mGender = vu.gender;
        result.setFace(vu.face);
        result.mLevel = vu.level;
        result.mLevelImage = vu.mLevelImage;
        result.auth_info = vu.auth_info;
        result.authIcon = vu.icon;
        result.mVip = vu.mVip;
        result.setExtension(vu.getExtension());
        return result;
    }

    /**
     * Sends whatever fields are set at the moment of the call; nothing is checked or filled in
     * here.
     */
    public void buyGift() {
        doAPI(APIKey.APIKey_BuyGift);
    }

    /**
     * An empty or null roomId returns before any field changes or request is made.
     */
    public void buyVip(String roomId) {
        if (TextUtils.isEmpty(roomId))
            return;
        this.mRoomId = roomId;
        doAPI(APIKey.APIKey_RoomBuyVip);
    }

    public void getGiftInfo() {
        doAPI(APIKey.APIKey_GiftInfo);
    }

    /**
     * An empty uid returns early. Otherwise the recipient is created if missing and its uid is
     * overwritten, so an existing touser object is changed in place.
     */
    public void buyCar(String uid, String useTime) {
        if (TextUtils.isEmpty(uid))
            return;

        if (touser == null)
            touser = new SimpleUser();
        touser.uid = uid;
        this.useTime = useTime;
        doAPI(APIKey.APIKey_LIVE_BUYVEHICLE);
    }

    /**
     * Both the room and the text must be non-empty; if either is empty, neither field is changed.
     */
    public void Hanhua(String roomId, String msg) {
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(msg)) {
            return;
        }
        mRoomId = roomId;
        message = msg;
        doAPI(APIKey.APIKey_RoomHanHua);
    }

    /**
     * Only these two gid values map to a sound type. Every other gid, including an empty one,
     * returns null, so callers must handle null.
     */
    public SoundUtil.SoundType getSoundType() {
        if ("16".equalsIgnoreCase(gid)) {
            return SoundUtil.SoundType.Kiss;
        }
        if ("17".equalsIgnoreCase(gid)) {
            return SoundUtil.SoundType.ZhangSheng;
        }

        return null;
    }

    @Override
    public String getText() {
        return message;
    }

    @Override
    public void setText(String text) {
        message = text;
    }

    /**
     * The match ignores case; any value other than "1", including null, counts as not a video
     * gift.
     */
    public boolean isVideoGift() {
        return "1".equalsIgnoreCase(videoanimation);
    }

    /**
     * True if either the animation flag or the video flag is "1". The match is case-sensitive
     * here, unlike isVideoGift. A null flag is safe because the literal is the receiver.
     */
    public boolean isAnimationGift() {
        return "1".equals(animation) || "1".equals(videoanimation);
    }

    public boolean isDisplayExpr() {
        return 1 == display_expr;
    }

    public boolean isDismissDialog() {
        return 1 == dismiss_dialog;
    }

    /**
     * For example, "top" gives 2. A null, empty or other string, including "left", falls through
     * to 0.
     */
    public int getAlphaPosition() {
        if ("right".equals(alpha_pos)) {
            return 1;
        } else if ("top".equals(alpha_pos)) {
            return 2;
        } else if ("bottom".equals(alpha_pos)) {
            return 3;
        }
        return 0;
    }

    /**
     * Explicit rectangles from parseGift win. Otherwise a preset is looked up by position:
     * alpha_pos "bottom" with no rectangles gives GiftView.GetAlphaInfo(3).
     */
    public AlphaInfo getAlphaInfo() {
        if (null != alphaInfo) {
            return alphaInfo;
        }
        return GiftView.GetAlphaInfo(getAlphaPosition());
    }

    /**
     * Covers only a subset of the fields; video, alpha and bag fields are not printed.
     */
    @Override
    public String toString() {
        return "Gift{" +
                "id='" + id + '\'' +
                ", gid='" + gid + '\'' +
                ", price='" + price + '\'' +
                ", name='" + name + '\'' +
                ",isSelect=" + isSelect + '\'' +
                ", location='" + location + '\'' +
                ", animation='" + animation + '\'' +
                ", animationbpath='" + animationbpath + '\'' +
                ", animationspath   ='" + animationspath + '\'' +
                ", animationbmd5   ='" + animationbmd5 + '\'' +
                ", animationtime   ='" + animationtime + '\'' +
                ", scale   ='" + scale + '\'' +
                ", xoffset   ='" + xoffset + '\'' +
                ", yoffset   ='" + yoffset + '\'' +
                ", icon='" + icon + '\'' +
                ", icon_s='" + icon_s + '\'' +
                ", giftcount='" + giftcount + '\'' +
                ", message='" + message + '\'' +
                ", recvtime='" + recvtime + '\'' +
                ", days='" + days + '\'' +
                ", playtime=" + playtime +
                ", repeats=" + repeats +
                ", fileType='" + fileType + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", stock='" + stock + '\'' +
                ", giftValue='" + giftValue + '\'' +
                ", user=" + user +
                ", touser=" + touser +
                ", width=" + width +
                ", height=" + height +
                ", ifprecious=" + ifprecious +
                ", mBalance=" + mBalance +
                ", mSound='" + mSound + '\'' +
                ", mSoundPath='" + mSoundPath + '\'' +
                ", mBzid='" + mBzid + '\'' +
                ", mMicId='" + mMicId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", fcid='" + fcid + '\'' +
                ", mShowValue='" + mShowValue + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mLimitMessage=" + mLimitMessage +
                ", mRoomId='" + mRoomId + '\'' +
                ", mExChange=" + mExChange +
                ", mFreeCount=" + mFreeCount +
                ", mGlobal='" + mGlobal + '\'' +
                ", mCustomMessages=" + Arrays.toString(mCustomMessages) +
                ", mPlaySound=" + mPlaySound +
                ", inuse=" + inuse +
                ", useTime='" + useTime + '\'' +

                ", classType='" + classType + '\'' +
                ", userList=" + userList +
                ", mSendType=" + mSendType +
                ", mViewType=" + mViewType +
                ", mType=" + mType +
                ", mPrivilegeType=" + mPrivilegeType +
                ", version=" + version +
                ",vehicle_fly_id" + vehicle_fly_id +
                '}';
    }

    /**
     * A null payload returns with every field unchanged. For a non-null payload, almost every
     * field is overwritten, and a missing key writes the fallback passed here, which can differ
     * from the field's initial value.
     */
    public void parseGift(JSONObject resultData) {
        if (null == resultData)
            return;

        id = resultData.optString("id", "0");
        gid = resultData.optString("gid", "0");
        giftcount = resultData.optString("giftcount", "0");
        price = resultData.optString("price", "");
        star_price = resultData.optString("star_price", "");
        name = resultData.optString("name", "");
        multi = resultData.optString("multi", "");
        location = resultData.optString("location", "");
        animation = resultData.optString("animation", "0");
        animationspath = resultData.optString("animationspath", "0");
        animationbpath = resultData.optString("animationbpath", "0");
        animationbmd5 = resultData.optString("animationbmd5", "0");
        animationsmd5 = resultData.optString("animationsmd5", "0");
        animationtime = resultData.optString("animationtime", "4");
        scale = resultData.optString("scale", "0");
        xoffset = resultData.optString("xoffset", "0");
        yoffset = resultData.optString("yoffset", "0");
        // The large and small icon paths come from the iconpath_b and iconpath_s keys, not from
        // icon.
        icon = resultData.optString("iconpath_b", "");
        icon_s = resultData.optString("iconpath_s", "");
        giftValue = resultData.optString("giftvalue", "0");
        recvtime = resultData.optString("recvtime", "0");
        days = resultData.optInt("days", 0);
        // Seconds become milliseconds: a playtime of 3 stores 3000.
        playtime = resultData.optInt("playtime", 1) * 1000;
        repeats = resultData.optInt("repeats", 1);
        fileType = resultData.optString("filetype", "");
        beginTime = resultData.optString("begintime", "0");
        endTime = resultData.optString("endtime", "0");
        stock = resultData.optString("stock", "-1");
        // Sizes arrive in dp and are stored in pixels, so a width of 100 becomes dipToPixel(100).
        height = CommonUtil.dipToPixel(resultData.optInt("height", 100));
        width = CommonUtil.dipToPixel(resultData.optInt("width", 100));
        ifprecious = resultData.optInt("ifprecious", 0);
        mSound = resultData.optString("sound", "");
        mSoundPath = resultData.optString("soundpath", "");
        // Each code goes through its enum's lookup, so an unknown or empty value falls back to
        // that enum's default constant and never to null.
        mViewType = GiftViewType.getGiftViewType(resultData.optString("viewtype", ""));
        // mType must be set before the hbitems block below, because that block checks for RedBag.
        mType = GiftType.getGiftType(resultData.optString("type", ""));
        mSendType = GiftSendType.getGiftSendType(resultData.optString("totype", "0"));
        mPrivilegeType = GiftPrivilegeType.getGiftPrivilegeType(resultData.optString("privilege", ""));
        mShowValue = resultData.optString("abbr", "");
        star_abbr = resultData.optString("star_abbr", "");
        mTitle = resultData.optString("title", "");
        mLimitMessage = resultData.optInt("wordcount", 50);
        mExChange = resultData.optDouble("exchange", 0);
        mFreeCount = resultData.optInt("freecount", 0);
        mGlobal = resultData.optString("global", "0");
        // These two fall back to their current values, so a payload without inuse or class leaves
        // them as they were.
        inuse = resultData.optInt("inuse", inuse);
        classType = resultData.optString("class", classType);
        fortunelevel = resultData.optInt("fortunelevel", 0);
        peerage = resultData.optInt("peerage", 0);
        peerage_icon = resultData.optString("peerage_icon", "");
        send_score = resultData.optInt("send_score", 0);
        cicon = resultData.optString("cicon", "");
        animationvideopath = resultData.optString("animationvideopath", "");
        videoanimation = resultData.optString("videoanimation", "0");
        videosound = resultData.optInt("videosound", 0);
        // With no fallback given, the JSON optString returns an empty string when the key is
        // absent.
        animationVideoMd5 = resultData.optString("animationvideomd5");
        int onsale_int = resultData.optInt("onsale", 0);
        // Any positive value counts as on sale; 0, negative or missing values count as off sale.
        onsale = onsale_int > 0 ? true : false;
        alpha_pos = resultData.optString("alpha_pos", "");
        // Both keys are read as text and parsed into arrays, and only 4-element pairs are used. A
        // missing key, a wrong length or a parse error leaves alphaInfo as it was. The four vrect
        // values are passed first, then the four arect values.
        if (resultData.has("vrect") && resultData.has("arect")) {
            try {
                JSONArray vrect = new JSONArray(resultData.optString("vrect", ""));
                JSONArray arect = new JSONArray(resultData.optString("arect", ""));
                if (vrect.length() == 4 && arect.length() == 4) {
                    alphaInfo = AlphaInfo.create(
                            (float) vrect.optDouble(0),
                            (float) vrect.optDouble(1),
                            (float) vrect.optDouble(2),
                            (float) vrect.optDouble(3),
                            (float) arect.optDouble(0),
                            (float) arect.optDouble(1),
                            (float) arect.optDouble(2),
                            (float) arect.optDouble(3)
                    );
                }
            } catch (Exception e) {

            }
        }

        gifttype = resultData.optString("gifttype", "0");
        desc = resultData.optString("desc", "");

        // 设置礼物盒是否显示获得表情
        display_expr = resultData.optInt("display_expr", 1);
        // 设置礼物盒是否关闭dialog
        dismiss_dialog = resultData.optInt("dismiss_dialog", 0);

        // The sender is rebuilt only when uid is present; otherwise user keeps its earlier value.
        if (resultData.has("uid")) {
            user = new SimpleUser();
            user.uid = resultData.optString("uid", "0");
            user.username = resultData.optString("username", "");
            user.nickname = resultData.optString("nickname", "");
            user.gender = resultData.optInt("gender");
            user.face = resultData.optString("face", "");
            user.level = resultData.optInt("level", 0);
            user.icon = resultData.optString("icon", "");
            // When "full" is missing, the full name becomes the nickname just read.
            user.setFullName(resultData.optString("full", user.nickname));
            // A level image is looked up only for a positive level, so level 0 keeps the
            // SimpleUser default of "".
            if (user.level > 0) {
                user.mLevelImage = Level.getLevelStaticImage(Level.ImageSize.SIM, user.level);
            }
            user.auth_info = resultData.optString("auth", "");
            String online = resultData.optString("isonline", "0");
            // Only "1", in either case, marks the user as online.
            user.onLine = online.equalsIgnoreCase("1");
            user.mVip = resultData.optString("vip", null);
            user.rank = resultData.optInt("rank", 0);

            // Parses into the Extension that getExtension creates on demand, so no null check is
            // needed here.
            if (resultData.has("extension")) {
                JSONObject extension = resultData.optJSONObject("extension");
                user.getExtension().parseExtension(extension);
            }
        }

        // A missing or empty items array leaves bagItems as it was. Otherwise a fresh list gets
        // one BagItem per element, in array order.
        if (resultData.has("items")) {
            JSONArray items = resultData.optJSONArray("items");
            if (null != items && items.length() > 0) {
                bagItems = new ArrayList<>();
                for (int i = 0; i < items.length(); ++i) {
                    JSONObject item = items.optJSONObject(i);
                    BagItem bagItem = new BagItem();
                    bagItem.id = item.optString("id");
                    bagItem.gid = item.optString("gid");
                    bagItem.enddate = item.optString("enddate");
                    bagItem.end = item.optLong("end");
                    bagItem.money = item.optInt("money");
                    bagItems.add(bagItem);
                }
            }


        }
        // Becomes 0 when the key is absent.
        item_count = resultData.optInt("item_count");
        // hbitems is ignored unless mType, set above, is RedBag. The null check in the loop covers
        // an hbitems value that is not an array.
        if (resultData.has("hbitems")) {
            JSONArray array = resultData.optJSONArray("hbitems");
            if (this.mType == GiftType.RedBag) {
                if (redBagItems == null) {
                    redBagItems = new ArrayList<>();
                }
                redBagItems.clear();
                for (int i = 0; null != array && i < array.length(); i++) {
                    redBagItems.add(com.garretra.kshare.requestobjs.RedBagItem.createFromJson(array.optJSONObject(i)));
                }
            }

        }


        // Each "ad" key produces a new item that replaces any earlier one.
        if (resultData.has("ad")) {
            mAd = new GuangChang.Item();
            mAd.parseOut(resultData.optJSONObject("ad"));
        }
        // The field starts as null, but after parsing it is an empty string when the key is
        // missing.
        version = resultData.optString("version");
        vehicle_fly_id = resultData.optString("vehicle_fly_id");
    }

    /**
     * Copies fields one by one into a new Gift. user, touser and alphaInfo are shared references,
     * so changing touser.uid on the copy changes the original too. Fields not assigned here, such
     * as mExChange, mFreeCount, multi, userList and bagItems, keep the new object's initial
     * values.
     */
    public Gift cope() {
        Gift gift = new Gift();
        gift.id = this.id;
        gift.gid = this.gid;
        gift.fcid = this.fcid;
        gift.price = this.price;
        gift.count = this.count;
        gift.name = this.name;
        gift.location = this.location;
        gift.animation = this.animation;
        gift.animationbpath = this.animationbpath;
        gift.animationspath = this.animationspath;
        gift.animationbmd5 = this.animationbmd5;
        gift.animationsmd5 = this.animationsmd5;
        gift.animationtime = this.animationtime;
        gift.scale = this.scale;
        gift.xoffset = this.xoffset;
        gift.yoffset = this.yoffset;
        gift.icon = this.icon;
        gift.icon_s = this.icon_s;
        gift.giftcount = this.giftcount;
        gift.message = this.message;
        gift.recvtime = this.recvtime;
        gift.days = this.days;
        gift.playtime = this.playtime;
        gift.repeats = this.repeats;
        gift.fileType = this.fileType;
        gift.beginTime = this.beginTime;
        gift.endTime = this.endTime;
        gift.stock = this.stock;
        gift.giftValue = this.giftValue;
        gift.user = this.user;
        gift.touser = this.touser;
        gift.width = this.width;
        gift.height = this.height;
        gift.ifprecious = this.ifprecious;
        gift.mBalance = this.mBalance;
        gift.mSound = this.mSound;
        gift.mSoundPath = this.mSoundPath;
        gift.mBzid = this.mBzid;
        gift.mMicId = this.mMicId;
        gift.nickname = this.nickname;

        gift.mType = this.mType;
        gift.mSendType = this.mSendType;
        gift.mPrivilegeType = this.mPrivilegeType;
        gift.mViewType = this.mViewType;

        gift.mLimitMessage = this.mLimitMessage;
        gift.mShowValue = this.mShowValue;
        gift.mTitle = this.mTitle;
        gift.mGlobal = this.mGlobal;
        gift.mPlaySound = this.mPlaySound;
        gift.pos = this.pos;
        gift.label = this.label;
        gift.cicon = this.cicon;
        gift.videoanimation = this.videoanimation;
        gift.animationvideopath = this.animationvideopath;
        gift.videosound = this.videosound;
        gift.animationVideoMd5 = this.animationVideoMd5;
        gift.alpha_pos = this.alpha_pos;
        gift.gifttype = this.gifttype;
        gift.desc = this.desc;
        gift.alphaInfo = this.alphaInfo;
        gift.dismiss_dialog = this.dismiss_dialog;
        gift.display_expr = this.display_expr;
        gift.star_price = this.star_price;
        gift.star_abbr = this.star_abbr;
        gift.version = this.version;
        gift.vehicle_fly_id = this.vehicle_fly_id;
        return gift;
    }

    /**
     * Carries only the gid and the image and video animation paths, checksums and video flag,
     * which is all the resource record needs.
     */
    public Resources.Gift getResourcesGift() {
        Resources.Gift gift = new Resources.Gift();
        gift.setGid(gid);
        gift.setAnimationbmd5(animationbmd5);
        gift.setAnimationbpath(animationbpath);
        gift.setAnimationsmd5(animationsmd5);
        gift.setAnimationspath(animationspath);
        gift.setAnimationvideopath(animationvideopath);
        gift.setVideoanimation(videoanimation);
        gift.setAnimationvideomd5(animationVideoMd5);
        return gift;
    }

    /**
     * Each constant is paired with the lowercase key that payloads send in "type".
     */
    public enum GiftType {
        Normal("normal"), SaQian("saqian"), FamilySaQian("familysaqian"), HanHua("hanhua"), GuiBin("guibin"),
        Vehicle_A("vehicle_a"), Vehicle_B("vehicle_b"), Vehicle_C("vehicle_c"), Vehicle_D("vehicle_d"), Vehicle_E("vehicle_e"),
        RedBag("hongbao");

        private String _mKey = "normal";

        private GiftType(String key) {
            this._mKey = key;
        }

        /**
         * An empty key means normal, and "familysaqi" is rewritten to "familysaqian" before the
         * match, which ignores case. For example, "HONGBAO" gives RedBag, and an unknown key gives
         * Normal.
         */
        public static GiftType getGiftType(String key) {
            if (TextUtils.isEmpty(key)) {
                key = "normal";
            }
            if ("familysaqi".equals(key)) {
                key = "familysaqian";
            }
            GiftType[] types = values();
            for (GiftType type : types) {
                if (type._mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return GiftType.Normal;
        }
    }

    /**
     * Keys are the digit strings "0" to "2".
     */
    public enum GiftViewType {
        All("0"), OnlyRoom("1"), OnlyPlayer("2");

        private String _mKey = "0";

        private GiftViewType(String key) {
            this._mKey = key;
        }

        /**
         * There is no empty check, but "" and null both fail every equalsIgnoreCase and return
         * All.
         */
        public static GiftViewType getGiftViewType(String key) {
            GiftViewType[] types = values();
            for (GiftViewType type : types) {
                if (type._mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return GiftViewType.All;
        }
    }

    /**
     * Only "1" selects ToAll; any other code, including "", gives ToOne.
     */
    public enum GiftSendType {
        ToOne("0"), ToAll("1");

        private String _mKey = "0";

        private GiftSendType(String key) {
            this._mKey = key;
        }

        public static GiftSendType getGiftSendType(String key) {
            GiftSendType[] types = values();
            for (GiftSendType type : types) {
                if (type._mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return GiftSendType.ToOne;
        }
    }

    public enum GiftPrivilegeType {
        Normal("normal"), Level("level"), VIP("vip"), VVVIP("vvvip"), PEERAGE("peerage"), FANS("fans");

        private String _mKey = "normal";

        private GiftPrivilegeType(String key) {
            this._mKey = key;
        }

        /**
         * Empty input becomes normal. The match ignores case, so "VIP" gives VIP, and unknown keys
         * give Normal.
         */
        public static GiftPrivilegeType getGiftPrivilegeType(String key) {
            if (TextUtils.isEmpty(key)) {
                key = "normal";
            }
            GiftPrivilegeType[] types = values();
            for (GiftPrivilegeType type : types) {
                if (type._mKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return GiftPrivilegeType.Normal;
        }
    }

    /**
     * Carries a gift's sender or recipient and can be serialized together with its Gift.
     */
    public static class SimpleUser implements Serializable {
        public String uid;
        public String mFullName;
        public String face;
        public String nickname;
        public String username;
        public int rank = 0;
        public int gender = 0;
        public String room = "";
        public int level = 0;
        public String icon = "";
        public String auth_info = "";
        public String mLevelImage = "";
        public boolean onLine = false;
        public String mVip = null;

        /**
         * Created on demand by getExtension, so callers never see null.
         */
        private Extension mExtension;

        @Override
        public String toString() {
            String str = "uid: " + this.uid;
            str += "; username: " + this.username;
            str += "; nickname: " + this.nickname;
            return str;
        }

        /**
         * An empty or null full name falls back to nickname.
         */
        public String getFullName() {
            if (TextUtils.isEmpty(mFullName)) {
                return nickname;
            }
            return mFullName;
        }

        public void setFullName(String fullName) {
            mFullName = fullName;
        }

        /**
         * The first call with an empty face computes the face from uid and size and stores it.
         * Later calls return that stored value whatever size they pass.
         */
        public String getFace(User.FACE_SIZE size) {
            if (TextUtils.isEmpty(face)) {
                face = User.getFace(uid, size);
            }
            return face;
        }

        private Extension createExtension() {
            if (null == this.mExtension) {
                this.mExtension = new Extension();
            }
            return this.mExtension;
        }

        /**
         * Never returns null; the first call creates and keeps the Extension.
         */
        public Extension getExtension() {
            if (null == this.mExtension) {
                return createExtension();
            }
            return this.mExtension;
        }
    }

    /**
     * A non-static inner class, so each BagItem holds a reference to its Gift, and serializing a
     * BagItem also serializes that Gift.
     */
    public class BagItem implements Serializable{
        public String id;
        public String gid;
        public String enddate;
        /**
         * end and money are filled by parseGift but are not included in toString.
         */
        public long end;
        public int money;

        @Override
        public String toString() {
            return "BagItem{" +
                    "id='" + id + '\'' +
                    ", gid='" + gid + '\'' +
                    '}';
        }
    }
}
