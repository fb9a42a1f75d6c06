/*
 * Translucent-themed variant of the chat settings screen with its own layout. It can hide the
 * notify row, closes on a tap of the blank area, and finishes when a CloseMessageEvent is posted
 * on EventBus.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.event.CloseMessageEvent;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivateChatSetActivity2 extends PrivateChatSetActivity {
    RelativeLayout notify_private_rl;

    public static void launche(Activity activity, ChatInfo chatInfo) {
        Intent intent = new Intent(activity, PrivateChatSetActivity2.class);
        intent.putExtra(PrivateChatSetActivity.CHAT_INFO, chatInfo);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy; the main-thread
        // subscriber below finishes the activity.
        EventBus.getDefault().register(this);
        findViewById(R.id.blank_vw).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // Needs a non-null chatInfo. For this one hard-coded peer id the notify row is hidden.
        if (TextUtils.equals(chatInfo.getId(), "ac_17884281")) {
            notify_private_rl.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getThemeId() {
        // Overrides the BaseFragmentActivity hook to return the translucent theme id from
        // ThemeUtils.
        return ThemeUtils.getInstance().getTranslucentThemeId();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_chat_set2;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(CloseMessageEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
