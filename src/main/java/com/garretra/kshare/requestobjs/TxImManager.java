package com.garretra.kshare.requestobjs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.TxAcIncludeMessage;
import cn.symetix.gallavia.message.model.TxAcRedEnvelopeMsg;
import cn.symetix.gallavia.message.model.TxAcRoomShareMsg;
import cn.symetix.gallavia.message.model.TxAcShareBanZhouMsg;
import cn.symetix.gallavia.message.model.TxAcShareDailyMsg;
import cn.symetix.gallavia.message.model.TxAcShareFamilyMsg;
import cn.symetix.gallavia.message.model.TxAcShareSongListMsg;
import cn.symetix.gallavia.message.model.TxAcShareWebMsg;
import cn.symetix.gallavia.message.model.TxAcSystemNotifyMsg;
import cn.symetix.gallavia.message.model.TxAcTextMessage;
import cn.symetix.gallavia.message.model.TxAcZuoPinShareMsg;
import cn.symetix.gallavia.message.model.TxReceiveAcOldMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILogListener;
import com.tencent.qcloud.tuicore.interfaces.TUILoginConfig;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.interfaces.C2CChatEventListener;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TxImManager extends RequestObj  implements RequestObjParse{

    private static TxImManager instance;
    public static final String TAG = "TxImManager";
    private static List<WeakReference<C2CChatEventListener>> chatEventListRef = new ArrayList<>();
    private static List<WeakReference<V2TIMConversationListener>> unreadListeners = new ArrayList<>();
    private List<ChatMessage> pendingData = new ArrayList<>();
    public TxImManager(){
        KShareApplication.getInstance().priorityInApplication();
        setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                isRequesTxInfoIng = false;
                if (!isLoginSuccess){
                    loginTxIm();
                }

            }

            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                isRequesTxInfoIng = false;
            }
        });
        TUIChatService.getInstance().addCustomMessageType("ac_include_msg", TxAcIncludeMessage.class);
        TUIChatService.getInstance().addCustomMessageType("ac_normal_text", TxAcTextMessage.class);
        TUIChatService.getInstance().addCustomMessageType("ac_old_version_message", TxReceiveAcOldMessage.class);
        TUIChatService.getInstance().addCustomMessageType("ac_red_bag", TxAcRedEnvelopeMsg.class);
        TUIChatService.getInstance().addCustomMessageType("ac_share_daily", TxAcShareDailyMsg.class);
        TUIChatService.getInstance().addCustomMessageType("ac_share_family", TxAcShareFamilyMsg.class);
        TUIChatService.getInstance().addCustomMessageType("ac_share_room", TxAcRoomShareMsg.class);
        TUIChatService.getInstance().addCustomMessageType("ac_share_zuopin", TxAcZuoPinShareMsg.class);
        TUIChatService.getInstance().addCustomMessageType("ac_share_song_list", TxAcShareSongListMsg.class);
        TUIChatService.getInstance().addCustomMessageType("ac_share_banzhou", TxAcShareBanZhouMsg.class);
        TUIChatService.getInstance().addCustomMessageType("ac_system_notify", TxAcSystemNotifyMsg.class);
        TUIChatService.getInstance().addCustomMessageType("ac_share_web", TxAcShareWebMsg.class);
        TUIChatService.getInstance().addC2CChatEventListener(chatEventListener);
        V2TIMManager.getConversationManager().addConversationListener(conversationListener);
    }

    public static TxImManager getInstance(){
        if (instance == null){
            instance = new TxImManager();
        }
        return instance;
    }

    // 初始化腾讯SDK
    public void initTxSdkAndLogin(Context context) {
        if (Session.getCurrentAccount().isAnonymous()){
            return;
        }
        if (isRequesTxInfoIng){
            return;
        }
        if (isLoginSuccess){
            return;
        }
        isRequesTxInfoIng = true;
        getTxUserInfo();
    }

    // 获取Tx登录信息
    public void getTxUserInfo(){
        doAPI(APIKey.APIKEY_GET_USERINFO_OF_TX);
    }

    // 登录IM
    private void loginTxIm(){
        if (!TextUtils.isEmpty(txUid) && !TextUtils.isEmpty(txSig)){
            TUIChatService.getInstance().setAcUserName(Session.getCurrentAccount().nickname);
            TUILoginConfig config = new TUILoginConfig();
            config.setLogListener(new TUILogListener(){
                @Override
                public void onLog(int level, String logContent) {
                    super.onLog(level, logContent);
                    Log.i(TAG, "logContent==" + logContent);
                }
            });
            TUILogin.addLoginListener(txInitSdkListener);
            TUILogin.login(KShareApplication.getInstance(), txAppId, txUid, txSig,
                    config,
                    new TUICallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    isLoginSuccess = false;
                }

                @Override
                public void onSuccess() {
                    isLoginSuccess = true;
                }
            });
        }
    }

    private C2CChatEventListener chatEventListener = new C2CChatEventListener(){
        @Override
        public void onRecvNewMessage(TUIMessageBean msg) {
            super.onRecvNewMessage(msg);
            try{
                if (msg instanceof TxAcSystemNotifyMsg){
                    TxAcSystemNotifyMsg systemNotifyMsg = (TxAcSystemNotifyMsg) msg;
                    if ("pop_web".equals(systemNotifyMsg.type)){
                        JSONObject jsonObject = new JSONObject(systemNotifyMsg.pop_item_params);
                        Activity act = BaseActivity.getTopAct();
                        if (act == null || act.isFinishing()){
                            act = MainHostActivity.get();
                        }
                        if (act != null && !act.isFinishing()){
                            GuangChang.Item item = new GuangChang.Item();
                            item.parseOut(jsonObject);
                            UIUtils.GuangChangItemEntryReal(act, item, true, false);
                        }
                        return;
                    }
                }

            }catch (Exception e){

            }
            Iterator<WeakReference<C2CChatEventListener>> iterator = chatEventListRef.iterator();
            while (iterator.hasNext()) {
                WeakReference<C2CChatEventListener> next = iterator.next();
                C2CChatEventListener listener = next.get();
                if (listener != null){
                    listener.onRecvNewMessage(msg);
                }else{
                    iterator.remove();
                }
            }
        }
    };

    private V2TIMConversationListener conversationListener = new V2TIMConversationListener(){
        @Override
        public void onTotalUnreadMessageCountChanged(long count) {
            super.onTotalUnreadMessageCountChanged(count);
            for (WeakReference<V2TIMConversationListener> reference : unreadListeners) {
                V2TIMConversationListener v2TIMConversationListener = reference.get();
                if (v2TIMConversationListener != null){
                    v2TIMConversationListener.onTotalUnreadMessageCountChanged(count);
                }
            }
        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            super.onConversationChanged(conversationList);
            for (WeakReference<V2TIMConversationListener> reference : unreadListeners) {
                V2TIMConversationListener v2TIMConversationListener = reference.get();
                if (v2TIMConversationListener != null){
                    v2TIMConversationListener.onConversationChanged(conversationList);
                }
            }
        }
    };

    private void processPendingData(){
        if (pendingData.size() == 0){
            return;
        }

        insertOldChatMessages(pendingData);
    }

    public void addPendingData(List<ChatMessage> msgs){
        if (msgs == null || msgs.size() == 0){
            return;
        }
        List<ChatMessage> newData = new ArrayList<>();
        for (ChatMessage msg : msgs) {
            Message msg1 = msg.convertToMessage();
            boolean isNew = true;
            for (ChatMessage chatMessage : pendingData) {
                Message msg2 = chatMessage.convertToMessage();
                long id1 = Message.GenerateUniId(msg1);
                long id2 = Message.GenerateUniId(msg2);
                if (id1 == id2){
                    isNew = false;
                }
            }
            if (isNew){
                newData.add(msg);
            }
        }
        pendingData.addAll(newData);
    }

    // 退出Tx登录
    public void outLogintxIm(){
        isLoginSuccess = false;
        TUILogin.logout(new TUICallback() {
            @Override
            public void onSuccess() {
                TUILogin.removeLoginListener(txInitSdkListener);
                clearLoginStatus();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    private void clearLoginStatus(){
        ULog.out(TAG, "clearloginstatus......");
        txSig = null;
        txUid = null;
        txAppId = -1;
        isLoginSuccess = false;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object value) {
        KURL url = urls.get(0);
        url.postParameter.put("sig", Session.getCurrentAccount().mToken);
    }

    @Override
    public void parseOut(APIKey key, Object target) {
        try {
            JSONObject result;
            if(target instanceof String){
                result = new JSONObject((String)target);
            }else{
                result = (JSONObject)target;
            }

            if(parseError(result))
                return;
            if(result.has("result")){
                JSONObject res = result.optJSONObject("result");
                txSig = res.optString("txsig");
                txUid = res.optString("txuid");
                txAppId = res.optInt("txappid", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private TxInitSdkListener txInitSdkListener = new TxInitSdkListener();

    private class TxInitSdkListener extends TUILoginListener {


        @Override
        public void onConnecting() {
            super.onConnecting();
        }

        @Override
        public void onConnectSuccess() {
            super.onConnectSuccess();
        }

        @Override
        public void onConnectFailed(int code, String msg) {
            super.onConnectFailed(code, msg);
            clearLoginStatus();
        }

        // 被踢下线时清除登录状态并通知回调
        @Override
        public void onKickedOffline() {
            super.onKickedOffline();
            ULog.d(TAG, "onKickOffline.......");
            clearLoginStatus();
            if (onKilledCallBack != null){
                onKilledCallBack.onKickedOffline();
            }
        }

        @Override
        public void onUserSigExpired() {
            super.onUserSigExpired();
        }
    }

    // 腾讯登录的sig
    private String txSig;
    // 腾讯登录的id
    private String txUid;
    // 腾讯登录的appId
    private int txAppId = -1;

    public String getTxSig() {
        return txSig;
    }

    public String getTxUid() {
        return txUid;
    }

    // 是否正在获取腾讯UserInfo
    private boolean isRequesTxInfoIng;
    // 腾讯IM是否登录成功
    private boolean isLoginSuccess;

    // 被踢下线的回调
    private OnKilledCallBack onKilledCallBack;

    public void setOnKilledCallBack(OnKilledCallBack onKilledCallBack) {
        this.onKilledCallBack = onKilledCallBack;
    }

    public interface OnKilledCallBack{
        void onKickedOffline();
    }

    /**
     *  监听消息
     * @param chatEventListener
     */
    public static void registerChatEventListener(C2CChatEventListener chatEventListener){
        chatEventListRef.add(new WeakReference<C2CChatEventListener>(chatEventListener));
    }

    public static void unRegisterChatEventListener(C2CChatEventListener chatEventListener){
        Iterator<WeakReference<C2CChatEventListener>> iterator = chatEventListRef.iterator();
        while (iterator.hasNext()) {
            WeakReference<C2CChatEventListener> next = iterator.next();
            C2CChatEventListener listener = next.get();
            if (listener == chatEventListener){
                iterator.remove();
            }
        }
    }

    /**
     * 添加消息未读数的监听
     * @param conversationListener
     */
    public static void registerUnreadListener(V2TIMConversationListener conversationListener) {
        unreadListeners.add(new WeakReference<V2TIMConversationListener>(conversationListener));
    }

    public static void getTotalUnreadMessageCount(V2TIMConversationListener unreadListener){
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                if(unreadListener != null)
                    unreadListener.onTotalUnreadMessageCountChanged(aLong);
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    public static final String roomSysAccount = "ac_17884281";

    public static final String roomSysConversionId = String.format("c2c_%s", roomSysAccount);

    private static final String TX_ACCOUNT_PREFIX = "ac_";

    public static String getAcUid(String txUid){
        if (TextUtils.isEmpty(txUid)){
            return null;
        }
        if (txUid.startsWith(TX_ACCOUNT_PREFIX)){
            return txUid.substring(TX_ACCOUNT_PREFIX.length());
        }else{
            return null;
        }
    }

    public static String getTxUid(String acUid){
        if (TextUtils.isEmpty(acUid)){
            return null;
        }
        return TX_ACCOUNT_PREFIX + acUid;
    }

    public int getRoomSysMsgNum(){
        return roomSysMsgNum;
    }

    private int roomSysMsgNum = 0;

    public int addRoomSysMsgNum(){
        roomSysMsgNum++;
        return roomSysMsgNum;
    }

    public void clearRoomSysMsgNum(){
        roomSysMsgNum = 0;
    }

    /**
     * 本地插入一条消息
     * @param msg
     */
    public void insertLocalImSystem(String msg, V2TIMValueCallback<V2TIMMessage> callback){
        TUIMessageBean build = ChatMessageBuilder.buildCustomMessage(TxAcTextMessage.createTxCustomTextJson(msg),
                msg,
                null);
        String sender = TxImManager.getInstance().getTxUid();
        String receiver = TxImManager.roomSysAccount;
        V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(build.getV2TIMMessage(), sender, receiver, callback);
    }

    /**
     * 按时间排序后把老消息逐条插入本地
     * @param oldMsg
     */
    public void insertOldChatMessages(List<ChatMessage> oldMsg){
        if (oldMsg == null || oldMsg.size() == 0){
            return;
        }
        Collections.sort(oldMsg, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage o1, ChatMessage o2) {
                if (o1 == null || o2 == null){
                    return 0;
                }
                return (int) (o1.mTs - o2.mTs);
            }
        });
        for (ChatMessage chatMessage : oldMsg) {
            TxImManager.getInstance().insertAcOldMessagetMsg(chatMessage.mMsg, chatMessage.mFrom, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    ULog.d(TAG, "插入成功");
                    Session.getSharedSession().getNotifyNum().sysytemMessage_Lixian++;
                }

                @Override
                public void onError(int i, String s) {
                    ULog.d(TAG, "插入失败: i="+i+" s="+s);
                }
            });
        }
    }

    /**
     * 本地插入一条AC老消息
     */
    public void insertAcOldMessagetMsg(String msg, User fromUser, V2TIMValueCallback<V2TIMMessage> callback){
        try {
            if (Session.getCurrentAccount().isAnonymous()){
                return;
            }
            if (!TextUtils.isEmpty(msg) && fromUser != null && !TextUtils.isEmpty(fromUser.mUid)){
                JSONObject jsonObject = new JSONObject(msg);
                jsonObject.put("businessID", "ac_old_version_message");
                TUIMessageBean build = ChatMessageBuilder.buildCustomMessage(jsonObject.toString(),
                        "",
                        null);
                String sender = getTxUid(Session.getCurrentAccount().uid);
                String receiver = getTxUid(fromUser.mUid);
                V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(build.getV2TIMMessage(), sender, receiver, callback);
            }
        }catch (Exception e){}
    }

    /**
     * 删除房间系统消息会话并清空计数
     */
    public void delectRoomSysConversion(){
        clearRoomSysMsgNum();
        V2TIMManager.getConversationManager().deleteConversation(TxImManager.roomSysConversionId, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }
}
