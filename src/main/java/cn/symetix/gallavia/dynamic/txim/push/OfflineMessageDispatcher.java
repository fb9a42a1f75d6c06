package cn.symetix.gallavia.dynamic.txim.push;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.qcloud.tuikit.tuichat.bean.OfflineMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.OfflineMessageContainerBean;

/** Reads the IM's offline push payload: the container JSON that ChatProvider puts in each message's push ext. */
public class OfflineMessageDispatcher {

    /** The message the push is about, or null when ext is empty, not such JSON, or has no entity. */
    public static OfflineMessageBean getOfflineMessageBeanFromContainer(String ext) {
        if (TextUtils.isEmpty(ext)) return null;
        try {
            OfflineMessageContainerBean container = new Gson().fromJson(ext, OfflineMessageContainerBean.class);
            return container == null ? null : container.entity;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
