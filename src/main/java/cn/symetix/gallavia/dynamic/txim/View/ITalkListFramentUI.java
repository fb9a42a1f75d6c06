/*
 * Callbacks for a conversation list screen: loading finished, and the conversation list changed.
 */
package cn.symetix.gallavia.dynamic.txim.View;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.List;

public interface ITalkListFramentUI {
    void loadDataComplete();
    void onConversationChanged(List<ConversationInfo> dataSource);
}
