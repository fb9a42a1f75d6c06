/*
 * Holds constants shared across the app: broadcast action strings, keys for message fields and
 * saved values, int type codes, request and response codes, and mode values, plus three static
 * helper checks. Most members are compile-time constants, which Java copies into every class that
 * reads them, so changing one means recompiling its users, not just this class. comment_height, by
 * contrast, is computed from the screen height when this class is first initialized. The helpers
 * sameSong, isAudio and is169 work only on their arguments and share no state with the constants.
 */
package com.garretra.kshare.utils;

import android.text.TextUtils;

import java.io.FileOutputStream;

public class Constants {
    public static final String SLID = "10000";
    /**
     * CLEAR_ALL (-2), ADD_END (-1) and ADD_BEFORE (0) are three distinct values, so one int
     * argument can name exactly one of the three list operations; keep them distinct if any of
     * them is changed.
     */
    public static final int CLEAR_ALL = -2;// 移除所有
    public static final int ADD_BEFORE = 0;// 往前插入
    public static final int ADD_END = -1;// 往后插入
    /**
     * Two adjacent codes, 500 and 501, that differ from each other so one handler switching on the
     * code can tell the two apart.
     */
    public static final int textWatch_result = 500;
    public static final int textWatch_update = 501;
    public static final String lastMediaType = "lastMediaType";
    /**
     * Each broadcast action string here equals its constant's name, which keeps every value in
     * this group unique. Android delivers a broadcast only to receivers registered for the
     * identical action string, so sender and receiver should both use the constant rather than a
     * retyped literal.
     */
    public static final String BROADCAST_LOGIN = "BROADCAST_LOGIN";
    public static final String BROADCAST_FOREGROUND = "BROADCAST_FOREGROUND";
    public static final String BROADCAST_BANNED = "BROADCAST_BANNED";
    public static final String BROADCAST_LOGOUT = "BROADCAST_LOGOUT";
    public static final String BROADCAST_PASSWORD_CHANGED = "BROADCAST_PASSWORD_CHANGED";
    public static final String BROADCAST_PHONE_BINDED = "BROADCAST_PHONE_BINDED";
    public static final String BROADCAST_PHONE_AUTHED = "BROADCAST_PHONE_AUTHED";
    public static final String BROADCAST_REGION_SELECT_RESULT = "BROADCAST_REGION_SELECT_RESULT";
    public static final String BROADCAST_USERINFO_MODIFY = "BROADCAST_USERINFO_MODIFY";
    public static final String BROADCAST_REFRESH_WEIBO_LIST = "BROADCAST_REFRESH_WEIBO_LIST";
    public static final String BROADCAST_GIFT_DIALOG_REFRESH = "BROADCAST_GIFT_DIALOG_REFRESH";

    public static final String BROADCAST_BOX_GAME_RATE_UPDATE = "BROADCAST_BOX_GAME_RATE_UPDATE";
    public static final String BROADCAST_ALBUMS_MODIFY = "BROADCAST_ALBUMS_MODIFY";

    public static final String BROADCAST_TAB_INITED = "BROADCAST_TAB_INITED";
    // 支持从本地播放列表列表播放歌曲歌曲
    public static final String BROADCAST_PLAY_SONG = "BROADCAST_PLAY_SONG";
    // 播放列表 - 当前播放列表变化
    public static final String BROADCAST_PLAY_LIST_CURRENT_CHANGED = "BROADCAST_PLAY_LIST_CURRENT_CHANGED";
    // 播放列表 - 历史列表变化
    public static final String BROADCAST_PLAY_LIST_HISTORY_CHANGED = "BROADCAST_PLAY_LIST_HISTORY_CHANGED";
    // 播放列表 - 切换到当前播放列表列表
    public static final String BROADCAST_GOTO_PLAY_LIST_PAGE_CURRENT = "BROADCAST_GOTO_PLAY_LIST_PAGE_CURRENT";

    // 播放控制,播放下一首歌
    public static final String BROADCAST_PLAY_CONTROL_SONG_NEXT = "BROADCAST_PLAY_CONTROL_SONG_NEXT";
    // 播放控制,播放上一首歌
    public static final String BROADCAST_PLAY_CONTROL_SONG_PREVIOUS = "BROADCAST_PLAY_CONTROL_SONG_PREVIOUS";
    // 歌曲自动切换
    public static final String BROADCAST_PLAY_SONG_AUTO_CHANGE = "BROADCAST_PLAY_SONG_AUTO_CHANGE";
    // 跳转到首页分享动态页
    public static final String BROADCAST_JUMP_MAIN_PAGE_DYNAMIC = "BROADCAST_JUMP_MAIN_PAGE_DYNAMIC";
    // 跳转到首页我的页
    public static final String BROADCAST_JUMP_MAIN_PAGE_MINE= "BROADCAST_JUMP_MAIN_PAGE_MINE";
    // 跳转到首页唱歌页
    public static final String BROADCAST_JUMP_MAIN_PAGE_SINGING = "BROADCAST_JUMP_MAIN_PAGE_SINGING";
    // 个人作品列表修改
    public static final String BROADCAST_MINE_SONGLIST_CHANGED = "BROADCAST_MINE_SONGLIST_CHANGED";
    // 个人作品封面修改
    public static final String BROADCAST_MINE_ZUOPING_COVER_CHANGED = "BROADCAST_MINE_ZUOPING_COVER_CHANGED";
    // 个人作品信息修改
    public static final String BROADCAST_MINE_ZUOPING_INFO_CHANGED = "BROADCAST_MINE_ZUOPING_INFO_CHANGED";
    // 动态页显示更多菜单
    public static final String BROADCAST_ZONE_SHOW_MOREMENU = "BROADCAST_ZONE_SHOW_MOREMENU";
    // RecylerView滑动到顶部
    public static final String BROADCAST_RECYLERVIEW_SCROLL_TO_TOP = "BROADCAST_RECYLERVIEW_SCROLL_TO_TOP";
    // 直播间结束
    public static final String BROADCAST_LIVEROOM_FINISH = "BROADCAST_LIVEROOM_FINISH";
    // VIP充值成功
    public static final String BROADCAST_CHARGE_VIP_SUCCESS = "BROADCAST_CHARGE_VIP_SUCCESS";

    /**
     * Keys for message payload fields. Some values overlap with keys declared further down:
     * MESSAGE_TITLE and Title are both "title", so either constant addresses the same field. TYPE
     * is "type", while MESSAGE_SHARE_TYPE is the separate key "shareType".
     */
    public static final String TYPE = "type";
    public static final String MESSAGE_CONTENT = "content";
    public static final String MESSAGE_SHARE_TYPE = "shareType";
    public static final String MESSAGE_CMD = "cmd";
    public static final String MESSAGE_CLIENT_DATA = "clientData";
    public static final String MESSAGE_SERVER_DATA = "serverData";
    public static final String MESSAGE_RID = "rid";
    public static final String MESSAGE_MIC_COUNT = "micCount";
    public static final String MESSAGE_USER_COUNT = "userCount";
    public static final String MESSAGE_PREVIEW = "preview";
    public static final String MESSAGE_TID = "tid";
    public static final String MESSAGE_GAME = "game";
    public static final String MESSAGE_IMAGE = "image";
    public static final String MESSAGE_SHARE = "share";
    public static final String MESSAGE_SHARE_TOPIC = "shareTopic";
    public static final String MESSAGE_SHARE_GEDAN = "shareGeDan";
    public static final String MESSAGE_SHARE_ROOM = "shareRoom";
    public static final String MESSAGE_TITLE = "title";
    public static final String MESSAGE_URL = "url";
    public static final String MESSAGE_FCID = "fcid";
    public static final String MESSAGE_SLID = "slid";
    public static final String MESSAGE_CP_INVITE = "cp";
    /**
     * 类型为0 - 举报用户
     */
    public static final int TYPE_REPORT = 0;
    /**
     * 类型为1 - 房间管理员
     */
    public static final int TYPE_FARMILY_MANAGER = 1;
    /**
     * 类型为2 - 房间申请管理员
     */
    public static final int TYPE_FARMILY_MEMBER_APPLY_FOR = 2;
    /**
     * 类型为3 - 申请成员
     */
    public static final int TYPE_FARMILY_APPLY_FOR = 3;
    /**
     * 类型为4 - 退出直播间
     */
    public static final int TYPE_FARMILY_EXIT = 4;
    /**
     * 类型为5 - 申请管理员选择
     */
    public static final int TYPE_FARMILY_APPLY_FOR_ING = 5;
    /**
     * 类型为6 - 问号
     */
    public static final int TYPE_FARMILY_DONOT_KNOW = 6;
    /**
     * 类型为7 - 房间成员信息
     */
    public static final int TYPE_FARMILY_MEMBER = 7;

    /**
     * Declared out of numeric order: 43 fills the gap between TYPE_ZUOJIA_NO_SHOW (42) and
     * TYPE_VOICE_SHICHANG (44), so the int TYPE_ codes in this block use each value from 0 to 50
     * exactly once. Pick an unused number when adding one, since a switch over these codes cannot
     * have two equal case labels.
     */
    public static final int TYPE_CLEAR_TOURIST = 43;
    /**
     * 类型为8 - 普通房间信息
     */
    public static final int TYPE_FARMILY_INFO = 8;
    /**
     * 类型为9 - 支持打开关闭免费礼物
     */
    public static final int TYPE_FREE_GIFT_SHOW = 9;
    /**
     * 类型为10 - 支持打开关闭免费礼物
     */
    public static final int TYPE_FREE_GIFT_NO_SHOW = 10;

    /**
     * 类型为11 - 语音礼物
     */
    public static final int TYPE_VOICE_GIFT_SHOW = 11;
    /**
     * 类型为12 - 语音礼物
     */
    public static final int TYPE_VOICE_GIFT_NO_SHOW = 12;
    /**
     * 类型为13 - 房间信息
     */
    public static final int TYPE_ROOM_INFO = 13;
    /**
     * 类型为14 - 房间信息编辑
     */
    public static final int TYPE_ROOM_EDIT = 14;
    /**
     * 类型为15 - 申请视频
     */
    public static final int TYPE_VIDEO_APPLY_FOR = 15;

    /**
     * 类型为16 - 收礼开启状态
     */
    public static final int TYPE_GIFT_SHOW = 16;
    /**
     * 类型为17 - 收礼关闭状态
     */
    public static final int TYPE_GIFT_NO_SHOW = 17;
    /**
     * 类型为18 - 开启提包状态
     */
    public static final int TYPE_START_TI_BAO = 18;
    /**
     * 类型为19 - 关闭提包状态
     */
    public static final int TYPE_STOP_TI_BAO = 19;
    /**
     * 类型为20 - 爆麦开启状态
     */
    public static final int TYPE_BAO_MAI_SETTING = 20;
    /**
     * 类型为21 - 爆麦关闭状态
     */
    public static final int TYPE_BAO_MAI_CLOSE = 21;

    /**
     * 类型为26 - PK
     */
    public static final int TYPE_PK = 26;
    /**
     * 类型为25 - 精彩
     */
    public static final int TYPE_JINGCAI = 25;

    /**
     * 类型为24 - 全体成员
     */
    public static final int TYPE_FARMILY_GROUP_MSG = 24;
    /**
     * 类型为23 - 周星卡片关闭
     */
    public static final int TYPE_CARD_CLOSE = 23;
    /**
     * 类型为22 - 周星排行
     */
    public static final int TYPE_CARD_SETTING = 22;

    /**
     * 类型为27 - 礼物记录
     */
    public static final int TYPE_GIFT_RECORD = 27;

    /**
     * 类型为28 - 富豪榜
     */
    public static final int TYPE_FU_HAO_BANG = 28;

    /**
     * 类型为29 - 语音音律设置
     */
    public static final int TYPE_VOICE_SETTING = 29;

    /**
     * 类型为30 - 美颜
     */
    public static final int TYPE_MEI_YAN = 30;

    /**
     * 类型为31 - 面具
     */
    public static final int TYPE_MIAN_JU = 31;

    /**
     * 类型为32 - 视频翻转
     */
    public static final int TYPE_VIDEO_FLIP = 32;

    /**
     * 类型为33 - 分享
     */
    public static final int TYPE_SHARE = 33;

    /**
     * 类型为34 - 置顶
     */
    public static final int TYPE_SING_TOP = 34;

    /**
     * 类型为35 - 宝箱
     */
    public static final int TYPE_BAO_XIANG = 35;

    /**
     * 类型为36 - 排行打开
     */
    public static final int TYPE_RANK_OPEN = 36;

    /**
     * 类型为37 - 排行关闭
     */
    public static final int TYPE_RANK_CLOSE = 37;

    /**
     * 类型为38 - 清屏
     */
    public static final int TYPE_CLEAR_SCREEN = 38;

    /**
     * 类型为39 - 房间滑动
     */
    public static final int TYPE_ROOM_SLIDE = 39;

    /**
     * 类型为40 - 游戏
     */
    public static final int TYPE_GAME_ICON = 40;

    /**
     * 类型为41 - 许愿
     */
    public static final int TYPE_WISH = 41;

    /**
     * 类型为42 - 座驾不显示
     */
    public static final int TYPE_ZUOJIA_NO_SHOW = 42;

    /**
     * 类型为44 - 打开时长收费
     */
    public static final int TYPE_VOICE_SHICHANG = 44;

    /**
     * 类型为45 - 打开剧场模式
     */
    public static final int TYPE_THEATER_MODE = 45;

    /**
     * 类型为46 - 房间背景设置
     */
    public static final int TYPE_ROOM_BG = 46;

    /**
     * 类型为47 - 排位
     */
    public static final int TYPE_PAIWEI = 47;

    /**
     * 类型为48 - 游戏模式
     */
    public static final int TYPE_GAME_MODE = 48;

    /**
     * 类型为49 - 直播间打开送礼挑战
     */
    public static final int TYPE_GIFT_CHALLENGE_SETTING = 49;

    /**
     * 类型为50 - 直播间关闭送礼挑战
     */
    public static final int TYPE_GIFT_CHALLENGE_CLOSE = 50;

    /**
     * The text "RESULT_OK" is unrelated to the int RESULT_OK (101) declared below; one is a String
     * and the other an int, so they cannot stand in for each other.
     */
    public static final String result = "RESULT_OK";
    public static final String UID = "UID";
    public static final String ThirdName = "thirdname";
    public static final String ImageDetail = "image_detail";
    public static final String Title = "title";
    public static final String ImageIndex = "image_index";
    public static final String PrivateUpload = "private_upload";
    /**
     * These two action strings differ in case and style: one is lowercase and the other matches
     * its constant name. Action matching is exact, so use the constants rather than retyping
     * either value.
     */
    public static final String FLOATIJKPLAYER_SET_SONG_MESSAGE_ACTION = "floatijkplayer_set_song_message";
    public static final String FLOATIJKPLAYER_NEXT_SONG_ACTION = "FLOATIJKPLAYER_NEXT_SONG_ACTION";
    public static final String PLAYMUSIC = "play_music";
    public static final int CLEARIMGING = 999;
    /**
     * Derived from CLEARIMGING, so the pair is 999 and 1000; changing CLEARIMGING moves both and
     * keeps them one apart.
     */
    public static final int CLEARIMGED = CLEARIMGING + 1;
    public static final String ServiceNotification = "play_music_service";
    public static final String ServiceNotificationTime = "play_music_time";
    public static final String ServiceNotificationTotalTime = "play_music_totaltime";
    public static final String ServiceNotificationBufferTime = "play_music_buffertime";
    public static final String IJKVIDEOVIEW_PAUSE = "ijk_videoview_pause";
    public static final String IJKVIDEOVIEW_PLAY = "ijk_videoview_play";
    public static final String IJKVIDEOVIEW_ERROR = "ijk_videoview_error";
    public static final String FLOAT_PLAYER_REMOVE = "float_player_remove";
    public static final String FLOAT_PLAYER_CLOSE = "float_player_close";
    public static final String SongObject = "song";
    public static final String INPUT_WEIBO = "input_weibo";
    public static final String CUR_PLAY_WEIBO = "cur_play_weibo";
    public static final String SHARE_WEIBO_FORM_ZUOPIN_LIST = "share_weibo_form_zuopin_list";
    public static final String WEIBO_LIST = "weibo_list";
    public static final String USER_LIST = "user_list";
    public static final String USER_LIST_PLACE_HOLDER = "user_list_placeholder";
    public static final String SINGER_LIST = "singer_list";
    public static final String ROOM_LIST = "room_list";
    public static final String KEY_IS_HEPAI = "is_hepai";
    public static final String KEY_IS_SHICHANG = "is_shichang";
    public static final String KEY_PLAYER_GIFT_ANIM = "KEY_PLAYER_GIFT_ANIM";
    public static final String KEY_PRESAVE_TAG = "key_presave_tag";
    public static final String TEST_SOCKET_MESSAGE = "TEST_SOCKET_MESSAGE";

    /**
     * The option values 1, 2, 4 and 8 are distinct powers of two, each occupying its own bit, so
     * they can be combined with bitwise OR and tested with AND. For example, lt | singGrade is 1 |
     * 4 = 5, and 5 & chorus is 0; none (0) sets no bits.
     */
    public static final int ACSEIModeOptions_none = 0;
    public static final int ACSEIModeOptions_lt = 1;
    public static final int ACSEIModeOptions_chorus = 2;
    public static final int ACSEIModeOptions_singGrade = 4;
    public static final int ACSEIModeOptions_reserve = 8;

    /**
     * Unlike the option bits above, these are the consecutive values 0, 1 and 2, so OR-ing them
     * matches no named mode (1 | 2 = 3); compare them with equality.
     */
    public static final int JOINMODE_NONE = 0;
    public static final int JOINMODE_NORMAL = 1;
    public static final int JOINMODE_ROOM = 2;

    public static final String albums = "albums";
    public static final String CurrentAccount = "currentAccount";
    public static final String SYS_MSG_ID = "1452915";
    // 我的资料的账户信息
    public static final String ACCOUNT = "account";
    // 余额
    public static String BALANCE = "balance";
    // 当前用户
    public final static String account_key = "ACCOUNT_MAIN";
    // 私信新消息数
    public static final String SMS_NEW_COUNT = "new_count";
    // 当前用户所在俱乐部
    public static String CLUB = "club";
    // 回调当前页面的用户，用于接收新私信
    public static final String callBackAccount = "callBackAccount";
    // 当前切换的主题要保存到那个键值中，全局
    public final static String key_pref_sel_theme = "key_pref_sel_theme";
    public static final String ACTION_LOGIN = "LOGIN";
    /**
     * LOGOUT (7), LOGIN (100), RESULT_OK (101) and REGISTER_OK (102) are distinct ints. This
     * RESULT_OK is not Android's Activity.RESULT_OK, which is -1, so a check on an activity result
     * must use the one that matches how the result was set.
     */
    public static final int RESULT_OK = 101;
    public static final int REGISTER_OK = 102;
    public static final int LOGOUT = 7;
    public static final int LOGIN = 100;
    // 第三方平台key和secret
    public static final String DY_CLIENT_KEY = "YOUR_DY_CLIENT_KEY";
    public static final String DY_CLIENT_SECRET = "YOUR_DY_CLIENT_SECRET";

    //统计返回码
    /**
     * 与服务器通信成功
     */
    public static final int RESPONSE_OK = 1;
    /**
     * 与服务器通信成功，要求更新
     */
    public static final int RESPONSE_UPDATE = 2;
    /**
     * 服务器连接超时或服务器返回错误信息
     */
    public static final int RESPONSE_ERROR = 4;
    /**
     * 从服务器得到错误的返回
     */
    public static final int RETURN_ERROR = 5;
    /**
     * 使用本地策略
     */
    public static final int RESPONSE_LOCAL = 6;
    /**
     * 服务器返回无数据
     */
    public static final int RESPONSE_NODATA = 3;
    // 私信相关
    public static final String C2C_CHAT_INFO = "c2c_chat_info";
    public static final String GROUP_CHAT_INFO = "group_chat_info";
    // 私信协议版本号
    public final static int PRIVATE_MSG_VERSION = 1;
    /**
     * The two mention tags are different characters, the ASCII at sign and its full-width form, so
     * a check for one does not match text typed with the other.
     */
    public static final String TIM_MENTION_TAG = "@";
    public static final String TIM_MENTION_TAG_FULL = "＠";
    public static final String SHARE_OBJECT = "share_object";
    public static final String SHARE_SONGLIST = "share_songlist";
    public static final String PRE_KEY_ENABLE_SLIDE = "PRE_KEY_ENABLE_SLIDE";
    public static final String lookAround = "lookAround";
    // 清唱伴奏id
    public static final String qingchang10_bzid = "11161759";
    public static final String qingchang30_bzid = "69228354";
    // 应用名前缀
    public static final String PREFIX_AC = "【爱唱】";
    /**
     * Includes the leading dot, so it can be appended directly to a base name: "clip" + MP4 gives
     * "clip.mp4".
     */
    public static final String MP4 = ".mp4";
    public static final String orig_weibo = "orig_weibo";
    public static int CHARGE_REQUES_CODE = 1010;
    public static final String ROOM = "room";
    public static final String TALK = "talk";
    public static final String WEIBO = "weibo";
    public static final String ITEM = "item";
    /**
     * Computed once, when the class is initialized, as 70% of the height UIUtil reports at that
     * moment, so later screen changes do not update it. Multiplying before dividing keeps
     * precision: a height of 1920 gives 1920 * 70 / 100 = 1344, while 1920 / 100 * 70 would give
     * 1330.
     */
    public static final int comment_height = UIUtil.getInstance().getmScreenHeight() * 70 / 100;

    static private FileOutputStream debug_out;
    public static final int anim_interval = 200;

    public static void logdebug(String text) {
        // 调试日志，当前为空实现
    }

    public static void timeLog(String text) {
        // 时长日志，当前为空实现
    }


    /**
     * Reports whether two song identifiers refer to the same item. If either argument is null, the
     * result is false. Equal strings give true; otherwise the fcid parameter is cut out of the
     * first string and searched for inside the second.
     */
    public static boolean sameSong(String fcid, String url) {
        boolean r = false;
        if (fcid != null && url != null) {
            if (TextUtils.equals(fcid, url)) {
                r = true;
            } else {
                // Finds "fcid=" and then the next '&' after those five characters. If the
                // parameter is missing, or is last in the string with no '&' following it, no key
                // is built and the result stays false.
                int p1 = fcid.indexOf("fcid=");
                int p2 = p1 < 0 ? -1 : fcid.indexOf('&', p1 + 5);
                if (p1 >= 0 && p2 >= 0) {
                    // key keeps the "fcid=" prefix, so a bare value elsewhere in url does not
                    // match. For example, fcid "play?fcid=123&t=1" gives key "fcid=123", and url
                    // "song?fcid=123&x=2" contains it, so the result is true.
                    String key = fcid.substring(p1, p2);
                    if (url.indexOf(key) > 0) {
                        r = true;
                    }
                }
            }
        }
        return r;
    }

    /**
     * True for "audio" or "a" in any letter case, such as "AUDIO" or "A"; null or any other text
     * gives false.
     */
    public static boolean isAudio(String type) {
        boolean r = false;
        if (type != null && ("audio".equalsIgnoreCase(type) || "a".equalsIgnoreCase(type))) {
            r = true;
        }
        return r;
    }

    /**
     * True only for portrait sizes whose height is more than 1.5 times the width. 1080x1920 gives
     * 1.78 and true, 1080x1440 gives 1.33 and false, and landscape 1920x1080 fails the w < h
     * check.
     */
    public static boolean is169(int w, int h) {
        boolean r = false;
        // Checking w and h against zero first returns false for empty sizes before the float
        // division is reached.
        if (w != 0 && h != 0 && w < h && (float) h / w > 1.5f) {
            r = true;
        }
        return r;
    }

}
