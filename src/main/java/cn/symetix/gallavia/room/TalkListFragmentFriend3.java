/*
 * Conversation list that takes a Room argument and reuses TalkListFragmentFriend2, with stranger
 * and system-user filtering switched off and strangers tagged. One conversation, with the fixed id
 * ac_17884281, has its unread count replaced by TxImManager's room system-message count, both
 * after a full load and in each change batch. Tapping a row clears its unread badge, then opens a
 * group chat, MessageActivity4 for that fixed id, or MessageActivity3 for other private chats.
 * Tapping an avatar posts a UserInfoEvent instead of navigating.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.symetix.gallavia.dynamic.FamilyGroupChatActivity2;
import cn.symetix.gallavia.dynamic.MessageActivity3;
import cn.symetix.gallavia.dynamic.MessageActivity4;
import cn.symetix.gallavia.dynamic.TalkListFragmentFriend2;
import cn.symetix.gallavia.dynamic.txim.present.AcConversationPresenter;
import cn.symetix.gallavia.event.FollowEvent;
import cn.symetix.gallavia.room.agora.event.UserInfoEvent;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.TxImManager;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 好友列表界面
 */
public class TalkListFragmentFriend3 extends TalkListFragmentFriend2 {

    private static final String PARAM_ROOM = "room";
    private Room room;

    /**
     * Stores the room in the arguments bundle, which the system keeps across recreation; onCreate
     * reads it back.
     */
    public static TalkListFragmentFriend3 newInstance(Room room) {
        TalkListFragmentFriend3 fragment = new TalkListFragmentFriend3();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_ROOM, room);
        fragment.setArguments(args);
        return fragment;
    }

    public TalkListFragmentFriend3() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        room = (Room) getArguments().getSerializable(PARAM_ROOM);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        adapter3.setShowStrangeTag(true);
    }

    @Override
    protected void initData() {
        super.initData();
        // Both filters are switched off before loading, so strangers and system users stay in the
        // list.
        mPresenter.setFiltraStranger(false);
        mPresenter.setFiltraSysUser(false);
        mPresenter.loadConversation(0);
    }

    @Override
    public void loadDataComplete() {
        super.loadDataComplete();
        // After each full load, the fixed-id conversation's badge is overwritten with the room
        // system count and only its row is redrawn; if it is absent, nothing changes.
        com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo sysConv = adapter3.getConversationByTxId("ac_17884281");
        if (sysConv != null) {
            sysConv.setUnRead(TxImManager.getInstance().getRoomSysMsgNum());     // 更新麦序上麦的未读条数
            adapter3.notifyItemChanged(adapter3.getDataAdapterPosition(sysConv));
        }
    }

    @Override
    public void onConversationChanged(List<ConversationInfo> dataSource) {
        super.onConversationChanged(dataSource);
        if(dataSource == null){
            return;
        }
        // Applies the same override to each changed batch. Nulls are skipped, and the loop stops
        // at the first match.
        for (ConversationInfo conversationInfo : dataSource) {
            if (conversationInfo == null){
                continue;
            }
            if (TextUtils.equals(conversationInfo.getId(), "ac_17884281")) {
                conversationInfo.setUnRead(TxImManager.getInstance().getRoomSysMsgNum());
                break;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo conversationInfo = adapter3.getItem(position);
        // Unread is cleared locally and the red dot notified before the chat opens, so badges
        // match.
        if (conversationInfo.getUnRead() > 0) {
            conversationInfo.setUnRead(0);
            adapter3.notifyItemChanged(position);
            adapter3.notifyRedDotChange();
        }
        ChatInfo chatInfo = AcConversationPresenter.getChatInfo(conversationInfo);
        // Group conversations always go to the group chat, whatever their id.
        if(conversationInfo.isGroup()){
            //群聊
            FamilyGroupChatActivity2.launch(getActivity(),chatInfo);
        }else {
            //私聊
            if ("ac_17884281".equals(chatInfo.getId())){
                MessageActivity4.launch4(getActivity(),chatInfo);
                return;
            }
            MessageActivity3.launch3(getActivity(),chatInfo);
        }
    }

    @Override
    public void onPvClick(Activity activity, String mUid) {
        User user = new User();
        user.mUid = mUid;
        EventBus.getDefault().post(new UserInfoEvent(user));
    }

    @Override
    public void receiveFollowNotify(FollowEvent event) {
        //不需要
    }
}
