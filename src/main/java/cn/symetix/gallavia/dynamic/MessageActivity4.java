/*
 * A MessageActivity3 variant that also shows room system messages. Each RoomSysMsgEvent is parsed
 * into a chat message, appended to the adapter and scrolled into view on the main thread. The IM
 * manager's clearRoomSysMsgNum runs on both resume and pause.
 */
package cn.symetix.gallavia.dynamic;

import android.content.Context;
import android.content.Intent;

import cn.symetix.gallavia.event.RoomSysMsgEvent;
import cn.symetix.gallavia.room.agora.event.MessageEvent;

import com.garretra.kshare.requestobjs.TxImManager;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity4 extends MessageActivity3 {

    public static void launch4(Context context, ChatInfo info) {
        Intent it = new Intent(context, MessageActivity4.class);
        if (info != null) {
            it.putExtra("c2c_chat_info", info);
        }
        context.startActivity(it);
    }

    @Override
    public void onResume() {
        super.onResume();
        TxImManager.getInstance().clearRoomSysMsgNum();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing again on pause also covers messages counted while the screen was showing.
        TxImManager.getInstance().clearRoomSysMsgNum();
    }

    @Override
    public void onMessageReceiveEvent(MessageEvent event) {
        // Only delegates, so a type 4 event still finishes the screen.
        super.onMessageReceiveEvent(event);


    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomSysMsgEvent(RoomSysMsgEvent event) {
        // The raw IM message from the event is converted first, because the adapter takes parsed
        // chat messages.
        mAdapter.addNewMessage(ChatMessageParser.parseMessage(event.getV2TIMMessage()));
        mAdapter.scrollToEnd();
    }
}
