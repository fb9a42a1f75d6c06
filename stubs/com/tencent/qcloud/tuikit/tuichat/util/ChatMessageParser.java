// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.SoundMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TipsMessageBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Turns an IM message into the bean of its kind; custom messages by the businessID in their JSON. */
public class ChatMessageParser {
    private static final String TAG = "ChatMessageParser";

    public static TUIMessageBean parseMessage(V2TIMMessage message) {
        if (message == null) return null;
        TUIMessageBean bean;
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                bean = new TextMessageBean();
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                bean = new ImageMessageBean();
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                bean = new SoundMessageBean();
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                bean = customBean(message);
                break;
            // Video, file, location, face and merged messages, which TUIKit turns into beans of
            // their own, all become tips beans in this stub.
            default:
                bean = new TipsMessageBean();
        }
        bean.setV2TIMMessage(message);
        if (bean.getExtra() == null && message.getCustomElem() != null) {
            bean.setExtra(message.getCustomElem().getDescription());
        }
        return bean;
    }

    public static List<TUIMessageBean> parseMessageList(List<V2TIMMessage> messages) {
        List<TUIMessageBean> out = new ArrayList<>();
        if (messages == null) return out;
        for (V2TIMMessage m : messages) {
            TUIMessageBean b = parseMessage(m);
            if (b != null) out.add(b);
        }
        return out;
    }

    private static TUIMessageBean customBean(V2TIMMessage message) {
        byte[] data = message.getCustomElem() != null ? message.getCustomElem().getData() : null;
        if (data != null) {
            try {
                String businessID = new JSONObject(new String(data)).optString("businessID");
                Class<? extends TUIMessageBean> cls = TUIChatService.getInstance().getMessageBeanClass(businessID);
                if (cls != null) {
                    return cls.getDeclaredConstructor().newInstance();
                }
            } catch (Exception e) {
                TUIChatLog.e(TAG, "custom message not parsed: " + e);
            }
        }
        return new TipsMessageBean();
    }
}
