/*
 * Sends chat messages so that each one carries offline-push data. It builds a container holding
 * the content, sender, chat name and the user's face URL, and picks one-to-one or group routing
 * from the chat type. Gson serializes the container into the push info's ext bytes, and the
 * unread-count and last-message exclusion flags come from the general config. The IM message
 * manager then sends the message. Its callback passes progress and errors to the caller, and on
 * success it swaps in the returned message, reports it and raises a send-success event with the
 * chat id.
 */
package cn.symetix.gallavia.dynamic.txim;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.OfflineMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.OfflineMessageContainerBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.config.TUIChatConfigs;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatProvider extends com.tencent.qcloud.tuikit.tuichat.model.ChatProvider {
    private static final String TAG = ChatProvider.class.getSimpleName();

    /**
     * Returns the id that the SDK's sendMessage gives back right away; the final outcome arrives
     * later through callBack.
     */
    @Override
    public String sendMessage(final TUIMessageBean message, final ChatInfo chatInfo, final IUIKitCallback<TUIMessageBean> callBack) {
        boolean receiverIsGroup;
        String groupID = "";
        String userId = "";
        OfflineMessageContainerBean containerBean = new OfflineMessageContainerBean();
        OfflineMessageBean entity = new OfflineMessageBean();
        // The entity starts as if for a one-to-one chat; the group branch below changes chatType
        // and sender before serialization.
        entity.content = message.getExtra();
        entity.sender = message.getSender();
        entity.nickname = chatInfo.getChatName();
        entity.faceUrl = TUIChatConfigs.getConfigs().getGeneralConfig().getUserFaceUrl();
        containerBean.entity = entity;
        // type 2 is a group chat
        if (chatInfo.getType() == 2) {
            // For a group, only groupID is filled and userId stays empty; the send call below
            // picks which one to pass from this flag.
            receiverIsGroup = true;
            groupID = chatInfo.getId();
            entity.chatType = 2;
            // In a group push the sender field holds the group id rather than the sending user.
            entity.sender = groupID;
        } else {
            receiverIsGroup = false;
            userId = chatInfo.getId();
        }

        V2TIMOfflinePushInfo v2TIMOfflinePushInfo = new V2TIMOfflinePushInfo();
        // Serialization must come after the group branch, because the JSON is a snapshot of the
        // entity at this point; later changes to entity would not reach the push payload.
        v2TIMOfflinePushInfo.setExt(new Gson().toJson(containerBean).getBytes());

        // OPPO 离线推送时消息 Category 设置
        v2TIMOfflinePushInfo.setAndroidOPPOChannelID("tuikit");

        // If the private ring is off, no sound is set and the push uses whatever default the SDK
        // applies.
        if (TUIChatConfigs.getConfigs().getGeneralConfig().isAndroidPrivateRing()){
            // 自定义语音文件
            v2TIMOfflinePushInfo.setAndroidSound("private_ring");
        }

        V2TIMMessage v2TIMMessage = message.getV2TIMMessage();

        // Both flags are read from the general config on every send, so a config change takes
        // effect on the next message.
        v2TIMMessage.setExcludedFromUnreadCount(TUIChatConfigs.getConfigs().getGeneralConfig().isExcludedFromUnreadCount());
        v2TIMMessage.setExcludedFromLastMessage(TUIChatConfigs.getConfigs().getGeneralConfig().isExcludedFromLastMessage());

        // Only one of the receiver and group ids is passed, the other is null; priority is 0 and
        // onlineUserOnly is false.
        String msgId = V2TIMManager.getMessageManager().sendMessage(v2TIMMessage,
                receiverIsGroup ? null : userId,
                receiverIsGroup ? groupID : null,
                0,
                false,
                v2TIMOfflinePushInfo,
                new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                        TUIChatUtils.callbackOnProgress(callBack, progress);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        TUIChatUtils.callbackOnError(callBack, TAG, code, desc);
                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        TUIChatLog.v(TAG, "sendMessage onSuccess:" + v2TIMMessage.getMsgID());
                        // Swaps in the message instance from the success callback before the
                        // caller's callback sees it.
                        message.setV2TIMMessage(v2TIMMessage);
                        TUIChatUtils.callbackOnSuccess(callBack, message);
                        Map<String, Object> param = new HashMap<>();
                        param.put("chatId", chatInfo.getId());
                        // Listeners for this event get only the chat id in the param map, not the
                        // message.
                        TUICore.notifyEvent("eventKeyMessageEvent",
                                "eventSubKeySendMessageSuccess", param);
                    }
                });

        return msgId;
    }
}
