// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuiconversation.interfaces;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.List;

/** The conversation list a ConversationPresenter drives. */
public interface IConversationListAdapter {
    /** The presenter's list (the same object on each call); rows are kept in its order. */
    void onDataSourceChanged(List<ConversationInfo> dataSource);

    /** The rows changed: draw them again. */
    void onViewNeedRefresh();
}
