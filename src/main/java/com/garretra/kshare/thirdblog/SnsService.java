package com.garretra.kshare.thirdblog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.WeiBo;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the third-party sign-in and share services (WeChat, QQ, QQ Weibo, Sina Weibo), whose SDKs
 * are not part of this build. Sign-in answers "not available" through the callback, shares show a
 * "not available" note and send nothing, and the saved sign-ins read back only what AccessTokenKeeper
 * stored. The share links are built for real from the share config (ThirdConfig).
 */
public class SnsService {
    private static final String NOT_AVAILABLE = "第三方服务不可用";

    /** Result of a third-party sign-in; type 0 QQ, 1 QQ Weibo, 2 Sina, 3 WeChat, 4 a WeChat auth code. */
    public interface OauthCallbackListener {
        void onComplete(OAuthUserInfo info, int type);

        void onError(String errorMsg, int type);
    }

    private static void notAvailable(Context context) {
        if (context != null) Toast.makeText(context.getApplicationContext(), NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------ sign-in

    public static void doLoginByThird(Activity activity, int loginType, OauthCallbackListener listener) {
        if (listener != null) listener.onError(NOT_AVAILABLE, loginType);
    }

    /** Results of the platforms' sign-in screens: there are none here. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }

    /** Loads the account's saved sign-ins (Sina, QQ, QQ Weibo) from AccessTokenKeeper. */
    public static void getOAuthUserInfo(Account account) {
        Context c = com.garretra.kshare.KShareApplication.getInstance();
        if (account == null || c == null) return;
        account.sinaOAuthUserInfo = valid(AccessTokenKeeper.getSinaAuthUserInfo(c));
        account.qqOAuthUserInfo = valid(AccessTokenKeeper.getQQAuthUserInfo(c));
        account.qqWeiBoOAuthUserInfo = valid(AccessTokenKeeper.getWeiBoQQAuthUserInfo(c));
    }

    private static OAuthUserInfo valid(OAuthUserInfo info) {
        return info != null && !TextUtils.isEmpty(info.getToken()) ? info : null;
    }

    /** The given sign-in if it holds a token, else the saved one, else null (not signed in). */
    public static OAuthUserInfo getSinaAuthUserInfo(OAuthUserInfo info) {
        if (valid(info) != null) return info;
        Context c = com.garretra.kshare.KShareApplication.getInstance();
        return c == null ? null : valid(AccessTokenKeeper.getSinaAuthUserInfo(c));
    }

    public static OAuthUserInfo getQQAuthUserInfo(OAuthUserInfo info) {
        if (valid(info) != null) return info;
        Context c = com.garretra.kshare.KShareApplication.getInstance();
        return c == null ? null : valid(AccessTokenKeeper.getQQAuthUserInfo(c));
    }

    public static OAuthUserInfo getWeiBoQQAuthUserInfo(OAuthUserInfo info) {
        if (valid(info) != null) return info;
        Context c = com.garretra.kshare.KShareApplication.getInstance();
        return c == null ? null : valid(AccessTokenKeeper.getWeiBoQQAuthUserInfo(c));
    }

    /** Following the app's official Weibo accounts: not available. */
    public static void attentionKShareWeibo(OAuthUserInfo info) {
    }

    public static void attentionKShareQQWeibo(OAuthUserInfo info) {
    }

    // ------------------------------------------------------------------ share links

    /** The query made URL-safe Base64 (no padding, no line breaks), as the share pages read it. */
    public static String mSHareBase64Url(String query) {
        if (query == null) query = "";
        return Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String join(String url, String query) {
        if (url == null) url = "";
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String configUrl(ThirdConfig.ThirdType type, ThirdConfig.ThirdInfoType infoType) {
        ThirdConfig.ThirdInfo info = ThirdConfig.getThirdInfo(type, infoType);
        return info == null ? "" : info.url;
    }

    /** The configured room share page for the platform, with the room id and the platform. */
    public static String getShareRoomUrl(String rid, ThirdConfig.ThirdType type, ThirdConfig.ThirdInfoType infoType) {
        return join(configUrl(type, infoType), "rid=" + rid + "&from=" + type.name().toLowerCase());
    }

    public static String getShareFamilyZoneUrl(String rid, String fid, ThirdConfig.ThirdType type,
                                               ThirdConfig.ThirdInfoType infoType) {
        return join(configUrl(type, infoType), "rid=" + rid + "&fid=" + fid + "&from=" + type.name().toLowerCase());
    }

    /** A WeChat share link: pid 0 is a chat, 1 the moments. */
    public static String getWeChatBase64Url(String url, int pid) {
        return join(url, "s=" + mSHareBase64Url("pid=" + pid + "&from=weixin"));
    }

    public static String getWeChatBase64Url2(String url, int pid, String uid) {
        return join(url, "s=" + mSHareBase64Url("uid=" + uid + "&pid=" + pid + "&from=weixin"));
    }

    // ------------------------------------------------------------------ shares (not available)

    public static void doShareWeiboToQQSso(WeiBo weibo, Activity activity, int requestCode) {
        notAvailable(activity);
    }

    public static void doShareWebPageToQQSso(Object webPageShareInfo, Activity activity, int requestCode) {
        notAvailable(activity);
    }

    public static void doShareSongListToQQSso(SongList songList, Activity activity, int requestCode) {
        notAvailable(activity);
    }

    public static void doBanzhouToQQSso(Object shareBanZhou, Activity activity, int requestCode) {
        notAvailable(activity);
    }

    public static void doShareShareObjectToQQSso(Object shareObject, Activity activity, int requestCode) {
        notAvailable(activity);
    }

    public static void doWeiBoShareToSina(Context context, Object listener, WeiBo weibo, OAuthUserInfo info,
                                          String content, Object extra) {
        notAvailable(context);
    }

    public static void doWeiboShareToQQWeibo(Context context, WeiBo weibo, OAuthUserInfo info, String content,
                                             SimpleRequestListener listener, Object extra) {
        notAvailable(context);
    }

    public static void doRoomShareToQQWeibo(Context context, Object shareObject, Object info, Object listener,
                                            String content) {
        notAvailable(context);
    }

    public static void doShareObjetToSina(Context context, Object listener, Object shareObject, Object info,
                                          String content) {
        notAvailable(context);
    }

    public static void doWebPageShareToSina(Context context, Object listener, Object webPageShareInfo, Object extra) {
        notAvailable(context);
    }

    public static void doSongListShareToSina(Context context, SongList songList, Object listener) {
        notAvailable(context);
    }

    public static void doBanZhouShareToSina(Context context, Object shareBanZhou, Object listener) {
        notAvailable(context);
    }

    public static void doShareWeiboToWeiXin(Context context, WeiBo weibo, Object api, Bitmap thumb, int pid,
                                            Object extra) {
        notAvailable(context);
    }

    public static void doShareRoomToWeiXin(Context context, Object shareObject, Object api, Bitmap thumb, int pid,
                                           String content) {
        notAvailable(context);
    }

    public static void doShareWebPageToWeiXin(Context context, Object webPageShareInfo, Object api, Bitmap thumb,
                                              int pid) {
        notAvailable(context);
    }

    public static void doShareSongListToWeiXin(Context context, SongList songList, Object api, Bitmap thumb, int pid) {
        notAvailable(context);
    }

    public static void doShareBanZhouToWeiXin(Context context, Object shareBanZhou, Object api, Bitmap thumb, int pid) {
        notAvailable(context);
    }
}
