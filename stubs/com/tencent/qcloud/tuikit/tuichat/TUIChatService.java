// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.interfaces.C2CChatEventListener;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat module: the app's custom message kinds (by businessID) and the listeners of incoming
 * messages. It hears the IM stand-in and hands each new message, parsed, to the event listeners
 * and to the open chat screens.
 */
public class TUIChatService {
    /**
     * Builds one instance at class load, which registers with the IM message manager; each
     * received message is parsed, dropped if the parser gives null, then passed to the event
     * listeners and then to live presenters; revokes go the same way.
     */
    private static final TUIChatService instance = new TUIChatService();

    private final Map<String, Class<? extends TUIMessageBean>> customMessageTypes = new HashMap<>();
    private final List<C2CChatEventListener> c2cChatEventListeners = new CopyOnWriteArrayList<>();
    private final List<WeakReference<ChatPresenter>> presenters = new CopyOnWriteArrayList<>();
    private String acUserName;

    private TUIChatService() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                TUIMessageBean bean = ChatMessageParser.parseMessage(msg);
                if (bean == null) return;
                for (C2CChatEventListener l : c2cChatEventListeners) l.onRecvNewMessage(bean);
                for (WeakReference<ChatPresenter> ref : presenters) {
                    ChatPresenter p = ref.get();
                    if (p == null) {
                        // Presenters are held weakly, so cleared ones are dropped here; the
                        // copy-on-write list allows removal during the loop.
                        presenters.remove(ref);
                    } else {
                        p.onReceiveMessage(bean);
                    }
                }
            }

            @Override
            public void onRecvMessageRevoked(String msgID) {
                for (C2CChatEventListener l : c2cChatEventListeners) l.handleRevoke(msgID);
                for (WeakReference<ChatPresenter> ref : presenters) {
                    ChatPresenter p = ref.get();
                    if (p != null) p.handleRevoke(msgID);
                }
            }
        });
    }

    public static TUIChatService getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return TUILogin.getAppContext();
    }

    public void addCustomMessageType(String businessID, Class<? extends TUIMessageBean> beanClass) {
        customMessageTypes.put(businessID, beanClass);
    }

    public Class<? extends TUIMessageBean> getMessageBeanClass(String businessID) {
        return customMessageTypes.get(businessID);
    }

    public void addC2CChatEventListener(C2CChatEventListener listener) {
        if (listener != null && !c2cChatEventListeners.contains(listener)) c2cChatEventListeners.add(listener);
    }

    public void removeC2CChatEventListener(C2CChatEventListener listener) {
        c2cChatEventListeners.remove(listener);
    }

    /** Called by a chat presenter that wants the new messages of its chat. */
    public void addChatPresenter(ChatPresenter presenter) {
        presenters.add(new WeakReference<>(presenter));
    }

    /** The app's nickname of the user; it becomes the IM profile's nickname once signed in. */
    public void setAcUserName(String name) {
        this.acUserName = name;
        if (V2TIMManager.getInstance().getLoginUser() != null) {
            applyName();
        } else {
            TUILogin.addLoginListener(new com.tencent.qcloud.tuicore.interfaces.TUILoginListener() {
                @Override
                public void onConnectSuccess() {
                    // Removing itself makes the name apply once, at the first successful
                    // connection.
                    TUILogin.removeLoginListener(this);
                    applyName();
                }
            });
        }
    }

    public String getAcUserName() {
        return acUserName;
    }

    private void applyName() {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickname(acUserName);
        V2TIMManager.getInstance().setSelfInfo(info, (V2TIMCallback) null);
    }
}
