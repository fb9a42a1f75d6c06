package cn.symetix.gallavia.room.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.card.activity.CardSettingActivity;
import cn.symetix.gallavia.room.card.activity.SelectorActivity;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.card.fragment.CardShowFragment;
import cn.symetix.gallavia.room.card.fragment.SelectorFragment;
import cn.symetix.gallavia.room.card.model.SettingCode;
import cn.symetix.gallavia.room.card.presenter.CardDispatcherPresenter;
import cn.symetix.gallavia.room.card.presenter.uii.CardDispatcherUII;
import cn.symetix.gallavia.room.card.view.CardPlayView;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.RoomTouchTest;
import standin.server.GameAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A multi room with the card game joins the game socket; the game started from its set-up opens the card desk, and ends. */
@RunWith(RobolectricTestRunner.class)
public class CardGameTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        GameAnswers.removeRoomGame("2003");
        StandInData.reset();
    }

    /** Opens the card room and starts a game from the set-up the room menu opens; returns the room screen. */
    static LiveRoomAgoraFragment2 startGame() throws Exception {
        GameAnswers.addCardGame("2003");
        StandInData.hostMic("2003", "10001"); // the user holds the room's host mic: its menu offers the card game
        await(() -> RoomSocketStandIn.memberCount("2003") == 0); // the last test's room and game sockets are closed
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        // the room joins the game socket once its join and RTC answers are in (the app posts some of that work delayed)
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((LiveRoomActivity) room.getActivity()).getGameMessageController().isActive();
        });
        // the game login goes out on the connecting thread: the game socket knows the player's room once it is in
        await(() -> RoomSocketStandIn.memberCount("2003") == 2);

        // the room menu's card item opens the set-up; its start goes to the game socket
        RoomTouchTest.tapItem(RoomTouchTest.menu(RoomScreensTest.entered(room), R.id.funcListMoreLayout), room.getString(R.string.card_game_open));
        Intent setUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(setUp);
        assertEquals(CardSettingActivity.class.getName(), setUp.getComponent().getClassName());
        CardSettingActivity settings = Robolectric.buildActivity(CardSettingActivity.class, setUp).setup().get();
        // start does nothing until the set-up list is in (back and title above it, start at the foot); it closes the screen once it starts the game
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            android.view.ViewGroup list = settings.findViewById(R.id.rcv);
            if (!settings.isFinishing() && list != null && list.getChildCount() > 0) {
                StandInServerTest.assertTouchable(settings.getWindow().getDecorView());
                StandInServerTest.tap(settings.findViewById(R.id.btn_start));
            }
            return settings.isFinishing();
        });

        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return room.cardDesk.isGameOpen();
        });
        assertEquals(View.VISIBLE, room.cardDesk.getVisibility());
        assertEquals("ddz", GameAnswers.cardTable("2003").get("name"));

        return room;
    }

    @Test
    public void aCardGameStartedFromItsSetUpOpensTheDeskAndStopEndsIt() throws Exception {
        LiveRoomAgoraFragment2 room = startGame();
        // the room menu's close ends the game for the room
        RoomTouchTest.tapItem(RoomTouchTest.menu(room, R.id.funcListMoreLayout), room.getString(R.string.card_game_close));
        await(() -> !room.cardDesk.isGameOpen());
        assertFalse(room.cardDesk.cardDisplayContainer.getVisibility() == View.VISIBLE);
    }

    /** The set-up screen as the room's menu starts it for room 2003, with its rows in. */
    static ActivityController<CardSettingActivity> openSetUp() throws Exception {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CardSettingActivity.launch(from, "2003", null);
        ActivityController<CardSettingActivity> screen = Robolectric.buildActivity(CardSettingActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        await(() -> ((ViewGroup) screen.get().findViewById(R.id.rcv)).getChildCount() > 0);
        return screen;
    }

    @Test
    public void theSetUpStillTakesAPickAfterTheScreenTurns() throws Exception {
        CardSettingActivity settings = openSetUp().recreate().get();
        ViewGroup rows = settings.findViewById(R.id.rcv);
        await(() -> rows.getChildCount() > 0);
        StandInServerTest.assertTouchable(settings.getWindow().getDecorView());
        StandInServerTest.tap((View) StandInServerTest.withText(rows, "游戏    斗地主").getParent()); // the row
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        SelectorActivity picker = Robolectric.buildActivity(SelectorActivity.class, pick).setup().get();
        ViewGroup options = picker.findViewById(R.id.rcv);
        await(() -> options.getChildCount() == 4); // the games on offer
        StandInServerTest.tap((View) StandInServerTest.withText(options, "狼人杀").getParent()); // the row
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(() -> StandInServerTest.withText(rows, "游戏    狼人杀") != null);
    }

    /** What the players' card pages receive. */
    public static class Hands {
        final Map<Integer, CardEvent.CardShowFragmentEvent> byPos = new ConcurrentHashMap<>();

        @Subscribe
        public void onHand(CardEvent.CardShowFragmentEvent e) {
            byPos.put(e.pos, e);
        }
    }

    /** The dealer's presenter with the settings it last used in the room (first time: one card, face down). */
    static CardDispatcherPresenter dealer() {
        Map<SettingCode, SelectorFragment.SelectorItem> picked = new HashMap<>();
        CardDispatcherPresenter dealer = new CardDispatcherPresenter(RuntimeEnvironment.getApplication());
        dealer.setUIImpletation(new CardDispatcherUII() {
            @Override public SelectorFragment.SelectorItem onGetTag(SettingCode code) { return picked.get(code); }
            @Override public void onSetTag(SettingCode code, SelectorFragment.SelectorItem item) { picked.put(code, item); }
            @Override public void updateUI(SettingCode code, SelectorFragment.SelectorItem item, boolean enabled) { }
            @Override public void showLoading() { }
            @Override public void hideLoading() { }
            @Override public void onError(String msg) { }
        });
        dealer.restoreSetting(SettingCode.PokerDispatchPokerType, "2003");
        dealer.restoreSetting(SettingCode.PokerDispatchPokerCount, "2003");
        return dealer;
    }
}
