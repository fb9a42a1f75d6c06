/*
 * Checks how a 1:1 chat shows the custom IM messages a peer sends. Each test opens the chat with
 * Mei and then has account ac_10002 send a message to ac_10001. receive waits until the chat's
 * adapter holds one more item, then builds that last row itself through the adapter's create and
 * bind calls, so the test can check which handler class draws it and what text it shows. The
 * JSON's businessID decides the handler; a payload that is not JSON and a revoked message both end
 * as tip rows. A pop_web system notice is checked by the activity it starts, not by a row.
 */
package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.symetix.gallavia.dynamic.tximhander.BaseRecylerViewHolder;
import cn.symetix.gallavia.dynamic.tximhander.TxAcShareWebMsgHandler;
import cn.symetix.gallavia.dynamic.tximhander.TxShareFamilyMsgHandler;
import cn.symetix.gallavia.dynamic.tximhander.TxShareRoomMessageHandler;
import cn.symetix.gallavia.dynamic.tximhander.TxShareSongListMessageHandler;
import cn.symetix.gallavia.dynamic.tximhander.TxSysTipMessageHandler;
import cn.symetix.gallavia.ui.SimpleWebView;
import standin.server.StandInServer;

/** Custom IM messages a peer sends into a 1:1 chat: each kind is drawn by its own row handler, a system notice acts. */
@RunWith(RobolectricTestRunner.class)
public class ChatCustomMessageTest {

    private static MessageActivity2 openChatWithMei() throws Exception {
        ChatTest.loginWithIm();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity2.launch(from, "10002", "Mei");
        // launch only asks the throwaway activity to start the chat; Robolectric records that
        // intent, and building the chat from it gives the chat the same extras (peer 10002, name
        // Mei).
        MessageActivity2 chat = Robolectric.buildActivity(MessageActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The input fragment and its view both existing marks the chat page as built.
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);
        return chat;
    }

    private static void send(String json) {
        // The JSON goes in as UTF-8 bytes, the custom message's payload.
        send(V2TIMManager.getMessageManager().createCustomMessage(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static void send(V2TIMMessage message) {
        // Sent from account ac_10002 to ac_10001, so the message arrives in the open chat as
        // coming from the peer.
        V2TIMMessageManager.sendAs("ac_10002", message, "ac_10001", null);
    }

    /** Mei sends the custom message; the chat's row for it, made and bound by the chat's adapter. */
    private static BaseRecylerViewHolder receive(MessageActivity2 chat, String json) throws Exception {
        return receive(chat, V2TIMManager.getMessageManager().createCustomMessage(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static BaseRecylerViewHolder receive(MessageActivity2 chat, V2TIMMessage message) throws Exception {
        // The count is taken before sending, so the wait notices the new item even when the chat
        // already holds messages.
        int before = chat.mAdapter.getItemCount();
        send(message);
        await(() -> chat.mAdapter.getItemCount() > before);
        return row(chat);
    }

    /** The chat's last row, made and bound by the chat's adapter. */
    private static BaseRecylerViewHolder row(MessageActivity2 chat) {
        int last = chat.mAdapter.getItemCount() - 1;
        // The view type of the last item picks which handler class the adapter creates; a bare
        // FrameLayout is enough as its parent, and binding at the last position fills it.
        BaseRecylerViewHolder row = chat.mAdapter.onCreateViewHolder(new FrameLayout(chat), chat.mAdapter.getItemViewType(last));
        chat.mAdapter.onBindViewHolder(row, last);
        return row;
    }

    private static List<String> texts(View v) {
        List<View> views = new ArrayList<>();
        // Every TextView under v is gathered, and their texts are returned in that order.
        MessagesTest.collect(v, TextView.class, views);
        List<String> l = new ArrayList<>();
        for (View t : views) l.add(((TextView) t).getText().toString());
        return l;
    }

    @Test
    public void sharedRoomFamilySongListAndPageShowInTheirOwnRows() throws Exception {
        MessageActivity2 chat = openChatWithMei();

        // Each receive returns the row for the message it just sent, since it waits for the count
        // to grow first.
        BaseRecylerViewHolder room = receive(chat, "{\"businessID\":\"ac_share_room\",\"roomInfo\":{\"roomid\":\"2004\",\"rid\":\"2004\"}}");
        assertTrue(room instanceof TxShareRoomMessageHandler);
        await(() -> texts(room.itemView).contains("Karaoke room")); // the room's name, read from the server

        BaseRecylerViewHolder family = receive(chat, "{\"businessID\":\"ac_share_family\",\"familyinfo\":{\"fid\":\"3001\",\"fname\":\"Singers\"}}");
        assertTrue(family instanceof TxShareFamilyMsgHandler);
        // The family row shows its name straight from the message, so no wait is needed here,
        // unlike the room row.
        assertTrue(texts(family.itemView).contains("Singers"));

        BaseRecylerViewHolder songs = receive(chat, "{\"businessID\":\"ac_share_song_list\",\"songListInfo\":{\"songlist_id\":\"7\","
                + "\"songlist_name\":\"Evening\",\"songlist_ower\":\"Mei\"}}");
        assertTrue(songs instanceof TxShareSongListMessageHandler);
        // The song-list row shows the list's name after a prefix of the handler's own.
        assertTrue(texts(songs.itemView).contains("分享合集：Evening"));

        BaseRecylerViewHolder web = receive(chat, "{\"businessID\":\"ac_share_web\",\"webinfo\":{\"title\":\"Contest\",\"subtitle\":\"Sing now\","
                + "\"url\":\"" + StandInServer.start() + "/contest\"}}");
        assertTrue(web instanceof TxAcShareWebMsgHandler);
        assertTrue(texts(web.itemView).contains("Contest"));
    }

    /** A message of a kind the app doesn't know (not even JSON) shows its text as a tip line; so does a revoked message. */
    @Test
    public void unknownAndRevokedMessagesShowAsTipLines() throws Exception {
        MessageActivity2 chat = openChatWithMei();
        // The payload is not JSON; the description given with it is the text expected on the tip
        // line.
        BaseRecylerViewHolder unknown = receive(chat, V2TIMManager.getMessageManager()
                .createCustomMessage("not json".getBytes(StandardCharsets.UTF_8), "Update to see this", null));
        assertTrue(unknown instanceof TxSysTipMessageHandler);
        assertTrue(texts(unknown.itemView).contains("Update to see this"));

        V2TIMMessage oops = V2TIMManager.getMessageManager().createTextMessage("Oops");
        receive(chat, oops);
        // The revoke comes after the message has arrived, so its row already exists and must be
        // replaced.
        V2TIMManager.getMessageManager().revokeMessage(oops, null);
        // The last row is rebuilt on each poll until the adapter makes it a tip row.
        await(() -> row(chat) instanceof TxSysTipMessageHandler);
        assertTrue(texts(row(chat).itemView).contains(chat.getString(cn.symetix.gallavia.R.string.revoke_tips_other)));
    }

    /** A system notice of type pop_web opens its page over the screen on top. */
    @Test
    public void aPopWebSystemNoticeOpensItsPage() throws Exception {
        MessageActivity2 chat = openChatWithMei();
        // Plain send, not receive: what is checked is the page the notice opens, not a row.
        send("{\"businessID\":\"ac_system_notify\",\"type\":\"pop_web\",\"pop_item_params\":{\"data_type\":\"4\",\"title\":\"Notice\","
                + "\"url\":\"" + StandInServer.start() + "/notice\"}}");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the intent in place, so getNextStartedActivity below returns the same one.
        await(() -> app.peekNextStartedActivity() != null);
        Intent opened = app.getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), opened.getComponent().getClassName());
        // The page's address is passed in the bundle extra; only its start is compared, so
        // anything appended after the path still passes.
        assertTrue(opened.getBundleExtra("bundle").getString("url").startsWith(StandInServer.start() + "/notice"));
    }
}
