package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.TxImManager;
import standin.server.StandInData;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

/** The messages tab and an open chat hear what another user sends to the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void messagesTabListsTheConversationOfAMessageThatArrives() throws Exception {
        ChatTest.loginWithIm();
        SimpleUserList.initSimpleUids(); // as the main screen does when it opens
        SimpleUserList follows = new SimpleUserList();
        follows.setSynchronous(true);
        follows.getFriendUids();
        assertTrue(SimpleUserList.isMyFollow("10003"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TalkListFragmentNew()).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // the follows' page, shown first, lists its conversations by a pull-down; 10003, whom the signed-in user follows, writes
        List<View> lists = new ArrayList<>();
        collect(host.getWindow().getDecorView(), RecyclerView.class, lists);
        lists.removeIf(l -> !(((RecyclerView) l).getAdapter() instanceof TalkListAdapter3) || !l.getGlobalVisibleRect(new android.graphics.Rect()));
        RecyclerView page = (RecyclerView) lists.get(0);
        StandInServerTest.drag(page, 600);
        V2TIMMessageManager.sendAs("ac_10003", V2TIMManager.getMessageManager().createTextMessage("are you there?"), "ac_10001", null);
        await(() -> ((TalkListAdapter3) page.getAdapter()).getItem("ac_10003") != null);

        // a pull-up at the list's end finds no more; once the user follows Mei, a pull-down brings her conversation in
        StandInServerTest.drag(page, -600);
        StandInData.get().answer("user_follownew", Map.of("sig", Session.getCurrentAccount().mToken, "uid", "10002"), Map.of());
        follows.getFriendUids();
        StandInServerTest.drag(page, 600);
        await(() -> ((TalkListAdapter3) page.getAdapter()).getItem("ac_10002") != null);

        // the contacts button at the top opens the list of friends
        StandInServerTest.tap(host.findViewById(R.id.head_tv_add));
        assertEquals(SimpleUserListActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opened signed out of IM, the tab signs in; the sync lists Mei's message (the server's) on the strangers' page. */
    @Test
    public void messagesTabSignsInAndListsTheMessageTheServerHolds() throws Exception {
        TxImManager.getInstance().outLogintxIm(); // as when the app starts
        StandInData.reset();
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        SimpleUserList.initSimpleUids(); // the signed-in user follows 10003, not Mei (10002)
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TalkListFragmentNew()).commitNow();
        StandInServerTest.tap((View) StandInServerTest.withText(host.getWindow().getDecorView(), "陌生人").getParent());
        StandInServerTest.settle(host.findViewById(R.id.pager));
        await(() -> {
            List<View> lists = new ArrayList<>();
            collect(host.getWindow().getDecorView(), RecyclerView.class, lists);
            for (View l : lists)
                if (((TalkListAdapter3) ((RecyclerView) l).getAdapter()).getItem("ac_10002") != null)
                    return l.getGlobalVisibleRect(new android.graphics.Rect());
            return false;
        });
    }

    static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    @Test
    public void openChatShowsAMessageThePeerSends() throws Exception {
        ChatTest.loginWithIm();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity2.launch(from, "10003", "Lin");
        MessageActivity2 chat = Robolectric.buildActivity(MessageActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);

        V2TIMMessageManager.sendAs("ac_10003", V2TIMManager.getMessageManager().createTextMessage("see you at eight"), "ac_10001", null);
        List<TUIMessageBean> shown = chat.mAdapter.getDataSource();
        await(() -> !shown.isEmpty() && "see you at eight".equals(shown.get(shown.size() - 1).onGetDisplayString()));
        // its row shows the words alone (no empty tip card around them), and the chat stays usable
        await(() -> StandInServerTest.withText(chat.findViewById(R.id.refresh_layout), "see you at eight") != null);
        View words = StandInServerTest.withText(chat.findViewById(R.id.refresh_layout), "see you at eight");
        assertTrue(words.isShown() && words.getId() == R.id.sms_TextView01);
        assertFalse(((View) words.getParent().getParent()).findViewById(R.id.title_tv).isShown());   // the tip card's parts stay hidden
        StandInServerTest.assertTouchable((View) chat.findViewById(R.id.refresh_layout).getParent());
    }

    /** Opened by the app uid alone (as the noble service's chat is), the chat opens once the user's info has come. */
    @Test
    public void aChatOpensByTheAppUid() throws Exception {
        ChatTest.loginWithIm();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity2.launch(from, "10003");
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        ChatInfo chat = (ChatInfo) shadowOf(from).getNextStartedActivity().getSerializableExtra("c2c_chat_info");
        assertEquals(TxImManager.getTxUid("10003"), chat.getId());
        assertEquals("Bo", chat.getChatName());
    }
}
