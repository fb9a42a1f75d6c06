/*
 * Tests sending emoji and voice messages in a 1:1 chat. openChat logs in, starts the chat with a
 * peer, lets the keyboard open when asked and waits for the input bar; find walks fragments,
 * nested ones too, to reach the emoji board. The emoji test opens the board, taps its first
 * visible cell, checks the text field and waits for a sent message with that text. Both voice
 * tests hold the voice button across a span of the fake clock: three seconds gives a three-second
 * voice message, 300 ms adds nothing and shows the too-short tip.
 */
package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.tencent.qcloud.tuikit.tuichat.bean.message.SoundMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.input.phiz.PhizEmojiFragment;

/** Emoji and voice messages in a 1:1 chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatEmojiVoiceTest {

    /**
     * Package-private, so other tests in this package can open a chat the same way.
     */
    static MessageActivity2 openChat(String peer) throws Exception {
        ChatTest.loginWithIm();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity2.launch(from, peer, "Mei");
        // The chat is built from the intent launch recorded on the throwaway activity, so it gets
        // the peer and name as extras.
        MessageActivity2 chat = Robolectric.buildActivity(MessageActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        standin.server.StandInServerTest.keyboardOpensOnRequest(chat);
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);
        return chat;
    }

    /**
     * Depth-first: a fragment's children are searched only while it is added; returns null when no
     * fragment of the class is found.
     */
    static <T> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T in = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (in != null) return in;
        }
        return null;
    }

    /** A tap on the emoji board reaches the text field through EventBus, and the text with it is sent. */
    @Test
    public void emojiTappedOnTheBoardIsSent() throws Exception {
        MessageActivity2 chat = openChat("10003");
        View input = chat.inputFragment.getView();
        standin.server.StandInServerTest.tap(input.findViewById(R.id.iv_state));
        List<View> cells = new ArrayList<>();
        await(() -> {
            // Each poll moves the fake clock on 100 ms so the board's slide-in advances between
            // checks.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the board slides up
            PhizEmojiFragment board = find(chat.getSupportFragmentManager(), PhizEmojiFragment.class);
            if (board == null || board.getView() == null) return false;
            List<View> lists = new ArrayList<>();
            MessagesTest.collect(board.getView(), RecyclerView.class, lists);
            // Only a list with children that is at least partly on screen counts, which skips
            // board pages laid out off screen; the first cell is kept in cells, since the lambda
            // cannot assign a local.
            for (View l : lists) if (((RecyclerView) l).getChildCount() > 0 && l.getGlobalVisibleRect(new android.graphics.Rect())) { cells.add(((RecyclerView) l).getChildAt(0)); return true; }
            return false;
        });
        standin.server.StandInServerTest.tap(cells.get(0));
        EditText et = input.findViewById(R.id.et_msg);
        // The first cell of the board is expected to put the first emoji text into the field.
        assertEquals(EmojiParser.mEmojiTexts[0], et.getText().toString());

        standin.server.StandInServerTest.tap(input.findViewById(R.id.btn_send));
        List<TUIMessageBean> shown = chat.mAdapter.getDataSource();
        // Success is the last item having a sent status and showing exactly that emoji text.
        await(() -> !shown.isEmpty() && shown.get(shown.size() - 1).getStatus() == TUIMessageBean.MSG_STATUS_SEND_SUCCESS
                && EmojiParser.mEmojiTexts[0].equals(shown.get(shown.size() - 1).onGetDisplayString()));
    }

    /** Holding the voice button records through MediaRecorder; release sends the recording as a voice message. */
    @Test
    public void heldVoiceButtonSendsAVoiceMessage() throws Exception {
        MessageActivity2 chat = openChat("10002");
        // The voice button is taken as the first child of ll_extra_left.
        View voice = ((ViewGroup) chat.inputFragment.getView().findViewById(R.id.ll_extra_left)).getChildAt(0);
        // obtain takes down time, event time, action, x, y and meta state; the times here match
        // the fake clock steps.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The fake clock moves three seconds between press and release, so the recording spans
        // that long.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));

        List<TUIMessageBean> shown = chat.mAdapter.getDataSource();
        await(() -> !shown.isEmpty() && shown.get(shown.size() - 1) instanceof SoundMessageBean
                && shown.get(shown.size() - 1).getStatus() == TUIMessageBean.MSG_STATUS_SEND_SUCCESS);
        SoundMessageBean sent = (SoundMessageBean) shown.get(shown.size() - 1);
        // The duration is in whole seconds: 3000 ms held gives 3.
        assertEquals(3, sent.getDuration());
    }

    /** A touch shorter than a second sends nothing and says so. */
    @Test
    public void tooShortRecordingIsNotSent() throws Exception {
        MessageActivity2 chat = openChat("10002");
        View voice = ((ViewGroup) chat.inputFragment.getView().findViewById(R.id.ll_extra_left)).getChildAt(0);
        int before = chat.mAdapter.getDataSource().size();
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 300 ms is under the one-second minimum.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs the posted UI work so the tip text is set before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.say_time_short), ((TextView) chat.findViewById(R.id.recording_tips)).getText().toString());
        // An unchanged count shows that nothing was added to the chat.
        assertEquals(before, chat.mAdapter.getDataSource().size());
    }
}
