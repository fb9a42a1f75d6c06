/*
 * Holds a table of string keys and their default request addresses for a remote service, grouped
 * by a prefix such as user_, weibo_, live_ or common_. Callers use the public static final String
 * constants as compile-time names for the keys. The defaultUrls map is filled once when the class
 * is initialized and turns a key into its default address string through an ordinary HashMap
 * lookup. A constant finds its address only while its value equals the literal in the matching put
 * call, so the two must change together. A second map, downloadUrls, starts empty, and nothing
 * here writes to it.
 */
package com.garretra.kshare.API;

import cn.gallavia.blackbeauty.base.bean.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口的 key 及其默认 url
 */
public class UrlKey extends BaseModel {
    /**
     * Process-wide mutable state: a public, non-final static HashMap that starts empty. Any caller
     * can change its contents, and the field itself can be replaced by another map. HashMap does
     * no synchronization of its own, so code that reads and writes it from several threads has to
     * coordinate that access itself. As with any HashMap, a get for a key that was never put
     * returns null rather than throwing.
     */
    public static Map<String, String> downloadUrls = new HashMap<String, String>();
    /*服务器接口 key*/
    public static final String Default_Tag = "1779268489";
    /**
     * The constants from here on are compile-time constants. javac copies their values into every
     * class that uses them, so a changed value reaches a caller only after that caller is
     * recompiled too. Reading one of these constants from another class does not run UrlKey's
     * static initializer, while touching defaultUrls does. The four identity keys map to one
     * script and differ only in their cmd value. For example, USER_DEL_IDENTITY resolves to
     * cmd=del_identify, so the key text and the cmd text are not always the same.
     */
    public static final String USER_IDENTITY_INFO = "user_identity_info";
    public static final String USER_IDENTITY = "user_identity";
    public static final String USER_VERIFY = "user_verify";
    public static final String USER_DEL_IDENTITY = "user_del_identity";
    /**
     * USER_CHECKNICKNAME and USER_MODIFYNICKNAME map to the registration script with cmd=check and
     * cmd=modify. USER_MODIFYNICKNAME and USER_MODIFY resolve to exactly the same default string,
     * but they remain two separate map entries, so editing one entry leaves the other unchanged.
     */
    public static final String USER_CHECKNICKNAME = "user_checknickname";
    public static final String USER_MODIFYNICKNAME = "user_modifynickname";
    /**
     * These three defaults end in a bare script path with no query string, while most neighbouring
     * user_ defaults already carry a cmd value. Code that adds parameters to a looked-up value
     * therefore has to handle both forms, starting a query in one case and extending it in the
     * other.
     */
    public static final String USER_SEARCH = "user_search";
    public static final String USER_SYSUSER = "user_sysuser";
    public static final String USER_USERS = "user_users";
    /**
     * The blacklist keys share one script. The cmd value is the part of the key after "blacklist",
     * except that USER_BLACKLISTSHORT sends shortlist and USER_BLACKLIST sends list.
     * USER_BLACKLISTADD, for example, resolves to cmd=add.
     */
    public static final String USER_BLACKLISTSHORT = "user_blacklistshort";
    public static final String USER_BLACKLIST = "user_blacklist";
    public static final String USER_BLACKLISTADD = "user_blacklistadd";
    public static final String USER_BLACKLISTDEL = "user_blacklistdel";
    public static final String USER_BLACKLISTCHECK = "user_blacklistcheck";
    /**
     * Resolves to the relation script with cmd=followusers, not to a script named for friends.
     * That is the same script the fan and follow keys below use, so the endpoint cannot be derived
     * from the key text.
     */
    public static final String USER_USER_FRIENDS = "user_user_friends";
    /**
     * USER_SET_GUID through USER_ACHIEVEMENT resolve to one userinfo script, with the exception of
     * USER_AUTH. USER_INFO sends cmd=roominfo and USER_AUTHINFO sends cmd=auth. USER_AUTH goes to
     * the phone-registration script with its own cmd=auth, so the two auth keys reach different
     * scripts even though they send the same cmd.
     */
    public static final String USER_SET_GUID = "user_set_guid";
    public static final String USER_INFO = "user_info";
    public static final String USER_BINDINFO = "user_bindinfo";
    public static final String USER_AUTHINFO = "user_authinfo";
    public static final String USER_IDAUTH = "user_idauth";
    public static final String USER_SETIDNUMBER = "user_setidnumber";
    public static final String USER_AUTH = "user_auth";
    public static final String USER_SIMPLE_USER_INFO = "user_simple_user_info";
    public static final String USER_ACHIEVEMENT = "user_achievement";
    /**
     * USER_HOMEIMAGE and USER_CLEANHOMEIMAGE use a separate image host rather than the main api
     * host. USER_HOMEIMAGE and USER_MODIFYFACE share one image-modify script and differ only in
     * the type query value: homeimage for the first, face for the second.
     */
    public static final String USER_HOMEIMAGE = "user_homeimage";
    public static final String USER_CLEANHOMEIMAGE = "user_cleanhomeimage";
    /**
     * The keys from USER_FANS to USER_RELATIONSHIP share the relation script with
     * USER_USER_FRIENDS. Most send their suffix as cmd, but USER_FOCUSFRIEND sends cmd=followshort
     * and USER_RELATIONSHIP sends cmd=followshow, so these two commands cannot be found by
     * searching for the key name.
     */
    public static final String USER_FANS = "user_fans";
    public static final String USER_RELATIONS = "user_relations";
    public static final String USER_FOLLOW = "user_follow";
    public static final String USER_FOLLOWNEW = "user_follownew";
    public static final String USER_FOLLOWDEL = "user_followdel";
    public static final String USER_FOCUSFRIEND = "user_focusfriend";
    public static final String USER_RELATIONSHIP = "user_relationship";
    /**
     * USER_SUBSCRIBE and USER_UNSUBSCRIBE send cmd=add and cmd=del to the same subscribe script
     * that USER_SUBSCRIPTION queries with cmd=subscription. Whether a subscription is added or
     * removed is chosen by which key is looked up, not by a parameter.
     */
    public static final String USER_SUBSCRIPTION = "user_subscription";
    public static final String USER_SUBSCRIBE = "user_subscribe";
    public static final String USER_UNSUBSCRIBE = "user_unsubscribe";
    /**
     * USER_ACCEPT_CP and USER_CPSTATE use a coupleuser script with the cmd values accept and
     * querystate. USER_CPHOME and USER_CPREQ resolve to one web page script, and USER_CPREQ adds
     * act=loverreq. These page defaults select their view with act rather than cmd.
     */
    public static final String USER_ACCEPT_CP = "user_accept_cp";
    public static final String USER_CPHOME = "user_cphome";
    /**
     * USER_GIFTWALL already carries a fixed source=gift query in its default, so the caller gets
     * that parameter without adding it. USER_MEDAL points at a page script with no query.
     */
    public static final String USER_GIFTWALL = "user_giftwall";
    public static final String USER_MEDAL = "user_medal";
    /**
     * Each V2 key resolves under an ad25 folder and each unsuffixed key under an ad22 folder. Each
     * frame key adds act=frame to the same index script as its dress-home partner. Switching a
     * caller from USER_DRESSHOME to USER_DRESSHOME_V2 therefore changes the whole page path, not
     * just one parameter.
     */
    public static final String USER_DRESSHOME_V2 = "user_dresshome_v2";
    public static final String USER_FRAMEURL_V2 = "user_frameurl_v2";
    public static final String USER_DRESSHOME = "user_dresshome";
    public static final String USER_FRAMEURL = "user_frameurl";
    public static final String USER_CPREQ = "user_cpreq";
    public static final String USER_CPSTATE = "user_cpstate";
    /**
     * USER_FRAMELIST, USER_SETFRAME and USER_UNSETFRAME share a userframe script with cmd list,
     * set and unset. This is a different script from the dress pages above, even though
     * USER_FRAMEURL also concerns frames.
     */
    public static final String USER_FRAMELIST = "user_framelist";
    public static final String USER_SETFRAME = "user_setframe";
    public static final String USER_UNSETFRAME = "user_unsetframe";
    /**
     * Reads settings with cmd=get on the same setting script that all the set, enable and disable
     * keys below also use.
     */
    public static final String USER_USER_SETTING = "user_user_setting";
    /**
     * From here through USER_DISABLE_PLAY_FULL_SONG, the cmd value is the key with its user_
     * prefix removed. For example, USER_ENABLE_GIFT_RECENT_LOWKEY, whose value is
     * user_enable_gift_recent_lowkey, maps to cmd=enable_gift_recent_lowkey. A new setting added
     * here resolves only if its map entry uses the identical key string.
     */
    public static final String USER_SET_AT_OPTION = "user_set_at_option";
    public static final String USER_SET_REPLY_OPTION = "user_set_reply_option";
    /**
     * The toggles come in enable/disable pairs. Both keys of a pair map to one script and differ
     * only in the enable_ or disable_ prefix of the cmd, so the on/off state is carried by which
     * key is looked up, not by a value sent with the request.
     */
    public static final String USER_ENABLE_ROOMVIP_LOWKEY = "user_enable_roomvip_lowkey";
    public static final String USER_DISABLE_ROOMVIP_LOWKEY = "user_disable_roomvip_lowkey";
    public static final String USER_ENABLE_PEERAGE_LOWKEY = "user_enable_peerage_lowkey";
    public static final String USER_DISABLE_PEERAGE_LOWKEY = "user_disable_peerage_lowkey";
    public static final String USER_ENABLE_LOWKEY = "user_enable_lowkey";
    public static final String USER_DISABLE_LOWKEY = "user_disable_lowkey";
    public static final String USER_ENABLE_CLIPBOARD = "user_enable_clipboard";
    public static final String USER_DISABLE_CLIPBOARD = "user_disable_clipboard";
    public static final String USER_ENABLE_PR = "user_enable_pr";
    public static final String USER_DISABLE_PR = "user_disable_pr";
    public static final String USER_ENABLE_NEWS_FORWARD = "user_enable_news_forward";
    public static final String USER_DISABLE_NEWS_FORWARD = "user_disable_news_forward";
    public static final String USER_ENABLE_FANS_LOWKEY = "user_enable_fans_lowkey";
    public static final String USER_DISABLE_FANS_LOWKEY = "user_disable_fans_lowkey";
    public static final String USER_ENABLE_FOLLOW_LOWKEY = "user_enable_follow_lowkey";
    public static final String USER_DISABLE_FOLLOW_LOWKEY = "user_disable_follow_lowkey";
    public static final String USER_ENABLE_MSG_LOWKEY = "user_enable_msg_lowkey";
    public static final String USER_DISABLE_MSG_LOWKEY = "user_disable_msg_lowkey";
    public static final String USER_ENABLE_GIFT_LOWKEY = "user_enable_gift_lowkey";
    public static final String USER_DISABLE_GIFT_LOWKEY = "user_disable_gift_lowkey";
    public static final String USER_ENABLE_GIFT_RECENT_LOWKEY = "user_enable_gift_recent_lowkey";
    public static final String USER_DISABLE_GIFT_RECENT_LOWKEY = "user_disable_gift_recent_lowkey";
    public static final String USER_ENABLE_GIFT_CONTRIB_LOWKEY = "user_enable_gift_contrib_lowkey";
    public static final String USER_DISABLE_GIFT_CONTRIB_LOWKEY = "user_disable_gift_contrib_lowkey";
    public static final String USER_ENABLE_RECEIVE_SUBSCRIPTION = "user_enable_receive_subscription";
    public static final String USER_DISABLE_RECEIVE_SUBSCRIPTION = "user_disable_receive_subscription";
    public static final String USER_ENABLE_PLAY_FULL_SONG = "user_enable_play_full_song";
    public static final String USER_DISABLE_PLAY_FULL_SONG = "user_disable_play_full_song";
    /**
     * These two keys map to plain scripts with no query string. Any parameters have to be supplied
     * in full when the request is built.
     */
    public static final String USER_UPDATE_GETUI_ID = "user_update_getui_id";
    public static final String USER_UPDATE_TOKEN = "user_update_token";
    /**
     * The danmu keys resolve under the common path rather than the user path, to one script with
     * the cmd values enable, disable and get. The state is changed by one of the first two keys
     * and read back with USER_GET_DANMU_STATUS.
     */
    public static final String USER_ENABLE_DANMU = "user_enable_danmu";
    public static final String USER_DISABLE_DANMU = "user_disable_danmu";
    public static final String USER_GET_DANMU_STATUS = "user_get_danmu_status";
    /**
     * Maps to the topicinfo script with cmd=user_topic. The other user_recent_ keys share that
     * script. USER_RECENT_FORWARDS_NEWS sends cmd=user_news plus with_forward_news=1, so it is
     * USER_RECENT_NEWS with one extra flag.
     */
    public static final String USER_RECENT_TOPICS = "user_recent_topics";
    /**
     * Each theme key maps to its own script under topicserver, with no query. The map puts
     * USER_THEME_RESOURCE before the record keys, while the constants list it after them; HashMap
     * keeps no order, so neither ordering affects lookups.
     */
    public static final String USER_SELECT_THEME = "user_select_theme";
    public static final String USER_RECORD_THEME = "user_record_theme";
    public static final String USER_RECORD_THEME_BG = "user_record_theme_bg";

    public static final String USER_THEME_RESOURCE = "user_theme_resource";
    public static final String USER_RECENT_NEWS = "user_recent_news";
    public static final String USER_RECENT_DAILY = "user_recent_daily";
    /**
     * USER_RECENT_TOPICS_WITHTOP sends cmd=user_topic_withtop, and USER_TOP_TOPICS below sends the
     * singular cmd=user_top_topic. Both stay on the same topicinfo script as the recent keys.
     */
    public static final String USER_RECENT_TOPICS_WITHTOP = "user_recent_topics_withtop";
    public static final String USER_RECENT_FORWARDS = "user_recent_forwards";
    public static final String USER_RECENT_FORWARDS_NEWS = "user_recent_forwards_news";
    public static final String USER_TOP_TOPICS = "user_top_topics";
    /**
     * Three keys share cmd=my_friends_topics_r and differ only in their flags.
     * USER_MYFRIEND_TOPICS_RECOMMENT sends no flag, USER_MYFRIEND_TOPICS_NEWS_RECOMMENT adds
     * with_news=1, and USER_MYFRIEND_TOPICS_NEWS adds both with_news=1 and with_forward_news=1.
     * USER_MYFRIEND_TOPICS and USER_MYFRIEND_TOPICS_FILTER have identical defaults.
     */
    public static final String USER_MYFRIEND_TOPICS = "user_myfriend_topics";
    public static final String USER_MYFRIEND_HONGBAO = "user_myfriend_hongbao";
    public static final String USER_MYFRIEND_TOPICS_NEWS = "user_myfriend_topics_news";
    public static final String USER_MYFRIEND_NEWS = "user_myfriend_news";
    public static final String USER_MYFRIEND_TOPICS_RECOMMENT = "user_myfriend_topics_recomment";
    public static final String USER_MYFRIEND_TOPICS_NEWS_RECOMMENT = "user_myfriend_topics_news_recomment";
    public static final String USER_MYFRIEND_FIRST_TOPICS_RECOMMENT = "user_myfriend_first_topics_recomment";
    public static final String USER_MYFRIEND_TOPICS_FILTER = "user_myfriend_topics_filter";
    /**
     * The favourite list keys send cmd=list or cmd=short to two scripts, one for topics and one
     * for songlists. The weibo_ favourite keys further down reuse the same two scripts with the
     * cmd values favorite, unfavorite and checkfavorite.
     */
    public static final String USER_MYFAVORITE_TOPICS = "user_myfavorite_topics";
    public static final String USER_MYFAVORITE_TOPICS_SHORT = "user_myfavorite_topics_short";
    public static final String USER_MYFAVORITE_SONGLIST = "user_myfavorite_songlist";
    public static final String USER_MYFAVORITE_SONGLIST_SHORT = "user_myfavorite_songlist_short";
    /**
     * USER_COMMENTME_TOPICS and USER_ATME_TOPICS are the user.php defaults here that carry
     * placeholder=1 after their cmd value. An edit that drops it changes the request sent for that
     * key.
     */
    public static final String USER_COMMENTME_TOPICS = "user_commentme_topics";
    public static final String USER_MYCHORUS = "user_mychorus";
    public static final String USER_MY_FRIENDS_YAOQING = "user_my_friends_yaoqing";
    public static final String USER_ATME_TOPICS = "user_atme_topics";
    /**
     * Has the same default as WEIBO_COMBINED_TOPICS. Because these are two keys with one address,
     * both entries have to be edited to move the endpoint.
     */
    public static final String USER_COMBINED_TOPICS = "user_combined_topics";
    /**
     * USER_BIND and its bind_ variant go to the registration script. USER_BINDPHONE,
     * USER_REGISTER_PHONE, USER_REGISTER_CL, USER_CL_PHONE and USER_CHANGEPASSWORD go to the
     * phone-registration script. USER_REGISTER_PHONE sends cmd=login with create=1, and
     * USER_REGISTER_CL sends cmd=cl_login.
     */
    public static final String USER_BIND = "user_bind";
    public static final String USER_BIND_CASHWX = "user_bind_cashwx";
    public static final String USER_VERIFY_WEIXIN = "user_verify_weixin";
    public static final String USER_BINDPHONE = "user_bindphone";
    public static final String USER_REGISTER_PHONE = "user_register_phone";
    public static final String USER_REGISTER_CL = "user_register_cl";
    public static final String USER_CL_PHONE = "user_cl_phone";
    /**
     * USER_UNBIND and USER_UNBINDPHONE both send cmd=unbind, the first to the registration script
     * and the second to the phone-registration script. The key, not the cmd, selects the script.
     */
    public static final String USER_UNBIND = "user_unbind";
    public static final String USER_UNBINDPHONE = "user_unbindphone";
    public static final String USER_CHANGEPASSWORD = "user_changepassword";
    public static final String USER_MODIFY = "user_modify";
    /**
     * USER_MODIFYFACE writes through the image-modify script on the image host. USER_GETFACE and
     * USER_GETFACE_SYS read from a getface script on the api host, and the _SYS default fixes
     * uid=sys in its query.
     */
    public static final String USER_MODIFYFACE = "user_modifyface";
    public static final String USER_GETFACE = "user_getface";
    public static final String USER_GETFACE_SYS = "user_getface_sys";
    /**
     * Sends cmd=hechang_topic to the topicinfo script used by the recent-topic keys.
     */
    public static final String USER_HECHANG_TOPICS = "user_hechang_topics";
    public static final String USER_SNSNOTIFICATION = "user_snsnotification";
    /**
     * USER_LOGIN and USER_LOGOUT map to one script and differ only in cmd: login for the first,
     * logout for the second.
     */
    public static final String USER_LOGIN = "user_login";
    public static final String USER_LOGOUT = "user_logout";
    /**
     * USER_AUTHLIST and USER_SETAUTH share a userauth script with cmd list and set. This script is
     * separate from the auth commands on the userinfo and phone-registration scripts above.
     */
    public static final String USER_AUTHLIST = "user_authlist";
    public static final String USER_SETAUTH = "user_setauth";
    /**
     * The room and local banzou keys use two scripts with the cmd values get, add and del.
     * USER_BANZOU_RES and USER_USER_BANZOU map to scripts with no query.
     */
    public static final String USER_USER_ROOM_BANZOU = "user_user_room_banzou";
    public static final String USER_USER_LOCAL_BANZOU = "user_user_local_banzou";
    public static final String USER_ADD_LOCAL_BANZOU = "user_add_local_banzou";
    public static final String USER_DEL_LOCAL_BANZOU = "user_del_local_banzou";
    public static final String USER_BANZOU_RES = "user_banzou_res";
    public static final String USER_USER_BANZOU = "user_user_banzou";
    /**
     * Most weibo_ keys resolve under the topicserver path, but not all of them. WEIBO_GIFTDANMU
     * and WEIBO_USERPLAY resolve under the live path, WEIBO_TOPIC_THEME points at a web page, and
     * WEIBO_LIKE uses a script outside the apiv5 tree.
     */
    public static final String WEIBO_SEARCH_TOPIC = "weibo_search_topic";
    /**
     * Its value, weibo_newNews, keeps an upper-case N, unlike the other keys here. HashMap
     * compares keys with String.equals, which is case-sensitive, so a lookup with weibo_newnews
     * would miss and return null.
     */
    public static final String WEIBO_NEWNEWS = "weibo_newNews";
    /**
     * Five keys post to topic.php with cmd=new and are told apart by type. WEIBO_NEW sends first,
     * WEIBO_NEW_CHORUS sends chorus, WEIBO_NEW_COMMENT sends reply, WEIBO_NEW_FORWARD sends
     * forward, and WEIBO_NEW_COMMENT_FORWARD sends both.
     */
    public static final String WEIBO_NEW = "weibo_new";
    public static final String WEIBO_NEW_RECORD = "weibo_new_record";
    /**
     * These keys send their own suffix as cmd to topic.php: del_webp, set_private and set_public.
     * Whether a post is private or public is therefore chosen by which key is used.
     */
    public static final String WEIBO_DEL_WEBP = "weibo_del_webp";
    public static final String WEIBO_SET_PRIVATE = "weibo_set_private";
    public static final String WEIBO_SET_PUBLIC = "weibo_set_public";

    /**
     * The download and hepai pairs follow the same rule. The enable_ or disable_ suffix goes out
     * as cmd on topic.php, so each permission state is a separate key.
     */
    public static final String WEIBO_ENABLE_DOWNLOAD = "weibo_enable_download";
    public static final String WEIBO_DISABLE_DOWNLOAD = "weibo_disable_download";
    public static final String WEIBO_ENABLE_HEPAI = "weibo_enable_hepai";
    public static final String WEIBO_DISABLE_HEPAI = "weibo_disable_hepai";

    public static final String WEIBO_NEW_CHORUS = "weibo_new_chorus";
    /**
     * Sends cmd=change_chorus instead of cmd=new, so it is not one of the type-selected posting
     * keys above, although it sits on the same script.
     */
    public static final String WEIBO_CHANGE_CHORUS = "weibo_change_chorus";
    public static final String WEIBO_NEW_COMMENT = "weibo_new_comment";
    public static final String WEIBO_NEW_FORWARD = "weibo_new_forward";
    public static final String WEIBO_NEW_COMMENT_FORWARD = "weibo_new_comment_forward";
    /**
     * WEIBO_DEL through WEIBO_DEL_ENABLED_CHORUS stay on topic.php. Each sends its key suffix as
     * cmd: del, add_top, del_top, add_enabled_chorus and del_enabled_chorus.
     */
    public static final String WEIBO_DEL = "weibo_del";
    public static final String WEIBO_ADD_TOP = "weibo_add_top";
    public static final String WEIBO_DEL_TOP = "weibo_del_top";
    public static final String WEIBO_ADD_ENABLED_CHORUS = "weibo_add_enabled_chorus";
    public static final String WEIBO_DEL_ENABLED_CHORUS = "weibo_del_enabled_chorus";
    /**
     * From WEIBO_SHOW_WITH_COMBINED to WEIBO_SONG_POST_REPLY_ASC the defaults use the topicinfo
     * script, with WEIBO_GIFTDANMU as the exception. WEIBO_COMMENTDANMU sends cmd=danmu and
     * WEIBO_TOPIC_RANK sends cmd=rank, so these two cmd values are shorter than their keys.
     */
    public static final String WEIBO_SHOW_WITH_COMBINED = "weibo_show_with_combined";
    public static final String WEIBO_SHOW = "weibo_show";
    public static final String WEIBO_SHOW_TOPICS = "weibo_show_topics";
    public static final String WEIBO_TOPIC_RANK = "weibo_topic_rank";
    public static final String WEIBO_COMMENTDANMU = "weibo_commentdanmu";
    public static final String WEIBO_SIMPLE_TOPICS = "weibo_simple_topics";
    /**
     * Resolves to the live gift-list script with cmd=fcdanmu rather than to topicinfo, despite its
     * weibo_ prefix. A move of the live gift-list script has to be applied to this entry as well.
     */
    public static final String WEIBO_GIFTDANMU = "weibo_giftdanmu";
    public static final String WEIBO_TOPIC_COMMENTS = "weibo_topic_comments";
    public static final String WEIBO_SONG_COMMENTS = "weibo_song_comments";
    public static final String WEIBO_GET_ENABLED_CHORUS = "weibo_get_enabled_chorus";
    /**
     * These chorus query keys send cmd values identical to their key suffix. Each _ASC key is a
     * separate entry from its unsuffixed partner with its own cmd, so the sort order is chosen by
     * the key.
     */
    public static final String WEIBO_USER_SONG_CHORUS = "weibo_user_song_chorus";
    public static final String WEIBO_USER_CHORUS_TOPIC = "weibo_user_chorus_topic";
    public static final String WEIBO_SONG_CHORUS = "weibo_song_chorus";
    public static final String WEIBO_SONG_CHORUS_BY_LINE = "weibo_song_chorus_by_line";
    public static final String WEIBO_SONG_CHORUS_OF_LINE = "weibo_song_chorus_of_line";
    public static final String WEIBO_SONG_COMMENTS_ASC = "weibo_song_comments_asc";
    public static final String WEIBO_SONG_POST_REPLY = "weibo_song_post_reply";
    public static final String WEIBO_SONG_POST_REPLY_ASC = "weibo_song_post_reply_asc";
    /**
     * WEIBO_ADD_LIKE and WEIBO_ADD_DISLIKE send cmd=like and cmd=dislike to topic.php. WEIBO_LIKE,
     * declared below, is a different entry on another script that uses type=like, so the two like
     * keys reach different endpoints.
     */
    public static final String WEIBO_ADD_LIKE = "weibo_add_like";
    public static final String WEIBO_ADD_DISLIKE = "weibo_add_dislike";
    /**
     * Maps to a recommend script with no query.
     */
    public static final String WEIBO_RECOMMEND = "weibo_recommend";

    /**
     * Its default sits on a script outside the apiv5 tree and selects the operation with type=like
     * rather than cmd.
     */
    public static final String WEIBO_LIKE = "weibo_like";
    public static final String WEIBO_FAVORITE = "weibo_favorite";
    public static final String WEIBO_UNFAVORITE = "weibo_unfavorite";
    public static final String WEIBO_CHECKFAVORITE = "weibo_checkfavorite";
    /**
     * The songlist favourite keys mirror the topic favourite keys one for one, on the songlist
     * favourite script, with the cmd values favorite, unfavorite and checkfavorite.
     */
    public static final String WEIBO_SONGLISTFAVORITE = "weibo_songlistfavorite";
    public static final String WEIBO_SONGLISTUNFAVORITE = "weibo_songlistunfavorite";
    public static final String WEIBO_SONGLISTCHECKFAVORITE = "weibo_songlistcheckfavorite";
    public static final String WEIBO_COMBINED_TOPICS = "weibo_combined_topics";
    /**
     * WEIBO_QZPLAY and WEIBO_QZVOTE each map to their own plain script, and their names are used
     * here as they stand.
     */
    public static final String WEIBO_QZPLAY = "weibo_qzplay";
    public static final String WEIBO_QZVOTE = "weibo_qzvote";

    /**
     * WEIBO_FAMILY_TOPICS_WITH_NEWS is WEIBO_FAMILY_TOPICS plus with_news=1, the same flag the
     * friend-topic keys use. Both send cmd=family_topics to topicinfo.
     */
    public static final String WEIBO_FAMILY_TOPICS = "weibo_family_topics";
    public static final String WEIBO_FAMILY_TOPICS_WITH_NEWS = "weibo_family_topics_with_news";
    /**
     * The songlist keys share one script, and several cmd values do not match their key.
     * WEIBO_NEW_SONGLIST sends cmd=add, WEIBO_SONGLIST_INFO sends detail, WEIBO_SONGLIST_INFO_PAGE
     * sends detail_page and WEIBO_SONGLIST_TOPIC sends song_topics.
     */
    public static final String WEIBO_NEW_SONGLIST = "weibo_new_songlist";
    public static final String WEIBO_UPDATE_SONGLIST = "weibo_update_songlist";
    public static final String WEIBO_GET_SONGLIST = "weibo_get_songlist";
    public static final String WEIBO_SONGLIST_INFO = "weibo_songlist_info";
    public static final String WEIBO_SONGLIST_INFO_PAGE = "weibo_songlist_info_page";
    public static final String WEIBO_SONGLIST_TOPIC = "weibo_songlist_topic";
    public static final String WEIBO_DEL_SONGLIST = "weibo_del_songlist";
    public static final String WEIBO_SEARCH_SONGLIST = "weibo_search_songlist";
    public static final String WEIBO_HOT_SONGLIST = "weibo_hot_songlist";
    public static final String WEIBO_HOT_TOPICLIST = "weibo_hot_topiclist";
    public static final String WEIBO_ADD_LAST_SONGLIST = "weibo_add_last_songlist";
    public static final String WEIBO_LAST_SONGLIST = "weibo_last_songlist";

    /**
     * Its default is the weibo_ entry on the api2 host. WEIBO_TOPIC_THEME points at a web events
     * page and WEIBO_TOPIC_ACTION at its own script on the main api host.
     */
    public static final String WEIBO_TOPIC_ACTIVITY = "weibo_topic_activity";
    public static final String WEIBO_TOPIC_THEME = "weibo_topic_theme";
    public static final String WEIBO_TOPIC_ACTION = "weibo_topic_action";
    /**
     * Resolves to the live room script with cmd=userplay, the same script as the live_ room keys
     * further down.
     */
    public static final String WEIBO_USERPLAY = "weibo_userplay";

    /**
     * CATEGORY_HOT is the category key whose default sits on its own category host; the other
     * category keys use the api host. CATEGORY_SQUARE and CATEGORY_BOARD sit under a square path,
     * the aod and song keys under a category path, and CATEGORY_MATCH under a match path.
     */
    public static final String CATEGORY_SQUARE = "category_square";
    public static final String CATEGORY_BOARD = "category_board";
    public static final String CATEGORY_HOT = "category_hot";
    public static final String CATEGORY_AOD = "category_aod";
    public static final String CATEGORY_AOD_LIVE = "category_aod_live";
    public static final String CATEGORY_AOD_LIVE_NEW = "category_aod_live_new";
    /**
     * Version suffixes on keys and scripts need not match. CATEGORY_AOD_LIVE_V7 maps to
     * aod_live_v71.php, while CATEGORY_AOD_LIVE_V8 and CATEGORY_AOD_LIVE_V9 map to scripts with
     * the same suffix as their key.
     */
    public static final String CATEGORY_AOD_LIVE_V7 = "category_aod_live_v7";
    public static final String CATEGORY_AOD_LIVE_V8 = "category_aod_live_v8";
    public static final String CATEGORY_AOD_LIVE_V9 = "category_aod_live_v9";
    /**
     * Each yq key maps to a script named after the key minus its category_ prefix; for example
     * category_aod_yq_v6 maps to aod_yq_v6.php.
     */
    public static final String CATEGORY_AOD_YQ_V6 = "category_aod_yq_v6";
    public static final String CATEGORY_AOD_YQ_V7 = "category_aod_yq_v7";
    public static final String CATEGORY_AOD_YQ_V8 = "category_aod_yq_v8";
    public static final String CATEGORY_AOD_YQ = "category_aod_yq";
    public static final String CATEGORY_AOD_YQ_NEW = "category_aod_yq_new";
    /**
     * CATEGORY_CHOOSE_SONG_LIVE is CATEGORY_CHOOSE_SONG with type=live added.
     * CATEGORY_AOD_HOT_BANZOU maps to hot_banzou_category.php, a script name that drops the aod
     * part of the key.
     */
    public static final String CATEGORY_CHOOSE_SONG = "category_choose_song";
    public static final String CATEGORY_CHOOSE_SONG_LIVE = "category_choose_song_live";
    public static final String CATEGORY_AOD_HOT_BANZOU = "category_aod_hot_banzou";
    public static final String CATEGORY_TOPLIST = "category_toplist";
    public static final String CATEGORY_MATCH = "category_match";

    /**
     * The album keys spread over three hosts. ALBUM_USER_ALBUM is on the api host, the user image
     * keys and several fc keys are on the image host, and ALBUM_FC_ADDIMAGE, ALBUM_FC_DELIMAGE and
     * ALBUM_FC_ALBUM are on a further fc image host. Where these defaults have a query, it uses
     * type rather than cmd.
     */
    public static final String ALBUM_USER_ALBUM = "album_user_album";
    public static final String ALBUM_USER_ADDIMAGE = "album_user_addimage";
    public static final String ALBUM_USER_DELIMAGE = "album_user_delimage";
    public static final String ALBUM_FC_ADDIMAGE = "album_fc_addimage";
    public static final String ALBUM_FC_ADDCOVER = "album_fc_addcover";
    public static final String ALBUM_FC_DELIMAGE = "album_fc_delimage";
    public static final String ALBUM_FC_EIGEN = "album_fc_eigen";
    public static final String ALBUM_FC_SCORE = "album_fc_score";
    public static final String ALBUM_FC_WEBP = "album_fc_webp";
    /**
     * ALBUM_FC_COVER and ALBUM_FC_COVER_DATA share one image-info script and differ only by type:
     * fc_cover for the first, fc_cover_data for the second.
     */
    public static final String ALBUM_FC_COVER = "album_fc_cover";
    public static final String ALBUM_FC_COVER_DATA = "album_fc_cover_data";
    public static final String ALBUM_FC_ALBUM = "album_fc_album";

    /**
     * The pm keys use a script on a chat host whose operation parameter is code, not cmd.
     * PM_UNREADINFO sends code=fetch, and the other four send their key suffix.
     */
    public static final String PM_ADD = "pm_add";
    public static final String PM_DELETE = "pm_delete";
    public static final String PM_GETMESSAGELIST = "pm_getmessagelist";
    public static final String PM_GETMESSAGE = "pm_getmessage";
    public static final String PM_UNREADINFO = "pm_unreadinfo";
    /**
     * The hot.php keys send cmd=people, banzou, weekfanchang, historyyaoqing and historyfanchang.
     * HOT_WEEK_TOPICS and HOT_HISTORY_TOPICS therefore do not match their cmd text, while
     * HOT_HISTORY_YAOQING does.
     */
    public static final String HOT_RECENTNEWS = "hot_recentnews";
    public static final String HOT_PEOPLE = "hot_people";
    public static final String HOT_BANZOU = "hot_banzou";
    /**
     * HOT_HOT_BANZOU, HOT_HOT_SEGMENT and HOT_BANZOU_CATEGORY use one base script with file, type
     * and folder parameters. HOT_BANZOU_CATEGORY sends type=bzlist with no file value, while
     * HOT_HOT_BANZOU sends the same type together with file=dglist.
     */
    public static final String HOT_HOT_BANZOU = "hot_hot_banzou";
    public static final String HOT_HOT_SEGMENT = "hot_hot_segment";
    public static final String HOT_BANZOU_CATEGORY = "hot_banzou_category";
    /**
     * HOT_TODAY_TOPICS maps to tops.php and HOT_TODAY_SELECTED to selected.php. HOT_DEFAULT_ZONE
     * leaves the hot path for a common recomment_zone script.
     */
    public static final String HOT_HOTFC = "hot_hotfc";
    public static final String HOT_TODAY_TOPICS = "hot_today_topics";
    public static final String HOT_RANK_TOPICS = "hot_rank_topics";
    public static final String HOT_ZONE_TOPICS = "hot_zone_topics";
    public static final String HOT_ZONES = "hot_zones";
    public static final String HOT_DEFAULT_ZONE = "hot_default_zone";
    public static final String HOT_BILLBOARD = "hot_billboard";
    public static final String HOT_HOTSEARCH = "hot_hotsearch";
    public static final String HOT_TODAY_SELECTED = "hot_today_selected";
    public static final String HOT_WEEK_TOPICS = "hot_week_topics";
    public static final String HOT_HISTORY_YAOQING = "hot_history_yaoqing";
    public static final String HOT_HISTORY_TOPICS = "hot_history_topics";
    /**
     * The hot key whose default is on the api2 host; the other hot keys use the main api host.
     */
    public static final String HOT_HOT_RECOMMEND = "hot_hot_recommend";
    /**
     * The search keys use searchv2.php with a type value. SEARCH_SINGER sends singer, SEARCH_SONG
     * and SEARCH_ALL both send pinyin, SEARCH_SEARCH_ALL sends all, and SEARCH_SEARCH_SEG sends
     * seg. SEARCH_ALL is therefore not the all-type search. SEARCH_SUGGESTION uses its own script.
     */
    public static final String SEARCH_SINGER = "search_singer";
    public static final String SEARCH_SUGGESTION = "search_suggestion";
    public static final String SEARCH_SONG = "search_song";
    public static final String SEARCH_ALL = "search_all";
    public static final String SEARCH_SEARCH_ALL = "search_search_all";
    public static final String SEARCH_SEARCH_SEG = "search_search_seg";
    /**
     * UPLOAD_GIFLIST through UPLOAD_MV_CHECK_STATUS sit on a domain different from the rest of the
     * table. The first three carry channel=ktv, and the status check carries cmd=comment instead.
     */
    public static final String UPLOAD_GIFLIST = "upload_giflist";
    public static final String UPLOAD_IMAGE_UPLOAD = "upload_image_upload";
    public static final String UPLOAD_MV_UPLOAD = "upload_mv_upload";
    public static final String UPLOAD_MV_CHECK_STATUS = "upload_mv_check_status";
    /**
     * UPLOAD_UPLOAD_REQUEST and UPLOAD_UPLOAD share one default, and UPLOAD_UPLOAD_REQUEST2 and
     * UPLOAD_UPLOAD2 share another, a v3 script. The two keys of each pair are separate entries
     * with the same address.
     */
    public static final String UPLOAD_UPLOAD_REQUEST = "upload_upload_request";
    public static final String UPLOAD_UPLOAD = "upload_upload";
    public static final String UPLOAD_UPLOAD_REQUEST2 = "upload_upload_request2";
    public static final String UPLOAD_UPLOAD2 = "upload_upload2";

    /**
     * Points at a host separate from the upload host. LOG_DEBUG_INFO likewise uses the debug host
     * that COMMON_DEBUG and COMMON_DEBUG_PUT also use.
     */
    public static final String UPLOAD_LOG = "upload_log";
    /**
     * These log keys map to plain scripts under a log path with no query. LOG_ACTIVELOG maps to
     * active.php, dropping the log part of its key.
     */
    public static final String LOG_SNSLOG = "log_snslog";
    public static final String LOG_SHARELOG = "log_sharelog";
    public static final String LOG_SHAREWEB = "log_shareweb";
    public static final String LOG_SHARETOP = "log_sharetop";
    public static final String LOG_SING = "log_sing";
    public static final String LOG_DEBUG_INFO = "log_debug_info";
    public static final String LOG_ACTIVELOG = "log_activelog";
    /**
     * LEVEL_LEVELIMG, LEVEL_IMGLIST and LEVEL_USERLEVEL send cmd level_img, imglist and user_level
     * to one script. The detail keys from LEVEL_FORTUNERULE on point at web pages instead.
     */
    public static final String LEVEL_LEVELIMG = "level_levelimg";
    public static final String LEVEL_IMGLIST = "level_imglist";
    public static final String LEVEL_USERLEVEL = "level_userlevel";
    /**
     * LEVEL_FORTUNERULE is a static html page and LEVEL_FORTUNEDETAIL is a _v2 script.
     * LEVEL_PEERAGEDETAIL and LEVEL_VIPDETAIL map to _v2 pages and their _V3 keys to _v3 pages.
     * LEVEL_USERDETAIL and LEVEL_HOSTDETAIL have no suffix but still map to _v3 pages.
     */
    public static final String LEVEL_FORTUNERULE = "level_fortunerule";
    public static final String LEVEL_FORTUNEDETAIL = "level_fortunedetail";
    public static final String LEVEL_PEERAGEDETAIL = "level_peeragedetail";
    public static final String LEVEL_PEERAGEDETAIL_V3 = "level_peeragedetail_v3";
    public static final String LEVEL_VIPDETAIL = "level_vipdetail";
    public static final String LEVEL_VIPDETAIL_V3 = "level_vipdetail_v3";
    public static final String LEVEL_USERDETAIL = "level_userdetail";
    public static final String LEVEL_HOSTDETAIL = "level_hostdetail";
    /**
     * LEVEL_ROOMDETAIL uses a room info page with cmd=roomdetail. The two deco detail keys use
     * index.php and jc.php in one ad21 page folder.
     */
    public static final String LEVEL_ROOMDETAIL = "level_roomdetail";
    public static final String LEVEL_INFODECODETAIL = "level_infodecodetail";
    public static final String LEVEL_ENTERDECODETAIL = "level_enterdecodetail";
    /**
     * Most family keys send a cmd to one live family script. The tag keys send their suffix
     * unchanged, but several other cmd values differ from the key: FAMILY_ADD_FAMILY sends add,
     * FAMILY_DEL_FAMILY sends delete and FAMILY_QUIT_FAMILY sends quit.
     */
    public static final String FAMILY_PRIVILEGE = "family_privilege";
    public static final String FAMILY_GETTAGUSERS = "family_gettagusers";
    public static final String FAMILY_GETUSERTAG = "family_getusertag";
    public static final String FAMILY_DELUSERTAG = "family_delusertag";
    public static final String FAMILY_SETUSERTAG = "family_setusertag";
    public static final String FAMILY_DELTAG = "family_deltag";
    public static final String FAMILY_GETTAGS = "family_gettags";
    public static final String FAMILY_ADDTAG = "family_addtag";
    /**
     * Sends cmd=edit. Its put call sits after the search entry in the map rather than in
     * declaration order, which has no effect because HashMap ignores insertion order.
     */
    public static final String FAMILY_EDIT_FAMILY = "family_edit_family";
    public static final String FAMILY_CHECK_FAMILY_NAME = "family_check_family_name";
    public static final String FAMILY_CHECK_GROUP_MUTE = "family_check_group_mute";
    public static final String FAMILY_ADD_FAMILY = "family_add_family";
    public static final String FAMILY_SEARCH_FAMILY = "family_search_family";
    public static final String FAMILY_DEL_FAMILY = "family_del_family";
    public static final String FAMILY_GET_FAMILY = "family_get_family";
    public static final String FAMILY_MY_FAMILY = "family_my_family";
    public static final String FAMILY_HOT_FAMILY = "family_hot_family";
    public static final String FAMILY_QUIT_FAMILY = "family_quit_family";
    public static final String FAMILY_RELATION_FAMILY = "family_relation_family";
    /**
     * The member keys send add_member, del_member and list_member to the family script. The apply
     * keys use a separate fam_apply script with add, del and list.
     */
    public static final String FAMILY_ADD_MEMBER = "family_add_member";
    public static final String FAMILY_DEL_MEMBER = "family_del_member";
    public static final String FAMILY_LIST_MEMBER = "family_list_member";
    public static final String FAMILY_ADD_APPLY = "family_add_apply";
    public static final String FAMILY_DEL_APPLY = "family_del_apply";
    public static final String FAMILY_APPLY_LIST = "family_apply_list";
    /**
     * FAMILY_SEND_NOTICE and FAMILY_NOTICE_ALLOWANCE share a massmessage script with the cmd
     * values send and allowance.
     */
    public static final String FAMILY_SEND_NOTICE = "family_send_notice";
    public static final String FAMILY_NOTICE_ALLOWANCE = "family_notice_allowance";

    /**
     * Maps to familyranklist_v2.php although the key has no version. The level and info pairs
     * below map to unsuffixed and _v2 web pages according to their own suffix.
     */
    public static final String FAMILY_FAMILYRANKLIST = "family_familyranklist";
    public static final String FAMILY_FAMILYLEVEL = "family_familylevel";
    public static final String FAMILY_FAMILYINFO = "family_familyinfo";
    public static final String FAMILY_FAMILYLEVEL_V2 = "family_familylevel_v2";
    public static final String FAMILY_FAMILYINFO_V2 = "family_familyinfo_v2";
    /**
     * FAMILY_FAMILYTASKS points under an ad22 folder, its _V2 key under a family task folder and
     * its _V3 key under a taskv3 folder. The three versions are different pages, not one page with
     * a version parameter.
     */
    public static final String FAMILY_FAMILYACTIVITY = "family_familyactivity";
    public static final String FAMILY_FAMILYTASKS = "family_familytasks";
    public static final String FAMILY_FAMILYTASKS_V2 = "family_familytasks_v2";
    public static final String FAMILY_FAMILYTASKS_V3 = "family_familytasks_v3";

    /**
     * The room admin keys send cmd add and delete to one room_admin script under the live path.
     */
    public static final String ROOM_ADMIN_ADD_ADMIN = "room_admin_add_admin";
    public static final String ROOM_ADMIN_DEL_ADMIN = "room_admin_del_admin";
    /**
     * These help keys are declared apart from the other common_ keys further down, which has no
     * effect on lookup. COMMON_RECORDHELP and COMMON_RECORD_HELP differ only by an underscore and
     * map to different pages: the first to a waphelp page with an aid value, the second to a
     * record_help script.
     */
    public static final String COMMON_AUTHHELP = "common_authhelp";
    public static final String COMMON_CHANGE_PHONENUMBER = "common_change_phonenumber";
    public static final String COMMON_RECORDHELP = "common_recordhelp";
    public static final String COMMON_RECORD_HELP = "common_record_help";
    public static final String COMMON_TOUCHHELP = "common_touchhelp";
    /**
     * Its default uses a scheme other than http or https. The start, status and end service keys
     * near the end of the constants, by contrast, map to an https script with cmd values.
     */
    public static final String COMMON_CUSTOM_SERVICE = "common_custom_service";

    /**
     * HALL_OFFLINEMSG and HALL_PROMPTMSG sit on a separate offline-message host.
     * HALL_HALLPRIVACYMSG, HALL_HALL_SHARE_ROOM, HALL_HALL_SHARE_TOPIC and HALL_HALL_CHECK share
     * one sendprivacymsg script with the cmd values hall, share_room, share_topic and check.
     */
    public static final String HALL_OFFLINEMSG = "hall_offlinemsg";
    public static final String HALL_HALLPRIVACYMSG = "hall_hallprivacymsg";
    public static final String HALL_HALL_SHARE_ROOM = "hall_hall_share_room";
    public static final String HALL_HALL_SHARE_TOPIC = "hall_hall_share_topic";
    public static final String HALL_HALL_CHECK = "hall_hall_check";
    public static final String HALL_INIT_PRIVACY_MSG = "hall_init_privacy_msg";
    public static final String HALL_PROMPTMSG = "hall_promptmsg";
    public static final String HALL_HALLSERVER = "hall_hallserver";

    /**
     * LIVE_ACTIVITY and LIVE_NEED_AUTH_TO_RECHARGE resolve to a money script under a pay path on
     * the api host, with cmd get_money_activity and need_auth_to_recharge.
     */
    public static final String LIVE_ACTIVITY = "live_activity";
    /**
     * Sends cmd=game_msg to the live room script, the same script as the getrid, edit and mode
     * keys.
     */
    public static final String LIVE_GAME_MSG = "live_game_msg";
    public static final String LIVE_NEED_AUTH_TO_RECHARGE = "live_need_auth_to_recharge";
    /**
     * LIVE_ROOMPARAM, LIVE_MYROOM, LIVE_KICKUSER and LIVE_ROOMBG map to plain scripts.
     * LIVE_VIDEOAUTH points at a help host instead.
     */
    public static final String LIVE_ROOMPARAM = "live_roomparam";
    public static final String LIVE_MYROOM = "live_myroom";
    public static final String LIVE_KICKUSER = "live_kickuser";
    public static final String LIVE_ROOMBG = "live_roombg";
    public static final String LIVE_VIDEOAUTH = "live_videoauth";
    /**
     * The purchase keys are split across hosts by action. LIVE_SHOUT, LIVE_VIP_ORDER,
     * LIVE_BUY_VIP, LIVE_BUY_STAR and LIVE_BUY_DIAMOND use the pay host. The star and diamond
     * product and recent keys reach the same script names on the api host; for example, star.php
     * takes cmd=buy on one host and cmd=product on the other.
     */
    public static final String LIVE_SHOUT = "live_shout";
    public static final String LIVE_VIP_ORDER = "live_vip_order";
    public static final String LIVE_BUY_VIP = "live_buy_vip";
    public static final String LIVE_BUY_STAR = "live_buy_star";
    public static final String LIVE_STAR_PRODUCT = "live_star_product";
    /**
     * Sends cmd=recent to the star script, not to a script named for exchange.
     */
    public static final String LIVE_RECENT_EXCHANGE_ORDER = "live_recent_exchange_order";
    public static final String LIVE_BUY_DIAMOND = "live_buy_diamond";
    public static final String LIVE_DIAMOND_PRODUCT = "live_diamond_product";
    public static final String LIVE_RECENT_DIAMOND_ORDER = "live_recent_diamond_order";
    public static final String LIVE_RANDOMLIVEROOM = "live_randomliveroom";
    /**
     * LIVE_BUYVEHICLE uses a vehicle script on the pay host. The other vehicle keys use a
     * vehiclelist script on the api host with the cmd values store, current, history, setinuse,
     * product, product_v2 and setunuse.
     */
    public static final String LIVE_BUYVEHICLE = "live_buyvehicle";
    public static final String LIVE_VEHICLESTORE = "live_vehiclestore";
    public static final String LIVE_CURRENTVEHICLE = "live_currentvehicle";
    public static final String LIVE_HISTORYVEHICLE = "live_historyvehicle";
    public static final String LIVE_SETINUSEVEHICLE = "live_setinusevehicle";
    public static final String LIVE_VEHICLEPRODUCT = "live_vehicleproduct";
    public static final String LIVE_VEHICLEPRODUCT_V2 = "live_vehicleproduct_v2";
    public static final String LIVE_SETUNUSEVEHICLE = "live_setunusevehicle";
    /**
     * LIVE_LIVEROOMLIST and LIVE_ALL_LIVEROOM share the same default address.
     */
    public static final String LIVE_LIVEROOMLIST = "live_liveroomlist";
    public static final String LIVE_ALL_LIVEROOM = "live_all_liveroom";
    /**
     * The host mic and guest mic keys use two scripts with similar operations but different cmd
     * names. LIVE_SET_HOST_MIC sends cmd=add and LIVE_DEL_HOST_MIC sends cmd=del, while
     * LIVE_SET_GUEST_MIC sends cmd=set and LIVE_DELETE_GUEST_MIC sends cmd=delete.
     */
    public static final String LIVE_INVITE_HOST_MIC = "live_invite_host_mic";
    public static final String LIVE_HOST_MIC_INVITELIST = "live_host_mic_invitelist";
    public static final String LIVE_ACCEPT_HOST_MIC = "live_accept_host_mic";
    public static final String LIVE_REFUSE_HOST_MIC = "live_refuse_host_mic";
    public static final String LIVE_SET_HOST_MIC = "live_set_host_mic";
    public static final String LIVE_DEL_HOST_MIC = "live_del_host_mic";
    public static final String LIVE_GUEST_MIC_INVITELIST = "live_guest_mic_invitelist";
    public static final String LIVE_INVITE_GUEST_MIC = "live_invite_guest_mic";
    public static final String LIVE_REFUSE_GUEST_MIC = "live_refuse_guest_mic";
    public static final String LIVE_ACCEPT_GUEST_MIC = "live_accept_guest_mic";
    public static final String LIVE_DELETE_GUEST_MIC = "live_delete_guest_mic";
    public static final String LIVE_SET_GUEST_MIC = "live_set_guest_mic";
    /**
     * Maps to liveroomlist.php with filter=family, a different script from the one
     * LIVE_LIVEROOMLIST uses.
     */
    public static final String LIVE_FAMILYLIVEROOMLIST = "live_familyliveroomlist";
    /**
     * LIVE_ROOMGIFT, LIVE_ROOMGIFTRANKPAGE and LIVE_ROOMRECEIVEGIFTRANKPAGE point at pages in a
     * familyv2 web folder. Of the three, only LIVE_ROOMGIFT carries a cmd.
     */
    public static final String LIVE_ROOMGIFT = "live_roomgift";
    public static final String LIVE_ROOMGIFTRANKPAGE = "live_roomgiftrankpage";
    public static final String LIVE_ROOMRECEIVEGIFTRANKPAGE = "live_roomreceivegiftrankpage";
    /**
     * LIVE_FANSGROUP reads with cmd=fans_group on the api host. LIVE_FANSGROUP_ORDER and
     * LIVE_BUY_FANSGROUP reach the same script name on the pay host with cmd order and buy.
     */
    public static final String LIVE_FANSGROUP = "live_fansgroup";
    public static final String LIVE_FANSGROUP_ORDER = "live_fansgroup_order";
    public static final String LIVE_BUY_FANSGROUP = "live_buy_fansgroup";
    /**
     * The hongbao keys share one script on the api host, except LIVE_CREATE_HONGBAO, which goes to
     * the pay host with cmd=create. LIVE_HONGBAO_HELP and LIVE_GROUPHONGBAO_HELP are web pages in
     * one folder, info.php and groupinfo.php.
     */
    public static final String LIVE_GRAB_HONGBAO = "live_grab_hongbao";
    public static final String LIVE_CREATE_HONGBAO = "live_create_hongbao";
    public static final String LIVE_ROOM_HONGBAO = "live_room_hongbao";
    public static final String LIVE_TOPIC_HONGBAO = "live_topic_hongbao";
    public static final String LIVE_HONGBAO_DETAIL = "live_hongbao_detail";
    public static final String LIVE_HONGBAO_FOLLOW_USERS = "live_hongbao_follow_users";
    public static final String LIVE_HONGBAO_RESULT = "live_hongbao_result";
    public static final String LIVE_HONGBAO_HELP = "live_hongbao_help";
    public static final String LIVE_GROUPHONGBAO_HELP = "live_grouphongbao_help";
    /**
     * Maps to a weibov2 web script with cmd=roomrank, in the same folder as the fans list and
     * richnecks pages.
     */
    public static final String LIVE_ROOMRANK = "live_roomrank";
    /**
     * LIVE_IM maps to a .sig script, as do LIVE_SIGSERVER and LIVE_SIGGAMESERVER. LIVE_OBS is a
     * plain script, and LIVE_CLEARGUEST sends cmd=clearguest to the live room script.
     */
    public static final String LIVE_IM = "live_im";
    public static final String LIVE_OBS = "live_obs";
    public static final String LIVE_CLEARGUEST = "live_clearguest";
    /**
     * The livegame_ keys send a cmd to one livegame script. LIVEGAME_JCSTART sends cmd=jcinit
     * rather than jcstart, while LIVEGAME_GCINIT sends gcinit, so the start keys in this group do
     * not follow a single cmd pattern.
     */
    public static final String LIVEGAME_GCINIT = "livegame_gcinit";
    public static final String LIVEGAME_GCSTOP = "livegame_gcstop";
    public static final String LIVEGAME_JCNOTIFY = "livegame_jcnotify";
    public static final String LIVEGAME_JCSTART = "livegame_jcstart";
    public static final String LIVEGAME_JCBET = "livegame_jcbet";
    public static final String LIVEGAME_JCSTOP = "livegame_jcstop";
    public static final String LIVEGAME_ZPSTATUS = "livegame_zpstatus";
    /**
     * The bm keys send their own suffix as cmd: bmstart, bmstop, bmsetduration and bmstatus.
     */
    public static final String LIVEGAME_BMSTART = "livegame_bmstart";
    public static final String LIVEGAME_BMSTOP = "livegame_bmstop";
    public static final String LIVEGAME_BMSETDURATION = "livegame_bmsetduration";
    public static final String LIVEGAME_BMSTATUS = "livegame_bmstatus";
    /**
     * The tb keys send their own suffix as cmd, from tbinit through tbchangemode, all to the
     * livegame script.
     */
    public static final String LIVEGAME_TBINIT = "livegame_tbinit";
    public static final String LIVEGAME_TBGETMAXGIFT = "livegame_tbgetmaxgift";
    public static final String LIVEGAME_TBSETMAXGIFT = "livegame_tbsetmaxgift";
    public static final String LIVEGAME_TBNEXT = "livegame_tbnext";
    public static final String LIVEGAME_TBCLOSE = "livegame_tbclose";
    public static final String LIVEGAME_TBFINISH = "livegame_tbfinish";
    public static final String LIVEGAME_TBCHANGEMODE = "livegame_tbchangemode";

    /**
     * LIVEGAME_MATCHSTART and LIVEGAME_MATCHSTOP send start_match and stop_match, reversing the
     * word order of their keys. LIVEGAME_MATCHSTATUS leaves the livegame script for the room info
     * script with cmd=match_status.
     */
    public static final String LIVEGAME_MATCHSTART = "livegame_matchstart";
    public static final String LIVEGAME_MATCHSTOP = "livegame_matchstop";
    public static final String LIVEGAME_MATCHSTATUS = "livegame_matchstatus";
    /**
     * LIVEGAME_BXSTART and LIVEGAME_BXSTOP send bxstart and bxstop to the livegame script.
     */
    public static final String LIVEGAME_BXSTART = "livegame_bxstart";
    public static final String LIVEGAME_BXSTOP = "livegame_bxstop";

    /**
     * The whitelist keys use a live relation script, not the user relation script, with the cmd
     * values whitelist, check_white, del_white and add_white.
     */
    public static final String LIVE_WHITELIST = "live_whitelist";
    public static final String LIVE_CHECKINWHITELIST = "live_checkinwhitelist";
    public static final String LIVE_DELFROMWHITELIST = "live_delfromwhitelist";
    public static final String LIVE_ADDTOWHITELIST = "live_addtowhitelist";
    /**
     * LIVE_SERVER maps to a plain liveserver script, while LIVE_SIGSERVER maps to a .sig variant
     * of the same name with cmd=livesig. LIVE_SHARESIG and LIVE_SIGGAMESERVER have no query.
     */
    public static final String LIVE_SERVER = "live_server";
    public static final String LIVE_SIGSERVER = "live_sigserver";
    public static final String LIVE_SHARESIG = "live_sharesig";
    public static final String LIVE_SIGGAMESERVER = "live_siggameserver";
    /**
     * LIVE_GETRID, LIVE_EDIT and LIVE_SET_GAME_MODE send their key suffix as cmd to the live room
     * script. The movie mode and paiwei enable/disable pairs that follow do the same.
     */
    public static final String LIVE_GETRID = "live_getrid";
    public static final String LIVE_EDIT = "live_edit";
    public static final String LIVE_SET_GAME_MODE = "live_set_game_mode";
    public static final String LIVE_ENABLE_MOVIE_MODE = "live_enable_movie_mode";
    public static final String LIVE_DISABLE_MOVIE_MODE = "live_disable_movie_mode";
    public static final String LIVE_ENABLE_PAIWEI = "live_enable_paiwei";
    public static final String LIVE_DISABLE_PAIWEI = "live_disable_paiwei";
    public static final String LIVE_AGORAIO = "live_agoraio";
    /**
     * LIVE_HOTROOM uses cmd=hotroom on liveshow.php. LIVE_HOTROOM_V3 and LIVE_HOSTROOM_V3 differ
     * by one letter and map to cmd=hotroom and cmd=hostroom on liveshow_v3.php.
     * LIVE_SIMPLE_HOTROOM sends cmd=hotroom to liveshow_v2.php.
     */
    public static final String LIVE_HOTROOM = "live_hotroom";
    public static final String LIVE_HOTROOM_V3 = "live_hotroom_v3";
    public static final String LIVE_HOSTROOM_V3 = "live_hostroom_v3";
    public static final String LIVE_SIMPLE_HOTROOM = "live_simple_hotroom";
    /**
     * LIVE_HOTSINGERROOM maps to hot_room.php and LIVE_HOT_SELECT_ROOM to hot_room_v2.php, neither
     * with a query. LIVE_HOTDAREN likewise maps to a plain script.
     */
    public static final String LIVE_HOTSINGERROOM = "live_hotsingerroom";
    public static final String LIVE_HOT_SELECT_ROOM = "live_hot_select_room";
    public static final String LIVE_HOTDAREN = "live_hotdaren";
    public static final String LIVE_SEARCHROOM = "live_searchroom";
    /**
     * These keys use the live room script. LIVE_ONLINEHONGREN sends cmd=hongren and its _V2 key
     * sends hongren_v2. LIVE_FREESHOUTCNT sends free_shout_cnt, which has underscores the key
     * lacks.
     */
    public static final String LIVE_JOINABLE_USER = "live_joinable_user";
    public static final String LIVE_ONLINEHONGREN = "live_onlinehongren";
    public static final String LIVE_ONLINEHONGREN_V2 = "live_onlinehongren_v2";
    public static final String LIVE_FOLLOWPLAY = "live_followplay";
    public static final String LIVE_GETROOMINFO = "live_getroominfo";
    public static final String LIVE_FREESHOUTCNT = "live_freeshoutcnt";
    /**
     * LIVE_GETMICS through LIVE_GETSORTEDUSERS use the room info script. The two _MYFRIEND keys
     * repeat getusers and getsortedusers with myfriend=1 added.
     */
    public static final String LIVE_GETMICS = "live_getmics";
    public static final String LIVE_MULTI_GETMICS = "live_multi_getmics";
    public static final String LIVE_ALLOWMIC = "live_allowmic";
    public static final String LIVE_GETSONGS = "live_getsongs";
    public static final String LIVE_GETCHORUSREQ = "live_getchorusreq";
    public static final String LIVE_GETUSERS = "live_getusers";
    public static final String LIVE_GETUSERS_MYFRIEND = "live_getusers_myfriend";
    public static final String LIVE_GETSORTEDUSERS_MYFRIEND = "live_getsortedusers_myfriend";
    public static final String LIVE_GETSORTEDUSERS = "live_getsortedusers";
    /**
     * Many gift keys share one gift-list script on the api host and send their operation as cmd.
     * Several of those cmd values differ from the key: LIVE_RECENTGIFT sends recent,
     * LIVE_GIFTTOPSBYFCID sends fctopgift, LIVE_GETMYGIFTGROUP sends gift and LIVE_GETGIFTBYUSER
     * sends contrib.
     */
    public static final String LIVE_PRODUCT = "live_product";
    public static final String LIVE_ROOMRECEIVEGIFT = "live_roomreceivegift";
    public static final String LIVE_ROOMGIFTRANK = "live_roomgiftrank";
    public static final String LIVE_ROOMGIFTRANK_V2 = "live_roomgiftrank_v2";
    public static final String LIVE_BACKPACK = "live_backpack";
    /**
     * A web share page, not the gift-list script that LIVE_BACKPACK uses.
     */
    public static final String LIVE_BACKPACK_GIFT_DETAIL = "live_backpack_gift_detail";
    public static final String LIVE_VIP_PRODUCT = "live_vip_product";
    /**
     * Resolves under the common path rather than the live path.
     */
    public static final String LIVE_RECHARGEINFO = "live_rechargeinfo";
    public static final String LIVE_RECENTGIFT = "live_recentgift";
    public static final String LIVE_GIFTTOPSBYFCID = "live_gifttopsbyfcid";
    public static final String LIVE_GETMYGIFTGROUP = "live_getmygiftgroup";
    public static final String LIVE_GETGIFTBYUSER = "live_getgiftbyuser";
    /**
     * The gift key on the pay host: it maps to a gift script with cmd=buygift, while LIVE_GIFTLIST
     * just below uses the gift-list script on the api host.
     */
    public static final String LIVE_BUYGIFT = "live_buygift";
    public static final String LIVE_GIFTLIST = "live_giftlist";
    public static final String LIVE_FAMILYHONGBAO = "live_familyhongbao";
    public static final String LIVE_GIFTVEHICLELISTICON = "live_giftvehiclelisticon";
    public static final String LIVE_GIFTVEHICLELIST = "live_giftvehiclelist";
    /**
     * Sends cmd=giftvehiclelistgroupv2 although its key has no version, while the V3 to V6 keys
     * send their own version. The BX keys reuse the v2 and v3 commands and add bxsetting=1, so
     * LIVE_BXGIFTVEHICLELISTGROUP differs from this key only by that flag.
     */
    public static final String LIVE_GIFTVEHICLELISTGROUP = "live_giftvehiclelistgroup";
    public static final String LIVE_GIFTVEHICLELISTGROUPV3 = "live_giftvehiclelistgroupv3";
    public static final String LIVE_GIFTVEHICLELISTGROUPV4 = "live_giftvehiclelistgroupv4";
    public static final String LIVE_GIFTVEHICLELISTGROUPV5 = "live_giftvehiclelistgroupv5";
    public static final String LIVE_GIFTVEHICLELISTGROUPV6 = "live_giftvehiclelistgroupv6";
    public static final String LIVE_WISHGIFTLISTGROUP = "live_wishgiftlistgroup";
    public static final String LIVE_BXGIFTVEHICLELISTGROUP = "live_bxgiftvehiclelistgroup";
    public static final String LIVE_BXGIFTVEHICLELISTGROUPV3 = "live_bxgiftvehiclelistgroupv3";
    /**
     * Has its own cmd, bxgiftlistgroup, instead of adding a bxsetting flag to a shared command.
     */
    public static final String LIVE_BXGIFTLISTGROUP = "live_bxgiftlistgroup";
    public static final String LIVE_GIFTINFO = "live_giftinfo";
    /**
     * Maps to viplist_v2.php under the live path. COMMON_VIPHELP maps to a page with the same file
     * name under another path, so the two are different addresses.
     */
    public static final String LIVE_VIPLIST = "live_viplist";
    public static final String LIVE_GIFTIMG = "live_giftimg";
    /**
     * LIVE_GETBALANCE, LIVE_GETHOSTINCOME and LIVE_CONVERT_RMB stay on the gift-list script.
     * LIVE_CONVERT_RMB sends the longer cmd convert_rmb_to_amount.
     */
    public static final String LIVE_GETBALANCE = "live_getbalance";
    public static final String LIVE_GETHOSTINCOME = "live_gethostincome";
    public static final String LIVE_CONVERT_RMB = "live_convert_rmb";
    /**
     * LIVE_TRADE_PAY and its _V2 and _V3 keys map to trade.php, trade_v2.php and trade_v3.php on
     * the pay host with cmd=pay. The get_trade_money keys follow the same versioned script names.
     * The order status and user order keys exist only for the unversioned script.
     */
    public static final String LIVE_TRADE_PAY = "live_trade_pay";
    public static final String LIVE_TRADE_PAY_V2 = "live_trade_pay_v2";
    public static final String LIVE_TRADE_PAY_V3 = "live_trade_pay_v3";
    public static final String LIVE_TRADE_PAY_XIAOMI = "live_trade_pay_xiaomi";
    public static final String LIVE_TRADE_GET_TRADE_MONEY_XIAOMI = "live_trade_get_trade_money_xiaomi";
    public static final String LIVE_TRADE_GET_ORDER_STATUS = "live_trade_get_order_status";
    public static final String LIVE_TRADE_GET_USER_ORDER = "live_trade_get_user_order";
    /**
     * Leaves the pay host for the gift-list script on the api host, with cmd=present.
     */
    public static final String LIVE_TRADE_GET_USER_PRESENT = "live_trade_get_user_present";
    public static final String LIVE_TRADE_GET_TRADE_MONEY = "live_trade_get_trade_money";
    public static final String LIVE_TRADE_GET_TRADE_MONEY_V2 = "live_trade_get_trade_money_v2";
    public static final String LIVE_TRADE_GET_TRADE_MONEY_V3 = "live_trade_get_trade_money_v3";
    /**
     * LIVE_IAP_SEND and LIVE_IAP_CHECK send cmd send and check to an iap script on the pay host.
     * The VIP iap keys use a vipiap script on that same host.
     */
    public static final String LIVE_IAP_SEND = "live_iap_send";
    public static final String LIVE_IAP_CHECK = "live_iap_check";
    /**
     * The VIP trade keys use a tradevip script on a second pay host, not the host that
     * LIVE_TRADE_PAY uses. The VIP iap keys stay on the first pay host, so VIP purchases span two
     * hosts.
     */
    public static final String LIVE_VIP_TRADE_PAY = "live_vip_trade_pay";
    public static final String LIVE_VIP_TRADE_PAY_XIAOMI = "live_vip_trade_pay_xiaomi";
    public static final String LIVE_VIP_TRADE_GET_ORDER_STATUS = "live_vip_trade_get_order_status";
    public static final String LIVE_VIP_TRADE_GET_USER_ORDER = "live_vip_trade_get_user_order";
    public static final String LIVE_VIP_TRADE_GET_TRADE_MONEY = "live_vip_trade_get_trade_money";
    public static final String LIVE_VIP_TRADE_GET_TRADE_MONEY_XIAOMI = "live_vip_trade_get_trade_money_xiaomi";
    public static final String LIVE_VIP_IAP_SEND = "live_vip_iap_send";
    public static final String LIVE_VIP_IAP_CHECK = "live_vip_iap_check";
    /**
     * Maps to a wallet script under a pay path on the api host. The withdrawal keys that follow
     * use a withdrawal script on the pay host.
     */
    public static final String LIVE_WALLET = "live_wallet";
    public static final String LIVE_WITHDRAWAL_OPEN_ACCESS = "live_withdrawal_open_access";
    public static final String LIVE_WITHDRAWAL_CLOSE_ACCESS = "live_withdrawal_close_access";
    public static final String LIVE_WITHDRAWAL_INFO = "live_withdrawal_info";
    public static final String LIVE_WITHDRAWAL_HISTORY = "live_withdrawal_history";
    /**
     * Sends cmd=withdrawal_apply. The other withdrawal keys send the part of their key after
     * withdrawal_, for example exchange_history.
     */
    public static final String LIVE_WITHDRAWAL_APPLY = "live_withdrawal_apply";
    public static final String LIVE_WITHDRAWAL_EXCHANGE = "live_withdrawal_exchange";
    public static final String LIVE_WITHDRAWAL_EXCHANGE_INFO = "live_withdrawal_exchange_info";
    public static final String LIVE_WITHDRAWAL_EXCHANGE_HISTORY = "live_withdrawal_exchange_history";
    /**
     * LIVE_UPURL and LIVE_DOWNURL hold stream addresses in the rtmp scheme on two different hosts,
     * so an http client cannot fetch them as requests.
     */
    public static final String LIVE_UPURL = "live_upurl";
    public static final String LIVE_DOWNURL = "live_downurl";
    public static final String LIVE_INTEREST = "live_interest";
    /**
     * LIVE_LIVE_USERINFO maps to a plain script, while LIVE_LIVE_WEIBO maps to a fixed image file
     * over plain http rather than to a script.
     */
    public static final String LIVE_LIVE_USERINFO = "live_live_userinfo";
    public static final String LIVE_LIVE_WEIBO = "live_live_weibo";
    /**
     * Sends cmd=songscore to a rank script under the live path.
     */
    public static final String LIVE_SONGSCORE = "live_songscore";
    public static final String LIVE_TRIAL_NOTIFY = "live_trial_notify";
    /**
     * LIVE_SET_TUNE_CONF and LIVE_GET_TUNE_CONF send set and get to one tuneconf script.
     * LIVE_ROOMID_MALL points at a web user page.
     */
    public static final String LIVE_SET_TUNE_CONF = "live_set_tune_conf";
    public static final String LIVE_GET_TUNE_CONF = "live_get_tune_conf";
    public static final String LIVE_ROOMID_MALL = "live_roomid_mall";
    /**
     * The wish gift keys send create and detail to one wishgift script. LIVE_WISHGIFTLISTGROUP
     * sits on the gift-list script instead.
     */
    public static final String LIVE_CREATE_WISHGIFT = "live_create_wishgift";
    public static final String LIVE_WISHGIFT_DETAIL = "live_wishgift_detail";
    /**
     * LIVE_LIVEPPUBLICMSG and LIVE_LIVEPRIVACYMSG resolve under the hall path, to the
     * sendpublicmsg and sendprivacymsg scripts, both with cmd=room. Each constant value and its
     * map key are the same string letter for letter, and the lookup depends on that.
     */
    public static final String LIVE_LIVEPPUBLICMSG = "live_liveppublicmsg";
    public static final String LIVE_LIVEPRIVACYMSG = "live_liveprivacymsg";
    /**
     * LIVE_VIDEOPARAM and the room and app activity and action keys map to plain scripts with no
     * query.
     */
    public static final String LIVE_VIDEOPARAM = "live_videoparam";
    public static final String LIVE_ROOM_RANK_ACTIVITY = "live_room_rank_activity";
    public static final String LIVE_ROOM_ACTION = "live_room_action";
    public static final String LIVE_APP_ACTION = "live_app_action";
    public static final String LIVE_ROOM_ACTIVITY = "live_room_activity";
    /**
     * NOTIFY_NOTIFY and NOTIFY_NOTIFY2 share the same default on a notify host.
     */
    public static final String NOTIFY_NOTIFY = "notify_notify";
    public static final String NOTIFY_NOTIFY2 = "notify_notify2";
    /**
     * URL_LYRIC maps to getlrcx.php and URL_ACLRC to getlrc.php, both under banzou. URL_NETLYRIC
     * uses a separate lyric host and a getlrct script.
     */
    public static final String URL_LYRIC = "url_lyric";
    public static final String URL_ACLRC = "url_aclrc";
    public static final String URL_BZDETAIL = "url_bzdetail";
    public static final String URL_NETLYRIC = "url_netlyric";
    /**
     * URL_SONG and URL_FANCHANG use plain http, not https, and share the getsong script, with
     * URL_FANCHANG adding type=fcurl. COMMON_BANZOU_DETAIL and COMMON_LISTEN_END reach the same
     * script path over https with type=info and type=listenend.
     */
    public static final String URL_SONG = "url_song";
    /**
     * URL_SONGPIC and URL_SINGERPIC share one default address, a star_header script.
     */
    public static final String URL_SONGPIC = "url_songpic";
    public static final String URL_SINGERPIC = "url_singerpic";
    public static final String URL_PLAY = "url_play";
    public static final String URL_FANCHANG = "url_fanchang";
    /**
     * A static html page on the help host rather than a script.
     */
    public static final String URL_DECLARE = "url_declare";
    /**
     * Holds a udp address with a port and its own intervaltime query, the only udp value in the
     * map. URL_UPLOAD_SNAPSHOT, by contrast, is an ordinary https script.
     */
    public static final String URL_SNAPSHOT = "url_snapshot";
    public static final String URL_UPLOAD_SNAPSHOT = "url_upload_snapshot";
    /**
     * URL_FANS_LIST_URL and URL_RICHNECKS map to web pages in a weibov2 folder, the same folder as
     * LIVE_ROOMRANK.
     */
    public static final String URL_FANS_LIST_URL = "url_fans_list_url";
    public static final String URL_RICHNECKS = "url_richnecks";
    /**
     * FEEDBACK_NOTIFY and FEEDBACK_REPORT are plain scripts and FEEDBACK_REPORT_WEB is a web page.
     * The banzou and lyrc keys, except FEEDBACK_BANZOU_FEEDBACK, share one feedback script told
     * apart by type: quality, other, bzunalign, lyric_error and lyric_unalign.
     */
    public static final String FEEDBACK_NOTIFY = "feedback_notify";
    public static final String FEEDBACK_REPORT = "feedback_report";
    public static final String FEEDBACK_REPORT_WEB = "feedback_report_web";
    public static final String FEEDBACK_BANZOU_LOWQUALITY = "feedback_banzou_lowquality";
    public static final String FEEDBACK_BANZOU_OTHER = "feedback_banzou_other";
    public static final String FEEDBACK_BANZOU_BZUNALIGN = "feedback_banzou_bzunalign";
    public static final String FEEDBACK_BANZOU_FEEDBACK = "feedback_banzou_feedback";
    /**
     * These keys are spelled lyrc but send type=lyric_error and type=lyric_unalign. Lookups have
     * to use the key spelling exactly as declared.
     */
    public static final String FEEDBACK_LYRC_ERROR = "feedback_lyrc_error";
    public static final String FEEDBACK_LYRC_UNALIGN = "feedback_lyrc_unalign";
    /**
     * CHECK_CMDS and CHECK_FEEDBACK use plain http on a check host.
     */
    public static final String CHECK_CMDS = "check_cmds";
    public static final String CHECK_FEEDBACK = "check_feedback";

    /**
     * ANDROID_MACHINE_AUDIOUPLOADLOG and the three config keys after it map to android scripts on
     * the api host; ANDROID_OPENSL_CONFIG, for example, points at openslconfigv2.php. The keys
     * from ANDROID_MACHINE_CONFIG on use android hosts instead.
     */
    public static final String ANDROID_MACHINE_AUDIOUPLOADLOG = "android_machine_audiouploadlog";
    public static final String ANDROID_OPENSL_CONFIG = "android_opensl_config";
    public static final String ANDROID_RECORDER_CONFIG = "android_recorder_config";
    public static final String ANDROID_REPORT_RECORDER_CONFIG = "android_report_recorder_config";
    /**
     * Uses plain http on one android host. COMMON_ANDROID reaches the same script path over https
     * on a second android host, so the two keys are different addresses.
     */
    public static final String ANDROID_MACHINE_CONFIG = "android_machine_config";
    /**
     * The log and event keys map to plain scripts in a log folder on the android host.
     * ANDROID_SENDLOG maps to logandroidv3.php.
     */
    public static final String ANDROID_SENDLOG = "android_sendlog";
    public static final String ANDROID_CRASHLOG = "android_crashlog";
    public static final String ANDROID_EVENT_SEND = "android_event_send";
    public static final String ANDROID_DAY_EVENT = "android_day_event";
    public static final String ANDROID_POST_TIMEEVENTS = "android_post_timeevents";

    /**
     * These three common keys use the api2 host. COMMON_ROOM_AUDIO and COMMON_ROOM_AUDIO_RES share
     * one script with cmd all and res.
     */
    public static final String COMMON_ROOM_GAME_RES = "common_room_game_res";
    public static final String COMMON_ROOM_AUDIO = "common_room_audio";
    public static final String COMMON_ROOM_AUDIO_RES = "common_room_audio_res";
    /**
     * Holds a bare http host with no path, on a domain outside the rest of the table.
     */
    public static final String COMMON_WEIBO_URL = "common_weibo_url";
    /**
     * Sends cmd=parse to a sharekey script under common.
     */
    public static final String COMMON_PARSE_SHAREKEY = "common_parse_sharekey";
    /**
     * COMMON_ACALLOW, COMMON_PRIVACY and COMMON_RECHARGE_AGREEMENT are pages in one agreement
     * folder, and COMMON_RECHARGE_AGREEMENT maps to acrecharge.php. COMMON_VIP_CONTRACT is a user
     * page in another folder.
     */
    public static final String COMMON_ACALLOW = "common_acallow";
    public static final String COMMON_VIP_CONTRACT = "common_vip_contract";
    public static final String COMMON_PRIVACY = "common_privacy";
    public static final String COMMON_RECHARGE_AGREEMENT = "common_recharge_agreement";
    public static final String COMMON_XIAOMI_PRIVACY = "common_xiaomi_privacy";
    public static final String COMMON_TEST_FLIGHT = "common_test_flight";
    public static final String COMMON_TEST_FLIGHT_INSTALL = "common_test_flight_install";
    public static final String COMMON_ANDROID_CHECK = "common_android_check";
    /**
     * Maps to a log.php script under common, not under the log path that the log_ keys use.
     */
    public static final String COMMON_CLIENTLOG = "common_clientlog";
    /**
     * The registration keys are split among three scripts. COMMON_UNREGISTER uses an unregister
     * script. COMMON_REGISTER and COMMON_EXCHANGE share one default with cmd=register.
     * COMMON_EXCHANGEPHONE, COMMON_UNREGISTER_V2 and COMMON_CANCEL_UNREGISTER use the
     * phone-registration script.
     */
    public static final String COMMON_UNREGISTER = "common_unregister";
    public static final String COMMON_REGISTER = "common_register";
    public static final String COMMON_EXCHANGE = "common_exchange";
    public static final String COMMON_EXCHANGEPHONE = "common_exchangephone";
    public static final String COMMON_UNREGISTER_V2 = "common_unregister_v2";
    public static final String COMMON_CANCEL_UNREGISTER = "common_cancel_unregister";
    /**
     * Its default is an html page whose value ends in a question mark with nothing after it, so
     * text appended to it lands directly in the query.
     */
    public static final String COMMON_UNREGISTER_WEB = "common_unregister_web";
    public static final String COMMON_BANZOU_DETAIL = "common_banzou_detail";
    public static final String COMMON_LISTEN_END = "common_listen_end";
    /**
     * Maps to a push script with no query.
     */
    public static final String COMMON_UPLOAD_PUSHTOKEN = "common_upload_pushtoken";
    /**
     * COMMON_VERSION_CHECK, COMMON_VERSION_UPDATE and, further down, COMMON_ANDROID_CHECK map to
     * three separate plain scripts under common.
     */
    public static final String COMMON_VERSION_CHECK = "common_version_check";
    public static final String COMMON_VERSION_UPDATE = "common_version_update";
    /**
     * COMMON_HOMEPAGE maps to homepage_live.php, not to a script named for the key.
     * COMMON_BANNER_V7 and COMMON_BANNER_V8 map to scripts with matching suffixes.
     */
    public static final String COMMON_HOME = "common_home";
    public static final String COMMON_HOMETABS = "common_hometabs";
    public static final String COMMON_HOMEPAGE = "common_homepage";
    public static final String COMMON_BANNER = "common_banner";
    public static final String COMMON_BANNER_V7 = "common_banner_v7";
    public static final String COMMON_BANNER_V8 = "common_banner_v8";
    /**
     * COMMON_YOUNTH_THEME is COMMON_BANZOU_THEME's script with a fixed theme_id value added. The
     * two are separate entries, so moving the theme script means editing both.
     */
    public static final String COMMON_BANZOU_CLASS = "common_banzou_class";
    public static final String COMMON_BANZOU_THEME = "common_banzou_theme";
    public static final String COMMON_YOUNTH_THEME = "common_younth_theme";
    public static final String COMMON_STIR = "common_stir";
    public static final String COMMON_DISCOVERY = "common_discovery";
    /**
     * COMMON_RANKLIST and COMMON_RANKLIST_V7 both map to ranklist_v8.php, so the _V7 key does not
     * reach a v7 script.
     */
    public static final String COMMON_RANKLIST = "common_ranklist";
    public static final String COMMON_RANKLIST_V7 = "common_ranklist_v7";
    public static final String COMMON_STIR_THUMB = "common_stir_thumb";
    /**
     * The validate, validcode and smscode keys share a sig script under a secret path.
     * COMMON_SMSCODE_RESEND sends cmd=smscode, giving it the same default as COMMON_SMSCODE, while
     * the _V2 and _V3 keys send smscode_v2 and smscode_v3.
     */
    public static final String COMMON_VALIDATE = "common_validate";
    public static final String COMMON_VALIDATESMS = "common_validatesms";
    /**
     * Leaves the sig script for a script in a json folder.
     */
    public static final String COMMON_THIRD = "common_third";
    public static final String COMMON_VALIDCODE = "common_validcode";
    public static final String COMMON_SMSCODE = "common_smscode";
    public static final String COMMON_SMSCODE_V2 = "common_smscode_v2";
    public static final String COMMON_SMSCODE_V3 = "common_smscode_v3";
    public static final String COMMON_SMSCODE_RESEND = "common_smscode_resend";
    /**
     * smscode_clearsig and clearsig are separate cmd values on the same sig script.
     */
    public static final String COMMON_SMSCODE_CLEARSIG = "common_smscode_clearsig";
    public static final String COMMON_CLEARSIG = "common_clearsig";
    /**
     * Its default is a bare digit string, not an address, so a URL parser given this value finds
     * no scheme or host.
     */
    public static final String COMMON_SUGGESTION = "common_suggestion";
    /**
     * COMMON_QUICKREPLY maps to quick_reply.php and COMMON_USERTAB to userconf.php, file names
     * that differ from their keys.
     */
    public static final String COMMON_PROPERTY = "common_property";
    public static final String COMMON_QUICKREPLY = "common_quickreply";
    public static final String COMMON_GETZONE = "common_getzone";
    public static final String COMMON_USERTAB = "common_usertab";
    public static final String COMMON_ANDROID = "common_android";
    /**
     * Maps to a getconfig script with a numeric suffix at the apiv5 root. Most other config keys
     * sit under common, and COMMON_FACECONFIG_MV uses plain http on a face host.
     */
    public static final String COMMON_CONFIG = "common_config";
    public static final String COMMON_FACECONFIG = "common_faceconfig";
    public static final String COMMON_FACECONFIG_MV = "common_faceconfig_mv";
    public static final String COMMON_PIPCONFIG = "common_pipconfig";
    public static final String COMMON_FACEDYCONFIG = "common_facedyconfig";
    public static final String COMMON_FACECONFIG_V2 = "common_faceconfig_v2";
    public static final String COMMON_STARCONFIG = "common_starconfig";
    public static final String COMMON_GAMECONFIG = "common_gameconfig";
    public static final String COMMON_ZPRESCONFIG = "common_zpresconfig";
    /**
     * Sends cmd=get to a startbz script.
     */
    public static final String COMMON_GETSTARTBZ = "common_getstartbz";
    /**
     * COMMON_MVEDITCONFIG and COMMON_MVEDITCONFIG_AUDIO share getmveditres.php with type videoshow
     * and audioshow. COMMON_MVEVENTS, declared between them, has its own script.
     */
    public static final String COMMON_MVEDITCONFIG = "common_mveditconfig";
    public static final String COMMON_MVEVENTS = "common_mvevents";
    public static final String COMMON_MVEDITCONFIG_AUDIO = "common_mveditconfig_audio";
    public static final String COMMON_STARCONFIG_V2 = "common_starconfig_v2";
    public static final String COMMON_RESOURCE_CONFIG = "common_resource_config";
    /**
     * The resource path keys map to get-prefixed scripts with no query. COMMON_FLY_PATH maps to
     * getflyroomres.php and COMMON_VEHICLEFLY to getvehicleflyres.php.
     */
    public static final String COMMON_ICON_PATH = "common_icon_path";
    public static final String COMMON_ALL_USER_ICON = "common_all_user_icon";
    public static final String COMMON_SVGA_PATH = "common_svga_path";
    public static final String COMMON_BUBBLE_PATH = "common_bubble_path";
    public static final String COMMON_FLY_PATH = "common_fly_path";
    public static final String COMMON_VEHICLEFLY = "common_vehiclefly";
    /**
     * COMMON_FLASHSCREEN and the ad and pop keys each map to their own plain script under common.
     */
    public static final String COMMON_FLASHSCREEN = "common_flashscreen";
    public static final String COMMON_SCREEN_AD = "common_screen_ad";
    public static final String COMMON_PLAYERLIST_AD = "common_playerlist_ad";
    public static final String COMMON_SCREEN_POP = "common_screen_pop";
    /**
     * COMMON_HELP_AND_FEEDBACK and COMMON_TOUCHHELP share one default page. COMMON_CANNOT_LOGIN
     * uses that same page with an aid value added.
     */
    public static final String COMMON_HELP_AND_FEEDBACK = "common_help_and_feedback";
    /**
     * COMMON_FEEDBACK_LIST and COMMON_FEEDBACK_NOTIFY use plain http on a feedback host, separate
     * from the feedback_ keys on the api host.
     */
    public static final String COMMON_FEEDBACK_LIST = "common_feedback_list";
    public static final String COMMON_FEEDBACK_NOTIFY = "common_feedback_notify";
    public static final String COMMON_VIPHELP = "common_viphelp";
    /**
     * Resolves under the url path, beside the getsong script, rather than under common.
     */
    public static final String COMMON_APKINFO = "common_apkinfo";
    /**
     * COMMON_START_SERVICE, COMMON_SERVICE_STATUS and COMMON_END_SERVICE send start, status and
     * end to one custom_service script.
     */
    public static final String COMMON_START_SERVICE = "common_start_service";
    public static final String COMMON_SERVICE_STATUS = "common_service_status";
    public static final String COMMON_END_SERVICE = "common_end_service";
    /**
     * COMMON_SEND_CHAT and COMMON_START_CHAT map to two scripts under a feedback path. They are
     * declared send first but put start first, which makes no difference to the map.
     */
    public static final String COMMON_SEND_CHAT = "common_send_chat";
    public static final String COMMON_START_CHAT = "common_start_chat";
    /**
     * COMMON_DEBUG and COMMON_DEBUG_PUT share a detect script on the debug host with cmd get and
     * put.
     */
    public static final String COMMON_DEBUG = "common_debug";
    public static final String COMMON_DEBUG_PUT = "common_debug_put";
    /**
     * The last key constant. A key added after it also needs a put call in defaultUrls with the
     * identical string; without one, get returns null for that key.
     */
    public static final String COMMON_CANNOT_LOGIN = "common_cannot_login";

    /**
     * Public no-argument constructor with an empty body. All fields declared in this class are
     * static, so an instance holds no state of this class's own beyond what BaseModel contributes.
     */
    public UrlKey() {
    }

    /**
     * Built once during class initialization as an anonymous subclass of HashMap whose instance
     * initializer puts each entry. The final modifier fixes only the reference: the map stays
     * mutable, and a put or remove by any caller changes the defaults for the whole process.
     * Iteration order is unrelated to the order of the put calls. Example:
     * defaultUrls.get(UrlKey.LIVE_UPURL) matches live_upurl and returns its rtmp value, while any
     * absent key returns null.
     */
    public static final Map<String, String> defaultUrls = new HashMap<String, String>() {
        // HashMap is Serializable, so this anonymous subclass is too. A fixed serialVersionUID
        // keeps serialization from computing one from the class itself.
        private static final long serialVersionUID = 1L;

        {
            // Keys here are written as string literals, not as the constants above, so changing a
            // constant's value also means changing its literal here. HashMap keeps one value per
            // key, so a later put with the same key would replace the earlier value.
            this.put("user_identity_info", "https://api.songhall.example/apiv5/user/useridentify.php?cmd=info");
            this.put("user_identity", "https://api.songhall.example/apiv5/user/useridentify.php?cmd=identify");
            this.put("user_verify", "https://api.songhall.example/apiv5/user/useridentify.php?cmd=verify");
            this.put("user_del_identity", "https://api.songhall.example/apiv5/user/useridentify.php?cmd=del_identify");
            this.put("user_checknickname", "https://api.songhall.example/apiv5/public/register.php?cmd=check");
            this.put("user_modifynickname", "https://api.songhall.example/apiv5/public/register.php?cmd=modify");
            this.put("user_search", "https://api.songhall.example/apiv5/user/search.php");
            this.put("user_sysuser", "https://api.songhall.example/apiv5/user/sysuser.php");
            this.put("user_users", "https://api.songhall.example/apiv5/user/users.php");
            // The blacklist entries sit on the user path, while the nickname entries just above
            // use the public registration path.
            this.put("user_blacklistshort", "https://api.songhall.example/apiv5/user/blacklist.php?cmd=shortlist");
            this.put("user_blacklist", "https://api.songhall.example/apiv5/user/blacklist.php?cmd=list");
            this.put("user_blacklistadd", "https://api.songhall.example/apiv5/user/blacklist.php?cmd=add");
            this.put("user_blacklistdel", "https://api.songhall.example/apiv5/user/blacklist.php?cmd=del");
            this.put("user_blacklistcheck", "https://api.songhall.example/apiv5/user/blacklist.php?cmd=check");
            this.put("user_user_friends", "https://api.songhall.example/apiv5/user/relation.php?cmd=followusers");
            this.put("user_set_guid", "https://api.songhall.example/apiv5/user/userinfo.php?cmd=set_guid");
            this.put("user_info", "https://api.songhall.example/apiv5/user/userinfo.php?cmd=roominfo");
            this.put("user_bindinfo", "https://api.songhall.example/apiv5/user/userinfo.php?cmd=bindinfo");
            this.put("user_authinfo", "https://api.songhall.example/apiv5/user/userinfo.php?cmd=auth");
            this.put("user_idauth", "https://api.songhall.example/apiv5/user/userinfo.php?cmd=idauth");
            this.put("user_setidnumber", "https://api.songhall.example/apiv5/user/userinfo.php?cmd=setidnumber");
            this.put("user_auth", "https://api.songhall.example/apiv5/public/register_phone.php?cmd=auth");
            this.put("user_simple_user_info", "https://api.songhall.example/apiv5/user/userinfo.php?cmd=simpleinfo");
            this.put("user_achievement", "https://api.songhall.example/apiv5/user/userinfo.php?cmd=achievement");
            // These two entries are the first in the map on a host other than the main api host. A
            // change of the image host affects these and the face and album entries that use it.
            this.put("user_homeimage", "https://pic.songhall.example/userface/imgmodify.php?type=homeimage");
            this.put("user_cleanhomeimage", "https://pic.songhall.example/userface/imgclear.php");
            this.put("user_fans", "https://api.songhall.example/apiv5/user/relation.php?cmd=fans");
            this.put("user_relations", "https://api.songhall.example/apiv5/user/relation.php?cmd=relations");
            this.put("user_follow", "https://api.songhall.example/apiv5/user/relation.php?cmd=follow");
            this.put("user_follownew", "https://api.songhall.example/apiv5/user/relation.php?cmd=follownew");
            this.put("user_followdel", "https://api.songhall.example/apiv5/user/relation.php?cmd=followdel");
            this.put("user_focusfriend", "https://api.songhall.example/apiv5/user/relation.php?cmd=followshort");
            this.put("user_relationship", "https://api.songhall.example/apiv5/user/relation.php?cmd=followshow");
            this.put("user_subscription", "https://api.songhall.example/apiv5/user/subscribe.php?cmd=subscription");
            this.put("user_subscribe", "https://api.songhall.example/apiv5/user/subscribe.php?cmd=add");
            this.put("user_unsubscribe", "https://api.songhall.example/apiv5/user/subscribe.php?cmd=del");
            this.put("user_accept_cp", "https://api.songhall.example/apiv5/user/coupleuser.php?cmd=accept");
            this.put("user_cphome", "https://api.songhall.example/apiv5/web/user/lover.php");
            this.put("user_giftwall", "https://api.songhall.example/apiv5/web/user/giftwall/month.php?source=gift");
            this.put("user_medal", "https://api.songhall.example/apiv5/web/user/medal/index.php");
            this.put("user_dresshome_v2", "https://api.songhall.example/apiv5/web/ad25/dress/index.php");
            this.put("user_frameurl_v2", "https://api.songhall.example/apiv5/web/ad25/dress/index.php?act=frame");
            this.put("user_dresshome", "https://api.songhall.example/apiv5/web/ad22/dress/index.php");
            this.put("user_frameurl", "https://api.songhall.example/apiv5/web/ad22/dress/index.php?act=frame");
            this.put("user_cpreq", "https://api.songhall.example/apiv5/web/user/lover.php?act=loverreq");
            this.put("user_cpstate", "https://api.songhall.example/apiv5/user/coupleuser.php?cmd=querystate");
            this.put("user_framelist", "https://api.songhall.example/apiv5/user/userframe.php?cmd=list");
            this.put("user_setframe", "https://api.songhall.example/apiv5/user/userframe.php?cmd=set");
            this.put("user_unsetframe", "https://api.songhall.example/apiv5/user/userframe.php?cmd=unset");
            this.put("user_user_setting", "https://api.songhall.example/apiv5/user/setting.php?cmd=get");
            this.put("user_set_at_option", "https://api.songhall.example/apiv5/user/setting.php?cmd=set_at_option");
            this.put("user_set_reply_option", "https://api.songhall.example/apiv5/user/setting.php?cmd=set_reply_option");
            // Twenty-eight toggle entries follow, enable before disable in each pair. Their values
            // differ only in the cmd text, so an error in one cmd affects only that toggle.
            this.put("user_enable_roomvip_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_roomvip_lowkey");
            this.put("user_disable_roomvip_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_roomvip_lowkey");
            this.put("user_enable_peerage_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_peerage_lowkey");
            this.put("user_disable_peerage_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_peerage_lowkey");
            this.put("user_enable_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_lowkey");
            this.put("user_disable_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_lowkey");
            this.put("user_enable_clipboard", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_clipboard");
            this.put("user_disable_clipboard", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_clipboard");
            this.put("user_enable_pr", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_pr");
            this.put("user_disable_pr", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_pr");
            this.put("user_enable_news_forward", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_news_forward");
            this.put("user_disable_news_forward", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_news_forward");
            this.put("user_enable_fans_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_fans_lowkey");
            this.put("user_disable_fans_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_fans_lowkey");
            this.put("user_enable_follow_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_follow_lowkey");
            this.put("user_disable_follow_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_follow_lowkey");
            this.put("user_enable_msg_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_msg_lowkey");
            this.put("user_disable_msg_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_msg_lowkey");
            this.put("user_enable_gift_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_gift_lowkey");
            this.put("user_disable_gift_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_gift_lowkey");
            this.put("user_enable_gift_recent_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_gift_recent_lowkey");
            this.put("user_disable_gift_recent_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_gift_recent_lowkey");
            this.put("user_enable_gift_contrib_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_gift_contrib_lowkey");
            this.put("user_disable_gift_contrib_lowkey", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_gift_contrib_lowkey");
            this.put("user_enable_receive_subscription", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_receive_subscription");
            this.put("user_disable_receive_subscription", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_receive_subscription");
            this.put("user_enable_play_full_song", "https://api.songhall.example/apiv5/user/setting.php?cmd=enable_play_full_song");
            this.put("user_disable_play_full_song", "https://api.songhall.example/apiv5/user/setting.php?cmd=disable_play_full_song");
            // Two plain scripts under the user path, with nothing after the file name.
            this.put("user_update_getui_id", "https://api.songhall.example/apiv5/user/getui.php");
            this.put("user_update_token", "https://api.songhall.example/apiv5/user/token.php");
            this.put("user_enable_danmu", "https://api.songhall.example/apiv5/common/user_danmu.php?cmd=enable");
            this.put("user_disable_danmu", "https://api.songhall.example/apiv5/common/user_danmu.php?cmd=disable");
            this.put("user_get_danmu_status", "https://api.songhall.example/apiv5/common/user_danmu.php?cmd=get");
            // From here many user_ and weibo_ keys resolve under the topicserver path, to
            // topicinfo, user, favorite or their own scripts.
            this.put("user_recent_topics", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=user_topic");
            this.put("user_select_theme", "https://api.songhall.example/apiv5/topicserver/select_theme.php");
            this.put("user_theme_resource", "https://api.songhall.example/apiv5/topicserver/theme_resource.php");
            this.put("user_record_theme", "https://api.songhall.example/apiv5/topicserver/record_theme.php");
            this.put("user_record_theme_bg", "https://api.songhall.example/apiv5/topicserver/record_theme_bg.php");
            this.put("user_recent_news", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=user_news");
            this.put("user_recent_daily", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=user_daily");
            this.put("user_recent_topics_withtop", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=user_topic_withtop");
            this.put("user_recent_forwards", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=user_forward");
            this.put("user_recent_forwards_news", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=user_news&with_forward_news=1");
            this.put("user_top_topics", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=user_top_topic");
            this.put("user_myfriend_topics", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=my_friends_topics");
            this.put("user_myfriend_hongbao", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=my_friends_hongbao");
            this.put("user_myfriend_topics_news", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=my_friends_topics_r&with_news=1&with_forward_news=1");
            this.put("user_myfriend_news", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=my_friends_news");
            this.put("user_myfriend_topics_recomment", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=my_friends_topics_r");
            this.put("user_myfriend_topics_news_recomment", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=my_friends_topics_r&with_news=1");
            this.put("user_myfriend_first_topics_recomment", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=my_friends_first_topics_r");
            this.put("user_myfriend_topics_filter", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=my_friends_topics");
            this.put("user_myfavorite_topics", "https://api.songhall.example/apiv5/topicserver/favorite.php?cmd=list");
            this.put("user_myfavorite_topics_short", "https://api.songhall.example/apiv5/topicserver/favorite.php?cmd=short");
            this.put("user_myfavorite_songlist", "https://api.songhall.example/apiv5/topicserver/songlistfavorite.php?cmd=list");
            this.put("user_myfavorite_songlist_short", "https://api.songhall.example/apiv5/topicserver/songlistfavorite.php?cmd=short");
            this.put("user_commentme_topics", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=commentmy&placeholder=1");
            this.put("user_mychorus", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=mychorus");
            this.put("user_my_friends_yaoqing", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=my_friends_yaoqing");
            this.put("user_atme_topics", "https://api.songhall.example/apiv5/topicserver/user.php?cmd=atme&placeholder=1");
            this.put("user_combined_topics", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=combined_topics");
            this.put("user_bind", "https://api.songhall.example/apiv5/public/register.php?cmd=bind");
            this.put("user_bind_cashwx", "https://api.songhall.example/apiv5/public/register.php?cmd=bind_cashwx");
            this.put("user_verify_weixin", "https://api.songhall.example/apiv5/public/register.php?cmd=verify_weixin");
            this.put("user_bindphone", "https://api.songhall.example/apiv5/public/register_phone.php?cmd=bind");
            this.put("user_register_phone", "https://api.songhall.example/apiv5/public/register_phone.php?cmd=login&create=1");
            this.put("user_register_cl", "https://api.songhall.example/apiv5/public/register_phone.php?cmd=cl_login");
            this.put("user_cl_phone", "https://api.songhall.example/apiv5/public/register_phone.php?cmd=cl_phone");
            this.put("user_unbind", "https://api.songhall.example/apiv5/public/register.php?cmd=unbind");
            this.put("user_unbindphone", "https://api.songhall.example/apiv5/public/register_phone.php?cmd=unbind");
            this.put("user_changepassword", "https://api.songhall.example/apiv5/public/register_phone.php?cmd=changepassword");
            this.put("user_modify", "https://api.songhall.example/apiv5/public/register.php?cmd=modify");
            this.put("user_modifyface", "https://pic.songhall.example/userface/imgmodify.php?type=face");
            this.put("user_getface", "https://api.songhall.example/apiv5/user/getface.php");
            this.put("user_getface_sys", "https://api.songhall.example/apiv5/user/getface.php?uid=sys");
            this.put("user_hechang_topics", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=hechang_topic");
            this.put("user_snsnotification", "https://api.songhall.example/apiv5/user/snsnotification.php");
            this.put("user_login", "https://api.songhall.example/apiv5/user/logout.php?cmd=login");
            this.put("user_logout", "https://api.songhall.example/apiv5/user/logout.php?cmd=logout");
            this.put("user_authlist", "https://api.songhall.example/apiv5/user/userauth.php?cmd=list");
            this.put("user_setauth", "https://api.songhall.example/apiv5/user/userauth.php?cmd=set");
            // The banzou entries resolve under a banzou path, separate from the category and hot
            // keys whose names also contain banzou.
            this.put("user_user_room_banzou", "https://api.songhall.example/apiv5/banzou/roombanzou.php?cmd=get");
            this.put("user_user_local_banzou", "https://api.songhall.example/apiv5/banzou/localbanzou.php?cmd=get");
            this.put("user_add_local_banzou", "https://api.songhall.example/apiv5/banzou/localbanzou.php?cmd=add");
            this.put("user_del_local_banzou", "https://api.songhall.example/apiv5/banzou/localbanzou.php?cmd=del");
            this.put("user_banzou_res", "https://api.songhall.example/apiv5/banzou/recomment_res.php");
            this.put("user_user_banzou", "https://api.songhall.example/apiv5/banzou/userbz.php");
            // The weibo_ entries start here. Most of them use either topic.php or topicinfo.php,
            // chosen per key rather than by a rule in the key text.
            this.put("weibo_search_topic", "https://api.songhall.example/apiv5/topicserver/search_topic.php");
            this.put("weibo_newNews", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=newnews");
            this.put("weibo_new", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=new&type=first");
            this.put("weibo_new_record", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=newrecord");
            this.put("weibo_del_webp", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=del_webp");
            this.put("weibo_set_private", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=set_private");
            this.put("weibo_set_public", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=set_public");
            this.put("weibo_enable_download", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=enable_download");
            this.put("weibo_disable_download", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=disable_download");
            this.put("weibo_enable_hepai", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=enable_hepai");
            this.put("weibo_disable_hepai", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=disable_hepai");
            this.put("weibo_new_chorus", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=new&type=chorus");
            this.put("weibo_change_chorus", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=change_chorus");
            this.put("weibo_new_comment", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=new&type=reply");
            this.put("weibo_new_forward", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=new&type=forward");
            this.put("weibo_new_comment_forward", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=new&type=both");
            this.put("weibo_del", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=del");
            this.put("weibo_add_top", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=add_top");
            this.put("weibo_del_top", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=del_top");
            this.put("weibo_add_enabled_chorus", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=add_enabled_chorus");
            this.put("weibo_del_enabled_chorus", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=del_enabled_chorus");
            this.put("weibo_show_with_combined", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=show_with_combined");
            this.put("weibo_show", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=show");
            this.put("weibo_show_topics", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=show_topics");
            this.put("weibo_topic_rank", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=rank");
            this.put("weibo_commentdanmu", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=danmu");
            this.put("weibo_simple_topics", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=simple_topics");
            this.put("weibo_giftdanmu", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=fcdanmu");
            this.put("weibo_topic_comments", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=comments");
            this.put("weibo_song_comments", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=song_comments");
            this.put("weibo_get_enabled_chorus", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=get_enabled_chorus");
            this.put("weibo_user_song_chorus", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=user_song_chorus");
            this.put("weibo_user_chorus_topic", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=user_chorus_topic");
            this.put("weibo_song_chorus", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=song_chorus");
            this.put("weibo_song_chorus_by_line", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=song_chorus_by_line");
            this.put("weibo_song_chorus_of_line", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=song_chorus_of_line");
            this.put("weibo_song_comments_asc", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=song_comments_asc");
            this.put("weibo_song_post_reply", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=song_post_reply");
            this.put("weibo_song_post_reply_asc", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=song_post_reply_asc");
            this.put("weibo_add_like", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=like");
            this.put("weibo_add_dislike", "https://api.songhall.example/apiv5/topicserver/topic.php?cmd=dislike");
            this.put("weibo_recommend", "https://api.songhall.example/apiv5/topicserver/recommend.php");
            this.put("weibo_favorite", "https://api.songhall.example/apiv5/topicserver/favorite.php?cmd=favorite");
            this.put("weibo_unfavorite", "https://api.songhall.example/apiv5/topicserver/favorite.php?cmd=unfavorite");
            this.put("weibo_checkfavorite", "https://api.songhall.example/apiv5/topicserver/favorite.php?cmd=checkfavorite");
            this.put("weibo_songlistfavorite", "https://api.songhall.example/apiv5/topicserver/songlistfavorite.php?cmd=favorite");
            this.put("weibo_songlistunfavorite", "https://api.songhall.example/apiv5/topicserver/songlistfavorite.php?cmd=unfavorite");
            this.put("weibo_songlistcheckfavorite", "https://api.songhall.example/apiv5/topicserver/songlistfavorite.php?cmd=checkfavorite");
            this.put("weibo_combined_topics", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=combined_topics");
            this.put("weibo_qzplay", "https://api.songhall.example/apiv5/topicserver/qzplay.php");
            this.put("weibo_qzvote", "https://api.songhall.example/apiv5/topicserver/qzvote.php");
            // The one weibo_ value outside the apiv5 tree, selecting its operation with type
            // rather than cmd.
            this.put("weibo_like", "https://api.songhall.example/kg/php/fanchang.php?type=like");
            this.put("weibo_family_topics", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=family_topics");
            this.put("weibo_family_topics_with_news", "https://api.songhall.example/apiv5/topicserver/topicinfo.php?cmd=family_topics&with_news=1");
            this.put("weibo_new_songlist", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=add");
            this.put("weibo_update_songlist", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=update");
            this.put("weibo_get_songlist", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=get");
            this.put("weibo_songlist_info", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=detail");
            this.put("weibo_songlist_info_page", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=detail_page");
            this.put("weibo_songlist_topic", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=song_topics");
            this.put("weibo_del_songlist", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=del");
            this.put("weibo_search_songlist", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=search");
            this.put("weibo_hot_songlist", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=hot");
            this.put("weibo_hot_topiclist", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=hot_topic");
            this.put("weibo_add_last_songlist", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=add_last_songlist");
            this.put("weibo_last_songlist", "https://api.songhall.example/apiv5/topicserver/songlist.php?cmd=last_songlist");
            this.put("weibo_topic_activity", "https://api2.songhall.example/apiv5/topicserver/topic_player_activity.php");
            this.put("weibo_topic_theme", "https://api.songhall.example/apiv5/web/events/theme.php");
            this.put("weibo_topic_action", "https://api.songhall.example/apiv5/topicserver/topic_action.php");
            this.put("weibo_userplay", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=userplay");
            // The category entries start here. Three of them point at scripts whose names differ
            // from their keys: aod_live_v71.php, hot_banzou_category.php and match info.
            this.put("category_square", "https://api.songhall.example/apiv5/square/home.php");
            this.put("category_board", "https://api.songhall.example/apiv5/square/board.php");
            this.put("category_hot", "https://category.songhall.example/singer/categoryv3.php");
            this.put("category_aod", "https://api.songhall.example/apiv5/category/aod.php");
            this.put("category_aod_live", "https://api.songhall.example/apiv5/category/aod_live.php");
            this.put("category_aod_live_new", "https://api.songhall.example/apiv5/category/aod_live_new.php");
            this.put("category_aod_live_v7", "https://api.songhall.example/apiv5/category/aod_live_v71.php");
            this.put("category_aod_live_v8", "https://api.songhall.example/apiv5/category/aod_live_v8.php");
            this.put("category_aod_live_v9", "https://api.songhall.example/apiv5/category/aod_live_v9.php");
            this.put("category_aod_yq_v6", "https://api.songhall.example/apiv5/category/aod_yq_v6.php");
            this.put("category_aod_yq_v7", "https://api.songhall.example/apiv5/category/aod_yq_v7.php");
            this.put("category_aod_yq_v8", "https://api.songhall.example/apiv5/category/aod_yq_v8.php");
            this.put("category_aod_yq", "https://api.songhall.example/apiv5/category/aod_yq.php");
            this.put("category_aod_yq_new", "https://api.songhall.example/apiv5/category/aod_yq_new.php");
            this.put("category_choose_song", "https://api.songhall.example/apiv5/category/choose_song.php");
            this.put("category_choose_song_live", "https://api.songhall.example/apiv5/category/choose_song.php?type=live");
            this.put("category_aod_hot_banzou", "https://api.songhall.example/apiv5/category/hot_banzou_category.php");
            this.put("category_toplist", "https://api.songhall.example/apiv5/category/toplist.php");
            this.put("category_match", "https://api.songhall.example/apiv5/match/info.php");
            // The album entries use the api host, the image host and an fc image host. Changing
            // one host means finding every entry on it.
            this.put("album_user_album", "https://api.songhall.example/album/view.php?type=album");
            this.put("album_user_addimage", "https://pic.songhall.example/album/album_manage.php?type=add_image");
            this.put("album_user_delimage", "https://pic.songhall.example/album/album_manage.php?type=delete_image");
            this.put("album_fc_addimage", "https://fcpic.songhall.example/uppic/user.php?type=fc_add_image");
            this.put("album_fc_addcover", "https://pic.songhall.example/fcpic/fcpicmodify.php");
            this.put("album_fc_delimage", "https://fcpic.songhall.example/uppic/user.php?type=fc_delete_image");
            this.put("album_fc_eigen", "https://pic.songhall.example/fcpic/eigeninfo.php");
            this.put("album_fc_score", "https://pic.songhall.example/fcpic/scoreinfo.php");
            this.put("album_fc_webp", "https://pic.songhall.example/fcpic/webpinfo.php");
            this.put("album_fc_cover", "https://pic.songhall.example/fcpic/imginfo.php?type=fc_cover");
            this.put("album_fc_cover_data", "https://pic.songhall.example/fcpic/imginfo.php?type=fc_cover_data");
            this.put("album_fc_album", "https://fcpic.songhall.example/uppic/user.php?type=fc_album");
            // The pm entries all use one chat host script with a code parameter.
            this.put("pm_add", "https://chat.songhall.example/msg/msg.php?code=add");
            this.put("pm_delete", "https://chat.songhall.example/msg/msg.php?code=delete");
            this.put("pm_getmessagelist", "https://chat.songhall.example/msg/msg.php?code=getmessagelist");
            this.put("pm_getmessage", "https://chat.songhall.example/msg/msg.php?code=getmessage");
            this.put("pm_unreadinfo", "https://chat.songhall.example/msg/msg.php?code=fetch");
            this.put("hot_recentnews", "https://api.songhall.example/apiv5/hot/recentnews.php");
            this.put("hot_people", "https://api.songhall.example/apiv5/hot/hot.php?cmd=people");
            this.put("hot_banzou", "https://api.songhall.example/apiv5/hot/hot.php?cmd=banzou");
            // These entries use one base script under a fabu_api path, passing file, type and
            // folder, and differ in which of these they set.
            this.put("hot_hot_banzou", "https://api.songhall.example/fabu_api/base.php?file=dglist&type=bzlist&folder=json");
            this.put("hot_hot_segment", "https://api.songhall.example/fabu_api/base.php?file=seglist&type=seglist&folder=json");
            this.put("hot_banzou_category", "https://api.songhall.example/fabu_api/base.php?type=bzlist&folder=json");
            this.put("hot_hotfc", "https://api.songhall.example/apiv5/hot/hotfc.php");
            this.put("hot_today_topics", "https://api.songhall.example/apiv5/hot/tops.php");
            this.put("hot_rank_topics", "https://api.songhall.example/apiv5/hot/rank_tops.php");
            this.put("hot_zone_topics", "https://api.songhall.example/apiv5/hot/zone_tops.php");
            this.put("hot_zones", "https://api.songhall.example/apiv5/hot/zones.php");
            this.put("hot_default_zone", "https://api.songhall.example/apiv5/common/recomment_zone.php");
            this.put("hot_billboard", "https://api.songhall.example/apiv5/hot/billboard.php");
            this.put("hot_hotsearch", "https://api.songhall.example/apiv5/hot/hotsearch.php");
            this.put("hot_today_selected", "https://api.songhall.example/apiv5/hot/selected.php");
            this.put("hot_week_topics", "https://api.songhall.example/apiv5/hot/hot.php?cmd=weekfanchang");
            this.put("hot_history_yaoqing", "https://api.songhall.example/apiv5/hot/hot.php?cmd=historyyaoqing");
            this.put("hot_history_topics", "https://api.songhall.example/apiv5/hot/hot.php?cmd=historyfanchang");
            this.put("hot_hot_recommend", "https://api2.songhall.example/apiv5/hot/recommend.php");
            this.put("search_singer", "https://api.songhall.example/apiv5/banzou/searchv2.php?type=singer");
            this.put("search_suggestion", "https://api.songhall.example/apiv5/banzou/suggestion.php");
            this.put("search_song", "https://api.songhall.example/apiv5/banzou/searchv2.php?type=pinyin");
            this.put("search_all", "https://api.songhall.example/apiv5/banzou/searchv2.php?type=pinyin");
            this.put("search_search_all", "https://api.songhall.example/apiv5/banzou/searchv2.php?type=all");
            this.put("search_search_seg", "https://api.songhall.example/apiv5/banzou/searchv2.php?type=seg");
            // These four entries use a resource host and an upload host on a domain different from
            // the other entries.
            this.put("upload_giflist", "https://resapi.mediahub.example/api/res/res.php?cmd=giflist&channel=ktv");
            this.put("upload_image_upload", "https://res.mediahub.example/upload/image_upload.php?channel=ktv");
            this.put("upload_mv_upload", "https://res.mediahub.example/upload/comment_res_upload.php?channel=ktv");
            this.put("upload_mv_check_status", "https://res.mediahub.example/upload/check_comment_res_status.php?cmd=comment");
            this.put("upload_upload_request", "https://upload.songhall.example/upload/upload.php");
            this.put("upload_upload", "https://upload.songhall.example/upload/upload.php");
            this.put("upload_upload_request2", "https://upload.songhall.example/upload/uploadv3.php");
            this.put("upload_upload2", "https://upload.songhall.example/upload/uploadv3.php");
            this.put("upload_log", "https://tmp.songhall.example/log/log.php");
            this.put("log_snslog", "https://api.songhall.example/apiv5/log/sns.php");
            this.put("log_sharelog", "https://api.songhall.example/apiv5/log/sharelog.php");
            this.put("log_shareweb", "https://api.songhall.example/apiv5/log/shareweb.php");
            this.put("log_sharetop", "https://api.songhall.example/apiv5/log/sharetop.php");
            this.put("log_sing", "https://api.songhall.example/apiv5/log/sing.php");
            this.put("log_debug_info", "https://debug.songhall.example/debug/debug.php");
            this.put("log_activelog", "https://api.songhall.example/apiv5/log/active.php");
            // The level entries start with three level.php commands, followed by web pages under a
            // user folder.
            this.put("level_levelimg", "https://api.songhall.example/apiv5/level/level.php?cmd=level_img");
            this.put("level_imglist", "https://api.songhall.example/apiv5/level/level.php?cmd=imglist");
            this.put("level_userlevel", "https://api.songhall.example/apiv5/level/level.php?cmd=user_level");
            this.put("level_fortunerule", "https://api.songhall.example/apiv5/web/user/fortune_rule.html");
            this.put("level_fortunedetail", "https://api.songhall.example/apiv5/web/user/fortune_v2.php");
            this.put("level_peeragedetail", "https://api.songhall.example/apiv5/web/user/peerage_v2.php");
            this.put("level_peeragedetail_v3", "https://api.songhall.example/apiv5/web/user/peerage_v3.php");
            this.put("level_vipdetail", "https://api.songhall.example/apiv5/web/user/vip_v2.php");
            this.put("level_vipdetail_v3", "https://api.songhall.example/apiv5/web/user/vip_v3.php");
            this.put("level_userdetail", "https://api.songhall.example/apiv5/web/user/level_v3.php");
            this.put("level_hostdetail", "https://api.songhall.example/apiv5/web/user/anchor_level_v3.php");
            this.put("level_roomdetail", "https://api.songhall.example/apiv5/web/room/info_v2.php?cmd=roomdetail");
            this.put("level_infodecodetail", "https://api.songhall.example/apiv5/web/ad21/room_guest/index.php");
            this.put("level_enterdecodetail", "https://api.songhall.example/apiv5/web/ad21/room_guest/jc.php");
            // The family entries share one live family script, and the family web pages begin at
            // FAMILY_FAMILYRANKLIST's entry.
            this.put("family_privilege", "https://api.songhall.example/apiv5/live/family.php?cmd=privilege");
            this.put("family_gettagusers", "https://api.songhall.example/apiv5/live/family.php?cmd=gettagusers");
            this.put("family_getusertag", "https://api.songhall.example/apiv5/live/family.php?cmd=getusertag");
            this.put("family_delusertag", "https://api.songhall.example/apiv5/live/family.php?cmd=delusertag");
            this.put("family_setusertag", "https://api.songhall.example/apiv5/live/family.php?cmd=setusertag");
            this.put("family_deltag", "https://api.songhall.example/apiv5/live/family.php?cmd=deltag");
            this.put("family_gettags", "https://api.songhall.example/apiv5/live/family.php?cmd=gettags");
            this.put("family_addtag", "https://api.songhall.example/apiv5/live/family.php?cmd=addtag");
            this.put("family_check_family_name", "https://api.songhall.example/apiv5/live/family.php?cmd=check_family_name");
            this.put("family_check_group_mute", "https://api.songhall.example/apiv5/live/family.php?cmd=check_group_mute");
            this.put("family_add_family", "https://api.songhall.example/apiv5/live/family.php?cmd=add");
            this.put("family_search_family", "https://api.songhall.example/apiv5/live/family.php?cmd=search");
            this.put("family_edit_family", "https://api.songhall.example/apiv5/live/family.php?cmd=edit");
            this.put("family_del_family", "https://api.songhall.example/apiv5/live/family.php?cmd=delete");
            this.put("family_get_family", "https://api.songhall.example/apiv5/live/family.php?cmd=get");
            this.put("family_my_family", "https://api.songhall.example/apiv5/live/family.php?cmd=my_family");
            this.put("family_hot_family", "https://api.songhall.example/apiv5/live/family.php?cmd=hot_family");
            this.put("family_quit_family", "https://api.songhall.example/apiv5/live/family.php?cmd=quit");
            this.put("family_relation_family", "https://api.songhall.example/apiv5/live/family.php?cmd=relation");
            this.put("family_add_member", "https://api.songhall.example/apiv5/live/family.php?cmd=add_member");
            this.put("family_del_member", "https://api.songhall.example/apiv5/live/family.php?cmd=del_member");
            this.put("family_list_member", "https://api.songhall.example/apiv5/live/family.php?cmd=list_member");
            this.put("family_add_apply", "https://api.songhall.example/apiv5/live/fam_apply.php?cmd=add");
            this.put("family_del_apply", "https://api.songhall.example/apiv5/live/fam_apply.php?cmd=del");
            this.put("family_apply_list", "https://api.songhall.example/apiv5/live/fam_apply.php?cmd=list");
            this.put("family_notice_allowance", "https://api.songhall.example/apiv5/live/massmessage.php?cmd=allowance");
            this.put("family_familyranklist", "https://api.songhall.example/apiv5/live/familyranklist_v2.php");
            this.put("family_familylevel", "https://api.songhall.example/apiv5/web/family/level.php");
            this.put("family_familyinfo", "https://api.songhall.example/apiv5/web/family/info.php");
            this.put("family_familylevel_v2", "https://api.songhall.example/apiv5/web/family/level_v2.php");
            this.put("family_familyinfo_v2", "https://api.songhall.example/apiv5/web/family/info_v2.php");
            this.put("family_familyactivity", "https://api.songhall.example/apiv5/web/activity/entrance.php");
            this.put("family_familytasks", "https://api.songhall.example/apiv5/web/ad22/family_task/index.php");
            this.put("family_familytasks_v2", "https://api.songhall.example/apiv5/web/family/task/index.php");
            this.put("family_familytasks_v3", "https://api.songhall.example/apiv5/web/family/taskv3/index.php");
            this.put("family_send_notice", "https://api.songhall.example/apiv5/live/massmessage.php?cmd=send");
            // The room admin entries sit under the live path with the cmd values add and delete.
            this.put("room_admin_add_admin", "https://api.songhall.example/apiv5/live/room_admin.php?cmd=add");
            this.put("room_admin_del_admin", "https://api.songhall.example/apiv5/live/room_admin.php?cmd=delete");
            // The hall entries mix the api host and an offline-message host; the offline and
            // prompt entries use the latter.
            this.put("hall_hallserver", "https://api.songhall.example/apiv5/hall/hallserver.php");
            this.put("hall_promptmsg", "https://offmsg.songhall.example/ktv/hall/mymsg.php");
            this.put("hall_hallprivacymsg", "https://api.songhall.example/apiv5/hall/sendprivacymsg.php?cmd=hall");
            this.put("hall_hall_share_topic", "https://api.songhall.example/apiv5/hall/sendprivacymsg.php?cmd=share_topic");
            this.put("hall_hall_check", "https://api.songhall.example/apiv5/hall/sendprivacymsg.php?cmd=check");
            this.put("hall_init_privacy_msg", "https://api.songhall.example/apiv5/hall/initprivacymsg.php");
            this.put("hall_hall_share_room", "https://api.songhall.example/apiv5/hall/sendprivacymsg.php?cmd=share_room");
            this.put("hall_offlinemsg", "https://offmsg.songhall.example/ktv/hall/offlinemsg.php");
            // The live entries start here, in an order different from the constants; HashMap
            // lookups are unaffected by that.
            this.put("live_set_tune_conf", "https://api.songhall.example/apiv5/live/tuneconf.php?cmd=set");
            this.put("live_get_tune_conf", "https://api.songhall.example/apiv5/live/tuneconf.php?cmd=get");
            this.put("live_roomid_mall", "https://api.songhall.example/apiv5/web/user/roomid.php");
            this.put("live_trial_notify", "https://api.songhall.example/apiv5/live/trial_notify.php");
            this.put("live_create_wishgift", "https://api.songhall.example/apiv5/live/wishgift.php?cmd=create");
            this.put("live_wishgift_detail", "https://api.songhall.example/apiv5/live/wishgift.php?cmd=detail");
            this.put("live_liveprivacymsg", "https://api.songhall.example/apiv5/hall/sendprivacymsg.php?cmd=room");
            this.put("live_liveppublicmsg", "https://api.songhall.example/apiv5/hall/sendpublicmsg.php?cmd=room");
            this.put("live_live_userinfo", "https://api.songhall.example/apiv5/live/live_userinfo.php");
            this.put("live_giftimg", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftimg");
            this.put("live_videoparam", "https://api.songhall.example/apiv5/live/videoparam.php");
            this.put("live_room_rank_activity", "https://api.songhall.example/apiv5/live/room_rank_activity.php");
            this.put("live_room_activity", "https://api.songhall.example/apiv5/live/room_activity.php");
            this.put("live_room_action", "https://api.songhall.example/apiv5/live/room_action.php");
            this.put("live_app_action", "https://api.songhall.example/apiv5/live/app_action.php");
            // These entries repeat the room info getusers and getsortedusers commands with
            // myfriend=1 added.
            this.put("live_getusers_myfriend", "https://api.songhall.example/apiv5/live/roominfo.php?cmd=getusers&myfriend=1");
            this.put("live_getsortedusers_myfriend", "https://api.songhall.example/apiv5/live/roominfo.php?cmd=getsortedusers&myfriend=1");
            this.put("live_whitelist", "https://api.songhall.example/apiv5/live/relation.php?cmd=whitelist");
            this.put("live_checkinwhitelist", "https://api.songhall.example/apiv5/live/relation.php?cmd=check_white");
            this.put("live_delfromwhitelist", "https://api.songhall.example/apiv5/live/relation.php?cmd=del_white");
            this.put("live_addtowhitelist", "https://api.songhall.example/apiv5/live/relation.php?cmd=add_white");
            this.put("live_server", "https://api.songhall.example/apiv5/live/liveserver.php");
            this.put("live_sigserver", "https://api.songhall.example/apiv5/live/liveserver.sig.php?cmd=livesig");
            this.put("live_sharesig", "https://api.songhall.example/apiv5/live/sharesig.php");
            this.put("live_siggameserver", "https://api.songhall.example/apiv5/live/gameserver.sig.php");
            this.put("live_getrid", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=getrid");
            this.put("live_edit", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=edit");
            this.put("live_set_game_mode", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=set_game_mode");
            this.put("live_enable_movie_mode", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=enable_movie_mode");
            this.put("live_disable_movie_mode", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=disable_movie_mode");
            this.put("live_enable_paiwei", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=enable_paiwei");
            this.put("live_disable_paiwei", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=disable_paiwei");
            this.put("live_agoraio", "https://api.songhall.example/apiv5/live/agoraio.php");
            this.put("live_hotroom", "https://api.songhall.example/apiv5/live/liveshow.php?cmd=hotroom");
            this.put("live_hotroom_v3", "https://api.songhall.example/apiv5/live/liveshow_v3.php?cmd=hotroom");
            this.put("live_hostroom_v3", "https://api.songhall.example/apiv5/live/liveshow_v3.php?cmd=hostroom");
            this.put("live_simple_hotroom", "https://api.songhall.example/apiv5/live/liveshow_v2.php?cmd=hotroom");
            this.put("live_hotsingerroom", "https://api.songhall.example/apiv5/live/hot_room.php");
            this.put("live_hot_select_room", "https://api.songhall.example/apiv5/live/hot_room_v2.php");
            this.put("live_hotdaren", "https://api.songhall.example/apiv5/live/hot_daren.php");
            this.put("live_searchroom", "https://api.songhall.example/apiv5/live/searchroom.php?cmd=searchroom");
            this.put("live_joinable_user", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=joinable_user");
            this.put("live_onlinehongren", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=hongren");
            this.put("live_onlinehongren_v2", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=hongren_v2");
            this.put("live_followplay", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=followplay");
            this.put("live_getroominfo", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=getroominfo");
            this.put("live_freeshoutcnt", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=free_shout_cnt");
            this.put("live_getmics", "https://api.songhall.example/apiv5/live/roominfo.php?cmd=getmics");
            this.put("live_allowmic", "https://api.songhall.example/apiv5/live/roominfo.php?cmd=allowmic");
            this.put("live_getsongs", "https://api.songhall.example/apiv5/live/roominfo.php?cmd=getsongs");
            this.put("live_multi_getmics", "https://api.songhall.example/apiv5/live/roominfo.php?cmd=multi_getmics");
            this.put("live_getchorusreq", "https://api.songhall.example/apiv5/live/roominfo.php?cmd=getchorusreq");
            this.put("live_getusers", "https://api.songhall.example/apiv5/live/roominfo.php?cmd=getusers");
            this.put("live_getsortedusers", "https://api.songhall.example/apiv5/live/roominfo.php?cmd=getsortedusers");
            this.put("live_product", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=product");
            this.put("live_roomreceivegift", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=roomreceivegift");
            this.put("live_roomgiftrank", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=roomgiftrank");
            this.put("live_roomgiftrank_v2", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=roomgiftrank_v2");
            this.put("live_backpack", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=backpack");
            this.put("live_backpack_gift_detail", "https://api.songhall.example/apiv5/web/share/thegift.php");
            this.put("live_vip_product", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=vip_product");
            this.put("live_rechargeinfo", "https://api.songhall.example/apiv5/common/rechargeinfo.php");
            this.put("live_recentgift", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=recent");
            this.put("live_gifttopsbyfcid", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=fctopgift");
            this.put("live_getmygiftgroup", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=gift");
            this.put("live_getgiftbyuser", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=contrib");
            // The first entry on the pay host. Purchase and order commands use that host even when
            // their read counterparts stay on the api host.
            this.put("live_buygift", "https://pay.songhall.example/apiv5/live/gift.php?cmd=buygift");
            this.put("live_giftlist", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftlist");
            this.put("live_familyhongbao", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=familyhongbao");
            this.put("live_giftvehiclelisticon", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftvehiclelisticon");
            this.put("live_giftvehiclelist", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftvehiclelist");
            this.put("live_giftvehiclelistgroup", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftvehiclelistgroupv2");
            this.put("live_giftvehiclelistgroupv3", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftvehiclelistgroupv3");
            this.put("live_giftvehiclelistgroupv4", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftvehiclelistgroupv4");
            this.put("live_giftvehiclelistgroupv5", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftvehiclelistgroupv5");
            this.put("live_giftvehiclelistgroupv6", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftvehiclelistgroupv6");
            this.put("live_wishgiftlistgroup", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=wishgiftlistgroup");
            this.put("live_bxgiftvehiclelistgroup", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftvehiclelistgroupv2&bxsetting=1");
            this.put("live_bxgiftvehiclelistgroupv3", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftvehiclelistgroupv3&bxsetting=1");
            this.put("live_bxgiftlistgroup", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=bxgiftlistgroup");
            this.put("live_giftinfo", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=giftinfo");
            this.put("live_viplist", "https://api.songhall.example/apiv5/live/viplist_v2.php");
            this.put("live_getbalance", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=getbalance");
            this.put("live_gethostincome", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=gethostincome");
            this.put("live_convert_rmb", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=convert_rmb_to_amount");
            // The trade entries use versioned trade scripts on the pay host, with pay and
            // get_trade_money commands per version.
            this.put("live_trade_pay", "https://pay.songhall.example/ktv/pay/trade.php?cmd=pay");
            this.put("live_trade_pay_v2", "https://pay.songhall.example/ktv/pay/trade_v2.php?cmd=pay");
            this.put("live_trade_pay_v3", "https://pay.songhall.example/ktv/pay/trade_v3.php?cmd=pay");
            this.put("live_trade_pay_xiaomi", "https://pay.songhall.example/ktv/pay/trade_xiaomi.php?cmd=pay");
            this.put("live_trade_get_trade_money_xiaomi", "https://pay.songhall.example/ktv/pay/trade_xiaomi.php?cmd=get_trade_money");
            this.put("live_trade_get_order_status", "https://pay.songhall.example/ktv/pay/trade.php?cmd=get_order_status");
            this.put("live_trade_get_user_order", "https://pay.songhall.example/ktv/pay/trade.php?cmd=get_user_order");
            this.put("live_trade_get_user_present", "https://api.songhall.example/apiv5/live/giftlist.php?cmd=present");
            this.put("live_trade_get_trade_money", "https://pay.songhall.example/ktv/pay/trade.php?cmd=get_trade_money");
            this.put("live_trade_get_trade_money_v2", "https://pay.songhall.example/ktv/pay/trade_v2.php?cmd=get_trade_money");
            this.put("live_trade_get_trade_money_v3", "https://pay.songhall.example/ktv/pay/trade_v3.php?cmd=get_trade_money");
            this.put("live_iap_send", "https://pay.songhall.example/ktv/pay/iap.php?cmd=send");
            this.put("live_iap_check", "https://pay.songhall.example/ktv/pay/iap.php?cmd=check");
            // The VIP trade entries use a second pay host. The VIP iap entries below go back to
            // the first one.
            this.put("live_vip_trade_pay", "https://pay2.songhall.example/ktv/pay/tradevip.php?cmd=pay");
            this.put("live_vip_trade_pay_xiaomi", "https://pay2.songhall.example/ktv/pay/tradevip_xiaomi.php?cmd=pay");
            this.put("live_vip_trade_get_order_status", "https://pay2.songhall.example/ktv/pay/tradevip.php?cmd=get_order_status");
            this.put("live_vip_trade_get_user_order", "https://pay2.songhall.example/ktv/pay/tradevip.php?cmd=get_user_order");
            this.put("live_vip_trade_get_trade_money", "https://pay2.songhall.example/ktv/pay/tradevip.php?cmd=get_trade_money");
            this.put("live_vip_trade_get_trade_money_xiaomi", "https://pay2.songhall.example/ktv/pay/tradevip_xiaomi.php?cmd=get_trade_money");
            this.put("live_vip_iap_send", "https://pay.songhall.example/ktv/pay/vipiap.php?cmd=send");
            this.put("live_vip_iap_check", "https://pay.songhall.example/ktv/pay/vipiap.php?cmd=check");
            this.put("live_wallet", "https://api.songhall.example/apiv5/pay/wallet.php");
            this.put("live_withdrawal_open_access", "https://pay.songhall.example/apiv5/pay/withdrawal.php?cmd=open_access");
            this.put("live_withdrawal_close_access", "https://pay.songhall.example/apiv5/pay/withdrawal.php?cmd=close_access");
            this.put("live_withdrawal_info", "https://pay.songhall.example/apiv5/pay/withdrawal.php?cmd=info");
            this.put("live_withdrawal_history", "https://pay.songhall.example/apiv5/pay/withdrawal.php?cmd=history");
            this.put("live_withdrawal_apply", "https://pay.songhall.example/apiv5/pay/withdrawal.php?cmd=withdrawal_apply");
            this.put("live_withdrawal_exchange", "https://pay.songhall.example/apiv5/pay/withdrawal.php?cmd=exchange");
            this.put("live_withdrawal_exchange_info", "https://pay.songhall.example/apiv5/pay/withdrawal.php?cmd=exchange_info");
            this.put("live_withdrawal_exchange_history", "https://pay.songhall.example/apiv5/pay/withdrawal.php?cmd=exchange_history");
            // These two values use the rtmp scheme and are not http addresses.
            this.put("live_upurl", "rtmp://liveup.cdnhost.example/aclive");
            this.put("live_downurl", "rtmp://livedown.cdnhost.example/aclive");
            this.put("live_interest", "https://api.songhall.example/apiv5/live/interest.php");
            // A fixed image file over plain http rather than a script.
            this.put("live_live_weibo", "http://userhead.songhall.example/kwei/images/live_weibo.jpg");
            this.put("live_songscore", "https://api.songhall.example/apiv5/live/rank.php?cmd=songscore");
            this.put("live_activity", "https://api.songhall.example/apiv5/pay/money.php?cmd=get_money_activity");
            this.put("live_need_auth_to_recharge", "https://api.songhall.example/apiv5/pay/money.php?cmd=need_auth_to_recharge");
            this.put("live_roomparam", "https://api.songhall.example/apiv5/live/roomparam.php");
            this.put("live_myroom", "https://api.songhall.example/apiv5/live/myroom.php");
            this.put("live_kickuser", "https://api.songhall.example/apiv5/live/kickuser.php");
            this.put("live_roombg", "https://api.songhall.example/apiv5/live/roombg.php");
            // The help host rather than the api host.
            this.put("live_videoauth", "https://help.songhall.example/kg/video/videoauth.php");
            this.put("live_shout", "https://pay.songhall.example/apiv5/live/shout.php");
            this.put("live_vip_order", "https://pay.songhall.example/apiv5/live/vip.php?cmd=order");
            this.put("live_buy_vip", "https://pay.songhall.example/apiv5/live/vip.php?cmd=buy");
            this.put("live_buy_star", "https://pay.songhall.example/apiv5/live/star.php?cmd=buy");
            this.put("live_star_product", "https://api.songhall.example/apiv5/live/star.php?cmd=product");
            this.put("live_recent_exchange_order", "https://api.songhall.example/apiv5/live/star.php?cmd=recent");
            this.put("live_buy_diamond", "https://pay.songhall.example/apiv5/live/diamond.php?cmd=buy");
            this.put("live_diamond_product", "https://api.songhall.example/apiv5/live/diamond.php?cmd=product");
            this.put("live_recent_diamond_order", "https://api.songhall.example/apiv5/live/diamond.php?cmd=recent");
            this.put("live_randomliveroom", "https://api.songhall.example/apiv5/live/randomliveroom.php");
            this.put("live_buyvehicle", "https://pay.songhall.example/apiv5/live/vehicle.php?cmd=buy");
            this.put("live_vehiclestore", "https://api.songhall.example/apiv5/live/vehiclelist.php?cmd=store");
            this.put("live_currentvehicle", "https://api.songhall.example/apiv5/live/vehiclelist.php?cmd=current");
            this.put("live_historyvehicle", "https://api.songhall.example/apiv5/live/vehiclelist.php?cmd=history");
            this.put("live_setinusevehicle", "https://api.songhall.example/apiv5/live/vehiclelist.php?cmd=setinuse");
            this.put("live_vehicleproduct", "https://api.songhall.example/apiv5/live/vehiclelist.php?cmd=product");
            this.put("live_vehicleproduct_v2", "https://api.songhall.example/apiv5/live/vehiclelist.php?cmd=product_v2");
            this.put("live_setunusevehicle", "https://api.songhall.example/apiv5/live/vehiclelist.php?cmd=setunuse");
            // Two keys, one address, for the all_liveroom script.
            this.put("live_liveroomlist", "https://api.songhall.example/apiv5/live/all_liveroom.php");
            this.put("live_all_liveroom", "https://api.songhall.example/apiv5/live/all_liveroom.php");
            // The host mic entries send invite, invitelist, accept, refuse, add and del. The guest
            // mic entries below send invitelist, invite, refuse, accept, delete and set.
            this.put("live_invite_host_mic", "https://api.songhall.example/apiv5/live/host_mic.php?cmd=invite");
            this.put("live_host_mic_invitelist", "https://api.songhall.example/apiv5/live/host_mic.php?cmd=invitelist");
            this.put("live_accept_host_mic", "https://api.songhall.example/apiv5/live/host_mic.php?cmd=accept");
            this.put("live_refuse_host_mic", "https://api.songhall.example/apiv5/live/host_mic.php?cmd=refuse");
            this.put("live_set_host_mic", "https://api.songhall.example/apiv5/live/host_mic.php?cmd=add");
            this.put("live_del_host_mic", "https://api.songhall.example/apiv5/live/host_mic.php?cmd=del");
            this.put("live_guest_mic_invitelist", "https://api.songhall.example/apiv5/live/guest_mic.php?cmd=invitelist");
            this.put("live_invite_guest_mic", "https://api.songhall.example/apiv5/live/guest_mic.php?cmd=invite");
            this.put("live_refuse_guest_mic", "https://api.songhall.example/apiv5/live/guest_mic.php?cmd=refuse");
            this.put("live_accept_guest_mic", "https://api.songhall.example/apiv5/live/guest_mic.php?cmd=accept");
            this.put("live_delete_guest_mic", "https://api.songhall.example/apiv5/live/guest_mic.php?cmd=delete");
            this.put("live_set_guest_mic", "https://api.songhall.example/apiv5/live/guest_mic.php?cmd=set");
            this.put("live_game_msg", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=game_msg");
            this.put("live_familyliveroomlist", "https://api.songhall.example/apiv5/live/liveroomlist.php?filter=family");
            this.put("live_roomgift", "https://api.songhall.example/apiv5/web/familyv2/richlist.php?cmd=roomgift");
            this.put("live_roomgiftrankpage", "https://api.songhall.example/apiv5/web/familyv2/rich_day_week_list.php");
            this.put("live_roomreceivegiftrankpage", "https://api.songhall.example/apiv5/web/familyv2/renqi_list.php");
            this.put("live_fansgroup", "https://api.songhall.example/apiv5/live/fansgroup.php?cmd=fans_group");
            this.put("live_fansgroup_order", "https://pay.songhall.example/apiv5/live/fansgroup.php?cmd=order");
            this.put("live_buy_fansgroup", "https://pay.songhall.example/apiv5/live/fansgroup.php?cmd=buy");
            // The hongbao entries use one script, with create on the pay host and the rest on the
            // api host.
            this.put("live_grab_hongbao", "https://api.songhall.example/apiv5/live/hongbao.php?cmd=grab_hongbao");
            this.put("live_create_hongbao", "https://pay.songhall.example/apiv5/live/hongbao.php?cmd=create");
            this.put("live_room_hongbao", "https://api.songhall.example/apiv5/live/hongbao.php?cmd=room_hongbao");
            this.put("live_topic_hongbao", "https://api.songhall.example/apiv5/live/hongbao.php?cmd=topic_hongbao");
            this.put("live_hongbao_detail", "https://api.songhall.example/apiv5/live/hongbao.php?cmd=hongbao_detail");
            this.put("live_hongbao_follow_users", "https://api.songhall.example/apiv5/live/hongbao.php?cmd=follow_users");
            this.put("live_hongbao_result", "https://api.songhall.example/apiv5/live/hongbao.php?cmd=hongbao_result");
            this.put("live_hongbao_help", "https://api.songhall.example/apiv5/web/ad21/redpacket/info.php");
            this.put("live_grouphongbao_help", "https://api.songhall.example/apiv5/web/ad21/redpacket/groupinfo.php");
            this.put("live_roomrank", "https://api.songhall.example/apiv5/web/weibov2/singlist.php?cmd=roomrank");
            this.put("live_im", "https://api.songhall.example/apiv5/live/im.sig.php");
            this.put("live_obs", "https://api.songhall.example/apiv5/live/obs.php");
            this.put("live_clearguest", "https://api.songhall.example/apiv5/live/liveroom.php?cmd=clearguest");
            // The livegame entries send their commands to one script, except the match status
            // entry, which uses the room info script.
            this.put("livegame_gcinit", "https://api.songhall.example/apiv5/live/livegame.php?cmd=gcinit");
            this.put("livegame_gcstop", "https://api.songhall.example/apiv5/live/livegame.php?cmd=gcstop");
            this.put("livegame_jcnotify", "https://api.songhall.example/apiv5/live/livegame.php?cmd=jcnotify");
            this.put("livegame_jcstart", "https://api.songhall.example/apiv5/live/livegame.php?cmd=jcinit");
            this.put("livegame_jcbet", "https://api.songhall.example/apiv5/live/livegame.php?cmd=jcbet");
            this.put("livegame_jcstop", "https://api.songhall.example/apiv5/live/livegame.php?cmd=jcstop");
            this.put("livegame_zpstatus", "https://api.songhall.example/apiv5/live/livegame.php?cmd=zpstatus");
            this.put("livegame_bmstart", "https://api.songhall.example/apiv5/live/livegame.php?cmd=bmstart");
            this.put("livegame_bmstop", "https://api.songhall.example/apiv5/live/livegame.php?cmd=bmstop");
            this.put("livegame_bmsetduration", "https://api.songhall.example/apiv5/live/livegame.php?cmd=bmsetduration");
            this.put("livegame_bmstatus", "https://api.songhall.example/apiv5/live/livegame.php?cmd=bmstatus");
            this.put("livegame_matchstart", "https://api.songhall.example/apiv5/live/livegame.php?cmd=start_match");
            this.put("livegame_matchstop", "https://api.songhall.example/apiv5/live/livegame.php?cmd=stop_match");
            this.put("livegame_matchstatus", "https://api.songhall.example/apiv5/live/roominfo.php?cmd=match_status");
            this.put("livegame_bxstart", "https://api.songhall.example/apiv5/live/livegame.php?cmd=bxstart");
            this.put("livegame_bxstop", "https://api.songhall.example/apiv5/live/livegame.php?cmd=bxstop");
            this.put("livegame_tbinit", "https://api.songhall.example/apiv5/live/livegame.php?cmd=tbinit");
            this.put("livegame_tbgetmaxgift", "https://api.songhall.example/apiv5/live/livegame.php?cmd=tbgetmaxgift");
            this.put("livegame_tbsetmaxgift", "https://api.songhall.example/apiv5/live/livegame.php?cmd=tbsetmaxgift");
            this.put("livegame_tbnext", "https://api.songhall.example/apiv5/live/livegame.php?cmd=tbnext");
            this.put("livegame_tbclose", "https://api.songhall.example/apiv5/live/livegame.php?cmd=tbclose");
            this.put("livegame_tbfinish", "https://api.songhall.example/apiv5/live/livegame.php?cmd=tbfinish");
            this.put("livegame_tbchangemode", "https://api.songhall.example/apiv5/live/livegame.php?cmd=tbchangemode");
            // Two keys share this notify address.
            this.put("notify_notify", "https://notify.songhall.example/notify/index.php");
            this.put("notify_notify2", "https://notify.songhall.example/notify/index.php");
            this.put("url_lyric", "https://api.songhall.example/apiv5/banzou/getlrcx.php");
            this.put("url_aclrc", "https://api.songhall.example/apiv5/banzou/getlrc.php");
            this.put("url_bzdetail", "https://api.songhall.example/apiv5/banzou/detail.php");
            this.put("url_netlyric", "https://lyric.songhall.example/kg/php/getlrct.php");
            // URL_SONG and URL_FANCHANG use plain http for their getsong defaults, unlike the
            // https getsong entries under common_.
            this.put("url_song", "http://api.songhall.example/apiv5/url/getsong.php");
            this.put("url_songpic", "https://api.songhall.example/apiv5/banzou/star_header.php");
            this.put("url_singerpic", "https://api.songhall.example/apiv5/banzou/star_header.php");
            this.put("url_play", "https://play.songhall.example/kg/php/playv2.php");
            this.put("url_fanchang", "http://api.songhall.example/apiv5/url/getsong.php?type=fcurl");
            this.put("url_declare", "https://help.songhall.example/convention.html");
            // The only udp value in the map; it carries its own port and query.
            this.put("url_snapshot", "udp://ss.songhall.example:7700?intervaltime=10");
            this.put("url_upload_snapshot", "https://snapshot.songhall.example/upload.php");
            this.put("url_fans_list_url", "https://api.songhall.example/apiv5/web/weibov2/fans_members.php");
            this.put("url_richnecks", "https://api.songhall.example/apiv5/web/weibov2/richertop.php");
            this.put("feedback_notify", "https://api.songhall.example/apiv5/feedback/notify.php");
            this.put("feedback_report", "https://api.songhall.example/apiv5/feedback/report.php");
            this.put("feedback_report_web", "https://api.songhall.example/apiv5/web/report/report.php");
            this.put("feedback_banzou_lowquality", "https://api.songhall.example/apiv5/feedback/feedback.php?type=quality");
            this.put("feedback_banzou_other", "https://api.songhall.example/apiv5/feedback/feedback.php?type=other");
            this.put("feedback_banzou_bzunalign", "https://api.songhall.example/apiv5/feedback/feedback.php?type=bzunalign");
            this.put("feedback_banzou_feedback", "https://api.songhall.example/web/bzform/index_v2.php");
            this.put("feedback_lyrc_error", "https://api.songhall.example/apiv5/feedback/feedback.php?type=lyric_error");
            this.put("feedback_lyrc_unalign", "https://api.songhall.example/apiv5/feedback/feedback.php?type=lyric_unalign");
            // The check entries use plain http.
            this.put("check_cmds", "http://check.songhall.example/check/list.php");
            this.put("check_feedback", "http://check.songhall.example/check/feedback.php");
            // The android entries use the api host for the audio and config scripts and android
            // hosts for the machine config and log scripts.
            this.put("android_machine_audiouploadlog", "https://api.songhall.example/apiv5/android/android_audio.php");
            this.put("android_opensl_config", "https://api.songhall.example/apiv5/android/openslconfigv2.php");
            this.put("android_recorder_config", "https://api.songhall.example/apiv5/android/recordconfig.php");
            this.put("android_report_recorder_config", "https://api.songhall.example/apiv5/android/reportconfig.php");
            this.put("android_machine_config", "http://android.songhall.example/config/android.php");
            this.put("android_sendlog", "https://android.songhall.example/log/logandroidv3.php");
            this.put("android_crashlog", "https://android.songhall.example/log/crash.php");
            this.put("android_event_send", "https://android.songhall.example/log/event.php");
            this.put("android_day_event", "https://android.songhall.example/log/day.php");
            this.put("android_post_timeevents", "https://android.songhall.example/log/time_events.php");
            // These three common entries use the api2 host.
            this.put("common_room_game_res", "https://api2.songhall.example/apiv5/common/room_game_res.php");
            this.put("common_room_audio", "https://api2.songhall.example/apiv5/common/room_audio.php?cmd=all");
            this.put("common_room_audio_res", "https://api2.songhall.example/apiv5/common/room_audio.php?cmd=res");
            // A bare http host with no path.
            this.put("common_weibo_url", "http://app.sharesite.example");
            this.put("common_parse_sharekey", "https://api.songhall.example/apiv5/common/sharekey.php?cmd=parse");
            this.put("common_acallow", "https://api.songhall.example/apiv5/web/agreement/acallow.php");
            this.put("common_vip_contract", "https://api.songhall.example/apiv5/web/user/vip_contract.php");
            this.put("common_privacy", "https://api.songhall.example/apiv5/web/agreement/privacy.php");
            this.put("common_recharge_agreement", "https://api.songhall.example/apiv5/web/agreement/acrecharge.php");
            this.put("common_xiaomi_privacy", "https://api.songhall.example/apiv5/web/agreement/xiaomi_privacy.html");
            this.put("common_test_flight", "https://api.songhall.example/apiv5/common/test_flight.php?cmd=check");
            this.put("common_test_flight_install", "https://api.songhall.example/apiv5/common/test_flight.php?cmd=install");
            this.put("common_clientlog", "https://api.songhall.example/apiv5/common/log.php");
            // The registration entries spread over the unregister, registration and
            // phone-registration scripts.
            this.put("common_unregister", "https://api.songhall.example/apiv5/public/unregister.php?cmd=unregister");
            this.put("common_register", "https://api.songhall.example/apiv5/public/register.php?cmd=register");
            this.put("common_exchange", "https://api.songhall.example/apiv5/public/register.php?cmd=register");
            this.put("common_exchangephone", "https://api.songhall.example/apiv5/public/register_phone.php?cmd=register");
            this.put("common_unregister_v2", "https://api.songhall.example/apiv5/public/register_phone.php?cmd=unregister");
            this.put("common_cancel_unregister", "https://api.songhall.example/apiv5/public/register_phone.php?cmd=cancel_unregister");
            // An html page whose value ends in a bare question mark.
            this.put("common_unregister_web", "https://api.songhall.example/apiv5/web/delete_account/zhzx.html?");
            this.put("common_banzou_detail", "https://api.songhall.example/apiv5/url/getsong.php?type=info");
            this.put("common_listen_end", "https://api.songhall.example/apiv5/url/getsong.php?type=listenend");
            this.put("common_upload_pushtoken", "https://api.songhall.example/apiv5/common/push.php");
            this.put("common_version_check", "https://api.songhall.example/apiv5/common/version_check.php");
            this.put("common_android_check", "https://api.songhall.example/apiv5/common/android_check.php");
            this.put("common_version_update", "https://api.songhall.example/apiv5/common/version_update.php");
            this.put("common_home", "https://api.songhall.example/apiv5/common/home.php");
            this.put("common_hometabs", "https://api.songhall.example/apiv5/common/hometabs.php");
            this.put("common_homepage", "https://api.songhall.example/apiv5/common/homepage_live.php");
            this.put("common_banner", "https://api.songhall.example/apiv5/common/banner.php");
            this.put("common_banner_v7", "https://api.songhall.example/apiv5/common/banner_v7.php");
            this.put("common_banner_v8", "https://api.songhall.example/apiv5/common/banner_v8.php");
            this.put("common_banzou_class", "https://api.songhall.example/apiv5/banzou/classes.php");
            this.put("common_banzou_theme", "https://api.songhall.example/apiv5/banzou/theme_banzou.php");
            // Adds a fixed theme_id to the theme script used by COMMON_BANZOU_THEME.
            this.put("common_younth_theme", "https://api.songhall.example/apiv5/banzou/theme_banzou.php?theme_id=59");
            this.put("common_stir", "https://api.songhall.example/apiv5/common/stir.php");
            this.put("common_discovery", "https://api.songhall.example/apiv5/common/discovery.php");
            // Both ranklist entries point at ranklist_v8.php.
            this.put("common_ranklist", "https://api.songhall.example/apiv5/common/ranklist_v8.php");
            this.put("common_ranklist_v7", "https://api.songhall.example/apiv5/common/ranklist_v8.php");
            this.put("common_stir_thumb", "https://api.songhall.example/apiv5/common/stir_thumb.php");
            // The sig entries share one script under a secret path and differ in cmd; the third
            // entry in this run uses a json script instead.
            this.put("common_validate", "https://api.songhall.example/apiv5/secret/sig.php?cmd=validate");
            this.put("common_validatesms", "https://api.songhall.example/apiv5/secret/sig.php?cmd=validatesms");
            this.put("common_third", "https://api.songhall.example/apiv5/json/third.php");
            this.put("common_validcode", "https://api.songhall.example/apiv5/secret/sig.php?cmd=validcode");
            this.put("common_smscode", "https://api.songhall.example/apiv5/secret/sig.php?cmd=smscode");
            this.put("common_smscode_v2", "https://api.songhall.example/apiv5/secret/sig.php?cmd=smscode_v2");
            this.put("common_smscode_v3", "https://api.songhall.example/apiv5/secret/sig.php?cmd=smscode_v3");
            this.put("common_smscode_resend", "https://api.songhall.example/apiv5/secret/sig.php?cmd=smscode");
            this.put("common_smscode_clearsig", "https://api.songhall.example/apiv5/secret/sig.php?cmd=smscode_clearsig");
            this.put("common_clearsig", "https://api.songhall.example/apiv5/secret/sig.php?cmd=clearsig");
            // A bare digit string, not an address.
            this.put("common_suggestion", "19960561");
            this.put("common_property", "https://api.songhall.example/apiv5/common/property.php");
            this.put("common_quickreply", "https://api.songhall.example/apiv5/common/quick_reply.php");
            this.put("common_getzone", "https://api.songhall.example/apiv5/common/getzone.php");
            this.put("common_usertab", "https://api.songhall.example/apiv5/common/userconf.php");
            // The https config script on a second android host, with the same path as
            // ANDROID_MACHINE_CONFIG's value.
            this.put("common_android", "https://android2.songhall.example/config/android.php");
            // Unlike the common config entries that follow, this one sits at the apiv5 root.
            this.put("common_config", "https://api.songhall.example/apiv5/getconfig_20.php");
            this.put("common_faceconfig", "https://api.songhall.example/apiv5/common/getfaces.php");
            // Plain http on a face host with an fl.php script.
            this.put("common_faceconfig_mv", "http://face.songhall.example/face_new/fl.php");
            this.put("common_pipconfig", "https://api.songhall.example/apiv5/common/getpip.php");
            this.put("common_facedyconfig", "https://api.songhall.example/apiv5/common/getfacedy.php");
            this.put("common_faceconfig_v2", "https://api.songhall.example/apiv5/common/getfaces_v2.php");
            this.put("common_starconfig", "https://api.songhall.example/apiv5/common/getstars.php");
            this.put("common_gameconfig", "https://api.songhall.example/apiv5/common/getgameres.php");
            this.put("common_zpresconfig", "https://api.songhall.example/apiv5/common/zpres.php");
            this.put("common_getstartbz", "https://api.songhall.example/apiv5/common/startbz.php?cmd=get");
            this.put("common_mveditconfig", "https://api.songhall.example/apiv5/common/getmveditres.php?type=videoshow");
            this.put("common_mvevents", "https://api.songhall.example/apiv5/common/getmvevents.php");
            this.put("common_mveditconfig_audio", "https://api.songhall.example/apiv5/common/getmveditres.php?type=audioshow");
            this.put("common_starconfig_v2", "https://api.songhall.example/apiv5/common/getstars_v2.php");
            this.put("common_resource_config", "https://api.songhall.example/apiv5/common/getresources.php");
            this.put("common_icon_path", "https://api.songhall.example/apiv5/common/geticonpath.php");
            this.put("common_all_user_icon", "https://api.songhall.example/apiv5/common/getallicon.php");
            this.put("common_svga_path", "https://api.songhall.example/apiv5/common/getsvgares.php");
            this.put("common_bubble_path", "https://api.songhall.example/apiv5/common/getbubble.php");
            this.put("common_fly_path", "https://api.songhall.example/apiv5/common/getflyroomres.php");
            this.put("common_vehiclefly", "https://api.songhall.example/apiv5/common/getvehicleflyres.php");
            this.put("common_flashscreen", "https://api.songhall.example/apiv5/common/flashscreen.php");
            this.put("common_screen_ad", "https://api.songhall.example/apiv5/common/screen_ad.php");
            this.put("common_playerlist_ad", "https://api.songhall.example/apiv5/common/playerlist_ad.php");
            this.put("common_screen_pop", "https://api.songhall.example/apiv5/common/screen_pop.php");
            // COMMON_TOUCHHELP and COMMON_HELP_AND_FEEDBACK share this page, and
            // COMMON_CANNOT_LOGIN adds an aid value to it.
            this.put("common_touchhelp", "https://api.songhall.example/apiv5/web/help/waphelp_v3.php");
            this.put("common_recordhelp", "https://help.songhall.example/waphelp.php?aid=24");
            this.put("common_record_help", "https://help.songhall.example/record_help.php");
            this.put("common_change_phonenumber", "https://help.songhall.example/waphelp.php?aid=23");
            this.put("common_authhelp", "https://help.songhall.example/authhelp.html");
            this.put("common_help_and_feedback", "https://api.songhall.example/apiv5/web/help/waphelp_v3.php");
            // Plain http on a feedback host.
            this.put("common_feedback_list", "http://feedback.songhall.example/feedback/feedlist_v2.php");
            this.put("common_feedback_notify", "http://feedback.songhall.example/feedback/feedread.php");
            this.put("common_viphelp", "https://api.songhall.example/web/html/viplist_v2.php");
            this.put("common_apkinfo", "https://api.songhall.example/apiv5/url/getapkinfo.php");
            // The custom service entries share one script with cmd start, status and end.
            this.put("common_start_service", "https://api.songhall.example/apiv5/common/custom_service.php?cmd=start");
            this.put("common_service_status", "https://api.songhall.example/apiv5/common/custom_service.php?cmd=status");
            this.put("common_end_service", "https://api.songhall.example/apiv5/common/custom_service.php?cmd=end");
            // A value in a scheme other than http or https.
            this.put("common_custom_service", "weixin://biz/ww/kefu/https://work.weixin.qq.com/kfid/KFID_PLACEHOLDER");
            this.put("common_start_chat", "https://api.songhall.example/apiv5/feedback/startchat.php");
            this.put("common_send_chat", "https://api.songhall.example/apiv5/feedback/sendchat.php");
            // The debug detect entries use cmd get and put on the debug host.
            this.put("common_debug", "https://debug.songhall.example/debug/detect.php?cmd=get");
            this.put("common_debug_put", "https://debug.songhall.example/debug/detect.php?cmd=put");
            // The last entry put by the instance initializer; after it, the map holds only what
            // was put here until a caller changes it.
            this.put("common_cannot_login", "https://api.songhall.example/apiv5/web/help/waphelp_v3.php?aid=22");
        }
    };
}
