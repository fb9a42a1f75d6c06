/*
 * Shows the family group chat as a translucent overlay, reusing FamilyGroupChatActivity's chat
 * logic but swapping in its own layout and theme. Tapping the blank area or the back icon finishes
 * the screen, and so does a CloseMessageEvent or a SkipOtherPagerEvent. The settings icon opens
 * GroupChatSetActivity2 for the current group. The input fragment's board callbacks resize the
 * content panel and the input placeholder, then scroll the message list to its end, so the newest
 * message stays in view while the board is open.
 */
package cn.symetix.gallavia.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.event.CloseMessageEvent;
import cn.symetix.gallavia.room.event.SkipOtherPagerEvent;
import cn.symetix.gallavia.ui.GroupChatSetActivity2;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FamilyGroupChatActivity2 extends FamilyGroupChatActivity {
    RelativeLayout content_rl;

    /**
     * Starts this screen with the ChatInfo under the "group_chat_info" extra; a null ChatInfo is
     * left out, so the started activity then finds no such extra.
     */
    public static void launch(Context context, ChatInfo chatInfo) {
        Intent intent = new Intent(context, FamilyGroupChatActivity2.class);
        if (chatInfo != null) {
            intent.putExtra("group_chat_info", chatInfo);
        }
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_group_chat2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping blank_vw finishes the activity, closing the overlay.
        findViewById(R.id.blank_vw).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getThemeId() {
        return ThemeUtils.getInstance().getTranslucentThemeId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the "ijk_videoview_pause" broadcast on every resume, not only the first, so any
        // receiver registered for that action is told each time this screen comes to the front.
        sendBroadcast(new Intent("ijk_videoview_pause"));
    }

    @Override
    protected void prepareInput() {
        super.prepareInput();
        inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
            @Override
            public void onBoardHeightChange(int height) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) content_rl.getLayoutParams();
                // A board taller than 10 px counts as open. The panel then grows from 387 dp to
                // 387 + 160 = 547 dp; otherwise it drops back to 387 dp. Each dip2px call converts
                // using this screen's density.
                if (height > 10) {
                    rlp.height = DisplayUtils.dip2px(FamilyGroupChatActivity2.this, 387) + DisplayUtils.dip2px(FamilyGroupChatActivity2.this, 160);
                } else {
                    rlp.height = DisplayUtils.dip2px(FamilyGroupChatActivity2.this, 387);
                }
                content_rl.setLayoutParams(rlp);

                View v = findViewById(R.id.v_input_holder);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
                // The placeholder below the list takes the board height plus the fragment's extra
                // height, so the list is pushed up by that amount; scrollToEnd then keeps the last
                // message visible.
                lp.height = inputFragment.getExtraHeight() + height;
                v.setLayoutParams(lp);
                ULog.out("onBoardHeightChange:" + height+",getExtraHeight="+inputFragment.getExtraHeight());
                mAdapter.scrollToEnd();
            }

            @Override
            public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus bs) {
                // Any state other than NONE enables the fragment's blank handling; going back to
                // NONE leaves that setting as it was.
                if (bs != KeyBoardPhizFragment.BoardStatus.NONE) {
                    inputFragment.setBlankEnable(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.to_seting_iv:
                // groupInfo is read from the parent activity and must already be loaded when the
                // icon is tapped.
                GroupChatSetActivity2.lancher(this, groupInfo.getId(), groupInfo.getGroupName(), groupInfo.getOwner());
                break;
            default:
                break;
        }
    }

    /**
     * Both bus events close the screen, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(CloseMessageEvent conversation) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkipOtherPager(SkipOtherPagerEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
