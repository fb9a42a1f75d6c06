/*
 * Sends a text in a private chat with 10002, then forwards it by long-pressing its bubble and
 * choosing the popup's share action. The long press is built from raw touch events sent to the
 * root view. The friend picker started for a result is built from its captured intent, where
 * friend 10003 is selected and shared, and the picker's result is handed back to the chat by hand.
 * The IM session then switches to ac_10003 to read its conversation list. The newest conversation
 * must be with ac_10001 and carry the text in its custom element.
 */
package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.garretra.kshare.requestobjs.Account;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.share.PMAccountHasRecContactAdapter;
import standin.server.StandInServerTest;

/** Forwarding a chat message: a long press opens its actions, whose 转发 opens the friend picker, and the picked friend gets the message. */
@RunWith(RobolectricTestRunner.class)
public class ChatForwardTest {

    @Test
    public void aForwardedMessageReachesThePickedFriend() throws Exception {
        // Signs in before the chat opens; the final check expects the sender to be ac_10001, which
        // each poll below logs back in as.
        ChatTest.loginWithIm();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only starts MessageActivity2 from a plain host; the next line takes that started
        // intent from the host's shadow and builds the chat from it, so the chat gets the extras
        // launch put there.
        MessageActivity2.launch(from, "10002", "Mei");
        MessageActivity2 chat = Robolectric.buildActivity(MessageActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        StandInServerTest.keyboardOpensOnRequest(chat);
        // The input fragment's view appears after setup, so it is polled for before the text field
        // and send button are looked up.
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);
        ((EditText) chat.inputFragment.getView().findViewById(R.id.et_msg)).setText("forward me");
        StandInServerTest.tap(chat.inputFragment.getView().findViewById(R.id.btn_send));
        // The adapter's data holds the sent message before the row is searched for its text.
        await(() -> !chat.mAdapter.getDataSource().isEmpty());

        // a long press on the message's bubble opens its actions (ChatActionPopup); 转发 opens the friend picker
        await(() -> StandInServerTest.withText(chat.findViewById(R.id.chat_msg_rcy), "forward me") != null);
        // withText finds the text view inside the row; the loop climbs its parents to
        // message_item_content, the bubble that takes the long press.
        View bubble = StandInServerTest.withText(chat.findViewById(R.id.chat_msg_rcy), "forward me");
        while (bubble.getId() != R.id.message_item_content) bubble = (View) bubble.getParent();
        // The press lands on the bubble's centre in window coordinates: a bubble at (40, 300)
        // sized 200 by 80 is pressed at (140, 340).
        int[] at = new int[2];
        bubble.getLocationInWindow(at);
        at[0] += bubble.getWidth() / 2;
        at[1] += bubble.getHeight() / 2;
        // Down and up share this down time, so they read as one gesture.
        long down = SystemClock.uptimeMillis();
        bubble.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // Advancing the main looper past the long-press timeout, plus 100 ms, between down and up
        // lets the long-press callback run while the finger is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));   // held
        bubble.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Runs work still posted after the up, so the popup is showing when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StandInServerTest.assertTouchable(actions);
        assertTrue(actions.findViewById(R.id.withdraw_tv).isShown()); // my own message may be withdrawn
        StandInServerTest.tap(actions.findViewById(R.id.share_tv));
        // The captured IntentForResult keeps the picker's intent, which is used both to build the
        // picker and to route its result back to the chat.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        ForWordMessageActivity picker = Robolectric.buildActivity(ForWordMessageActivity.class, asked.intent).setup().get();
        // The adapter's list fills after setup, so the poll below rescans it until uid 10003
        // appears.
        PMAccountHasRecContactAdapter friends = (PMAccountHasRecContactAdapter) picker.recyclerView.getAdapter();
        AtomicReference<Account> bo = new AtomicReference<>();
        await(() -> {
            for (Account a : friends.getDataList())
                if ("10003".equals(a.uid)) bo.set(a);
            return bo.get() != null;
        });
        // onItemClick with true selects the friend directly, without tapping its row.
        picker.onItemClick(bo.get(), true);
        StandInServerTest.tap(picker.btnShare);
        // Robolectric does not carry a result from one activity to another; receiveResult gives
        // the chat the result code and intent the picker set when its share button was tapped.
        shadowOf(chat).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Bo, signed in, finds the forwarded message from the app's user
        AtomicReference<List<V2TIMConversation>> list = new AtomicReference<>();
        // Each poll logs in as ac_10003 and asks for up to 50 conversations from offset 0. It then
        // logs back in as ac_10001. The poll passes once the callback has stored a non-empty list.
        await(() -> {
            // The login's callback is null, so its outcome is not waited for; the poll simply
            // retries.
            V2TIMManager.getInstance().login("ac_10003", "sig", null);
            V2TIMManager.getConversationManager().getConversationList(0, 50, new V2TIMValueCallback<V2TIMConversationResult>() {
                @Override public void onSuccess(V2TIMConversationResult r) { list.set(r.getConversationList()); }
                @Override public void onError(int code, String desc) {}
            });
            V2TIMManager.getInstance().login("ac_10001", "sig", null); // back to the app's user (the IM stand-in outlives the test)
            return list.get() != null && !list.get().isEmpty();
        });
        // Of the conversations ac_10003 sees, the first must be the one with the sender.
        assertEquals("ac_10001", list.get().get(0).getUserID());
        // the app sends its text as its own custom message (ac_normal_text)
        assertTrue(new String(list.get().get(0).getLastMessage().getCustomElem().getData()).contains("forward me"));
    }
}
