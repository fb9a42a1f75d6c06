package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garretra.kshare.requestobjs.Account;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.txim.interfaces.IMsgOperationListener;
import cn.symetix.gallavia.share.PMAccountHasRecContactAdapter;
import standin.server.StandInServerTest;

/** Forwarding a chat message: the message menu's "share" opens the friend picker, and the picked friend gets the message. */
@RunWith(RobolectricTestRunner.class)
public class ChatForwardTest {

    @Test
    public void aForwardedMessageReachesThePickedFriend() throws Exception {
        ChatTest.loginWithIm();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity2.launch(from, "10002", "Mei");
        MessageActivity2 chat = Robolectric.buildActivity(MessageActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        StandInServerTest.keyboardOpensOnRequest(chat);
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);
        ((EditText) chat.inputFragment.getView().findViewById(R.id.et_msg)).setText("forward me");
        StandInServerTest.tap(chat.inputFragment.getView().findViewById(R.id.btn_send));
        await(() -> !chat.mAdapter.getDataSource().isEmpty());
        TUIMessageBean sent = chat.mAdapter.getDataSource().get(chat.mAdapter.getDataSource().size() - 1);

        // the message menu's "share" goes to the chat's operation listener (ChatActionPopup)
        java.lang.reflect.Field f = ChatMessageRecAdapter.class.getDeclaredField("msgOperationListener");
        f.setAccessible(true);
        ((IMsgOperationListener) f.get(chat.mAdapter)).onForwardMessageClick(sent);
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        ForWordMessageActivity picker = Robolectric.buildActivity(ForWordMessageActivity.class, asked.intent).setup().get();
        PMAccountHasRecContactAdapter friends = (PMAccountHasRecContactAdapter) picker.recyclerView.getAdapter();
        AtomicReference<Account> bo = new AtomicReference<>();
        await(() -> {
            for (Account a : friends.getDataList())
                if ("10003".equals(a.uid)) bo.set(a);
            return bo.get() != null;
        });
        picker.onItemClick(bo.get(), true);
        StandInServerTest.tap(picker.btnShare);
        shadowOf(chat).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Bo, signed in, finds the forwarded message from the app's user
        AtomicReference<List<V2TIMConversation>> list = new AtomicReference<>();
        await(() -> {
            V2TIMManager.getInstance().login("ac_10003", "sig", null);
            V2TIMManager.getConversationManager().getConversationList(0, 50, new V2TIMValueCallback<V2TIMConversationResult>() {
                @Override public void onSuccess(V2TIMConversationResult r) { list.set(r.getConversationList()); }
                @Override public void onError(int code, String desc) {}
            });
            V2TIMManager.getInstance().login("ac_10001", "sig", null); // back to the app's user (the IM stand-in outlives the test)
            return list.get() != null && !list.get().isEmpty();
        });
        assertEquals("ac_10001", list.get().get(0).getUserID());
        // the app sends its text as its own custom message (ac_normal_text)
        assertTrue(new String(list.get().get(0).getLastMessage().getCustomElem().getData()).contains("forward me"));
    }
}
