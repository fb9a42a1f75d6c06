package cn.symetix.gallavia.room.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.assertTouchable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.widget.PullToRefreshBase;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SongAllLoadingListAdapterNew;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.room.PrivateSessionFragment;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest;
import cn.symetix.gallavia.room.agora.ui.TheaterModeAdapter;
import cn.symetix.gallavia.room.agora.ui.dialog.ChatPrivateDialog;
import cn.symetix.gallavia.room.farmily.FarmilyRoomActivity;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.gift.PlayGiftActivityTest;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialogTest;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.songstudio.MicOningFriendsActivity;
import cn.symetix.gallavia.songstudio.RoomSearchSongActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.ui.newsearch.SearchSongFragment2;
import cn.symetix.gallavia.widget.RoomFloatWindowView;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** The room screens, the gift panel and the mini-room can be used by touch: each control has a size and takes a touch. */
@RunWith(RobolectricTestRunner.class)
public class RoomTouchTest {

    @After
    public void leave() {
        RoomFloatManager.closeFloatIngRoom();
        RoomScreensTest.close();
    }

    /** The friends on mic (a server item of type 22) and the room's song search (the song studio's search box) can be touched. */
    @Test
    public void theFriendsOnMicAndTheRoomSongSearchCanBeTouched() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GuangChang.Item item = new GuangChang.Item();
        item.datatype = "22";
        UIUtils.GuangChangItemEntryReal(host, item, false, false);
        Activity friends = Robolectric.buildActivity(MicOningFriendsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return StandInServerTest.withId(friends.getWindow().getDecorView(), R.id.public_items_listview).get(0).getVisibility() == View.VISIBLE;
        });
        assertTouchable(friends.getWindow().getDecorView());

        SongStudioActivity studio = Robolectric.buildActivity(SongStudioActivity.class, new Intent(host, SongStudioActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StandInServerTest.tap(studio.findViewById(R.id.search_edit_text));
        Activity search = Robolectric.buildActivity(RoomSearchSongActivity.class, shadowOf(studio).getNextStartedActivity()).setup().get();
        StandInServerTest.settle(search.findViewById(R.id.indicator)); // the strip's scroll to its tab ends once drawn
        assertTouchable(search.getWindow().getDecorView());
        StandInServerTest.tap((View) StandInServerTest.withText(search.getWindow().getDecorView(), "合集").getParent());
    }

    /** The room's song search, rebuilt as after a turn of the phone, still finds a song. */
    @Test
    public void theRoomSongSearchFindsASongAfterARebuild() throws Exception {
        StandInServerTest.awaitConfig();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomSearchSongActivity.launch(host);
        RoomSearchSongActivity search = Robolectric.buildActivity(RoomSearchSongActivity.class, shadowOf(host).getNextStartedActivity()).setup().recreate().get();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("moon");
        StandInServerTest.tap(search.findViewById(R.id.search_btn));
        View songs = search.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchSongFragment2).findFirst().get().getView();
        HeaderViewListAdapter rows = (HeaderViewListAdapter) ((AbsListView) ((PullToRefreshBase<?>) songs.findViewById(R.id.public_items_listview)).getRefreshableView()).getAdapter();
        StandInServerTest.await(() -> ((SongAllLoadingListAdapterNew) rows.getWrappedAdapter()).mList.stream().anyMatch(s -> "Moon River".equals(s.name)));
    }

    @Test
    public void theShowRoomCanBeTouched() throws Exception {
        assertTouchable(RoomScreensTest.entered(RoomScreensTest.open("2001", FullShowLiveRoomFragment2.class)).getActivity().getWindow().getDecorView());
    }

    /** The multi room, its menu (whose share opens the share panel, and for its co-owner room background the room's dress page, gift history the gift record, theater mode the theater grid) and its private chats (once the user has confirmed a phone number in the phone check they ask for) can be used by touch. */
    @Test
    public void theMultiRoomItsMenuAndPrivateChatsCanBeTouched() throws Exception {
        StandInData.coOwner("2003", "10001");
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.entered(RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class));
        assertTouchable(room.getActivity().getWindow().getDecorView());
        View items = menu(room, R.id.funcListMoreLayout);
        Dialog menu = ShadowDialog.getLatestDialog();
        tapItem(items, room.getString(R.string.share));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue("the share panel opens", share != menu && share.isShowing());
        share.dismiss();
        // the private chat first asks for the phone check; the phone is confirmed by touch, the code typed
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, MessageCenter.class),
                Robolectric.buildService(MessageCenter.class).create().get().onBind(new Intent()));
        Activity phone = StandInServerTest.started(() -> StandInServerTest.tap(room.funcPrivateChatLayout));
        ((EditText) phone.findViewById(R.id.et_phone_num)).setText(StandInServer.loginPhone());
        Activity code = StandInServerTest.started(() -> StandInServerTest.tap(phone.findViewById(R.id.btn_next)));
        StandInServerTest.await(() -> code.findViewById(R.id.tv_count_down_time).getVisibility() == View.VISIBLE);
        EditText field = code.findViewById(R.id.verifiCodeView).findViewById(R.id.et_code);
        for (char c : StandInServer.lastSmsCode(StandInServer.loginPhone()).toCharArray())
            field.setText(String.valueOf(c));
        StandInServerTest.await(code::isFinishing);
        StandInServerTest.tap(room.funcPrivateChatLayout);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment chats = room.getChildFragmentManager().findFragmentByTag(ChatPrivateDialog.TAG);
        assertTrue("the room's chats open", chats != null && chats.isAdded());
        tapItem(menu(room, R.id.funcListMoreLayout), room.getString(R.string.room_bg_set));
        assertEquals(SimpleWebView.class.getName(), shadowOf(room.getActivity()).getNextStartedActivity().getComponent().getClassName());
        LiveRoomShareObject.getInstance().getLiveConfig().movie_mode_enabled = true;
        tapItem(menu(room, R.id.funcListMoreLayout), room.getString(R.string.theater_mode_open));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return room.mGridVideoViewContainer.getAdapter() instanceof TheaterModeAdapter;
        });
        assertEquals(View.VISIBLE, room.theater_rl.getVisibility());
        tapItem(menu(room, R.id.funcListMoreLayout), room.getString(R.string.gift_history));
        assertTrue("the gift record opens", room.getChildFragmentManager().findFragmentById(R.id.container) instanceof PrivateSessionFragment);
    }

    /** Opens a room's menu by touch; returns it once each of its items is seen to take a touch. */
    public static View menu(Fragment room, int more) {
        StandInServerTest.tap(room.getView().findViewById(more));
        shadowOf(Looper.getMainLooper()).idle();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTouchable(menu);
        return menu;
    }

    /** Taps the menu's item that shows the word. */
    public static void tapItem(View menu, String word) {
        View item = StandInServerTest.withText(menu, word);
        while (!item.hasOnClickListeners())
            item = (View) item.getParent();
        StandInServerTest.tap(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theKaraokeRoomAndItsGiftPanelCanBeTouched() throws Exception {
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        assertTouchable(room.getActivity().getWindow().getDecorView());
        StandInServerTest.tap(room.getView().findViewById(R.id.room_gift_btn));
        Dialog panel = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // the gift tabs take their width from Paint.measureText, which the host answers with the title's length in
        // characters: the strip is left out, the rest of the panel is checked
        View root = panel.getWindow().getDecorView();
        assertTouchable(root.findViewById(R.id.sender_container));
        assertTouchable(root.findViewById(R.id.page));
        assertTouchable(root.findViewById(R.id.room_send_message_head_layout));
    }

    /** The room's menu opens by touch, each of its items takes a touch, and its gift history opens the room's gift record. */
    @Test
    public void theRoomMenuOpensTheGiftRecordByTouch() throws Exception {
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        tapItem(menu(room, R.id.room_more_menu_btn), room.getString(R.string.gift_history));
        boolean shown = false;
        for (Fragment f : room.getChildFragmentManager().getFragments())
            shown |= f instanceof PrivateSessionFragment && f.isAdded();
        assertTrue("the gift record opens", shown);
    }

    @Test
    public void theMiniRoomCanBeTouched() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        ActivityController<FarmilyRoomActivity> list = Robolectric.buildActivity(FarmilyRoomActivity.class).setup();
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open(list.get(), "2004", NormalLiveRoomFragment2.class));
        list.pause().stop();
        StandInServerTest.tap(room.getView().findViewById(R.id.room_close));
        RoomScreensTest.close();
        list.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTouchable(floatOn(list.get().findViewById(android.R.id.content)));
        list.pause().stop().destroy();
    }

    /**
     * The rooms' chat and gift rows: in room 2004 a member's chat line and a gift sent from the panel by touch show in
     * the chat, the gift record (the menu's gift history) lists the gift; in the multi room 2003 a member's line shows.
     * Each row's avatar takes a touch.
     */
    @Test
    public void theChatAndGiftRowsCanBeTouched() throws Exception {
        StandInData.reset(); // 500 coins
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        StandInServerTest.await(() -> RoomSocketStandIn.memberCount("2004") > 0);
        try (MultiRoomMicTest.Member bo = new MultiRoomMicTest.Member("2004", "10003", "Bo")) {
            bo.send("cmd", "talk", "msg", "hello Lin");
            shows(room.getView(), "hello Lin");
            bo.send("cmd", "reqmic", "bzid", "502", "media", "audio"); // Bo sings: the panel's gift goes to him
            StandInServerTest.await(() -> "10003".equals(RoomSocketStandIn.singer("2004")));
            // the gift button refuses while the room knows nobody on a mic: it is tapped once the room has heard Bo
            StandInServerTest.await(() -> LiveRoomShareObject.getInstance().getMicUser() != null);
            Dialog panel = giftPanel(room);
            SendGiftBottomDialogTest.pick(panel.getWindow().getDecorView(), 1); // Cake
            StandInServerTest.tap(panel.findViewById(R.id.gift_send_btn));
            shows(room.getView(), "送给 Bo");
            panel.dismiss();
            assertTouchable(room.getActivity().getWindow().getDecorView());
            tapItem(menu(room, R.id.room_more_menu_btn), room.getString(R.string.gift_history));
            View record = null;
            for (Fragment f : room.getChildFragmentManager().getFragments())
                record = f instanceof PrivateSessionFragment ? f.getView() : record;
            shows(record, "送给 Bo");
            assertTouchable(record);
        }
        RoomScreensTest.close();
        Fragment multi = RoomScreensTest.entered(RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class));
        StandInServerTest.await(() -> RoomSocketStandIn.memberCount("2003") > 0);
        try (MultiRoomMicTest.Member bo = new MultiRoomMicTest.Member("2003", "10003", "Bo")) {
            bo.send("cmd", "talk", "msg", "hello Lin");
            shows(multi.getView(), "hello Lin");
            assertTouchable(multi.getActivity().getWindow().getDecorView());
        }
    }

    /** Opens the room's gift panel by touch (someone on the mic); returns it once it has the room's gifts. */
    public static Dialog giftPanel(Fragment room) throws InterruptedException {
        StandInServerTest.tap(room.getView().findViewById(R.id.room_gift_btn));
        AtomicReference<Dialog> panel = new AtomicReference<>();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && PlayGiftActivityTest.cell(d.getWindow().getDecorView(), "Cake") != null)
                    panel.set(d);
            return panel.get() != null;
        });
        return panel.get();
    }

    /** Waits until the view shows the text (a room adds its messages to the list at its own pace). */
    private static void shows(View v, String text) throws InterruptedException {
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return RoomScreensTest.shows(v, text);
        });
    }

    private static RoomFloatWindowView floatOn(View v) {
        if (v instanceof RoomFloatWindowView)
            return (RoomFloatWindowView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RoomFloatWindowView f = floatOn(((ViewGroup) v).getChildAt(i));
            if (f != null)
                return f;
        }
        return null;
    }
}
