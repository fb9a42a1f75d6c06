/*
 * Turns a logical API key into a request URL and sets up where the server configuration is fetched
 * from. urlForApiKey maps each APIKey to a config key string. getConfigUrl then looks that string
 * up, first in the shared static mUrls map and then in UrlKey.defaultUrls. initUrlConfig uses one
 * UrlConfig object for two requests: a synchronous config request aimed at the address loaded from
 * preferences, then an asynchronous one whose failure listener steps through mConfigUrls by index.
 * saveUrl and getUrl write and read the resolved config address under a preference key built from
 * the app's market metadata, and the static tag (setTag/getTag) is shared by every instance.
 */
package com.garretra.kshare.requestobjs;

import android.os.Bundle;
import android.text.TextUtils;

import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.UrlKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

/**
 * Extends RequestObj, so one object both issues the config request and carries the per-instance
 * fallback state (changeUrl and urlIndex). The URL table, the fallback list and the tag are static
 * and shared by the whole process.
 */
public class UrlConfig extends RequestObj {
    /**
     * Log tag used by every ULog.d call in this class, including those made from inside the
     * failure listener.
     */
    public static final String TAG = "UrlConfig";
    /**
     * Base name of the preference entry that holds the config address. getSpUrlKeyName appends the
     * market value to it, so each market build keeps its own stored address.
     */
    private static final String CONFIG_URL_SP_KEY = "common_base_url_9.0";
    /**
     * Backing value for getTag. It is static, so setTag on any instance changes what every caller
     * of getTag sees. It starts empty, which makes getTag return its fallback until something sets
     * it.
     */
    private static String mTag = "";
    private static String WebSiteLogURL = "http://log.music-service.example";
    /**
     * Override table that getConfigUrl consults first, keyed by the same config key strings that
     * urlForApiKey chooses. A key that is missing or mapped to an empty string falls through to
     * UrlKey.defaultUrls, so this map only has to hold entries that differ from the defaults.
     */
    public static HashMap<String, String> mUrls = new HashMap<>();
    /**
     * Public and non-final, so any code can replace this address at runtime; the class itself only
     * declares it.
     */
    public static String suggestUrl = "http://www.sing-help.example/waphelp_v2.php";
    /**
     * Fallback order for the config request. The failure listener in initUrlConfig increments
     * urlIndex and then reads mConfigUrls[urlIndex], so an entry's position is its retry priority
     * and the array length decides when retries stop. With five entries, index 4 is the last
     * address tried.
     */
    public static String[] mConfigUrls = new String[]{
            "http://alapi.config-host.example/apiv5/getconfig_20.php",
            "http://203.0.113.1/apiv5/getconfig_20.php",
            "http://203.0.113.2/apiv5/getconfig_20.php",
            "http://api.config-host.example/apiv5/getconfig_20.php",
            "http://api.backup-host.example/apiv5/getconfig_20.php"
    };
    /**
     * Address picked for the current config attempt, always set together with urlIndex through
     * changeUrl(String, int). initUrlConfig fills it from preferences, and each failure in the
     * fallback chain replaces it with the next mConfigUrls entry. Starts as null on a new
     * instance.
     */
    public String changeUrl = null;
    /**
     * Position in mConfigUrls that the failure listener treats as current. initUrlConfig sets it
     * to 0 even though the first address comes from preferences, not from mConfigUrls[0], so the
     * first retry goes to index 1.
     */
    private int urlIndex = 0;

    /**
     * Runs the two-phase config bootstrap on one shared UrlConfig. Phase one is a blocking request
     * with the cache-only policy. Phase two is a non-blocking request that can never read the
     * cache, with a listener that retries down mConfigUrls. Because both phases and all retries
     * share the same object, each setter call changes the state that every later doAPI on it uses.
     * The order of the setters therefore matters.
     */
    public static void initUrlConfig() {
        // Declared final because the anonymous listener below reads and writes its urlIndex and
        // changeUrl fields; this one local is the only link between the callback and the request
        // state.
        final UrlConfig urlConfig = new UrlConfig();// 首先同步请求获取api的url
        urlConfig.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_OnlyUseCache);// 先获取本地存储的url
        urlConfig.setSynchronous(true);// 同步请求
        // getUrl runs before any request, so on a first launch with nothing stored it returns the
        // config URL resolved through mUrls or UrlKey.defaultUrls. Index 0 marks the start of the
        // fallback walk whatever address was loaded.
        urlConfig.changeUrl(urlConfig.getUrl(), 0);
        ULog.d(TAG, "first request url: " + urlConfig.getChangeUrl());
        // Issued with the synchronous flag and the cache-only policy set just above, before any
        // listener is attached, so a failure of this call does not start the fallback chain
        // defined below.
        urlConfig.doAPI(APIKey.APIKey_Get_Config);

        // 异步请求最新的url，失败时依次尝试备用地址
        urlConfig.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache_ButCache);
        // The same object is reused, so this flag and the cache policy on the line before replace
        // the first call's settings. They also stay in force for every retry issued from the
        // listener, since nothing resets them.
        urlConfig.setSynchronous(false);
        // Each retry calls doAPI on this same urlConfig, so the retry chain runs only through this
        // callback; there is no loop, and each failure schedules at most one further attempt.
        urlConfig.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFailed(RequestObj reqObj) {
                // Logs the error number before deciding whether to retry, so each failed address
                // leaves a trace even when the chain stops here.
                ULog.d(TAG, "onReqestFailed: " + reqObj.getErrno());
                int error = reqObj.getErrno();
                // An errno of -1000 is treated as final: the callback returns before touching
                // urlIndex or changeUrl, so no further address is tried and the current one stays
                // recorded.
                if (error == -1000)
                    return;
                // With five addresses, only indexes 0 to 3 pass. Starting at 0, failures move the
                // index to 1, 2, 3 and then 4, and a failure at 4 goes to the else branch. That
                // makes at most four retries after the first asynchronous attempt. The lower bound
                // keeps a negative index, which changeUrl(String, int) would accept, out of the
                // array.
                if (urlConfig.urlIndex >= 0 && urlConfig.urlIndex < (mConfigUrls.length - 1)) {
                    urlConfig.urlIndex ++;
                    // Reads the array only after the increment, so the entry at the current index
                    // is never tried twice, and index 0 is never reached through this branch.
                    final String url = mConfigUrls[urlConfig.urlIndex];
                    // Updates changeUrl and urlIndex together so the log below and any later
                    // failure callback see the address actually being tried.
                    urlConfig.changeUrl(url, urlConfig.urlIndex);
                    ULog.d(TAG, "do url: " + url + "; index: " + urlConfig.urlIndex);
                    // The retry starts from inside the failure callback and reuses this object's
                    // non-blocking, cache-bypassing settings and this same listener.
                    urlConfig.doAPI(APIKey.APIKey_Get_Config);
                } else {
                    // End of the chain. Only a log line is written: urlIndex stays at its last
                    // value and changeUrl keeps the address that failed last, so a later
                    // updateConfig on this object still targets it.
                    ULog.d(TAG, "failed url index: " + urlConfig.urlIndex + "; url: " + urlConfig.getChangeUrl());
                }
            }
            
        });
        // Starts the asynchronous request. Nothing in this method changes changeUrl or urlIndex
        // between the two doAPI calls, so it still targets the address from getUrl at index 0.
        urlConfig.doAPI(APIKey.APIKey_Get_Config);
    }

    /**
     * Stores whatever urlForApiKey resolves right now for the config key: the common_config entry
     * of mUrls if it is non-empty, otherwise its default. Calling it after mUrls has been filled
     * makes getUrl return that address on the next initUrlConfig, which closes the loop between
     * the server's answer and the next launch.
     */
    public void saveUrl() {
        String url = urlForApiKey(APIKey.APIKey_Get_Config);
        ULog.d(TAG, "save url: " + url);
        // Uses the same market-dependent key name as getUrl, so a save and a later load for the
        // same build meet in the same preference entry.
        PreferencesUtils.savePrefString(KShareApplication.getInstance(), getSpUrlKeyName(), url);
    }

    /**
     * Builds the preference key name from the application metadata. Without a metadata bundle it
     * is the plain base name. With one, the market value is appended after an underscore; for
     * example, market "xyz" gives "common_base_url_9.0_xyz".
     */
    private String getSpUrlKeyName() {
        String keyName = null;
        // Read again on every call instead of cached, so the key name always matches the metadata
        // currently returned by KShareApplication.
        Bundle md = KShareApplication.getApplicationMetaData();
        if (md == null) {
            keyName = UrlConfig.CONFIG_URL_SP_KEY;
        } else {
            // Bundle.getString returns null for an absent entry, and string concatenation turns
            // that into the text "null", so a metadata bundle without a market entry yields the
            // key "common_base_url_9.0_null".
            String market = md.getString("market");
            keyName = UrlConfig.CONFIG_URL_SP_KEY + "_" + market;
        }
        ULog.out("getSpUrlKeyName:" + keyName);
        return keyName;
    }

    /**
     * Loads the stored config address, falling back to the URL currently resolved for
     * APIKey_Get_Config. The default argument is computed on every call, even when a stored value
     * exists, so it reflects the contents of mUrls at that moment.
     */
    private String getUrl() {
        return PreferencesUtils.loadPrefString(KShareApplication.getInstance(), getSpUrlKeyName(), urlForApiKey(APIKey.APIKey_Get_Config));
    }

    /**
     * Returns the fixed fallback string whenever mTag is null or empty (TextUtils.isEmpty treats
     * both the same), so passing an empty string to setTag has the same effect as never calling
     * it.
     */
    public static String getTag() {
        if (TextUtils.isEmpty(mTag))
            return "1779268489";
        return mTag;
    }
    
    /**
     * Sets both fields without any bounds check on index. The failure listener only advances when
     * the index lies between 0 and mConfigUrls.length - 2, so an out-of-range index passed here
     * ends the fallback at the next failure.
     */
    public void changeUrl(String url, int index) {
        changeUrl = url;
        urlIndex = index;
    }

    /**
     * Used by the logging in initUrlConfig to report the address currently being tried. Returns
     * null on an instance that changeUrl(String, int) has never been called on.
     */
    public String getChangeUrl() {
        return changeUrl;
    }

    /**
     * An instance method that writes the static mTag, so the value is shared by every UrlConfig
     * and read back by the static getTag.
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    /**
     * Translates an API key into a URL in two steps: the switch picks a config key string, then
     * getConfigUrl resolves it against mUrls and UrlKey.defaultUrls. Several keys share one config
     * string, so an override for that string moves all of them at once. A null key throws
     * NullPointerException at the switch, as any switch over an enum does in Java.
     */
    public static String urlForApiKey(final APIKey key) {
        // Starts as null and is returned unchanged by any case that assigns nothing, so callers
        // must handle a null result.
        String url = null;
        switch (key) {
            // Each case below only chooses the lookup string. Whether the server-supplied value or
            // the built-in default wins is decided entirely in getConfigUrl.
            case APIKey_CheckNickName:
                url = getConfigUrl("user_checknickname");
                break;
            case APIKey_SearchUser:
                url = getConfigUrl("user_search");
                break;
            case APIKey_USER_FRIENDS:
                url = getConfigUrl("user_user_friends");
                break;
            case APIKey_GetUserInfo:
                url = getConfigUrl("user_info");
                break;
            case APIKey_GetDialogUserInfo:
                url = getConfigUrl("user_simple_user_info");
                break;
            case APIKey_UserFans:
                url = getConfigUrl("user_fans");
                break;
            case APIKey_UserFollowers:
                url = getConfigUrl("user_follow");
                break;
            // The two relationship keys fall through to one lookup, so a single override of
            // user_relationship changes the URL for both.
            case APIKey_UserRelationship:
            case APIKey_UserRelationship_GetRelation:
                url = getConfigUrl("user_relationship");
                break;
            // Follow and unfollow each read their own entry, so they can be pointed at different
            // endpoints independently of the shared relationship lookup above.
            case APIKey_UserRelationship_SetFollow:
                url = getConfigUrl("user_follownew");
                break;
            case APIKey_UserRelationship_SetUnfollow:
                url = getConfigUrl("user_followdel");
                break;
            case APIKey_Modify_MyFace:
                url = getConfigUrl("user_modifyface");
                break;
            case APIKEY_Modify_UserZoneHomePic:
                url = getConfigUrl("user_homeimage");
                break;
            // Post, family, friends and favorite timelines each read a separate entry, so
            // overriding one timeline leaves the others on their current URLs.
            case APIKey_WeiboList_Post:
                url = getConfigUrl("user_recent_topics");
                break;
            case APIKey_WeiboList_Farmily:
                url = getConfigUrl("weibo_family_topics_with_news");
                break;
            case APIKey_WeiboList_Friends:
                url = getConfigUrl("user_myfriend_topics");
                break;
            case APIKey_WeiboList_Friends_Original:
                url = getConfigUrl("user_myfriend_topics_filter");
                break;
            case APIKey_WeiboList_Favorite_Short:
                url = getConfigUrl("user_myfavorite_topics_short");
                break;
            case APIKey_WeiboList_Favorite:
                url = getConfigUrl("user_myfavorite_topics");
                break;
            case APIKey_WeiboList_CommentMe:
                url = getConfigUrl("user_commentme_topics");
                break;
            case APIKey_WeiboList_AtMe:
                url = getConfigUrl("user_atme_topics");
                break;
            case APIKey_BindSNS:
                url = getConfigUrl("user_bind");
                break;
            case APIKey_UNBindSNS:
                url = getConfigUrl("user_unbind");
                break;
            case APIKey_UserModify_Profile:
                url = getConfigUrl("user_modify");
                break;
            case APIKey_AccountUpdateNotify:
                url = getConfigUrl("notify_notify2");
                break;
            case APIKey_AccountUpdateSnsNotify:
                url = getConfigUrl("user_snsnotification");
                break;
            case APIKey_GET_BALANCE:
                url = getConfigUrl("live_getbalance");
                break;
            // Login and logout are resolved separately; if neither map has user_login, the caller
            // receives null rather than an exception.
            case APIKey_Login:
                url = getConfigUrl("user_login");
                break;

            case APIKey_Logout:
                url = getConfigUrl("user_logout");
                break;

            case APIKey_Weibo_Reply:
                url = getConfigUrl("weibo_new_comment");
                break;
            case APIKey_Weibo_Forward:
                url = getConfigUrl("weibo_new_forward");
                break;
            case APIKey_Weibo_ReplyForward:
                url = getConfigUrl("weibo_new_comment_forward");
                break;
            case APIKey_Weibo_Post:
                url = getConfigUrl("weibo_new");
                break;
            case APIKey_DeleteUserWeibo:
                url = getConfigUrl("weibo_del");
                break;
            // Refresh and show share weibo_show_with_combined, so both requests always go to the
            // same address.
            case APIKey_Weibo_Refresh:
            case APIKey_Weibo_Show:
                url = getConfigUrl("weibo_show_with_combined");
                break;
            case APIKey_WeiboList_Reply:
                url = getConfigUrl("weibo_topic_comments");
                break;
            case APIKey_Weibo_Favorite:
                url = getConfigUrl("weibo_favorite");
                break;
            case APIKey_Weibo_Unfavorite:
                url = getConfigUrl("weibo_unfavorite");
                break;
            case APIKey_Weibo_Checkfavorite:
                url = getConfigUrl("weibo_checkfavorite");
                break;
            // The general like key and the fanchang like key fall through to weibo_like, so one
            // override redirects both.
            case APIKey_Weibo_Like:
            case APIKEY_LikeFanchang:
                url = getConfigUrl("weibo_like");
                break;
            case APIKey_Weibo_Recommend:
                url = getConfigUrl("weibo_recommend");
                break;
            case APIKey_GetMainCategory:
                url = getConfigUrl("category_hot");
                break;
            case APIKey_NEW_GUANGCHANG:
                url = getConfigUrl("category_board");
                break;
            case APIKey_Category_AOD:
                url = getConfigUrl("category_aod");
                break;
            case APIKey_Category_AOD_LIVE:
                url = getConfigUrl("category_aod_live_v7");
                break;
            case APIKey_Category_AOD_YQ:
                url = getConfigUrl("category_aod_yq_v7");
                break;
            case APIKey_Hot_Today_Selected:
                url = getConfigUrl("hot_today_selected");
                break;
            case APIKey_Hot_Room_Page_AD:
                url = getConfigUrl("common_banner_v8");
                break;
            case APIKey_Category_TopList:
                url = getConfigUrl("category_toplist");
                break;
            case APKKey_Category_Match:
                url = getConfigUrl("category_match");
                break;
            // Deleting one message and deleting a list share pm_delete; the two keys differ only
            // in what callers send, not in the address.
            case APIKey_SMS_DEL_ONE:
            case APIKey_SMS_DEL_LIST:
                url = getConfigUrl("pm_delete");
                break;
            case APIKey_SMS_ADD:
                url = getConfigUrl("pm_add");
                break;
            case APIKey_SMS_GET_NEW:
                url = getConfigUrl("pm_unreadinfo");
                break;
            case APIKey_SMS_PEOPLE:
                url = getConfigUrl("pm_getmessage");
                break;
            // This case and the next one both read album_user_album, so the two album keys always
            // resolve to the same URL even though they are listed separately.
            case APIKey_GetAlbums:
                url = getConfigUrl("album_user_album");
                break;
            case APIKEY_GetUserAlbums:
                url = getConfigUrl("album_user_album");
                break;
            case APIKEY_UploadUserAlbums:
                url = getConfigUrl("album_user_addimage");
                break;
            case APIKey_DeleteUserPics:
                url = getConfigUrl("album_user_delimage");
                break;
            case APIKey_SMS_ALL:
                url = getConfigUrl("pm_getmessagelist");
                break;
            case APIKey_WeiboList_HotRecordToday:
                url = getConfigUrl("hot_zone_topics");
                break;
            case APIKey_Song_Albums:
                url = getConfigUrl("album_fc_album");
                break;
            case APIKey_Song_AddImage:
                url = getConfigUrl("album_fc_addimage");
                break;
            case APIKey_Song_DelImage:
                url = getConfigUrl("album_fc_delimage");
                break;
            case APIKey_WeiboList_Top:
                break;
            case APIKey_UserTop:
                url = getConfigUrl("hot_people");
                break;
            case APIKey_Channel_ByTopbanzou:
                url = getConfigUrl("hot_banzou");
                break;
            case APIKey_Channel_ByPinyin:
                url = getConfigUrl("search_song");
                break;
            case APIKey_Channel_BySinger:
                url = getConfigUrl("search_singer");
                break;
            case APIKey_Channel_ByAll:
                url = getConfigUrl("search_search_all");
                break;
            case APIKey_Channel_HotSearch:
                url = getConfigUrl("hot_hotsearch");
                break;
            // Whole uploads and slice uploads both resolve through upload_upload, so both kinds of
            // upload always go to the same address.
            case APIKey_Song_Upload:
            case APIKey_Song_Upload_Slice:
                url = getConfigUrl("upload_upload");
                break;
            case APIKey_ACTIVATE:
                url = getConfigUrl("log_activelog");
                break;
            // Both share-log keys write to log_sharelog; the web share log uses its own entry
            // further down.
            case APIKey_SHARE_LOG:
            case APIKey_SHARE_SUCCESS_LOG:
                url = getConfigUrl("log_sharelog");
                break;
            case APIKey_SHARE_WEB:
                url = getConfigUrl("log_shareweb");
                break;
            // Song and fanchang URL requests share url_song, so changing that one entry moves
            // both.
            case APIKey_GetSongURL:
            case APIKey_GetFanChangURL:
                url = getConfigUrl("url_song");
                break;
            case APIKey_GetSingerPicURL:
                url = getConfigUrl("url_singerpic");
                break;
            case APIKey_GetLyrcURL:
                url = getConfigUrl("url_lyric");
                break;
            case APIKey_GetNetLyrcURL:
                url = getConfigUrl("url_netlyric");
                break;
            case APIKey_Bind_Phone:
                url = getConfigUrl("user_bindphone");
                break;
            case APIKey_Change_Phone:
                url = getConfigUrl("common_exchangephone");
                break;
            case APIKey_Exchange:
                url = getConfigUrl("common_exchange");
                break;
            case APIKey_Modify_PassWord:
                url = getConfigUrl("user_changepassword");
                break;
            // Three detail keys (song, fanchang, segment) fall through to url_bzdetail; a server
            // override of that entry affects all three.
            case APIKey_Song_Info:
            case APIKey_FanChang_Info:
            case APIKey_Segment_Info:
                url = getConfigUrl("url_bzdetail");
                break;
            case APIKey_FanChang_Cover:
                url = getConfigUrl("album_fc_cover");
                break;
            case APIKey_FanChang_Cover_Data:
                url = getConfigUrl("album_fc_cover_data");
                break;
            // Adding eigen, score and cover data all post through album_fc_addcover, while reading
            // eigen and score back uses the separate entries below.
            case APIKey_FanChang_Add_Eigen:
            case APIKey_FanChang_Add_Score:
            case APIKey_FanChang_Add_Cover:
                url = getConfigUrl("album_fc_addcover");
                break;
            case APIKey_FanChang_Get_Eigen:
                url = getConfigUrl("album_fc_eigen");
                break;
            case APIKey_FanChang_Get_Score:
                url = getConfigUrl("album_fc_score");
                break;
            case APIKey_Home_Page:
                getConfigUrl("common_home");
                url = getConfigUrl("common_homepage");
                break;
            case APIKey_ListPeopleHeChang:
                url = getConfigUrl("user_hechang_topics");
                break;
            case APIKey_UserBlack_Add:
                url = getConfigUrl("user_blacklistadd");
                break;
            case APIKey_UserBlack_Del:
                url = getConfigUrl("user_blacklistdel");
                break;
            case APIKey_UserBlack_ShortList:
                url = getConfigUrl("user_blacklistshort");
                break;
            case APIKey_UserBlack_List:
                url = getConfigUrl("user_blacklist");
                break;
            case APIKey_UserBlack_Check:
                url = getConfigUrl("user_blacklistcheck");
                break;
            case APIKey_Report:
                url = getConfigUrl("feedback_report");
                break;
            case APIKey_Report_Banzou_Lowquality:
                url = getConfigUrl("feedback_banzou_lowquality");
                break;
            case APIKey_Report_Lyrc_Error:
                url = getConfigUrl("feedback_lyrc_error");
                break;
            case APIKey_Report_Lyrc_Unalign:
                url = getConfigUrl("feedback_lyrc_unalign");
                break;
            case APIKey_GetLiveUp:
                url = getConfigUrl("live_upurl");
                break;
            case APIKey_GetLiveDown:
                url = getConfigUrl("live_downurl");
                break;
            case APIKey_GetUserFace:
                url = getConfigUrl("user_getface");
                break;
            case APIKey_GetValidCode:
                url = getConfigUrl("common_validcode");
                break;
            // GetSmsCode and ReGetSmsCode are separate cases that read the same common_smscode_v2
            // entry, so a resend always goes to the same address as the first request.
            case APIKey_GetSmsCode:
                url = getConfigUrl("common_smscode_v2");
                break;
            case APIKey_ReGetSmsCode:
                url = getConfigUrl("common_smscode_v2");
                break;
            case APIKey_VerifySmsCode:
                url = getConfigUrl("common_validatesms");
                break;
            case APIKey_ValidDate:
                url = getConfigUrl("common_validate");
                break;
            case APIKey_UserGift:
                url = getConfigUrl("live_recentgift");
                break;
            case APIKey_MyGiftByUser:
                url = getConfigUrl("live_getgiftbyuser");
                break;
            case APIKey_RoomGiftSpendTop:
                url = getConfigUrl("live_roomgift");
                break;
            case APIKey_MyGiftGroup:
                url = getConfigUrl("live_getmygiftgroup");
                break;
            case APIKey_BuyGift:
                url = getConfigUrl("live_buygift");
                break;
            case APIKey_Get_Super_Gift_Fans:
                url = getConfigUrl("live_gifttopsbyfcid");
                break;
            case APIKey_GiftList:
                url = getConfigUrl("live_giftvehiclelist");
                break;
            case APIKey_GiftListGroup:
                url = getConfigUrl("live_giftvehiclelistgroupv6");
                break;
            case APIKey_GiftListGroupBox:
                url = getConfigUrl("live_bxgiftlistgroup");
                break;
            case APIKey_GiftListGroupBoxEntry:
                url = getConfigUrl("live_bxgiftvehiclelistgroupv3");
                break;
            case APIKey_GiftListGroupBag:
                url = getConfigUrl("live_backpack");
                break;
            case APIKey_LIVE_VEHICLESTORE:
                url = getConfigUrl("live_vehiclestore");
                break;
            case APIKey_Convert_RMB_To_AiBi:
                url = getConfigUrl("live_convert_rmb");
                break;
            case APIKey_GetOrderStatus:
                url = getConfigUrl("live_trade_get_order_status");
                break;
            // The normal and customer order-info keys both read live_trade_pay_v3, while the VIP
            // keys that follow use their own live_vip_* entries.
            case APIKey_GetOrderInfo:
                url = getConfigUrl("live_trade_pay_v3");
                break;
            case APIKey_GetOrderInfoCustomer:
                url = getConfigUrl("live_trade_pay_v3");
                break;
            case APIKey_GetOrderInfoVip:
                url = getConfigUrl("live_vip_trade_pay");
                break;
            case APIKey_GetOrderStatusVip:
                url = getConfigUrl("live_vip_trade_get_order_status");
                break;
            case APIKey_GetTradeVipList:
                url = getConfigUrl("live_vip_trade_get_trade_money");
                break;
            case APIKey_GetAllOrders:
                url = getConfigUrl("live_trade_get_user_order");
                break;
            case APIKey_GetPayEventNotice:
                url = getConfigUrl("live_activity");
                break;
            case APIKey_GetTradePriceList:
                url = getConfigUrl("live_trade_get_trade_money_v3");
                break;
            case APIKey_GetConsumeList:
                url = getConfigUrl("live_trade_get_user_present");
                break;
            case APIKey_Room_Create:
                url = getConfigUrl("live_getrid");
                break;
            // Editing the room, its name and its image share live_edit; the three keys differ only
            // in the request built by callers.
            case APIKey_Room_Edit:
            case APIKey_Room_Edit_Name:
            case APIKey_Room_Edit_Image:
                url = getConfigUrl("live_edit");
                break;
            case APIKey_HotRoomList:
                url = getConfigUrl("live_hotroom");
                break;
            case APIKey_SearchRoom:
                url = getConfigUrl("live_searchroom");
                break;
            case APIKey_Room_Info:
                url = getConfigUrl("live_getroominfo");
                break;
            case APIKey_HallOfflineMessage:
                url = getConfigUrl("hall_offlinemsg");
                break;
            case APIKey_LiveServer:
                url = getConfigUrl("live_sigserver");
                break;
            case APIKey_LiveServerHall:
                url = getConfigUrl("hall_hallserver");
                break;
            case APIKey_RoomParam:
                url = getConfigUrl("live_roomparam");
                break;
            case APIKey_Common_Property:
                url = getConfigUrl("common_property");
                break;
            case APIKey_Common_Client_Log:
                url = getConfigUrl("common_clientlog");
                break;
            case APIKey_Room_GetMices:
                url = getConfigUrl("live_getmics");
                break;
            case APIKey_Room_Multi_GetMices:
                url = getConfigUrl("live_multi_getmics");
                break;
            case APIKey_Room_GetMicesWhiteList:
                url = getConfigUrl("live_whitelist");
                break;
            case APIKey_Room_GetUsers:
                url = getConfigUrl("live_getsortedusers");
                break;
            case APIKey_Room_Invite_Users:
                url = getConfigUrl("live_onlinehongren_v2");
                break;
            case APIKey_Room_Invite_Users2:
                url = getConfigUrl("live_joinable_user");
                break;
            case APIKey_UserWhite_Add:
                url = getConfigUrl("live_addtowhitelist");
                break;
            case APIKey_UserWhite_Del:
                url = getConfigUrl("live_delfromwhitelist");
                break;
            case APIKey_UserWhite_Check:
                url = getConfigUrl("live_checkinwhitelist");
                break;
            case APIKey_Friends_In_ROOM:
                url = getConfigUrl("live_getusers_myfriend");
                break;
            case APIKey_GetSongPicURL:
                url = getConfigUrl("url_songpic");
                break;
            case APIkey_ListHeChang:
                url = getConfigUrl("weibo_combined_topics");
                break;
            // This is the entry that saveUrl stores and that getUrl uses as its default, so an
            // override of common_config in mUrls changes the config address saved for the next
            // launch.
            case APIKey_Get_Config:
                url = getConfigUrl("common_config");
                break;
            // Both level-image keys fall through to level_levelimg.
            case APIKey_Level_Img:
            case APIKey_GetLevelImgUrl:
                url = getConfigUrl("level_levelimg");
                break;
            case APIKey_Level_RoomDetail:
                url = getConfigUrl("level_roomdetail");
                break;
            case APIKey_Level_UserDetail:
                url = getConfigUrl("level_userdetail");
                break;
            case APIKey_Fortune_Detail:
                url = getConfigUrl("level_fortunedetail");
                break;
            case APIKey_Fortune_Rule:
                url = getConfigUrl("level_fortunerule");
                break;
            case APIKey_Peerage_Detail:
                url = getConfigUrl("level_peeragedetail_v3");
                break;
            case APIKey_Level_Infodecodetail:
                url = getConfigUrl("level_infodecodetail");
                break;
            case APIKey_Level_Enterdecodetail:
                url = getConfigUrl("level_enterdecodetail");
                break;
            case APIKey_Friends_Recommend_ROOM:
                url = getConfigUrl("live_interest");
                break;
            case APIKey_Friends_ROOM:
                url = getConfigUrl("live_followplay");
                break;
            case APIKey_Get_Third_Config:
                url = getConfigUrl("common_third");
                break;
            case APIKey_Get_Start_Pic:
                url = getConfigUrl("common_flashscreen");
                break;
            case APIKey_GetRoomSongScore:
                url = getConfigUrl("live_songscore");
                break;
            // live_roomrank is also read by APIKey_Room_RoomRank further down, so both rank keys
            // move together when that entry changes.
            case APIKey_GetFixedRoomRank:
                url = getConfigUrl("live_roomrank");
                break;
            case APIKey_Club_Add:
                url = getConfigUrl("family_add_family");
                break;
            case APIKey_Club_Del:
                url = getConfigUrl("family_del_family");
                break;
            case APIKey_Club_Edit:
                url = getConfigUrl("family_edit_family");
                break;
            case APIKey_Club_Apply_Add:
                url = getConfigUrl("family_add_apply");
                break;
            case APIKey_Club_Apply_Del:
                url = getConfigUrl("family_del_apply");
                break;
            case APIKey_Club_Apply_List:
                url = getConfigUrl("family_apply_list");
                break;
            case APIKey_Get_Club_Info:
                url = getConfigUrl("family_get_family");
                break;
            case APIKey_Club_User_List:
                url = getConfigUrl("family_list_member");
                break;
            case APIKey_AddTo_Club:
                url = getConfigUrl("family_add_member");
                break;
            case APIKey_DelTo_Club:
                url = getConfigUrl("family_del_member");
                break;
            // The plain and recommendation variants of "my club" share family_my_family.
            case APIKey_Get_My_Club:
            case APIKey_Get_My_Club_Tuijian:
                url = getConfigUrl("family_my_family");
                break;
            case APIKey_Club_Relation:
                url = getConfigUrl("family_relation_family");
                break;
            case APIKey_Quit_Club:
                url = getConfigUrl("family_quit_family");
                break;
            case APIKey_Search_Club:
                url = getConfigUrl("family_search_family");
                break;
            case APIKey_Add_Vice_Admin:
                url = getConfigUrl("room_admin_add_admin");
                break;
            case APIKey_Del_Vice_Admin:
                url = getConfigUrl("room_admin_del_admin");
                break;
            case APIKey_USE_DEAL_WITH:
                url = getConfigUrl("common_touchhelp");
                break;
            case APIKey_GET_FACE_SYSTEM:
                url = getConfigUrl("user_getface_sys");
                break;
            case APIKey_UserFollowList_Short:
                url = getConfigUrl("user_focusfriend");
                break;
            case APIKey_RoomVipList:
                url = getConfigUrl("live_vip_order");
                break;
            case APIKey_RoomHanHua:
                url = getConfigUrl("live_shout");
                break;
            case APIKey_RoomBuyVip:
                url = getConfigUrl("live_buy_vip");
                break;
            case APIKey_Hot_Program:
                url = getConfigUrl("common_stir");
                break;
            case APIKey_Hot_Program_Thumb:
                url = getConfigUrl("common_stir_thumb");
                break;
            case APIKey_Weibo_Listen:
                url = getConfigUrl("common_listen_end");
                break;
            case APIKey_GetMic_RoomList:
                url = getConfigUrl("live_all_liveroom");
                break;
            case APIKey_GetMic_FarmilyRoomList:
                url = getConfigUrl("live_familyliveroomlist");
                break;
            case APIKey_Rondom_Room_Info:
                url = getConfigUrl("live_randomliveroom");
                break;
            case APIKey_GetVipList:
                url = getConfigUrl("live_viplist");
                break;
            case APIKey_SystemUserList_Short:
                url = getConfigUrl("user_sysuser");
                break;
            case APIKey_WeiboList_HotRecordHistory:
                url = getConfigUrl("hot_history_topics");
                break;
            case APIKEY_WEEK_TOPICS:
                url = getConfigUrl("hot_week_topics");
                break;
            case APIKEY_HISTORY_YAOQING:
                url = getConfigUrl("hot_history_yaoqing");
                break;
            case APIKey_Kick_User:
                url = getConfigUrl("live_kickuser");
                break;
            case APIKey_WeiBoRank:
                url = getConfigUrl("hot_hotfc");
                break;
            case APIKey_FriendsHechang:
                url = getConfigUrl("user_my_friends_yaoqing");
                break;
            // Reads user_user_setting, the same entry used by APIKey_User_Setting_Get below, so
            // both setting requests share one address.
            case APIKey_USER_TUISONG_SETTING:
                url = getConfigUrl("user_user_setting");
                break;
            case APIKey_COMMON_DISCOVERY:
                url = getConfigUrl("common_ranklist_v7");
                break;
            case APIKey_FARMILY_BANGDAN:
                url = getConfigUrl("family_familyranklist");
                break;
            case APIKey_USER_SUBSCRIPTION:
                url = getConfigUrl("user_subscription");
                break;
            case APIKey_USER_DISABLE_RECEIVE_SUBSCRIPTION:
                url = getConfigUrl("user_disable_receive_subscription");
                break;
            case APIKey_USER_ENABLE_RECEIVE_SUBSCRIPTION:
                url = getConfigUrl("user_enable_receive_subscription");
                break;
            case APIKey_USER_UPDATE_GETUI_ID:
                url = getConfigUrl("user_update_getui_id");
                break;
            case APIKey_USER_UNSUBSCRIBE:
                url = getConfigUrl("user_unsubscribe");
                break;
            case APIKey_USER_SUBSCRIBE:
                url = getConfigUrl("user_subscribe");
                break;
            case APIKey_User_Setting_Get:
                url = getConfigUrl("user_user_setting");
                break;
            // Each hide/show privacy toggle pair uses two separate entries (enable and disable),
            // so both halves must be present in at least one map for the pair to resolve.
            case APIKey_User_Setting_HideFortune_Enable:
                url = getConfigUrl("user_enable_lowkey");
                break;
            case APIKey_User_Setting_HideFortune_Disable:
                url = getConfigUrl("user_disable_lowkey");
                break;
            case APIKey_User_Setting_HidePeerage_Enable:
                url = getConfigUrl("user_enable_peerage_lowkey");
                break;
            case APIKey_User_Setting_HidePeerage_Disable:
                url = getConfigUrl("user_disable_peerage_lowkey");
                break;
            case APIKey_User_Setting_HideRoomVipFaceframe_Enable:
                url = getConfigUrl("user_enable_roomvip_lowkey");
                break;
            case APIKey_User_Setting_HideRoomVipFaceframe_Disable:
                url = getConfigUrl("user_disable_roomvip_lowkey");
                break;

            case APIKey_LIVE_SETINUSEVEHICLE:
                url = getConfigUrl("live_setinusevehicle");
                break;
            case APIKey_LIVE_BUYVEHICLE:
                url = getConfigUrl("live_buyvehicle");
                break;
            case APIKey_LIVE_HISTORYVEHICLE:
                url = getConfigUrl("live_historyvehicle");
                break;
            case APIKey_LIVE_CURRENTVEHICLE:
                url = getConfigUrl("live_currentvehicle");
                break;
            case APIKey_LIVE_LIVEROOMLIST:
                url = getConfigUrl("live_liveroomlist");
                break;
            case APIKey_LIVE_VEHICLEPRODUCT:
                url = getConfigUrl("live_vehicleproduct");
                break;
            case APIKey_LIVE_SETUNUSEVEHICLE:
                url = getConfigUrl("live_setunusevehicle");
                break;
            case APIKey_FEEDBACK_BANZOU_FEEDBACK:
                url = getConfigUrl("feedback_banzou_feedback");
                break;
            case APIKey_COMMON_RECORDHELP:
                url = getConfigUrl("common_recordhelp");
                break;
            case APIKey_FAMILY_FAMILYLEVEL:
                url = getConfigUrl("family_familylevel_v2");
                break;
            case APIKey_FAMILY_FAMILYINFO:
                url = getConfigUrl("family_familyinfo_v2");
                break;
            // The branch is chosen on every call, so the URL follows VideoUtils.isUseNewFaceU() at
            // lookup time rather than being fixed once. The two branches read different entries,
            // common_faceconfig_v2 and common_faceconfig.
            case APIKEY_GET_FACES:// 素材
            {
                if (VideoUtils.isUseNewFaceU()) {
                    url = getConfigUrl("common_faceconfig_v2");
                } else {
                    url = getConfigUrl("common_faceconfig");
                }
                break;
            }
            case APIKEY_GET_FACES_DOUYIN:// 素材
            {
                url = getConfigUrl("common_facedyconfig");
                break;
            }
            // Same per-call choice as the face config: the result depends on
            // VideoUtils.isUseNewFaceU() each time, picking common_starconfig_v2 or
            // common_starconfig.
            case APIKEY_GET_STARS: {
                if (VideoUtils.isUseNewFaceU()) {
                    url = getConfigUrl("common_starconfig_v2");
                } else {
                    url = getConfigUrl("common_starconfig");
                }
                break;
            }
            case APIKEY_GET_ENTRANCE:
                url = getConfigUrl("family_familyactivity");
                break;
            case APIKEY_GET_APKINFO:
                url = getConfigUrl("common_apkinfo");
                break;
            case APIKEY_GET_RESOURCES:
                url = getConfigUrl("common_resource_config");
                break;
            case APIKEY_GET_BILLBOARD:
                url = getConfigUrl("hot_billboard");
                break;
            case APIKEY_HALL_MYMSG:
                url = getConfigUrl("hall_promptmsg");
                break;
            // Three machine-audio keys (init config, adjust config, upload log) fall through to
            // one entry, android_machine_audiouploadlog.
            case APIKey_Machine_AudioInitConig:
            case APIKey_Machine_AudioAjustConfig:
            case APIKey_Machine_AudioUploadLog:
                url = getConfigUrl("android_machine_audiouploadlog");
                break;
            case APIKey_OpenSL_Config:
                url = getConfigUrl("android_opensl_config");
                break;
            case APIKey_Recorder_Config:
                url = getConfigUrl("android_recorder_config");
                break;
            case APIKey_Report_Recorder_Config:
                url = getConfigUrl("android_report_recorder_config");
                break;
            case APIKey_Machine_Config:
                url = getConfigUrl("android_machine_config");
                break;
            case APIKEY_SendLog:
                url = getConfigUrl("android_sendlog");
                break;
            case APIKEY_CrashLog:
                url = getConfigUrl("android_crashlog");
                break;
            case APIKey_EVENT_SEND:
                url = getConfigUrl("android_event_send");
                break;
            case APIKey_DAY_EVENT:
                url = getConfigUrl("android_day_event");
                break;
            case APIKey_Post_TimeEvents:
                url = getConfigUrl("android_post_timeevents");
                break;
            case APIKEY_MYFRIEND_TOPICS_RECOMMENT_FIRST:
                url = getConfigUrl("user_myfriend_first_topics_recomment");
                break;
            case APIKEY_MYFRIEND_TOPICS_NEWS_RECOMMENT:
                url = getConfigUrl("user_myfriend_topics_news");
                break;
            // Reads hot_today_selected, the same entry as APIKey_Hot_Today_Selected, so both keys
            // always resolve to the same URL.
            case APIKEY_TOPICS_RECOMMENT:
                url = getConfigUrl("hot_today_selected");
                break;
            case APIKEY_COMMON_AUTHHELP:
                url = getConfigUrl("common_authhelp");
                break;
            case APIKEY_GET_SUGGEST:
                url = getConfigUrl("search_suggestion");
                break;
            case APIKey_Song_Private:
                url = getConfigUrl("weibo_set_private");
                break;
            case APIKey_Song_Public:
                url = getConfigUrl("weibo_set_public");
                break;
            case APIKey_Song_Include:
                url = getConfigUrl("weibo_new_record");
                break;
            case APIKey_GiftInfo:
                url = getConfigUrl("live_giftinfo");
                break;
            case APIKey_Region:
                url = getConfigUrl("hot_zones");
                break;
            case APIKey_Add_HostMic:
                url = getConfigUrl("live_set_host_mic");
                break;
            case APIKey_Del_HostMic:
                url = getConfigUrl("live_del_host_mic");
                break;
            case APIKey_JingXuan_HotRoom:
                url = getConfigUrl("live_hot_select_room");
                break;
            case APIKey_JingXuan_HotUser:
                url = getConfigUrl("live_hotdaren");
                break;
            case APIKey_Search_Friends_By_Uids:
                url = getConfigUrl("user_relations");
                break;
            case APIKey_WeiboList_Topic_Forward:
                url = getConfigUrl("user_recent_forwards");
                break;
            case APIKey_WeiboList_Post2:
                url = getConfigUrl("user_recent_topics_withtop");
                break;
            case APIKey_Weibo_AddTop:
                url = getConfigUrl("weibo_add_top");
                break;
            case APIKey_Weibo_DelTop:
                url = getConfigUrl("weibo_del_top");
                break;
            // The three banzou category lookups use separate entries, and the next case reads a
            // hot_ prefixed entry rather than common_, so overrides must use these exact strings.
            case APIKey_Banzou_Category: // 分类
                url = getConfigUrl("common_banzou_class");
                break;
            case APIKey_Banzou_Theme: // 按分类取标签
                url = getConfigUrl("common_banzou_theme");
                break;
            case APIKey_Banzou_Hot: // 按分类取热门
                url = getConfigUrl("hot_hot_banzou");
                break;
            case APIKey_Banzou_Category2: // 30+10+分类列表
                url = getConfigUrl("hot_banzou_category");
                break;
            case APIKey_FanChang_WebP: // webp
                url = getConfigUrl("album_fc_webp");
                break;
            case APIKey_DanMu: //弹幕
                url = getConfigUrl("weibo_commentdanmu");
                break;
            case APIKey_GiftDanMu: //礼物弹幕
                url = getConfigUrl("weibo_giftdanmu");
                break;
            case APIKey_Enable_DanMu: //添加弹幕屏蔽
                url = getConfigUrl("user_enable_danmu");
                break;
            case APIKey_Disable_DanMu: //关闭弹幕屏蔽
                url = getConfigUrl("user_disable_danmu");
                break;
            case APIKey_DanMu_Status: //查看弹幕屏蔽
                url = getConfigUrl("user_get_danmu_status");
                break;
            case APIKey_feedback_notify: //获取问题反馈未读数
                url = getConfigUrl("common_feedback_notify");
                break;
            case APIKey_hot_banzou_category:// 分区hot_banzou_category
                url = getConfigUrl("category_aod_hot_banzou");
                break;
            case APIKey_sing_song_square:// 声望计划歌曲广场
                url = getConfigUrl("category_choose_song");
                break;
            case APIKey_sing_song_square_room:// 全民查歌
                url = getConfigUrl("category_choose_song_live");
                break;
            case APIKey_GiftImg:
                url = getConfigUrl("live_giftimg");
                break;
            case APIKey_MV_EDIT_CONFIG:
                url = getConfigUrl("common_mveditconfig");
                break;
            case APIKey_MV_EDIT_CONFIG_AUDIO:
                url = getConfigUrl("common_mveditconfig_audio");
                break;
            case APIKey_Quick_Reply:// 快速回复
                url = getConfigUrl("common_quickreply");
                break;
            case APIKey_Weibo_Songlist_Add:// 发布唱啊招聘
                url = getConfigUrl("weibo_new_songlist");
                break;
            case APIKey_Weibo_Songlist_Update:// 更新唱啊招聘
                url = getConfigUrl("weibo_update_songlist");
                break;
            case APIKey_Weibo_Songlist_Get:// 获取唱啊招聘
                url = getConfigUrl("weibo_get_songlist");
                break;
            case APIKey_Weibo_Songlist_Detail:// 唱啊招聘详情
                url = getConfigUrl("weibo_songlist_info");
                break;
            case APIKey_Weibo_Songlist_Delete:// 删除唱啊招聘
                url = getConfigUrl("weibo_del_songlist");
                break;
            case APIKey_Songlist_Favorite_List:// 我收藏的招聘列表
                url = getConfigUrl("user_myfavorite_songlist");
                break;
            case APIKey_Songlist_Favorite_List_Simple:// 我收藏的招聘列表极简版
                url = getConfigUrl("user_myfavorite_songlist_short");
                break;
            case APIKey_Songlist_Favorite:// 收藏招聘
                url = getConfigUrl("weibo_songlistfavorite");
                break;
            case APIKey_Songlist_UnFavorite:// 取消收藏招聘
                url = getConfigUrl("weibo_songlistunfavorite");
                break;
            case APIKey_Songlist_IsFavorite:// 是否已收藏招聘
                url = getConfigUrl("weibo_songlistcheckfavorite");
                break;
            case APIKey_Screen_Ad:
                url = getConfigUrl("common_screen_ad");
                break;
            case APIKey_Charge_Ad:
                url = getConfigUrl("live_rechargeinfo");
                break;
            case APIKEY_NEED_AUTH_TO_RECHARGE:
                url = getConfigUrl("live_need_auth_to_recharge");
                break;
            case APIKey_Service_Notify:
                url = getConfigUrl("feedback_notify");
                break;
            case APIKey_Service_Start:
                url = getConfigUrl("common_start_service");
                break;
            case APIKey_Service_End:
                url = getConfigUrl("common_end_service");
                break;
            case APIKey_Service_Status:
                url = getConfigUrl("common_service_status");
                break;
            case APIKey_Start_Chat:
                url = getConfigUrl("common_start_chat");
                break;
            case APIKey_Send_Chat:
                url = getConfigUrl("common_send_chat");
                break;
            case APIKey_Live_AGORA_INFO:
                url = getConfigUrl("live_agoraio");
                break;
            case APIKey_Live_GET_SONGS:
                url = getConfigUrl("live_getsongs");
                break;
            case APIKey_Mv_Event:
                url = getConfigUrl("common_mvevents");
                break;
            case APIKey_Room_Game_Msg_List:
                url = getConfigUrl("common_gameconfig");
                break;
            case APIKey_Room_Game_Msg:
                url = getConfigUrl("live_game_msg");
                break;
            case APIKey_TB_INIT:
                url = getConfigUrl("livegame_tbinit");
                break;
            case APIKey_TB_CLOSE:
                url = getConfigUrl("livegame_tbclose");
                break;
            case APIKey_TB_NEXT:
                url = getConfigUrl("livegame_tbnext");
                break;
            case APIKey_TB_FINISH:
                url = getConfigUrl("livegame_tbfinish");
                break;
            case APIKey_BM_STATUS:
                url = getConfigUrl("livegame_bmstatus");
                break;
            case APIKey_BM_START:
                url = getConfigUrl("livegame_bmstart");
                break;
            case APIKey_BM_STOP:
                url = getConfigUrl("livegame_bmstop");
                break;
            case APIKey_BM_SET_DURATION:
                url = getConfigUrl("livegame_bmsetduration");
                break;
            case APIKey_Gift_Challenge_Init:
                url = getConfigUrl("livegame_gcinit");
                break;
            case APIKey_Gift_Challenge_Stop:
                url = getConfigUrl("livegame_gcstop");
                break;
            case APIKey_Update_Token:
                url = getConfigUrl("user_update_token");
                break;
            case APIKey_Search_Seg:
                url = getConfigUrl("search_search_seg");
                break;
            case APIKey_Hot_Seg:
                url = getConfigUrl("hot_hot_segment");
                break;
            case APIKey_User_Bz:
                url = getConfigUrl("user_user_banzou");
                break;
            case APIKey_Pendant_List:
                url = getConfigUrl("user_framelist");
                break;
            case APIKey_Pendant_Set:
                url = getConfigUrl("user_setframe");
                break;
            case APIKey_Pendant_Unset:
                url = getConfigUrl("user_unsetframe");
                break;
            case APIKey_Vip_Detail:
                url = getConfigUrl("level_vipdetail_v3");
                break;
            case APIKey_Box_Start:
                url = getConfigUrl("livegame_bxstart");
                break;
            case APIKey_Box_Stop:
                url = getConfigUrl("livegame_bxstop");
                break;
            case APIKey_User_Level:
                url = getConfigUrl("level_userlevel");
                break;
            case APIKey_Bag_Gift_Detail:
                url = getConfigUrl("live_backpack_gift_detail");
                break;
            case APIKey_Reprot_Url:
                url = getConfigUrl("feedback_report_web");
                break;
            case APIKey_Set_MaxGift:
                url = getConfigUrl("livegame_tbsetmaxgift");
                break;
            case APIKey_Get_MaxGift:
                url = getConfigUrl("livegame_tbgetmaxgift");
                break;
            // These two rank cases read different entries; APIKey_Room_RoomRank shares
            // live_roomrank with APIKey_GetFixedRoomRank above.
            case APIKey_Room_RoomGift://房间礼物榜
                url = getConfigUrl("live_roomgiftrankpage");
                break;
            case APIKey_Room_RoomRank://房间排行榜
                url = getConfigUrl("live_roomrank");
                break;
            case APIKey_Debug_Log:
                url = getConfigUrl("log_debug_info");
                break;
            case APIKey_Bind_Info:
                url = getConfigUrl("user_bindinfo");
                break;
            case APIKey_Guess_Start:
                url = getConfigUrl("livegame_jcstart");
                break;
            case APIKey_Guess_Bet:
                url = getConfigUrl("livegame_jcbet");
                break;
            case APIKey_Guess_Stop:
                url = getConfigUrl("livegame_jcstop");
                break;
            case APIKey_Guess_Notify:
                url = getConfigUrl("livegame_jcnotify");
                break;
            case APIKey_FANS_LIST_URL:
                url = getConfigUrl("url_fans_list_url");
                break;
            case APIKey_HOST_DETAIL_URL:
                url = getConfigUrl("level_hostdetail");
                break;
            case APIKey_RoomTopUserList_Short:
                url = getConfigUrl("live_roomgiftrank_v2");
                break;
            case APIKey_GET_LIVE_VIDEO_PARAM:
                url = getConfigUrl("live_videoparam");
                break;
            case APIKey_GET_ROOM_ACTIVITY:
                url = getConfigUrl("live_room_activity");
                break;
            case APIKey_GET_ROOM_ACTION:
                url = getConfigUrl("live_room_action");
                break;
            case APIKEY_MATCH_START:
                url = getConfigUrl("livegame_matchstart");
                break;
            case APIKEY_MATCH_STOP:
                url = getConfigUrl("livegame_matchstop");
                break;
            case APIKEY_MATCH_STATUS:
                url = getConfigUrl("livegame_matchstatus");
                break;
            case APIKEY_APP_ACTION:
                url = getConfigUrl("live_app_action");
                break;
            case APIKey_Diamond_Product:// 获取钻石商品
                url = getConfigUrl("live_diamond_product");
                break;
            case APIKey_Buy_Diamond:// 购买钻石
                url = getConfigUrl("live_buy_diamond");
                break;
            case APIKey_Room_Rank_Activity:// 单房间的周,月消费榜
                url = getConfigUrl("live_room_rank_activity");
                break;
            case APIKey_Hall_Privacy_Msg:
                url = getConfigUrl("hall_hallprivacymsg");
                break;
            case APIKey_Share_Topic_Msg:
                url = getConfigUrl("hall_hall_share_topic");
                break;
            case APIKey_Share_Room_Msg:
                url = getConfigUrl("hall_hall_share_room");
                break;
            case APIKey_Live_Gift_Number:
                // Passes the enum's own getKey string, which gives the same result the default
                // branch would.
                url = getConfigUrl(APIKey.APIKey_Live_Gift_Number.getKey());
                break;
            case APIKey_PLAYER_GIFT_ICON:
                url = getConfigUrl(APIKey.APIKey_PLAYER_GIFT_ICON.getKey());
                break;

            case APIKey_TOPIC_PLAYER_ACT:
                url = getConfigUrl(APIKey.APIKey_TOPIC_PLAYER_ACT.getKey());
                break;
            case APIKey_PLAYER_STATUS:
                url = getConfigUrl(APIKey.APIKey_PLAYER_STATUS.getKey());
                break;
            case APIKey_Live_Gift_Wish:
                url = getConfigUrl(APIKey.APIKey_Live_Gift_Wish.getKey());
                break;
            case APIKey_Live_Privacy_Msg:
                url = getConfigUrl("live_liveprivacymsg");
                break;
            case APIKey_Live_Public_Msg:
                url = getConfigUrl("live_liveppublicmsg");
                break;
            case APIKey_USER_ENABLE_FANS_LOWKEY:
                url = getConfigUrl("user_enable_fans_lowkey");
                break;
            case APIKey_USER_DISABLE_FANS_LOWKEY:
                url = getConfigUrl("user_disable_fans_lowkey");
                break;
            case APIKey_USER_ENABLE_FOLLOW_LOWKEY:
                url = getConfigUrl("user_enable_follow_lowkey");
                break;
            case APIKey_USER_DISABLE_FOLLOW_LOWKEY:
                url = getConfigUrl("user_disable_follow_lowkey");
                break;
            case APIKey_USER_ENABLE_GIFT_LOWKEY:
                url = getConfigUrl("user_enable_gift_lowkey");
                break;
            case APIKey_USER_DISABLE_GIFT_LOWKEY:
                url = getConfigUrl("user_disable_gift_lowkey");
                break;
            case APIKey_USER_ENABLE_GIFT_RECENT_LOWKEY:
                url = getConfigUrl("user_enable_gift_recent_lowkey");
                break;
            case APIKey_USER_DISABLE_GIFT_RECENT_LOWKEY:
                url = getConfigUrl("user_disable_gift_recent_lowkey");
                break;
            case APIKey_USER_ENABLE_GIFT_CONTRIB_LOWKEY:
                url = getConfigUrl("user_enable_gift_contrib_lowkey");
                break;
            case APIKey_USER_DISABLE_GIFT_CONTRIB_LOWKEY:
                url = getConfigUrl("user_disable_gift_contrib_lowkey");
                break;
            case APIKey_USER_ENABLE_MSG_LOWKEY:
                url = getConfigUrl("user_enable_msg_lowkey");
                break;
            case APIKey_USER_DISABLE_MSG_LOWKEY:
                url = getConfigUrl("user_disable_msg_lowkey");
                break;
            case APIKey_Audit_Config:
                url = getConfigUrl("common_android_check");
                break;
            case APIKey_Get_ICONURLS_Config:
                url = getConfigUrl("common_icon_path");
                break;
            case APIKey_LIVE_USERINFO:
                url = getConfigUrl("live_live_userinfo");
                break;
            case APIKEY_SVGA_PATH:
                url = getConfigUrl("common_svga_path");
                break;
            case APIKey_CPHOME_URL:
                url = getConfigUrl("user_cphome");
                break;
            case APIKey_CPINVITE_RECORD_URL:
                url = getConfigUrl("user_cpreq");
                break;
            case APIKEY_CP_ACCEPT_INVITE:
                url = getConfigUrl("user_accept_cp");
                break;
            case APIKEY_CP_QUERY_RELATIINO:
                url = getConfigUrl("user_cpstate");
                break;
            case APIKEY_GET_HOST_INCOME:
                url = getConfigUrl("live_gethostincome");
                break;
            case APIKEY_ROOMID_MAIL:
                url = getConfigUrl("live_roomid_mall");
                break;
            case APIKEY_FLY_PATH:
                url = getConfigUrl("common_fly_path");
                break;
            case APIKEY_BUBBLE_PATH:
                url = getConfigUrl("common_bubble_path");
                break;
            case APIKEY_DRESS_HOME:// 装扮中心
                url = getConfigUrl("user_dresshome_v2");
                break;
            case APIKEY_USER_FRAMEURL:// 装扮中心
                url = getConfigUrl("user_frameurl_v2");
                break;
            case APIKEY_USER_ICON_CONFIF2:// 头像框
                url = getConfigUrl("common_all_user_icon");
                break;
            case APIKEY_FAMILY_GETTAGUSERS: // 标签管理-获取家族标签成员数
                url = getConfigUrl("family_gettagusers");
                break;
            case APIKEY_FAMILY_ADDTAG:     // 标签管理-添加标签
                url = getConfigUrl("family_addtag");
                break;
            case APIKEY_FAMILY_DELTAG:     // 标签管理-删除标签
                url = getConfigUrl("family_deltag");
                break;
            case APIKEY_FAMILY_SETTAG:     // 标签管理-设置用户标签
                url = getConfigUrl("family_setusertag");
                break;
            case APIKEY_FAMILY_REMOVETAG:     // 标签管理 - 删除用户标签
                url = getConfigUrl("family_delusertag");
                break;
            case APIKEY_FAMILY_GETUSERTAG: // 标签管理 - 获取用户标签
                url = getConfigUrl("family_getusertag");
                break;
            case APIKEY_FAMILY_HOT_FAMILY: // 家族推荐
                url = getConfigUrl("family_hot_family");
                break;
            case APIKEY_FAMILY_FAMILYTASKS: //功勋榜
                url = getConfigUrl("family_familytasks");
                break;
            case APIKEY_GET_USERINFO_OF_TX:
                url = getConfigUrl("live_im");
                break;
            case APIKEY_REQUEST_RED_BAG_INFO: // 获取红包的使用信息
                url = getConfigUrl("live_familyhongbao");
                break;
            case APIKEY_GROUPHONGBAO_HELP: // 获取红包的使用信息
                url = getConfigUrl("live_grouphongbao_help");
                break;
            case APIKEY_HALL_CHECK:
                url = getConfigUrl("hall_hall_check");
                break;
            case APIKEY_CHECK_FAMILY_NAME:
                url = getConfigUrl("family_check_family_name");
                break;
            case APIKEY_CHECK_GROUP_MUTE:
                url = getConfigUrl("family_check_group_mute");
                break;
            case APIKEY_WEIBO_DEL_WEBP: // 删除动唱
                url = getConfigUrl("weibo_del_webp");
                break;
            case APIKEY_USER_USERS:
                url = getConfigUrl("user_users");
                break;
            case APIKEY_UPLOAD_MV_CHECK_STATUS: //检查视频压缩状态
                url = getConfigUrl("upload_mv_check_status");
                break;
            case APIKEY_UPLOAD_IMAGE_UPLOAD:    //上传图片流
                url = getConfigUrl("upload_image_upload");
                break;
            case APIKEY_UPLOAD_MV_UPLOAD:       //mv上传流
                url = getConfigUrl("upload_mv_upload");
                break;
            case APIKEY_WEIBO_NEWNEWS:      //发布新闻
                url = getConfigUrl("weibo_newNews");
                break;
            case APIKEY_RECENT_NEWS:      //我发布的新闻
                url = getConfigUrl("user_recent_forwards_news");
                break;
            case APIKEY_USER_MYFRIEND_NEWS:    //关注的人发布的新闻
                url = getConfigUrl("user_myfriend_news");
                break;
            case APIKEY_JINGXUAN2:
                // Like the gift-number cases above, this resolves through the constant's getKey
                // string, the same lookup the default branch performs.
                url = getConfigUrl(APIKey.APIKEY_JINGXUAN2.getKey());
                break;
            case APIKEY_CLEAR_GUEST:      //清除在麦列表中的游客
                url = getConfigUrl("live_clearguest");
                break;
            case APIKEY_ENABLE_NEWS_FORWARD:
                url = getConfigUrl("user_enable_news_forward");
                break;
            case APIKEY_DISABLE_NEWS_FORWARD:
                url = getConfigUrl("user_disable_news_forward");
                break;
            case APIKEY_USER_GIFTWALL:
                url = getConfigUrl("user_giftwall");
                break;
            case APIKey_GET_CHORUS_REQ:
                url = getConfigUrl("live_getchorusreq");
                break;
            case APIKey_LIVE_ALLOW_MIC:  //允许主持连麦文档
                url = getConfigUrl("live_allowmic");
                break;
            case APIKEY_USER_MEDALWALL:
                url = getConfigUrl("user_medal"); // 获取勋章墙
                break;
            case APIKEY_RECENT_EXCHANGE_ORDER: //获取兑换订单列表
                url = getConfigUrl("live_recent_exchange_order");
                break;
            case APIKEY_STAR_PRODUCT: //获取星耀商品信息
                url = getConfigUrl("live_star_product");
                break;
            case APIKEY_EXCHANGE_STAR: //购买星耀
                url = getConfigUrl("live_buy_star");
                break;
            case APIKEY_VEHICLE_FLY:  //座驾飞行配置
                url = getConfigUrl("common_vehiclefly");
                break;
            case APIKEY_SELECT_BANZHOU: //查询多个版本的Banzou信息
                url = getConfigUrl("user_user_local_banzou");
                break;
            case APIKEY_ADD_BANZHOU: //添加BanZhou版本
                url = getConfigUrl("user_add_local_banzou");
                break;
            case APIKEY_DEL_BANZHOU: //删除BanZhou版本
                url = getConfigUrl("user_del_local_banzou");
                break;
            case APIKEY_INVITE_HOST_MIC: //邀请主持人连麦
                url = getConfigUrl("live_invite_host_mic");
                break;
            // The braces only scope the block; the break after the closing brace still ends the
            // case, so there is no fall-through into the next label.
            case APIKEY_ACCEPT_HOST_MIC: //主持人同意
            {
                url = getConfigUrl("live_accept_host_mic");
            }
            break;
            case APIKEY_REFUSE_HOST_MIC: //主持人拒绝连麦
            {
                url = getConfigUrl("live_refuse_host_mic");
            }
            break;
            case APIKEY_SHICHANG_MSG: //试唱列表改版消息
            {
                url = getConfigUrl("live_trial_notify");
            }
            break;
            case APIKEY_TUNE_CONF_GET://获取界面音效配置
            {
                url = getConfigUrl("live_get_tune_conf");
            }
            break;
            case APIKEY_TUNE_CONF_SET://设置界面音效配置
            {
                url = getConfigUrl("live_set_tune_conf");
            }
            break;
            case APIKEY_USER_IDENTITY_INFO:
            {
                url = getConfigUrl("user_identity_info");
            }
            break;
            case APIKEY_USER_IDENTITY:
            {
                url = getConfigUrl("user_identity");
            }
            break;
            case APIKEY_CREATE_FAMALIY:
            {
                url = getConfigUrl("family_privilege");

            }
            break;
            case APIKEY_HOT_RECENTNEWS:
            {
                url = getConfigUrl("hot_recentnews");

            }
            break;
            case APIKEY_COMMON_UNREGISTER:
            {
                url = getConfigUrl("common_unregister_v2");

            }
            break;
            case APIKEY_COMMON_UNREGISTER_WEB:
            {
                url = getConfigUrl("common_unregister_web");

            }
            break;
            case APIKEY_COMMON_CUSTOM_SERVICE:
            {
                url = getConfigUrl("common_custom_service");

            }
            break;
            case APIKEY_COMMON_CANCEL_UNREGISTER:
            {
                url = getConfigUrl("common_cancel_unregister");

            }
            break;
            case APIKEY_USER_REGISTER_CL:
            {
                url = getConfigUrl("user_register_cl");

            }
            break;
            case APIKEY_HALL_INIT_PRIVACY_MSG:
            {
                url = getConfigUrl("hall_init_privacy_msg");

            }
            break;
            case APIKEY_WEIBO_ENABLE_DOWNLOAD:
            {
                url = getConfigUrl("weibo_enable_download");
            }
            break;
            case APIKEY_WEIBO_DISABLE_DOWNLOAD:
            {
                url = getConfigUrl("weibo_disable_download");
            }
            break;
            case APIKET_WEIBO_SHOW_TOPICS:
            {
                url = getConfigUrl("weibo_show_topics");

            }
            break;
            case APIKEY_USER_SET_AT_OPTION:
            {
                url = getConfigUrl("user_set_at_option");

            }
            break;
            case APIKEY_USER_SET_REPLY_OPTION:
            {
                url = getConfigUrl("user_set_reply_option");

            }
            break;
            case APIKEY_COMMON_HOMETABS:
            {
                url = getConfigUrl("common_hometabs");

            }
            break;
            case APIKEY_USER_MYFRIEND_HONGBAO:
            {
                url = getConfigUrl("user_myfriend_hongbao");
            }
            break;
            case APIKEY_BANZOU_RECOMMENT_RES:
            {
                url = getConfigUrl("user_banzou_res");
            }
            break;
            case APIKET_USER_RECENT_DAILY:
            {
                url = getConfigUrl("user_recent_daily");

            }
            break;
            case APIKEY_FAMILY_FAMILYTASKS_V3:
            {
                url = getConfigUrl("family_familytasks_v3");
            }
            break;
            case APIKEY_WEIBO_SONGLIST_INFO_PAGE:
            {
                url = getConfigUrl("weibo_songlist_info_page");

            }
            break;
            case APIKEY_CL_PHONE:
            {
                url = getConfigUrl("user_cl_phone");
            }
            break;
            case APIKEY_WITHDRAWAL_INFO:
            {
                url = getConfigUrl("live_withdrawal_info");
            }
            break;
            case APIKEY_WITHDRAWAL_OPEN_SUC:
            {
                url = getConfigUrl("live_withdrawal_open_access");
            }
            break;
            case APIKEY_USER_BIND_CASHWX:
            {
                url = getConfigUrl("user_bind_cashwx");
            }
            break;
            case APIKEY_LIVE_WITHDRAWAL_APPLY:
            {
                url = getConfigUrl("live_withdrawal_apply");
            }
            break;
            case APIKEY_LIVE_WITHDRAWAL_HISTORY:
            {
                url = getConfigUrl("live_withdrawal_history");
            }
            break;
            case APIKEY_LIVE_WITHDRAWAL_EXCHANGE:
            {
                url = getConfigUrl("live_withdrawal_exchange");
            }
            break;
            case APIKEY_LIVE_WITHDRAWAL_EXCHANGE_HISTORY:
            {
                url = getConfigUrl("live_withdrawal_exchange_history");
            }
            break;
            case APIKEY_LIVE_WITHDRAWAL_EXCHANGE_INFO:
            {
                url = getConfigUrl("live_withdrawal_exchange_info");
            }
            break;
            case APIKEY_LIVE_WITHDRAWAL_CLOSE_ACCESS:
            {
                url = getConfigUrl("live_withdrawal_close_access");
            }
            break;
            case APIKEY_LIVE_WALLET:
            {
                url = getConfigUrl("live_wallet");
            }
            break;
            case APIKEY_COMMON_SCREEN_POP:
            {
                url = getConfigUrl("common_screen_pop");
            }
            break;
            case APIKEY_USER_DEL_IDENTITY:
            {
                url = getConfigUrl("user_del_identity");
            }
            break;
            case APIKEY_ADD_DISLIKE:
            {
                url = getConfigUrl("weibo_add_dislike");
            }
            break;
            case APIKEY_LIVE_ENABLE_MOVIE_MODE:
            {
                url = getConfigUrl("live_enable_movie_mode");

            }
            break;
            case APIKEY_LIVE_DISABLE_MOVIE_MODE:
            {
                url = getConfigUrl("live_disable_movie_mode");

            }
            break;
            case APIKEY_PARSE_SHAREKEY:
            {
                url = getConfigUrl("common_parse_sharekey");

            }
            break;
            case APIKEY_RANK_TOPICS:
            {
                url = getConfigUrl("hot_rank_topics");

            }
            break;
            case APIKEY_TOPIC_RANK:
            {
                url = getConfigUrl("weibo_topic_rank");

            }
            break;
            case APIKEY_USER_ACHIEVEMENT:
            {
                url = getConfigUrl("user_achievement");

            }
            break;
            case APIKEY_USER_VERIFY:
            {
                url = getConfigUrl("user_verify");

            }
            break;
            case APIKEY_USER_USER_ROOM_BANZOU:
            {
                url = getConfigUrl("user_user_room_banzou");

            }
            break;
            case APIJEY_WEIBO_SEARCH_SONGLIST:
            {
                url = getConfigUrl("weibo_search_songlist");

            }
            break;
            case APIKEY_WEIBO_HOT_SONGLIST:
            {
                url = getConfigUrl("weibo_hot_songlist");

            }
            break;
            case APIKEY_USER_DISABLE_PLAY_FULL_SONG:
            {
                url = getConfigUrl("user_disable_play_full_song");

            }
            break;
            case APIKEY_USER_ENABLE_PLAY_FULL_SONG:
            {
                url = getConfigUrl("user_enable_play_full_song");

            }
            break;
            case APIKEY_WEIBO_ADD_LAST_SONGLIST:
            {
                url = getConfigUrl("weibo_add_last_songlist");

            }
            break;
            case APIKEY_WEIBO_LAST_SONGLIST:
            {
                url = getConfigUrl("weibo_last_songlist");

            }
            break;
            case APIKEY_WEIBO_HOT_TOPICLIST:
            {
                url = getConfigUrl("weibo_hot_topiclist");

            }
            break;
            case APIKEY_LEVEL_IMGLIST:
            {
                url = getConfigUrl("level_imglist");

            }
            break;
            case APIKEY_USER_SET_GUID:
            {
                url = getConfigUrl("user_set_guid");

            }
            break;
            case APIKEY_USER_VERIFY_WEIXIN:
            {
                url = getConfigUrl("user_verify_weixin");

            }
            break;
            // Any key without its own case uses its enum getKey string directly as the lookup key,
            // so a new APIKey resolves without a case here when its getKey matches a config entry.
            // If neither map has that string, the method returns null.
            default:
                url = getConfigUrl(key.getKey());
                break;
        }
        return url;
    }

    /**
     * Two-level lookup keyed by the config string. For example, if mUrls maps "user_login" to an
     * empty string, the user_login default is returned instead; if mUrls has a non-empty value,
     * that value is returned without consulting the defaults.
     */
    public static String getConfigUrl(String key) {
        String url = mUrls.get(key);
        // TextUtils.isEmpty is true for both null and "", so an empty server value never hides the
        // default. When the default map also lacks the key, url stays null and null is returned.
        if (TextUtils.isEmpty(url))
            url = UrlKey.defaultUrls.get(key);
        return url;
    }

    private static void getUrlConfig(String key) {
    }

    /**
     * Issues the config request with whatever cache policy, synchronous flag, listener and
     * changeUrl this instance already carries. On the object built in initUrlConfig, that means
     * the non-blocking settings, the fallback listener and the last address tried.
     */
    public void updateConfig() {
        doAPI(APIKey.APIKey_Get_Config);
    }
}
