/*
 * Models one feed post and turns its server fields into the behaviour the app needs.
 * Classification starts from the type string, isinvite, replyTo and combinedTo, which
 * getWeiboFanchangType folds into a code from 0 to 9. That code drives getFanChangType,
 * getFanchangWeibo and getInviteWeibo, and through them the Song objects built by getSongData and
 * getFanchangData. Several getters fetch a URL through doAPI only while the matching field is
 * empty, then keep the result in that field so later calls reuse it. Action methods issue requests
 * keyed by APIKey, some through a throwaway WeiBo or permission object whose listener writes the
 * outcome back onto a post, and updateTags renders the icon lists into two view groups.
 */
package com.garretra.kshare.requestobjs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gallavia.blackbeauty.base.bean.ResInfo;
import cn.gallavia.blackbeauty.main.ui.TagDrawable;
import cn.gallavia.djshow.DJUtils;
import cn.gallavia.djshow.LikeAndHistoryHelper;
import cn.gallavia.djshow.ResMetaInfo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.hepai.HePaiFragment;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.gallavia.douyin.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.AwardWallBean;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微博 数据结构
 */
public class WeiBo extends WeiBoLiuBean implements Serializable, Cloneable {

    //房间模式下的置顶
    public int top_rank;
    //动态主页置顶
    public int zone_top_rank;
    /**
     * Counts such as like, level, replys, forwards and the listened and liked counts are kept as
     * strings defaulting to "0"; only forwards is parsed here, by getFormatForwards.
     */
    public String like = "0";
    public String is_vote = "";
    public String face = "";
    public String validate = "";
    public AwardWallBean titles;
    public String level = "0";
    public String levelName = "";
    public String face_original = "";
    public String face_small = "";
    public String zone = "";
    //截图
    public String cover_img = "";
    /**
     * Cache for getCoverWebPUrl; the request runs only while this is empty.
     */
    public String cover_webp = "";
    /**
     * Cache for getEigenFileUrl, filled under the same while-empty rule.
     */
    public String eigen_file = "";
    public String score_file = "";
    /**
     * Filled by getCoverImageData on demand, or built locally by initSongDataFromKotlin for
     * original posts.
     */
    public String cover_img_data = "";

    //gender_ta 男为“他”  女为“她”
    public String gender_ta = "";
    public int gender;
    public String song_singer = "";
    //伴奏的缩略图
    public String singer_pic = "";
    /**
     * Sent with the visibility, download and co-shoot permission requests and copied into
     * Song.fcid by getFanchangData; initSongDataFromKotlin requires it to be non-null.
     */
    public String fcid = "";
    /**
     * Returned by getFirstFrame unless a dynamic post has media, in which case the first media
     * cover wins.
     */
    public String first_frame;
    //伴奏id
    public String bzid = "";
    //伴奏名称
    public String song_name = "";
    //粉唱的实际内容
    public String real_content = "";
    public WeiBo root_topic;
    /**
     * The post this one forwards or replies to. getFanchangWeibo returns it for codes 3 to 8, the
     * Song builders read song fields from it when it is non-null, and getVideoSize falls back to
     * it.
     */
    public WeiBo replyTo;
    public boolean isfavorited = false;
    /**
     * Transient, so Java serialization skips it; writeComment sets it to the resource attached to
     * a reply.
     */
    public transient ResMetaInfo comment_res;
    /**
     * Cached accompaniment URL: getSongURL fills it on first use, getFanchangData prefers it over
     * the source post's URL, and getHePaiPath uses it as the key for non-image posts.
     */
    public String song_url = "";
    public String songpic_url = "";
    //伴奏的歌词地址
    public String lyrc_url = "";
    /**
     * Filled only by initSongDataFromKotlin here.
     */
    public String fc_url = "";
    //产看点播的次数
    public String listend_count = "0";
    //好评数
    public String liked_count = "0";
    //是否是邀请
    public String isinvite = "";
    //房间合唱的次数
    public String hechang_count = "";
    public String hc_count = "";
    //邀请id
    public String yq_id = "";
    /**
     * The post this one was sung together with; being non-null turns codes 0, 3 and 6 into 2, 5
     * and 8 in getWeiboFanchangType.
     */
    public WeiBo combinedTo;
    /**
     * A value of 1 makes getOrignalName return this post's own nickname and isIncludeWeiBo true,
     * and enables the record_yq_topic test in both private-chorus checks.
     */
    public int is_record_topic;
    /**
     * Defaults to -1; only 3 marks a dynamic post for isDynamicWeibo.
     */
    public int fctype = -1;
    //是否在精选中使用
    public boolean param_isJx;
    public int fanchang_type;
    //删除
    public boolean isdeleted;
    /**
     * Identity of the post: equals compares only this, and isDeleted treats a value that is not a
     * positive integer as deleted.
     */
    public String tid = "";
    public String ptid = "";
    public String ts = "";
    public String uid = "";
    public String username = "";
    public String content = "";
    /**
     * Compared ignoring case with "first", "topreply", "forward", "reply" and "both";
     * getWeiboFanchangType calls equalsIgnoreCase on it directly, so it must not be null there.
     */
    public String type = "";
    public String replys = "0";
    public String forwards = "0";
    public String totid = "-1";
    public String roottid = "";
    public String nickname = "";
    public String signature = "";
    public String mToUid = "";
    public String addtime = "";
    public String from_string = "";
    public String face_url = "";
    public String fans_count = "0";
    /**
     * getAccount copies uid into it before requesting user info.
     */
    public Account account = new Account();
    /**
     * Chooses which request WriteWeibo sends; InfoItem also switches showWeibo to the item
     * variant.
     */
    public WeiBoType weiboType = WeiBoType.Default;
    public String touid = "";
    public String uploadImg;
    //歌曲指纹
    public String uploadEigen;
    //歌曲评分
    public String uploadScore;
    /**
     * Cache for getSong; once set, later calls return it whatever flag they pass.
     */
    public Song song;
    /**
     * Cache for getFanchangSong; setFanchangSong replaces it and getSingerPic writes into it.
     */
    public Song fanchangSong;
    /**
     * Only set by the three-argument constructor.
     */
    public GuangChang.Item item = null;
    public String auth_info = "";
    /**
     * Media code, "a" by default; getMediaType also understands "v", "b" and "vmv", and
     * getSongData copies the source post's value into Song.media.
     */
    public String media = MEDIA_AUDIO;
    public String authIcon = "";
    public String vip = "";
    //转发评论
    public String toNickName = "";
    public String commentTid;
    public String commentToUserName;
    //裁剪起始时间
    public long cut_start_time;
    public long cut_end_time;
    public ChangeFaceList.Content.Result.Face.Zip recommend_face;
    public boolean recomment;
    public boolean isFow;
    public List<TopGiftBean> topgift = new ArrayList<>();
    public HashMap<String, String> tags;
    public boolean hasPitch;
    //评分
    public float score;
    //等级
    public String grade;
    //原伴奏id
    public String o_tid;
    public int recorded;
    //是否是私密
    public int is_private;

    public int hepai;

    /**
     * Copied from the source post into both Song builders; even when an invite post is resolved,
     * getSongData keeps the source post's value.
     */
    public Song.BanzouType bztype = Song.BanzouType.Normal;

    public int is_on_mic;
    public String in_room;
    /**
     * Only 1 allows download per isCanDown; setCanDown writes 1 or 0 once the server confirms.
     */
    public int is_download;
    /**
     * Defaults to 1, so canHePai lets non-owners co-shoot unless the server sends another value.
     */
    public int is_hepai = 1;
    public int ishcrecord;

    public HashMap<String, String> atUsers;

    public int enableDanMu;

    public User hcuser;
    public String media_cover;
    public List<ResInfo> media_content;

    public List<DynamicMediaBean> mediaContent;

    public List<WeboTagInfo> top_icon_list;
    public List<WeboTagInfo> bottom_icon_list;

    public Account mToUser;

    public RedBag hongbao;

    /**
     * Invite post attached to a record-topic post; for an original chorus it takes precedence over
     * combinedTo in getInviteWeibo.
     */
    public WeiBo record_yq_topic;

    public boolean hasWebP = false;

    public int editByMVMode;

    public String mvMode = "";

    /**
     * Last listen time passed to uploadListenTime, stored even when nothing is sent.
     */
    public long mListenSec = 0;

    public long startLyricTime;

    public String longitude;

    public String latitude;

    public String province;

    public String location;

    /**
     * Expected as "WxH", for example "720x1280"; getVideoSize and isVideo169 parse it for
     * non-dynamic posts.
     */
    public String aspect_ratio;

    public String followtopic_icon;

    public String uploadWebP;

    public GiftListEvent event;

    public boolean isRecomment;

    public boolean isSelect;

    public boolean isTop;

    public String slid;

    public cn.symetix.gallavia.bean.SongList songlist;

    /**
     * True when the other post resolves, via getFanchangWeibo, to a singing post whose tid equals
     * this post's tid or the tid of this post's own singing post. A forward of post 7 matches post
     * 7, and two forwards of post 7 match each other; a null argument, or one whose code is 9,
     * gives false.
     */
    public boolean sameWeiboOrFanChang(WeiBo weibo) {
        if (null == weibo)
            return false;
        WeiBo fc = weibo.getFanchangWeibo();
        WeiBo fc2 = getFanchangWeibo();
        return fc != null && (TextUtils.equals(tid, fc.tid) || fc2 != null && TextUtils.equals(fc2.tid, fc.tid));
    }

    /**
     * For a record-topic post the author is the original; otherwise the chorus partner's nickname
     * is used, or an empty string when there is no partner.
     */
    public String getOrignalName() {
        if (1 == is_record_topic) {
            return nickname;
        }
        return combinedTo != null ? combinedTo.nickname : "";
    }

    /**
     * First entry of mediaContent, or null when the list is null or empty; isImage, getImageURL,
     * isDynamicVideo and getFanchangData read the media type through it.
     */
    public DynamicMediaBean getDynamicMediaBean0() {
        return mediaContent == null || mediaContent.isEmpty() ? null : mediaContent.get(0);
    }

    /**
     * Reads a "WxH" string from the first media item when it is a video, otherwise from
     * aspect_ratio; "720x1280" yields (720, 1280). An empty value defers to replyTo, so a forward
     * reports the forwarded post's size. Text such as "720" or "16:9" fails to parse, is swallowed
     * by the catch and gives null without trying replyTo.
     */
    public Pair<Integer, Integer> getVideoSize() {
        String resolution = null;
        if (isDynamicVideo()) {
            if (mediaContent != null && !mediaContent.isEmpty()) {
                resolution = mediaContent.get(0).getResolution();
            }
        } else {
            resolution = aspect_ratio;
        }
        if (TextUtils.isEmpty(resolution)) {
            if (replyTo != null) {
                return replyTo.getVideoSize();
            }
            return null;
        }
        try {
            String[] array = resolution.split("x");
            int width = Integer.parseInt(array[0]);
            int height = Integer.parseInt(array[1]);
            //noinspection UnnecessaryLocalVariable
            Pair<Integer, Integer> size = new Pair<>(width, height);
            return size;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unlike getVideoSize it chooses the source by isDynamicWeibo, returns false for a dynamic
     * post with no media, and never falls back to replyTo. The parsed width and height go to
     * Constants.is169, and an empty or unparsable resolution gives false.
     */
    public boolean isVideo169() {
        String resolution = null;
        if (isDynamicWeibo()) {
            if (mediaContent == null || mediaContent.isEmpty()) {
                return false;
            }
            resolution = mediaContent.get(0).getResolution();
        } else {
            resolution = aspect_ratio;
        }
        if (TextUtils.isEmpty(resolution)) {
            return false;
        }
        try {
            String[] array = resolution.split("x");
            int width = Integer.parseInt(array[0]);
            int height = Integer.parseInt(array[1]);
            return Constants.is169(width, height);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Compares against the session's current account, so the answer changes with who is logged in.
     */
    public boolean isMyWeibo() {
        return TextUtils.equals(uid, Session.getCurrentAccount().uid);
    }

    /**
     * Only the exact string "1" counts. This test tolerates a null isinvite, but
     * getWeiboFanchangType does not.
     */
    public boolean isInvite() {
        return "1".equals(isinvite);
    }

    //私密合唱
    public boolean isPrivateHeChang() {
        // Checks in order, and the first true check wins: this post is a private invite; for a
        // record-topic post, its attached invite is private by isPrivate (which depends on the
        // viewer) and is an invite; finally the chorus partner is private and an invite.
        boolean isPrivate = false;
        isPrivate = is_private == 1 && isInvite();

        if (isPrivate)
            return true;

        if (is_record_topic == 1) {
            isPrivate = record_yq_topic != null && record_yq_topic.isPrivate() && record_yq_topic.isInvite();
            if (isPrivate)
                return true;
        }

        isPrivate = combinedTo != null && combinedTo.is_private == 1 && combinedTo.isInvite();
        return isPrivate;
    }

    //私密翻唱
    public boolean isPrivateHeChang2() {
        // Shares its first two checks with isPrivateHeChang; the last check instead requires a
        // private chorus partner that is not an invite.
        boolean isPrivate = false;
        isPrivate = is_private == 1 && isInvite();

        if (isPrivate)
            return true;

        if (is_record_topic == 1) {
            isPrivate = record_yq_topic != null && record_yq_topic.isPrivate() && record_yq_topic.isInvite();
            if (isPrivate)
                return true;
        }

        isPrivate = combinedTo != null && combinedTo.is_private == 1 && !combinedTo.isInvite();
        return isPrivate;
    }

    /**
     * Dynamic posts decide by the first media item: only a "video" item gives Video, and
     * everything else, including no media, gives Audio. Other posts decode media ignoring case:
     * "a" or empty is Audio, "v" Video, "b" Both, "vmv" VideoHeMissVideo, and any unknown code
     * falls back to Audio.
     */
    public MediaType getMediaType() {
        if (isDynamicWeibo()) {
            if (mediaContent == null || mediaContent.isEmpty() || !"video".equals(mediaContent.get(0).getType())) {
                return MediaType.Audio;
            } else {
                return MediaType.Video;
            }
        } else {
            if (TextUtils.isEmpty(media) || media.equalsIgnoreCase(MEDIA_AUDIO)) {
                return MediaType.Audio;
            } else if (media.equalsIgnoreCase(MEDIA_VIDEO)) {
                return MediaType.Video;
            } else if (media.equalsIgnoreCase("b")) {
                return MediaType.Both;
            } else if (media.equalsIgnoreCase("vmv")) {
                // 视频模块视频预览
                return MediaType.VideoHeMissVideo;
            } else {
                return MediaType.Audio;
            }
        }
    }

    private String mFullName = "";

    /**
     * Falls back to nickname while the full name is empty; getUser uses this result as the display
     * name.
     */
    public String getFullName() {
        if (TextUtils.isEmpty(mFullName))
            return nickname;
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    /**
     * Media codes stored in media and Song.media. getMediaType reads the audio and video codes,
     * and getFanchangData assigns the picture and text codes to dynamic posts.
     */
    static public final String MEDIA_AUDIO = "a";
    static public final String MEDIA_VIDEO = "v";
    static public final String MEDIA_PIC = "p";
    static public final String MEDIA_TXT = "t";
    /**
     * Values of setVisible's type argument, stored into is_private on success; is_private 1 means
     * private, and isPrivate tests that value.
     */
    static public final int VISIBLE_PUBLIC = 0;
    static public final int VISIBLE_PRIVATE = 1;
    public WeiBo() {
    }

    public WeiBo(WeiBoType type) {
        weiboType = type;
    }

    /**
     * Used where a post wraps a feed item; only this constructor sets item.
     */
    public WeiBo(WeiBoType type, GuangChang.Item item) {
        weiboType = type;
        this.item = item;
    }

    private static final long serialVersionUID = 4561984804527361853L;

    /**
     * Default and InfoItem make WriteWeibo send nothing; the other values each select one write
     * request.
     */
    public static enum WeiBoType {
        Default, writeWeibo, WriteComment, WriteForward, WriteBoth, InfoItem,
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Dispatches on weiboType to the post, comment, forward or combined request. weiboType must
     * not be null here, because a switch on a null enum throws NullPointerException. The comment
     * path has no activity, so it never uploads a resource first.
     */
    public void WriteWeibo() {
        switch (weiboType) {
            case writeWeibo:
                writePost();
                break;
            case WriteComment:
                writeComment();
                break;
            case WriteForward:
                writeForward();
                break;
            case WriteBoth:
                writeBoth();
                break;
            default:
                break;
        }
    }

    /**
     * True only when the first media item has type "image"; a post without mediaContent is never
     * an image here, whatever its media code.
     */
    public boolean isImage() {
        DynamicMediaBean mediaBean = getDynamicMediaBean0();
        if (mediaBean == null)
            return false;
        if ("image".equals(mediaBean.getType())) {//p
            return true;
        }
        return false;
    }

    /**
     * Returns the URL under the same test as isImage, so the two always agree; null otherwise.
     */
    public String getImageURL() {
        DynamicMediaBean mediaBean = getDynamicMediaBean0();
        if (mediaBean == null)
            return null;
        if ("image".equals(mediaBean.getType())) {//p
            return mediaBean.getUrl();
        }
        return null;
    }

    /**
     * Co-shooting needs video media or an image post, plus either ownership or is_hepai == 1; an
     * audio-only post is refused even to its owner.
     */
    public boolean canHePai() {
        MediaType type = getMediaType();
        return (type == MediaType.Video || isImage()) && (isMyWeibo() || is_hepai == 1);
    }

    /**
     * A logged-out viewer gets the flag as it is; a logged-in owner never sees their own post as
     * private, with the uids compared ignoring case.
     */
    public boolean isPrivate() {
        if (Session.getCurrentAccount().isAnonymous())
            return is_private == 1;
        return is_private == 1 && !Session.getCurrentAccount().uid.equalsIgnoreCase(uid);
    }

    // 是否已经下载了伴奏
    public boolean isBanzouDownLoad() {
        // Scans Channel.getDownloadSongs for a Song whose uid equals this post's bzid; an empty
        // uid returns false before the scan.
        if ("".equals(uid))
            return false;
        for (Song song : Channel.getDownloadSongs()) {
            if (bzid.equals(song.uid))
                return true;
        }
        return false;
    }

    // 是否允许下载
    public boolean isCanDown() {
        return is_download == 1;
    }

    /**
     * Treats tid as a number: "15" means present, while "0", "-1" or any non-numeric text counts
     * as deleted, either because the value is not positive or because the parse throws.
     * getSongData uses this to flag a Song whose invite post is gone.
     */
    public boolean isDeleted() {
        boolean isDeleted = true;
        try {
            int ver = Integer.parseInt(tid);
            if (ver > 0)
                isDeleted = false;
        } catch (Exception e) {
        }

        return isDeleted;
    }

    /**
     * Groups the codes from getWeiboFanchangType: 0, 3 and 6 are plain, 1, 4 and 7 invites, 2, 5
     * and 8 choruses; code 9 and anything else map to NONE.
     */
    public FanchangType getFanChangType() {
        switch (getWeiboFanchangType()) {
            case 0://原创作品
            case 3://转发伴奏
            case 6://回复伴奏
                return FanchangType.NORMARE;
            case 1://邀请
            case 4://转发邀请
            case 7://回复邀请
                return FanchangType.INVITE;
            case 2://和唱
            case 5://转发合唱
            case 8://回复合唱
                return FanchangType.HECHANG;
            default:
                return FanchangType.NONE;
        }
    }

    public boolean isIncludeWeiBo() {
        return 1 == is_record_topic || record_yq_topic != null;
    }

    /**
     * The literals are the receivers of equalsIgnoreCase, so a null or unknown type yields ERROR
     * rather than throwing.
     */
    public TypeWeibo getWeiBoType() {
        if ("first".equalsIgnoreCase(type))
            return TypeWeibo.FIRST;
        if ("topreply".equalsIgnoreCase(type))
            return TypeWeibo.TOPREPLY;
        if ("forward".equalsIgnoreCase(type))
            return TypeWeibo.FORWARD;
        if ("reply".equalsIgnoreCase(type))
            return TypeWeibo.COMMENT;
        if ("both".equalsIgnoreCase(type))
            return TypeWeibo.BOTH;
        return TypeWeibo.ERROR;
    }

    /**
     * Folds type, isinvite, replyTo and combinedTo into a code. "first" gives 1 for an invite,
     * else 2 with a chorus partner, else 0; "forward" or "both" give 4 when the forwarded post is
     * an invite, else 5 or 3 the same way; "reply" gives 7, 8 or 6 likewise. "topreply" or any
     * other type falls through to 0. The invite test reads replyTo, while the chorus test reads
     * this post's own combinedTo.
     */
    public int getWeiboFanchangType() {
        if (type.equalsIgnoreCase("first")) {
            if (isinvite.equalsIgnoreCase("1")) {
                return 1;//是邀请
            } else {
                if (combinedTo != null)
                    return 2;//和唱
                return 0;//原创
            }
        } else if (type.equalsIgnoreCase("forward") || type.equalsIgnoreCase("both")) {
            if (replyTo != null && replyTo.isinvite.equalsIgnoreCase("1")) {
                return 4;//转发又是邀请
            } else {
                if (combinedTo != null)
                    return 5;//转发伴奏和唱
                return 3;//转发伴奏
            }
        } else if (type.equalsIgnoreCase("reply")) {
            // Checked before the invite test, so replying to a reply or a reply-forward gives 9
            // even when that post is an invite. For example, type "reply" with replyTo.type "both"
            // gives 9, which getFanChangType maps to NONE and getFanchangWeibo to null.
            if (replyTo != null && (replyTo.type.equalsIgnoreCase("reply") || replyTo.type.equalsIgnoreCase("both"))) {
                return 9;//转发评论,无声音,按照伴奏处理~~~
            }
            if (replyTo != null && replyTo.isinvite.equalsIgnoreCase("1")) {
                return 7;//回复邀请
            } else {
                if (combinedTo != null)
                    return 8;//回复伴奏和唱
                return 6;//回复伴奏
            }
        }
        return 0;
    }

    /**
     * Original, invite and chorus posts are their own singing post; forwards and replies point at
     * replyTo, which may be null; code 9 has none.
     */
    public WeiBo getFanchangWeibo() {
        switch (getWeiboFanchangType()) {
            case 0://原创作品
            case 1://邀请
            case 2://和唱
                return this;
            case 3://转发伴奏
            case 4://转发邀请
            case 5://转发合唱
            case 6://回复伴奏
            case 7://回复邀请
            case 8://回复合唱
                return replyTo;
            default:
                return null;
        }
    }

    /**
     * Resolves which post carries the invitation: the post itself for code 1, the forwarded or
     * replied post for 4 and 7, and the chorus partner for 5 and 8. For an original chorus (2), an
     * attached record_yq_topic wins over combinedTo. Codes 0, 3, 6 and 9 yield null.
     */
    public WeiBo getInviteWeibo() {
        WeiBo weibo = this;

        int type = this.getWeiboFanchangType();
        switch (type) {
            case 0://原创作品
                weibo = null;
                break;
            case 1: {//邀请
                weibo = this;
            }
            break;
            case 4://转发邀请
            case 7://回复邀请
            {
                weibo = replyTo;
            }
            break;
            case 2://和唱
            {
                weibo = combinedTo;
                if (this.record_yq_topic != null) {
                    weibo = this.record_yq_topic;
                }
            }
            break;
            case 5://转发合唱
            case 8://回复合唱
            {
                weibo = combinedTo;
            }
            break;
            case 3://转发伴奏
            case 6://回复伴奏
                weibo = null;
                break;
            default:
                weibo = null;
                break;
        }
        return weibo;
    }

    /**
     * Applies the same code-to-post mapping as getInviteWeibo, case for case; getSongData picks
     * between the two by its is_invite argument.
     */
    public WeiBo getRealInviteWeibo() {
        int type = this.getWeiboFanchangType();
        WeiBo weibo = null;
        switch (type) {
            case 0://原创作品
                weibo = null;
                break;
            case 1: {//邀请
                weibo = this;
            }
            break;
            case 4://转发邀请
            case 7://回复邀请
            {
                weibo = replyTo;
            }
            break;
            case 2://和唱
            {
                weibo = combinedTo;
                if (this.record_yq_topic != null) {
                    weibo = this.record_yq_topic;
                }
            }
            break;
            case 5://转发合唱
            case 8://回复合唱
            {
                weibo = combinedTo;
            }
            break;
            case 3://转发伴奏
            case 6://回复伴奏
                weibo = null;
                break;
            default:
                weibo = null;
                break;
        }
        return weibo;
    }

    /**
     * Builds the Song once, resolving invites through getInviteWeibo, and caches it in song; any
     * later call returns the cached object.
     */
    public Song getSong() {
        if (song == null)
            song = getSongDataWrap(true);
        return song;
    }

    public Song getSong(boolean is_invite) {
        if (song == null)
            song = getSongDataWrap(is_invite);
        return song;
    }

    /**
     * Builds fanchangSong from getFanchangData on first use and keeps it until setFanchangSong
     * replaces it.
     */
    public Song getFanchangSong() {
        if (fanchangSong == null) {
            fanchangSong = getFanchangData();
        }
        return fanchangSong;
    }

    public void setFanchangSong(Song song) {
        fanchangSong = song;
    }

    /**
     * Song fields come from replyTo when present, so a forward or reply describes the original
     * recording, while o_tid and aspect_ratio always come from this post.
     */
    public Song getFanchangData() {
        Song song = new Song();
        song.o_tid = o_tid;
        WeiBo w = replyTo != null ? replyTo : this;
        song.aspect_ratio = aspect_ratio;

        song.is_private = w.is_private;
        song.bzid = w.bzid;
        song.bztype = w.bztype;
        song.lyric_path = w.lyrc_url;
        song.singer_pic = w.singer_pic;
        song.name = w.song_name;
        song.singer = w.song_singer;
        song.user_nike_name = w.nickname;
        song.setMediaType(w.getMediaType());
        // The switch marks choruses through is_hechang. The is_invite it may set is then decided
        // again by getInviteWeibo, and since codes 2, 5 and 8 require a chorus partner, every
        // chorus also ends with is_invite true.
        switch (getFanChangType()) {
            case INVITE:
                song.is_invite = true;
                break;
            case HECHANG:
                song.is_hechang = true;
                break;
        }
        if (getInviteWeibo() != null)
            song.is_invite = true;
        else
            song.is_invite = false;
        // uid and hash here are the source post's author uid, not an accompaniment key as in
        // getSongData.
        song.fcid = w.fcid;
        song.uid = w.uid;
        song.hash = song.uid;
        // This post's own song_url wins; otherwise getSongURL on the source post may issue a
        // request and fill that post's song_url.
        if (TextUtils.isEmpty(song_url))
            song.baseURL = w.getSongURL();
        else
            song.baseURL = song_url;

        // The dynamic test is on this post, not the source. The first media URL replaces the audio
        // URL; an image item also marks the media as a picture, a video item leaves song.media as
        // set earlier, and a post with no media is marked as text.
        if (isDynamicWeibo()) {
            DynamicMediaBean mediaBean = getDynamicMediaBean0();
            if (mediaBean == null) {
                song.media = MEDIA_TXT;
            } else {
                if ("image".equals(mediaBean.getType())) {//p
                    song.media = MEDIA_PIC;
                }
                song.baseURL = mediaBean.getUrl();
            }
            song.real_content = w.real_content;
            song.face_small = w.face_small;
        }

        ULog.out("fanchang weibo:" + this);
        ULog.out("fanchang song:" + song);
        return song;
    }

    public Song getSongDataWrap(boolean is_invite) {
        return getSongData(is_invite);
    }

    /**
     * Starts from the source post (replyTo or this). When an invite post is resolved, identity,
     * lyric, picture, title and singer are overridden with that post's values.
     */
    public Song getSongData(boolean is_invite) {
        Song song = new Song();
        WeiBo w = replyTo != null ? replyTo : this;
        song.aspect_ratio = aspect_ratio;

        song.bzid = w.bzid;
        song.bztype = w.bztype;
        song.lyric_path = w.lyrc_url;
        song.singer_pic = w.singer_pic;
        song.name = w.song_name;
        song.singer = w.song_singer;
        song.media = w.media;
        song.hasPitch = w.hasPitch;
        song.score = w.score;
        song.grade = w.grade;
        song.cut_start_time = w.cut_start_time;
        song.cut_end_time = w.cut_end_time;
        song.is_private = w.is_private;
        WeiBo inviteWeibo = null;
        if (is_invite)
            inviteWeibo = getInviteWeibo();
        else
            inviteWeibo = getRealInviteWeibo();
        if (inviteWeibo != null) {
            song.is_invite = true;
            song.fcid = inviteWeibo.yq_id;
            // The composite uid is built from the source bzid before bzid is replaced by the
            // invite's, and yq_id becomes fcid. Source bzid "88" with yq_id "5" gives uid "88_5",
            // so one accompaniment under different invites yields different keys.
            song.uid = song.bzid + "_" + song.fcid;
            if (inviteWeibo.isDeleted())
                song.is_delete = true;

            song.bzid = inviteWeibo.bzid;
            song.bztype = w.bztype;
            song.lyric_path = inviteWeibo.lyrc_url;
            // With an invite, the picture is the inviter's face and the singer is the inviter's
            // nickname rather than the song's artist.
            song.singer_pic = inviteWeibo.face;
            song.name = inviteWeibo.song_name;
            song.singer = inviteWeibo.nickname;
            song.userId = inviteWeibo.uid;
        } else {
            song.is_invite = false;
            // Without an invite, uid (and so hash) is just the source bzid.
            song.uid = song.bzid;
        }
        song.hash = song.uid;
        if (w.isDynamicWeibo()) {
            song.real_content = w.real_content;
            song.face_small = w.face_small;
        }

        // Duration is passed as text, "0" while duration was never set.
        song.mDuration = String.valueOf(duration);
        return song;
    }

    public long duration;

    public void includeToMine(String fcid) {
        doAPI(APIKey.APIKey_Song_Include, fcid);
    }

    public void likeFanchang() {
        doAPI(APIKey.APIKEY_LikeFanchang);
    }

    /**
     * The uid is copied first so account names the same user as the post when the request runs.
     */
    public void getAccount() {
        account.uid = uid;
        doAPI(APIKey.APIKey_GetUserInfo);
    }

    /**
     * doAPI's result is stored only while song_url is empty. An empty result leaves the field
     * empty, so the next call asks again.
     */
    public String getSongURL() {
        if (TextUtils.isEmpty(song_url))
            song_url = doAPI(APIKey.APIKey_GetSongURL);
        return song_url;
    }

    /**
     * Dynamic posts recompute cover_img on every call from the first media item: a video's cover,
     * an image's own URL, or an empty string with no media; an item of any other type keeps the
     * old value. Other posts request a cover only while cover_img is empty and keep the result.
     */
    public String getCoverImageUrl() {
        if (isDynamicWeibo()) {//动态
            if (mediaContent != null && mediaContent.size() > 0) {
                DynamicMediaBean bean = mediaContent.get(0);
                String type = bean.getType();//视频 image 图片
                if ("video".equals(type)) {//v
                    cover_img = bean.getCover();
                } else if ("image".equals(type)) {//p
                    cover_img = bean.getUrl();
                }
            } else {
                cover_img = "";
            }
        } else {
            if (TextUtils.isEmpty(cover_img)) {
                cover_img = doAPI(APIKey.APIKey_FanChang_Cover);
                ULog.d("weibo", " 1 real_content=" + real_content + "  cover_img = " + cover_img);
            }
        }
        ULog.d("weibo", "2 real_content=" + real_content + "  cover_img = " + cover_img);
        return cover_img;
    }

    public String getCoverWebPUrl() {
        if (TextUtils.isEmpty(cover_webp)) {
            cover_webp = doAPI(APIKey.APIKey_FanChang_WebP);
        }
        return cover_webp;
    }

    public String getEigenFileUrl() {
        if (TextUtils.isEmpty(eigen_file)) {
            eigen_file = doAPI(APIKey.APIKey_FanChang_Get_Eigen);
        }
        return eigen_file;
    }

    /**
     * Resets mStatus to Default before requesting, which the other while-empty getters do not do;
     * the result is cached in cover_img_data.
     */
    public String getCoverImageData() {
        if (TextUtils.isEmpty(cover_img_data)) {
            mStatus = RequestStatus.Default;
            cover_img_data = doAPI(APIKey.APIKey_FanChang_Cover_Data);
            ULog.d("weibo", "cover_img_data = " + cover_img_data);
        }
        return cover_img_data;
    }

    // 上传封面
    public void postCoverImage() {
        ULog.out("postCoverImage.postCoverImage():" + this);
        doAPI(APIKey.APIKey_FanChang_Add_Cover);
    }

    // 上传指纹
    public void postEigenFile() {
        doAPI(APIKey.APIKey_FanChang_Add_Eigen);
    }

    // 上传评分
    public void postScoreFile() {
        doAPI(APIKey.APIKey_FanChang_Add_Score);
    }

    /**
     * Issues the picture request only while songpic_url is empty; doAPI's return value is not
     * stored here.
     */
    public void getSongPicture() {
        ULog.out("获取歌曲图片");
        if (TextUtils.isEmpty(songpic_url))
            doAPI(APIKey.APIKey_GetSongPicURL);
    }

    /**
     * Never returns null: a lyrc_url still empty or null after the request comes back as an empty
     * string.
     */
    public String getSongLyrc() {
        if (TextUtils.isEmpty(lyrc_url))
            lyrc_url = doAPI(APIKey.APIKey_GetLyrcURL);
        return TextUtils.isEmpty(lyrc_url) ? "" : lyrc_url;
    }

    /**
     * Always requests the URL again, without reading or updating song_url, and hands it to a new
     * Song to download.
     */
    public void downloadBanzou() {
        String url = doAPI(APIKey.APIKey_GetSongURL);
        Song song = new Song(null, url);

        song.download();
    }

    public void downloadFanChang() {
        String url = doAPI(APIKey.APIKey_GetFanChangURL);
        Song song = new Song(null, url);
        song.download();
    }

    public void storeUpWeibo() {
        doAPI(APIKey.APIKey_Weibo_Favorite);
    }

    public void cancelStoreWeibo() {
        doAPI(APIKey.APIKey_Weibo_Unfavorite);
    }


    private void writePost() {
        doAPI(APIKey.APIKey_Weibo_Post);
    }

    /**
     * The null activity and resource skip the upload branch, so the reply goes out at once.
     */
    public void writeComment() {
        writeComment(null, null);
    }

    /**
     * Stores res in comment_res and records it in history before anything else. A resource with
     * rid 0 is uploaded first when an activity is given, and the reply is sent only from the
     * upload callback; in every other case the reply goes out immediately.
     */
    public void writeComment(final Activity activity, final ResMetaInfo res) {
        this.comment_res = res;
        LikeAndHistoryHelper.getInstance().addHistory(res);

        if (comment_res != null && activity != null && res.getRid() == 0) {
            DJUtils.uploadImage(activity, res, new CommonUtils.ResultCallback<Integer>() {
                @Override
                public void onResult(final Integer rid) {
                    DialogUtil.hideLoadingDialog();
                    // A null or non-positive rid means the upload gave no id: the loading dialog
                    // is hidden but no reply is sent. On success a GIF is cached under its new rid
                    // before the rid is stored and the reply issued.
                    if (rid != null && rid > 0) {
                        if ("gif".equals(res.getFormat())) {
                            DJUtils.cacheRes(rid, res.getPath());
                        }

                        res.setRid(rid);
                        doAPI(APIKey.APIKey_Weibo_Reply);
                    }
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        } else
            doAPI(APIKey.APIKey_Weibo_Reply);
    }

    private void writeForward() {
        doAPI(APIKey.APIKey_Weibo_Forward);
    }

    public void writeBoth() {
        doAPI(APIKey.APIKey_Weibo_ReplyForward);
    }

    public void deleteWeibo() {
        doAPI(APIKey.APIKey_DeleteUserWeibo);
    }

    public void refresh() {
        doAPI(APIKey.APIKey_Weibo_Refresh);
    }

    /**
     * Pins this post through a separate WeiBo holding only the current user's uid and this tid, so
     * this post's own request state is not used. When that request finishes, isTop is set on this
     * post, success runs (it must not be null), and the works-changed broadcast is sent.
     */
    public void addTop(final Runnable success) {
        WeiBo weiBo = new WeiBo();
        weiBo.uid = Session.getCurrentAccount().uid;
        weiBo.tid = tid;
        weiBo.doAPI(APIKey.APIKey_Weibo_AddTop);
        weiBo.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                isTop = true;
                success.run();
                KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_MINE_ZUOPING_INFO_CHANGED"));
            }
        });
    }

    /**
     * Mirror of addTop that clears isTop on completion.
     */
    public void delTop(final Runnable success) {
        WeiBo weiBo = new WeiBo();
        weiBo.uid = Session.getCurrentAccount().uid;
        weiBo.tid = tid;
        weiBo.doAPI(APIKey.APIKey_Weibo_DelTop);
        weiBo.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                isTop = false;
                success.run();
                KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_MINE_ZUOPING_INFO_CHANGED"));
            }
        });
    }

    /**
     * The null check is needed because switching on a null enum throws NullPointerException; null
     * and every type except InfoItem use the plain show request.
     */
    public void showWeibo() {
        if (weiboType == null) {
            doAPI(APIKey.APIKey_Weibo_Show);
        } else {
            switch (weiboType) {
                case InfoItem:
                    doAPI(APIKey.APIKey_Weibo_Show_Item);
                    break;
                default:
                    doAPI(APIKey.APIKey_Weibo_Show);
                    break;
            }
        }
    }

    public void refreshWeibo() {
        doAPI(APIKey.APIKey_Weibo_Show);
    }

    //原创设置推荐
    public void songRecommend() {
        doAPI(APIKey.APIKey_Weibo_Recommend);
    }

    //获取伴奏信息singer_pic
    public void getSingerPic() {
        // Requests accompaniment info by bzid on a new Song. On completion the singer picture is
        // written both to this post and to fanchangSong, which must already be set, for example by
        // getFanchangSong.
        Song song = new Song();
        song.bzid = bzid;
        song.doAPI(APIKey.APIKey_Song_Info);
        song.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                Song result = (Song) request;
                ULog.out("fanchang refresh:" + result);
                singer_pic = result.singer_pic;
                fanchangSong.singer_pic = result.singer_pic;
            }
        });
    }

    public void setVisible(final WeiBo weiBo, final int type) {
        setVisible(weiBo, type, null);
    }

    /**
     * The request runs on a temporary WeiBo carrying only this post's fcid, while the result is
     * written to the weiBo argument. Only VISIBLE_PRIVATE selects the private request; any other
     * type takes the public one but is still stored unchanged into is_private.
     */
    public void setVisible(final WeiBo weiBo, final int type, final SimpleRequestListener l) {
        WeiBo temp = new WeiBo();
        temp.fcid = fcid;
        APIKey key = type == VISIBLE_PRIVATE ? APIKey.APIKey_Song_Private : APIKey.APIKey_Song_Public;
        String text = type == VISIBLE_PRIVATE ? "私密" : "公开";
        temp.doAPI(key);
        final String txt = text;
        temp.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                // The completion work runs inside one try, so if the toast or a broadcast throws,
                // the exception is printed and l is not called.
                try {
                    ULog.out("请求私密歌曲结果：" + request);
                    weiBo.is_private = type;
                    Toast.makeText(KShareApplication.getInstance(), "已经设为" + txt,
                            Toast.LENGTH_LONG).show();
                    KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_MINE_ZUOPING_INFO_CHANGED"));
                    KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_REFRESH_WEIBO_LIST"));
                    if (l != null) {
                        l.onRequestFinished(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void setCanDown(final WeiBo weiBo, final boolean download) {
        setCanDown(weiBo, download, null);
    }

    /**
     * Unlike setVisible, the listener is attached before the request starts. weiBo.is_download
     * changes only when obj.isOK() reports success, while l is notified either way, so callers
     * must check the outcome themselves.
     */
    public void setCanDown(final WeiBo weiBo, final boolean download, final SimpleRequestListener l) {
        final VideoDownPermisionObj obj = new VideoDownPermisionObj();
        obj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                if (obj.isOK()) {
                    weiBo.is_download = download ? 1 : 0;
                }
                if (l != null) {
                    l.onRequestFinished(request);
                }
            }
        });
        if (download) {
            obj.enableDown(fcid);
        } else {
            obj.disableDown(fcid);
        }
    }

    /**
     * Same flow as setCanDown but updates is_hepai; here the download argument means whether
     * co-shooting is allowed.
     */
    public void setCanHePai(final WeiBo weiBo, final boolean download, final SimpleRequestListener l) {
        final VideoHePaiPermisionObj obj = new VideoHePaiPermisionObj();
        obj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                if (obj.isOK()) {
                    weiBo.is_hepai = download ? 1 : 0;
                }
                if (l != null) {
                    l.onRequestFinished(request);
                }
            }
        });
        if (download) {
            obj.enableDown(fcid);
        } else {
            obj.disableDown(fcid);
        }
    }

    /**
     * Always records listenTime, but reports it only when it is positive and the viewer is logged
     * in; zero, negative times and anonymous sessions send nothing.
     */
    public void uploadListenTime(long listenTime) {
        mListenSec = listenTime;
        if (listenTime > 0 && !Session.getCurrentAccount().isAnonymous()) {
            doAPI(APIKey.APIKey_Weibo_Listen);
        }
    }

    /**
     * Prints replyTo and combinedTo through their own toString, so a forward logs its whole chain;
     * getFanchangData and getFirstFrame log this text.
     */
    @Override
    public String toString() {
        return "WeiBo{" +
                "is_private='" + is_private + '\'' +
                ",recorded='" + recorded + '\'' +
                ",touid='" + touid + '\'' +
                ", tid='" + tid + '\'' +
                ", ts='" + ts + '\'' +
                ", uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", replys='" + replys + '\'' +
                ", forwards='" + forwards + '\'' +
                ", totid='" + totid + '\'' +
                ", roottid='" + roottid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", addtime='" + addtime + '\'' +
                ", from_string='" + from_string + '\'' +
                ", is_vote='" + is_vote + '\'' +
                ", face_url='" + face_url + '\'' +
                ", face='" + face + '\'' +
                ", validate='" + validate + '\'' +
                ", level='" + level + '\'' +
                ", levelName='" + levelName + '\'' +
                ", face_original='" + face_original + '\'' +
                ", face_small='" + face_small + '\'' +
                ", cover_img='" + cover_img + '\'' +
                ", eigen_file='" + eigen_file + '\'' +
                ", cover_img_data='" + cover_img_data + '\'' +
                ", gender_ta='" + gender_ta + '\'' +
                ", gender=" + gender +
                ", song_singer='" + song_singer + '\'' +
                ", fcid='" + fcid + '\'' +
                ", bzid='" + bzid + '\'' +
                ", song_name='" + song_name + '\'' +
                ", real_content='" + real_content + '\'' +
                ", root_topic=" + root_topic +
                ", replyTo=" + replyTo +
                ", isfavorited=" + isfavorited +
                ", song_url='" + song_url + '\'' +
                ", songpic_url='" + songpic_url + '\'' +
                ", lyrc_url='" + lyrc_url + '\'' +
                ", fc_url='" + fc_url + '\'' +
                ", listend_count='" + listend_count + '\'' +
                ", liked_count='" + liked_count + '\'' +
                ", isinvite='" + isinvite + '\'' +
                ", hechang_count='" + hechang_count + '\'' +
                ", hc_count='" + hc_count + '\'' +
                ", yq_id='" + yq_id + '\'' +
                ", combinedTo=" + combinedTo +
                ", fanchang_type=" + fanchang_type +
                ", isdeleted=" + isdeleted +
                ", signature='" + signature + '\'' +
                ", mToUid='" + mToUid + '\'' +
                ", fans_count='" + fans_count + '\'' +
                ", account=" + account +
                ", weiboType=" + weiboType +
                ", uploadImg='" + uploadImg + '\'' +
                ", uploadEigen='" + uploadEigen + '\'' +
                ", uploadScore='" + uploadScore + '\'' +
                ", fanchangSong=" + fanchangSong +
                ", item=" + item +
                ", auth_info='" + auth_info + '\'' +
                ", mFullName='" + mFullName + '\'' +
                ", media='" + media + '\'' +
                ", authIcon='" + authIcon + '\'' +
                ", vip='" + vip + '\'' +
                ", toNickName='" + toNickName + '\'' +
                ", cut_start_time=" + cut_start_time +
                ", cut_end_time=" + cut_end_time +
                ", recommend_face=" + recommend_face +
                ", recomment=" + recomment +
                ", isFow=" + isFow +
                ", topgift=" + topgift +
                ", hasPitch=" + hasPitch +
                ", score=" + score +
                ", grade='" + grade + '\'' +
                ", mListenSec=" + mListenSec +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", province=" + province +
                ", event=" + event +
                ", first_frame=" + first_frame +
                ", fctype=" + fctype +
                '}';
    }

    public boolean isAd() {
        return false;
    }

    /**
     * Two posts are equal when their tid strings match, whatever their other fields; a match is
     * logged as a repeated post. This post's tid must not be null.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null
                && o instanceof WeiBo
                && tid.equals(((WeiBo) o).tid)) {
            ULog.d("WeiBo", "add repeat weibo");
            return true;
        }
        return false;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getFace() {
        return face;
    }
    /**
     * Builds a fresh User on each call, but the extension is the cached one, created on first use.
     */
    public User getUser() {
        User tousetmp = new User();
        tousetmp.mUid = uid;
        tousetmp.mNickname = getFullName();
        tousetmp.setExtension(getExtension());
        return tousetmp;
    }

    /**
     * Fills the URL fields locally for original posts by encoding query parameters onto each API
     * key's base URL, without issuing requests. It returns early, leaving every field untouched,
     * for non-original posts or when song_name, song_singer, bzid or fcid is null.
     */
    public void initSongDataFromKotlin(){
        TypeWeibo type =   getWeiBoType();
        if(type != TypeWeibo.FIRST)
            return;

        if(this.song_name==null)
            return;
        if(this.song_singer==null)
            return;
        if(this.bzid==null)
            return;
        if (this.fcid==null)
            return;

        // One map is reused and cleared before each URL, so each URL carries only its own
        // parameters.
        Map<String, String> param = new HashMap<>();

        param.clear();
        param.put("type", "fcurl");
        param.put("fcid", fcid);
        song_url = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GetSongURL), param, true);

        param.clear();
        param.put("size", "m");
        String singerValue = URLEncoder.encode(song_singer);
        param.put("artist", singerValue);
        songpic_url = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GetSongPicURL), param, true);


        param.clear();
        param.put("bzid",bzid);
        lyrc_url = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GetLyrcURL), param, true);

        param.clear();
        // The fanchang URL carries fcid under the parameter name "fcurl".
        param.put("type", "fcurl");
        param.put("fcurl", fcid);
        fc_url = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GetFanChangURL), param, true);


        // The cover query is assembled by hand and shared by both cover URLs; uid "10", fcid "20",
        // artist "A" and no replyTo give "uid=10&fcid=20&artist=A&show_user=0", and show_user
        // becomes "1" when replyTo is set.
        String str = "";
        String userStr = "uid="+uid;
        String fcidStr ="fcid="+fcid;
        String singerStr = "artist="+URLEncoder.encode(song_singer);
        String showUserStr =  "show_user="+ (replyTo == null ? "0":"1");
        str = userStr +"&"+fcidStr+"&"+singerStr+"&"+showUserStr;
        cover_img = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_FanChang_Cover), str);
        cover_img_data = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_FanChang_Cover_Data), str);

    }

    private Extension mExtension;

    /**
     * Creates the extension once and stores it, so getExtension and getUser hand out the same
     * instance until setExtension replaces it.
     */
    private Extension createExtension() {
        Extension extension = mExtension;
        if (extension == null) {
            extension = new Extension();
        }
        mExtension = extension;
        return mExtension;
    }

    public Extension getExtension() {
        return mExtension != null ? mExtension : createExtension();
    }

    public void setExtension(Extension extension) {
        mExtension = extension;
    }

    /**
     * A positive count goes through UIUtils.numberChange; "0", a negative number or unparsable
     * text such as "abc" is returned unchanged.
     */
    public String getFormatForwards() {
        long count = 0;
        try {
            count = Long.parseLong(forwards);
            if (count > 0)
                return UIUtils.numberChange(count);
        } catch (Exception e) {
        }
        return forwards;
    }

    /**动态发布*/
    public boolean isDynamicWeibo() {
        return 3 == this.fctype;
    }

    /**图片或文字动态*/
    public boolean isImgOrTxt() {
        // Calls getFanchangSong, which builds and caches fanchangSong on first use, so even this
        // check has that side effect for dynamic posts.
        return isDynamicWeibo()
                && getFanchangSong().isImgOrTxt();
    }
    /**图片封面或者第一帧*/
    public String getFirst_frame() {
        return first_frame;
    }

    /**
     * Both plain forwards and reply-forwards count as forwards.
     */
    public boolean isZhuanfa() {
        return getWeiBoType() == TypeWeibo.FORWARD
                || getWeiBoType() == TypeWeibo.BOTH;
    }

    public boolean isOriginal() {
        return getWeiBoType() == TypeWeibo.FIRST;
    }

    /**
     * Looks only at the first media item and does not check fctype, so any post whose first item
     * is a video qualifies.
     */
    public boolean isDynamicVideo() {
        DynamicMediaBean mediaBean = getDynamicMediaBean0();
        if (mediaBean == null)
            return false;
        if ("video".equals(mediaBean.getType())) {//v
            return true;
        }
        return false;
    }

    /**
     * One tag drawn by updateTags: txt_color is parsed with Color.parseColor, bg_color goes to
     * TagDrawable, and a null icon hides the icon view.
     */
    public static class WeboTagInfo implements Serializable {
        public String txt;
        public String icon;
        public String txt_color;
        public String bg_color;
    }

    static public class TopGiftBean implements Serializable {
        public String uid = "";
        public String money = "";
        public String topgift = "";
        public String face = "";

        @Override
        public String toString() {
            return "TopGiftBean{" +
                    "uid='" + uid + '\'' +
                    ", money='" + money + '\'' +
                    ", topgift='" + topgift + '\'' +
                    ", face='" + face + '\'' +
                    '}';
        }
    }

    /**
     * Fills the top container from top_icon_list and the bottom one from bottom_icon_list,
     * clearing each first so repeated calls do not stack tags; a null list just leaves its
     * container empty.
     */
    public void updateTags(ViewGroup top, ViewGroup bottom) {
        List<WeiBo.WeboTagInfo>[] listInfo = new List[]{top_icon_list, bottom_icon_list};
        ViewGroup[] vgInfo = new ViewGroup[]{top, bottom};
        // One LayoutParams object, with a 4dp right margin, is shared by every tag view added
        // below.
        ViewGroup.MarginLayoutParams lps = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lps.rightMargin = DisplayUtils.dip2px(KShareApplication.getInstance(), 4);
        for (int i = 0; i < vgInfo.length; i++) {
            List<WeiBo.WeboTagInfo> info = listInfo[i];
            ViewGroup vg = vgInfo[i];
            vg.removeAllViews();
            int size = info == null ? 0 : info.size();
            for (int j = 0; j < size; j++) {
                // Each tag is built in its own try, so a bad entry, such as a colour string that
                // Color.parseColor rejects, is logged and skipped before it is added, and the
                // remaining tags still appear.
                try {
                    final WeiBo.WeboTagInfo tagInfo = info.get(j);
                    final View tv = TextView.inflate(vg.getContext(), R.layout.weibo_tag, null);
                    final TagDrawable drawable = new TagDrawable(tagInfo.bg_color);
                    tv.setBackground(drawable);
                    ImageView iconView = (ImageView) tv.findViewById(R.id.iv_icon);
                    if (tagInfo.icon != null) {
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Glide.with(iconView)
                                .load(tagInfo.icon)
                                .into(iconView);
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                    TextView nameView = (TextView) tv.findViewById(R.id.tv_name);
                    nameView.setTextColor(Color.parseColor(tagInfo.txt_color));
                    nameView.setText(tagInfo.txt);
                    vg.addView(tv, lps);
                    // The background drawable follows the view's laid-out size; a tag laid out
                    // from left 0 to right 120 and top 0 to bottom 40 gets reset(120, 40).
                    tv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            drawable.reset(right - left, bottom - top);
                        }
                    });
                } catch (Exception e) {
                    ULog.e("EntryLog", e);
                }
            }
        }

    }

    /**
     * Dynamic posts with media return the first item's cover; every other case, including dynamic
     * posts without media, falls back to first_frame. Each call logs.
     */
    public String getFirstFrame() {
        if (isDynamicWeibo()) {
            if ((mediaContent != null && !mediaContent.isEmpty())) {
                ULog.out("firstframe", "firstframe url:" + mediaContent.get(0).getCover());
                return mediaContent.get(0).getCover();
            }
        }
        ULog.out("firstframe", "weibo:" + toString());
        return first_frame;
    }


    public static enum FanchangType {
        NORMARE,
        INVITE,
        HECHANG,
        NONE,
    }

    public static enum TypeWeibo {
        FIRST, FORWARD, COMMENT, BOTH, ERROR, TOPREPLY
    }

    /**
     * Every value except Audio counts as video in isVideo.
     */
    public static enum MediaType {
        Audio, Video, Both, VideoHeMissVideo;

        public boolean isVideo() {
            return this == Video || this == Both || this == VideoHeMissVideo;
        }
    }

    /**
     * Derives a temporary file path from the media URL: images use the first media URL with a .png
     * suffix, and other posts use song_url as it stands, without fetching, with .mp4. The file
     * name is the MD5 of the URL, so the same URL always maps to the same file; an empty URL gives
     * null.
     */
    public String getHePaiPath() {
        boolean isImage = isImage();
        String url = isImage ? getImageURL() : song_url;
        if (TextUtils.isEmpty(url))
            return null;
        return HePaiFragment.getHePaiTmpFile() + MD5.md5sum(url) + (isImage ? ".png" : ".mp4");
    }

}
