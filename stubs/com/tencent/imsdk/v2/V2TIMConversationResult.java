// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, not served on Maven Central): an in-process message store.
package com.tencent.imsdk.v2;

import java.util.List;

/** A page of the conversation list. */
public class V2TIMConversationResult {
    long nextSeq;
    boolean finished;
    List<V2TIMConversation> conversationList;

    public long getNextSeq() {
        return nextSeq;
    }

    public boolean isFinished() {
        return finished;
    }

    public List<V2TIMConversation> getConversationList() {
        return conversationList;
    }
}
