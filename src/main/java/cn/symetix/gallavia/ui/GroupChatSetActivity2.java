/*
 * Reuses the group chat settings screen with its own layout and a translucent theme, and closes
 * itself when the blank area is tapped or a CloseMessageEvent arrives. It registers with EventBus
 * in onCreate and unregisters in onDestroy, and on every resume broadcasts a pause action for
 * video players.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.event.CloseMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群聊设置-使用半透明主题
 */
public class GroupChatSetActivity2 extends GroupChatSetActivity {

    // 带群名的跳转
    public static void lancher(Activity context, String groupId, String groupName, String reportToUid) {
        // Same extras as the parent's lancher, but it opens this subclass.
        Intent intent = new Intent(context, GroupChatSetActivity2.class);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(REPORT_TO_UID, reportToUid);
        intent.putExtra(GROUP_NAME, groupName);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_chat_setting2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // blank_vw must exist in activity_group_chat_setting2; repeated taps are filtered by
        // NoDoubleClickListener.
        findViewById(R.id.blank_vw).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                GroupChatSetActivity2.this.finish();
            }
        });
    }

    // onResume 时发送广播 让播放器暂停
    @Override
    public void onResume() {
        super.onResume();
        sendBroadcast(new Intent("ijk_videoview_pause"));
    }

    @Override
    protected int getThemeId() {
        // Overrides the theme id hook with the translucent theme from ThemeUtils.
        return ThemeUtils.getInstance().getTranslucentThemeId();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(CloseMessageEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus keeps no reference after destroy.
        EventBus.getDefault().unregister(this);
    }
}
