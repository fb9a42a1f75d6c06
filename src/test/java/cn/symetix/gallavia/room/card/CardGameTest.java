package cn.symetix.gallavia.room.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.card.activity.CardSettingActivity;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import standin.server.GameAnswers;

/** A multi room with the card game joins the game socket; the game started from its set-up opens the card desk, and ends. */
@RunWith(RobolectricTestRunner.class)
public class CardGameTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        GameAnswers.removeRoomGame("2003");
    }

    @Test
    public void aCardGameStartedFromItsSetUpOpensTheDeskAndStopEndsIt() throws Exception {
        GameAnswers.addCardGame("2003");
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        // the room joins the game socket once its join and RTC answers are in (the app posts some of that work delayed)
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return RoomLiveServer.instance.getGameMessageController().isActive();
        });

        // the room menu's card item opens the set-up; its start goes to the game socket
        EventBus.getDefault().post(new CardEvent(CardEvent.Type.Setting));
        Intent setUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(setUp);
        assertEquals(CardSettingActivity.class.getName(), setUp.getComponent().getClassName());
        CardSettingActivity settings = Robolectric.buildActivity(CardSettingActivity.class, setUp).setup().get();
        await(() -> settings.findViewById(R.id.btn_start) != null);
        settings.findViewById(R.id.btn_start).performClick();

        await(() -> room.cardDesk.isGameOpen());
        assertEquals(View.VISIBLE, room.cardDesk.getVisibility());
        assertEquals("ddz", GameAnswers.cardTable("2003").get("name"));

        // the room menu's close ends the game for the room
        EventBus.getDefault().post(new CardEvent(CardEvent.Type.Close));
        await(() -> !room.cardDesk.isGameOpen());
        assertFalse(room.cardDesk.cardDisplayContainer.getVisibility() == View.VISIBLE);
    }
}
