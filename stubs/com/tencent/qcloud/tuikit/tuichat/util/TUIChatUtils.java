// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;

import java.io.File;

/** Null-safe calls of callbacks. */
public class TUIChatUtils {
    public static <T> void callbackOnSuccess(IUIKitCallback<T> callback, T data) {
        if (callback != null) callback.onSuccess(data);
    }

    public static <T> void callbackOnError(IUIKitCallback<T> callback, String module, int errCode, String desc) {
        if (callback != null) callback.onError(module, errCode, desc);
    }

    public static <T> void callbackOnError(IUIKitCallback<T> callback, int errCode, String desc) {
        if (callback != null) callback.onError(null, errCode, desc);
    }

    public static <T> void callbackOnProgress(IUIKitCallback<T> callback, Object data) {
        if (callback != null) callback.onProgress(data);
    }

    /** The original picture's file when it is on this device, else null. */
    public static String getOriginImagePath(ImageMessageBean msg) {
        if (msg == null) return null;
        for (ImageMessageBean.ImageBean b : msg.getImageBeanList()) {
            if (b.getType() == 0 && b.getUrl() != null && new File(b.getUrl()).exists()) return b.getUrl();
        }
        return null;
    }
}
