// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.interfaces;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.util.List;

/**
 * The message list a chat presenter drives. Refresh types: 0 all, 2 count older messages put at
 * the top, 8 count new messages put at the end, 4 one message changed, 5 one message removed.
 */
public interface IMessageAdapter {
    int DATA_CHANGE_TYPE_REFRESH = 0;
    int DATA_CHANGE_TYPE_ADD_FRONT = 2;
    int DATA_CHANGE_TYPE_UPDATE = 4;
    int DATA_CHANGE_TYPE_DELETE = 5;
    int DATA_CHANGE_TYPE_NEW_MESSAGE = 8;

    void onDataSourceChanged(List<TUIMessageBean> dataSource);

    void onViewNeedRefresh(int type, int value);

    void onViewNeedRefresh(int type, TUIMessageBean message);

    void onScrollToEnd();
}
