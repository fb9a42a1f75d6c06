// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILogListener;
import com.tencent.qcloud.tuicore.interfaces.TUILoginConfig;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Signs in to the in-process IM stand-in with the user id and signature the app's server hands out. */
public class TUILogin {
    private static final List<TUILoginListener> listeners = new CopyOnWriteArrayList<>();
    private static Context appContext;
    private static int sdkAppId;
    private static String userId;
    private static String userSig;

    public static void login(Context context, int appId, String uid, String sig, TUILoginConfig config,
                             TUICallback callback) {
        appContext = context != null ? context.getApplicationContext() : null;
        // The app id is only stored here. The TUIKit login also starts the IM SDK with it, while
        // this stub goes straight to the V2TIMManager login.
        sdkAppId = appId;
        final TUILogListener log = config != null ? config.getLogListener() : null;
        for (TUILoginListener l : listeners) l.onConnecting();
        V2TIMManager.getInstance().login(uid, sig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                userId = uid;
                userSig = sig;
                if (log != null) log.onLog(4, "login " + uid + " ok");
                for (TUILoginListener l : listeners) l.onConnectSuccess();
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (log != null) log.onLog(6, "login " + uid + " failed: " + code + " " + desc);
                for (TUILoginListener l : listeners) l.onConnectFailed(code, desc);
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    public static void logout(TUICallback callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                userId = null;
                userSig = null;
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    public static void addLoginListener(TUILoginListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeLoginListener(TUILoginListener listener) {
        listeners.remove(listener);
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserSig() {
        return userSig;
    }

    public static int getSdkAppId() {
        return sdkAppId;
    }

    public static boolean isUserLogined() {
        return userId != null;
    }

    /** The context given at login, else the running application's. */
    public static Context getAppContext() {
        if (appContext == null) {
            try {
                appContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return appContext;
    }
}
