/*
 * Stores and reads OAuth credentials for three login providers, each in its own private
 * SharedPreferences file. Every file holds the same three keys: "token", "expires_in" and
 * "open_id". saveOAuthUserInfo picks the save method from the account's type string, and the
 * matching getter rebuilds an OAuthUserInfo from the same file, so a save and a get pair up only
 * when both use the same preferences name. clear wipes one whole file by name.
 */
package com.garretra.kshare.thirdblog;

import android.content.Context;
import android.content.SharedPreferences;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.ULog;

public class AccessTokenKeeper {
    public static final String QQWEIBO_PREFERENCES_NAME = "com_qqweibo_sdk_android";

    public static final String QQ_PREFERENCES_NAME = "com_qq_sdk_android";

    public static final String SINA_PREFERENCES_NAME = "com_sina_sdk_android";

    /**
     * Expects one of the three *_PREFERENCES_NAME constants; clear() removes every key in that
     * file, and commit() writes synchronously before returning.
     */
    public static void clear(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        edit.commit();
    }

    public static void saveOAuthUserInfo(Context context,
                                         Account accountInfo) {
        // "qq_login" goes to the QQ file, "qq" goes to the QQ Weibo file and "sina" goes to the
        // Sina file; any other type, including null, saves nothing. The matching sub-object on the
        // account must be set, because it is dereferenced both for saving and for logging.
        String a_type = accountInfo.account_type;
        if ("qq_login".equals(a_type)) {
            saveQQOAuthUserInfo(context, accountInfo.qqOAuthUserInfo);
            ULog.d("AccessTokenKeeper", accountInfo.qqOAuthUserInfo.toString());
        } else if ("qq".equals(a_type)) {
            saveQQWeiBoOAuthUserInfo(context, accountInfo.qqWeiBoOAuthUserInfo);
            ULog.d("AccessTokenKeeper", accountInfo.qqWeiBoOAuthUserInfo.toString());
        } else if ("sina".equals(a_type)) {
            saveSinaOAuthUserInfo(context, accountInfo.sinaOAuthUserInfo);
            ULog.d("AccessTokenKeeper", accountInfo.sinaOAuthUserInfo.toString());
        }
    }

    public static void saveQQWeiBoOAuthUserInfo(Context context,
                                                OAuthUserInfo accessToken) {
        SharedPreferences pref = context.getSharedPreferences(
                QQWEIBO_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("token", accessToken.getToken());
        edit.putLong("expires_in", accessToken.getExpire_in());
        edit.putString("open_id", accessToken.getOpenId());
        edit.commit();
    }

    /**
     * Never returns null: if nothing was saved, the result has empty strings for token and open id
     * and 0 for expires_in. Reads the same keys that saveQQWeiBoOAuthUserInfo writes.
     */
    public static OAuthUserInfo getWeiBoQQAuthUserInfo(Context context) {
        OAuthUserInfo token = new OAuthUserInfo();
        SharedPreferences pref = context.getSharedPreferences(
                QQWEIBO_PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setToken(pref.getString("token", ""));
        token.setExpire_in(pref.getLong("expires_in", 0));
        token.setOpenId(pref.getString("open_id", ""));
        return token;
    }

    public static OAuthUserInfo getQQAuthUserInfo(Context context) {
        OAuthUserInfo token = new OAuthUserInfo();
        SharedPreferences pref = context.getSharedPreferences(
                QQ_PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setToken(pref.getString("token", ""));
        token.setOpenId(pref.getString("open_id", ""));
        token.setExpire_in(pref.getLong("expires_in", 0));
        return token;
    }

    /**
     * Paired with getQQAuthUserInfo, which reads back the same file; the account type "qq_login"
     * routes here.
     */
    public static void saveQQOAuthUserInfo(Context context,
                                           OAuthUserInfo accessToken) {

        SharedPreferences pref = context.getSharedPreferences(
                QQ_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("token", accessToken.getToken());
        edit.putString("open_id", accessToken.getOpenId());
        edit.putLong("expires_in", accessToken.getExpire_in());
        edit.commit();
    }

    public static OAuthUserInfo getSinaAuthUserInfo(Context context) {
        OAuthUserInfo token = new OAuthUserInfo();
        SharedPreferences pref = context.getSharedPreferences(
                SINA_PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setToken(pref.getString("token", ""));
        token.setOpenId(pref.getString("open_id", ""));
        token.setExpire_in(pref.getLong("expires_in", 0));
        return token;
    }

    /**
     * Paired with getSinaAuthUserInfo; the keys are the same as for the other two providers, so
     * only the file name tells them apart.
     */
    public static void saveSinaOAuthUserInfo(Context context,
                                             OAuthUserInfo accessToken) {
        SharedPreferences pref = context.getSharedPreferences(
                SINA_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("token", accessToken.getToken());
        edit.putString("open_id", accessToken.getOpenId());
        edit.putLong("expires_in", accessToken.getExpire_in());
        edit.commit();
    }
}
