/*
 * Chat presenter that merges each loaded message batch into the inherited loadedMessageInfoList,
 * prepending or appending by load type, after creating its own ChatProvider.
 */
package cn.symetix.gallavia.dynamic.txim.present;

import cn.symetix.gallavia.dynamic.txim.ChatProvider;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.util.Collections;
import java.util.List;

public class AcChatPresenter extends ChatPresenter {
    private static final String TAG = "AcChatPresenter";
    protected ChatProvider provider;

    public AcChatPresenter() {
        super();
        TUIChatLog.i(TAG, "ChatPresenter Init");
        provider = new ChatProvider();
    }

    @Override
    protected void onLoadedMessageProcessed(List<TUIMessageBean> messageList, int getType) {
        // Types 0, 2 and 3 all take the prepend path; any other value appends.
        boolean isLoadCache = (getType == 0);
        boolean isLoadLocate = (getType == 2);
        boolean isGroupLoadLocatePre = (getType == 3);
        // 最后一条消息放在最前面
        if (isLoadCache || isLoadLocate || isGroupLoadLocatePre) {
            // For example, a batch [m3, m2, m1] becomes [m1, m2, m3] before insertion.
            Collections.reverse(messageList);
        }
        if (isLoadCache || isLoadLocate || isGroupLoadLocatePre) {
            removeDuplication(messageList);
            // Inserting at index 0 keeps the whole reversed batch ahead of messages already
            // loaded.
            loadedMessageInfoList.addAll(0, messageList);
        } else {
            removeDuplication(messageList);
            loadedMessageInfoList.addAll(messageList);
        }
        // Resets the inherited loading flag once the batch is merged.
        isLoading = false;
    }
}
