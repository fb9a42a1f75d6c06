/*
 * Callback contract the chat message views use to report user actions on a message (delete,
 * revoke, report, copy, forward, reply, multi-select, send, resend after failure) and to request
 * user info from the implementer.
 */
package cn.symetix.gallavia.dynamic.txim.interfaces;

import cn.symetix.gallavia.room.message.User;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * Most action callbacks take the message as Object; only the failed-send and modification
 * callbacks receive a TUIMessageBean.
 */
public interface IMsgOperationListener {
    // 获取用户信息
    User getUserInfo(int msgType, String userID);
    // 删除所选消息
    void onDeleteMessageClick(Object msgBean);
    // 发送消息
    void onSendMessageClick();
    // 回复消息
    void onReplyMessageClick();
    // 消息发送异常点击回调
    void onSendFailBtnClick(TUIMessageBean msgBean);
    // 点击了多选
    void onMultiSelectMessageClick();
    // 点击了撤回
    void onRevokeMessageClick(Object msgBean);
    // 点击了举报
    void reportMessageClick(Object msgBean);
    // 点击了复制
    void onCopyClick(Object msgBean);
    // 转发消息
    void onForwardMessageClick(Object msgBean);
    // 修改了消息列表中的消息
    void onModifyMessage(TUIMessageBean messageInfo);
}
