/*
 * A translucent-themed MessageActivity2 variant that shows the chat in a fixed-height content
 * panel. It uses its own layout and binds two extra views. When input is not needed it hides the
 * input holder. It finishes on a tap on the blank view, on a MessageEvent of type 4, and on close
 * or page-skip bus events. When the keyboard or emoji board changes height, it resizes the content
 * panel and the input spacer, then scrolls the list to its end. launch3 starts it with an optional
 * ChatInfo extra.
 */
package cn.symetix.gallavia.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.event.MessageEvent;
import cn.symetix.gallavia.room.event.CloseMessageEvent;
import cn.symetix.gallavia.room.event.SkipOtherPagerEvent;
import cn.symetix.gallavia.ui.PrivateChatSetActivity2;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity3 extends MessageActivity2 {
    ViewGroup contentLL;
    View v_input_holder;

    /**
     * When info is null no extra is added, so the started activity sees no chat info.
     */
    public static void launch3(Context context, ChatInfo info) {
        Intent it = new Intent(context, MessageActivity3.class);
        if (info != null) {
            it.putExtra("c2c_chat_info", info);
        }
        context.startActivity(it);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_sms3;
    }


    @Override
    public void onMessageReceiveEvent(MessageEvent event) {
        // Replaces the inherited handling without calling super. Type 4 closes the screen and
        // every other type is ignored.
        if (event.type == 4) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to come before the needInput check, because v_input_holder is only assigned
        // by the binding. needInput is inherited.
        ButterKnife.bind(this);
        if (!needInput) {
            v_input_holder.setVisibility(View.GONE);
        }
        // A tap on blank_vw closes the activity. NoDoubleClickListener filters out repeated taps.
        findViewById(R.id.blank_vw).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so any receiver registered for this action hears about each return
        // to the screen.
        sendBroadcast(new Intent("ijk_videoview_pause"));
    }

    @Override
    protected int getThemeId() {
        return ThemeUtils.getInstance().getTranslucentThemeId();
    }

    @Override
    public void onClick(View v) {
        // Covers the two ids the binding wires to onClick. Any other id does nothing.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.to_seting_iv:
                PrivateChatSetActivity2.launche(this, chatInfo);
                break;
        }
    }

    @Override
    protected void prepareInput() {
        super.prepareInput();
        inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
            @Override
            public void onBoardHeightChange(int height) {
                LinearLayout.LayoutParams contentLParams = (LinearLayout.LayoutParams) contentLL.getLayoutParams();
                // A height of 10 or less counts as a closed board. An open board gives 387 dp plus
                // 160 dp, about 547 dp after two separate conversions; a closed one gives 387 dp.
                if (height > 10) {
                    contentLParams.height = DisplayUtils.dip2px(MessageActivity3.this, 387) + DisplayUtils.dip2px(MessageActivity3.this, 160);
                } else {
                    contentLParams.height = DisplayUtils.dip2px(MessageActivity3.this, 387);
                }
                contentLL.setLayoutParams(contentLParams);

                // The spacer's height is the board height plus the fragment's extra height. For
                // example, a 600 px board with 100 px extra gives 700 px.
                View vw = findViewById(R.id.v_input_holder);
                LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) vw.getLayoutParams();
                parms.height = inputFragment.getExtraHeight() + height;
                vw.setLayoutParams(parms);
                ULog.out("onBoardHeightChange:" + height + ",getExtraHeight=" + inputFragment.getExtraHeight());
                // Scrolls after both resizes so the newest message stays in view.
                mAdapter.scrollToEnd();
            }

            @Override
            public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
                // Any visible board turns blank-area handling on. Nothing here turns it off when
                // the status returns to NONE.
                if (status != KeyBoardPhizFragment.BoardStatus.NONE) {
                    inputFragment.setBlankEnable(true);
                }
            }
        });
    }

    /**
     * Both bus handlers run on the main thread and just finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(CloseMessageEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkipOtherPager(SkipOtherPagerEvent event) {
        finish();
    }
}
