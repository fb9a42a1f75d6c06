/*
 * Callbacks a family group chat screen implements to show group info, mute-all state, family
 * live-room state and group renames.
 */
package cn.symetix.gallavia.dynamic.txim.View;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TxAcFamilyLiveStateMsg;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

public interface FamilyGroupChatUI {
    void bindViewData(GroupInfo groupInfo);
    void onAllMuted(boolean isMuted);
    void familyRoomLivingNotify(TxAcFamilyLiveStateMsg stateMsg);
    void onGroupNameChange(String groupName);
}
