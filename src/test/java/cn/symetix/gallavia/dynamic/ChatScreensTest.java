/*
 * Shares works, accompaniments, collections, posts, rooms and families into the private chat with
 * 10003 through OnekeyShare's PrivateMessage platform, and checks which screen each card opens. It
 * also checks that a words-only post can be sent and that the chat settings clear the record. read
 * loads an object first. shareToBo drives the PMShareActivity picker through pickBoAndSend and
 * polls IM history for a custom message of the given kind. newestCardInChatWithBo opens the chat
 * and returns the bubble showing a text, and opens taps that bubble and returns the intent it
 * started. Before each action the application's queue of started activities is drained, so the
 * next intent read is the one that action started.
 */
package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.tap;
import static standin.server.StandInServerTest.withText;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.PMShareActivity;
import cn.symetix.gallavia.share.PMShareDialogFragment;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.share.ShareBanZhou;
import cn.symetix.gallavia.songlist.SongListTest;
import cn.symetix.gallavia.songlist.activity.SongListDetailActivity;
import cn.symetix.gallavia.ui.PrivateChatSetActivity;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A private chat's screens: the cards of what is shared into it (each opens what it shows), and its settings. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /** Runs a request and waits for its answer. */
    private static <T extends RequestObj> T read(T r, Runnable call) throws InterruptedException {
        // done is set on either finish or failure, so a failed request still returns instead of
        // blocking the await.
        AtomicBoolean done = new AtomicBoolean();
        // The listener is attached before call runs, so an answer that comes right away is not
        // missed.
        r.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
            @Override public void onRequestFailed(RequestObj o) { done.set(true); }
        });
        call.run();
        await(done::get);
        // The same object is returned, now holding whatever fields the request filled.
        return r;
    }

    /**
     * Shares by the share panel's private message to Bo; returns once Bo's conversation holds the message of that kind
     * and the friend picker is gone (as a phone ends a finished screen: it hears no later share).
     */
    private static void shareToBo(Runnable privateMessage, String kind) throws Exception {
        // Draining the started-activity queue ensures that the intent read after privateMessage
        // runs is the picker it started.
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        privateMessage.run();
        // The controller is kept so the picker can be torn down at the end.
        ActivityController<PMShareActivity> shown = Robolectric.buildActivity(PMShareActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        PMShareActivity picker = shown.get();
        pickBoAndSend(picker);
        AtomicReference<List<V2TIMMessage>> sent = new AtomicReference<>();
        // Each poll fetches the newest message, a count of 1, in the history with ac_10003. It
        // passes when that message's custom data holds the kind in quotes: kind ac_share_room
        // matches data containing "ac_share_room" with the quote marks around it.
        await(() -> {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList("ac_10003", 1, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override public void onSuccess(List<V2TIMMessage> l) { sent.set(l); }
                @Override public void onError(int code, String desc) {}
            });
            return !sent.get().isEmpty() && sent.get().get(0).getCustomElem() != null
                    && new String(sent.get().get(0).getCustomElem().getData()).contains("\"" + kind + "\"");
        });
        shown.pause().stop().destroy();
    }

    /** In the share picker: checks Bo, shares, and sends from the preview. */
    private static void pickBoAndSend(PMShareActivity picker) throws Exception {
        // The row's text appears after the list loads. The loop climbs from that text to its
        // itemLayout row, which takes the tap.
        await(() -> withText(picker.findViewById(R.id.recyclerView), "Bo") != null);
        View bo = withText(picker.findViewById(R.id.recyclerView), "Bo");
        while (bo.getId() != R.id.itemLayout) bo = (View) bo.getParent();
        tap(bo);
        tap(picker.findViewById(R.id.btnShare));
        // Idling commits the dialog fragment the share button shows, so findFragmentByTag can see
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        PMShareDialogFragment preview = (PMShareDialogFragment) picker.getSupportFragmentManager().findFragmentByTag("PMShareDialogFragment");
        // The send button lives in the preview dialog's own window, so it is found from that
        // window's decor view.
        tap(preview.getDialog().getWindow().getDecorView().findViewById(R.id.send));
    }

    /** Opens my chat with Bo, checked for touch once its newest row shows {@code shows}; the bubble of that row. */
    private static View newestCardInChatWithBo(String shows) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity2.launch(from, "10003", "Bo");
        MessageActivity2 chat = Robolectric.buildActivity(MessageActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);
        await(() -> withText(chat.findViewById(R.id.chat_msg_rcy), shows) != null);
        StandInServerTest.assertTouchable((View) chat.findViewById(R.id.refresh_layout).getParent());
        View card = withText(chat.findViewById(R.id.chat_msg_rcy), shows);
        while (card.getId() != R.id.message_item_content) card = (View) card.getParent();
        return card;
    }

    /** Taps the card and returns the screen it opens (not yet set up). */
    private static Intent opens(View card) throws Exception {
        // Drains the queue before tapping. The poll peeks without consuming, and only the final
        // call removes the intent it returns.
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        tap(card);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aSharedWorkAccompanimentAndCollectionOpenFromTheirCards() throws Exception {
        // The collection is obtained before signing in; its name, Mine, is the text its card is
        // later found by.
        SongList mine = SongListTest.mine();
        ChatTest.loginWithIm();
        Activity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Work 90001 is loaded by refresh so its fields are filled before sharing; its card is
        // found by the text Moon River.
        WeiBo work = new WeiBo();
        work.tid = "90001";
        read(work, work::refresh);
        shareToBo(() -> new OnekeyShare(work, screen).share(new Platform("PrivateMessage")), "ac_share_zuopin");
        Intent player = opens(newestCardInChatWithBo("Moon River"));
        assertEquals(PlayerListFragmentActivity.class.getName(), player.getComponent().getClassName());

        // the accompaniment page's share (SimpleAccompanyActivity.onShareClick)
        Song song = new Song();
        song.bzid = "501";
        read(song, song::refresh);
        ShareBanZhou bz = new ShareBanZhou();
        bz.id = song.bzid;
        bz.picUrl = song.singer_pic;
        bz.shareTitle = song.name;
        bz.shareContent = song.singer;
        shareToBo(() -> new OnekeyShare(bz, screen).share(new Platform("PrivateMessage")), "ac_share_banzhou");
        Intent accompaniment = opens(newestCardInChatWithBo("分享伴奏：Moon River"));
        assertEquals(SimpleAccompanyActivity.class.getName(), accompaniment.getComponent().getClassName());

        // The collection card is found by its name after the 分享合集： prefix and must open the
        // collection's detail screen.
        shareToBo(() -> new OnekeyShare(mine, screen).share(new Platform("PrivateMessage")), "ac_share_song_list");
        Intent collection = opens(newestCardInChatWithBo("分享合集：Mine"));
        assertEquals(SongListDetailActivity.class.getName(), collection.getComponent().getClassName());
    }

    @Test
    public void aSharedDailyPostAndRoomOpenFromTheirCards() throws Exception {
        ChatTest.loginWithIm();
        // Posts a picture with text, then keeps the feed entry whose content matches; if several
        // match, the last one wins.
        PostTest.postPicture("sunset walk");
        WeiBo post = null;
        for (WeiBoLiuBean b : FeedTest.readFeed().topics)
            if ("sunset walk".equals(((WeiBo) b).content)) post = (WeiBo) b;
        // daily is a final copy of post, which the loop reassigns, so that the lambda can capture
        // it.
        WeiBo daily = post;
        Activity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shareToBo(() -> new OnekeyShare(daily, screen).share(new Platform("PrivateMessage")), "ac_share_daily");
        // The post's card is found by the text Lin and opens the player screen.
        Intent opened = opens(newestCardInChatWithBo("Lin"));
        assertEquals(PlayerListFragmentActivity.class.getName(), opened.getComponent().getClassName());

        // Room 2004 is loaded through getRoomInfo before sharing; the opened intent must carry it
        // as a serializable room extra with the same rid.
        Room room = new Room();
        room.rid = "2004";
        read(room, room::getRoomInfo);
        shareToBo(() -> new OnekeyShare(room, screen).share(new Platform("PrivateMessage")), "ac_share_room");
        Intent entered = opens(newestCardInChatWithBo("Karaoke room"));
        assertEquals(LiveRoomActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals("2004", ((Room) entered.getSerializableExtra("room")).rid);
    }

    /** A post of words alone (no picture), shared by private message: the preview's send works and the picker closes. */
    @Test
    public void aWordsOnlyPostIsSentFromThePreview() throws Exception {
        ChatTest.loginWithIm();
        // Answers weibo_newNews with the current token and the content "just words", so the feed
        // then holds a post with words only.
        StandInData.get().answer("weibo_newNews", Map.of("sig", Session.getCurrentAccount().mToken, "content", "just words"), Map.of());
        WeiBo words = null;
        for (WeiBoLiuBean b : FeedTest.readFeed().topics)
            if ("just words".equals(((WeiBo) b).content)) words = (WeiBo) b;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // This post is shared from a plain activity, and the picker is built from the intent that
        // activity started.
        new OnekeyShare(words, from).share(new Platform("PrivateMessage"));
        PMShareActivity picker = Robolectric.buildActivity(PMShareActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        pickBoAndSend(picker);
        // The looper is advanced one second after sending so the picker has time to finish before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(picker.isFinishing());
    }

    /** A family shared by its page's share panel shows as its card in the chat; the card opens the family's page. */
    @Test
    public void aSharedFamilyOpensFromItsCard() throws Exception {
        ChatTest.loginWithIm();
        Intent singers = new Intent(RuntimeEnvironment.getApplication(), MyFarmilyFragmentActivity.class).putExtra("clubid", "3001");
        Activity family = Robolectric.buildActivity(MyFarmilyFragmentActivity.class, singers).setup().get();
        // The page's name is waited for before sharing, so the share panel opens on a loaded
        // family.
        await(() -> withText(family.findViewById(R.id.farmily_name), "Singers") != null);
        shareToBo(() -> {
            // Taps the header's share icon, then in the latest dialog taps the parent of the
            // private_message label, the item that handles the tap.
            tap(family.findViewById(R.id.head_layout_share_iv));
            View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            tap((View) withText(panel, family.getString(R.string.private_message)).getParent());
        }, "ac_share_family");
        Intent opened = opens(newestCardInChatWithBo("Singers"));
        assertEquals(MyFarmilyFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // The card's intent must name the same family by its clubid, 3001.
        assertEquals("3001", opened.getStringExtra("clubid"));
    }

    /** The chat's settings button opens its settings; clearing the record there empties the chat. */
    @Test
    public void theChatSettingsClearTheChatRecord() throws Exception {
        ChatTest.loginWithIm();
        // A text is sent to ac_10003 with null callbacks before the chat opens, so there is a
        // record to clear.
        V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage("see you"), "ac_10003", null, 0, false, null, null);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity2.launch(from, "10003", "Bo");
        MessageActivity2 chat = Robolectric.buildActivity(MessageActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The tap on to_seting_iv must start the settings screen; the cast fails if another screen
        // is started instead.
        PrivateChatSetActivity settings = (PrivateChatSetActivity) StandInServerTest.started(() -> tap(chat.findViewById(R.id.to_seting_iv)));
        assertTrue(withText(settings.getWindow().getDecorView(), "Bo").isShown());

        // Clearing asks for confirmation in a dialog; tapping its ensure text does the clearing,
        // and the test waits for the toast.
        tap(settings.findViewById(R.id.clear_record_rl));
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StandInServerTest.assertTouchable(ask);
        tap(withText(ask, settings.getString(R.string.ensure)));
        await(() -> ShadowToast.showedToast("清除成功"));
        AtomicReference<List<V2TIMMessage>> left = new AtomicReference<>();
        // Reads up to 20 messages of the history with ac_10003; after clearing, the list must be
        // empty.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList("ac_10003", 20, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override public void onSuccess(List<V2TIMMessage> l) { left.set(l); }
            @Override public void onError(int code, String desc) {}
        });
        assertTrue(left.get().isEmpty());
        // Back through head_left_btn closes the settings, and the chat behind it must stay open.
        StandInServerTest.backCloses(settings, R.id.head_left_btn);
        assertFalse(chat.isFinishing());
    }
}
