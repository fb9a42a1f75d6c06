package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.TxImManager;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** Private chat over the IM stand-in: the app signs in to IM with the pair its server gives. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Logs in by phone code as the stand-in's phone user (10001), then to IM as the app does. */
    static void loginWithIm() throws Exception {
        loginWithIm(StandInServer.loginPhone());
    }

    /** Logs in by phone code as the user with that phone (IM signed out first, as on a new sign-in), then to IM as the app does. */
    static void loginWithIm(String phone) throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServerTest.awaitConfig();
        TxImManager.getInstance().outLogintxIm();
        StandInServerTest.loginByPhone(phone);
        String me = "ac_" + Session.getCurrentAccount().uid;
        TxImManager.getInstance().initTxSdkAndLogin(RuntimeEnvironment.getApplication());
        await(() -> me.equals(TUILogin.getUserId()) && me.equals(V2TIMManager.getInstance().getLoginUser()));
    }

    /** Opening a chat from a user and sending text shows it in the chat and in the peer's conversation. */
    @Test
    public void sentTextShowsInTheChatAndReachesThePeer() throws Exception {
        loginWithIm();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity2.launch(from, "10002", "Mei");
        Intent started = shadowOf(from).getNextStartedActivity();
        MessageActivity2 chat = Robolectric.buildActivity(MessageActivity2.class, started).setup().get();
        StandInServerTest.keyboardOpensOnRequest(chat);
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);

        EditText input = chat.inputFragment.getView().findViewById(R.id.et_msg);
        input.setText("hi Mei");
        StandInServerTest.tap(chat.inputFragment.getView().findViewById(R.id.btn_send));
        await(() -> !chat.mAdapter.getDataSource().isEmpty());
        TUIMessageBean sent = chat.mAdapter.getDataSource().get(chat.mAdapter.getDataSource().size() - 1);
        assertEquals("hi Mei", sent.onGetDisplayString());

        // the peer, signed in, finds the conversation with one unread message
        V2TIMManager.getInstance().login("ac_10002", "sig", null);
        AtomicReference<List<V2TIMConversation>> list = new AtomicReference<>();
        V2TIMManager.getConversationManager().getConversationList(0, 50, new V2TIMValueCallback<com.tencent.imsdk.v2.V2TIMConversationResult>() {
            @Override public void onSuccess(com.tencent.imsdk.v2.V2TIMConversationResult r) { list.set(r.getConversationList()); }
            @Override public void onError(int code, String desc) {}
        });
        V2TIMManager.getInstance().login("ac_10001", "sig", null); // back to the app's user (the IM stand-in outlives the test)
        assertEquals("ac_10001", list.get().get(0).getUserID());
        assertEquals(1, list.get().get(0).getUnreadCount());
    }
}
