package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.withText;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.RoomSocketStandIn;
import standin.server.StandInServerTest;

/** The user's turn on a karaoke room's mic: the "you are up" prompt starts the user's media or gives the mic up. */
@RunWith(RobolectricTestRunner.class)
public class RoomMicTurnTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
    }

    /** Asks for the mic with a picked song, as the song pick does, and waits for the "you are up" prompt. */
    private static NormalLiveRoomFragment2 turnComes() throws Exception {
        NormalLiveRoomFragment2 room = (NormalLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") > 0);
        RoomScreensTest.pickSong();
        // the mic is free: the request gives the user the mic, the room shows the user on it and asks whether to start
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Dialog prompt = ShadowDialog.getLatestDialog();
            return prompt != null && prompt.isShowing() && prompt.findViewById(R.id.btn_mode_start) != null;
        });
        assertEquals("10001", RoomSocketStandIn.singer("2004"));
        assertEquals("10001", LiveRoomShareObject.getInstance().getMicUser().mUid);
        return room;
    }

    @Test
    public void startingFromThePromptPublishesAndTheDownButtonEndsIt() throws Exception {
        try (MultiRoomMicTest.Member bo = new MultiRoomMicTest.Member("2004", "10003", "Bo")) {
            NormalLiveRoomFragment2 room = turnComes();
            StandInServerTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start));
            // the room hears the user's media, and the screen publishes the user's mic
            await(() -> bo.find("media") != null);
            assertEquals("10001", bo.find("media").getString("uid"));
            assertEquals("audio", bo.find("media").getString("media"));
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return room.mLiveObjectController.haveRecorder();
            });
            // the first mic's button now takes the user down, after a confirm
            String down = room.getString(R.string.room_down_mic);
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return withText(room.getView(), down) != null;
            });
            StandInServerTest.tap(withText(room.getView(), down));
            shadowOf(Looper.getMainLooper()).idle();
            StandInServerTest.tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.ok)));
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return RoomSocketStandIn.singer("2004") == null && LiveRoomShareObject.getInstance().getMicUser() == null;
            });
            assertFalse(room.mLiveObjectController.haveRecorder());
        }
    }

    @Test
    public void givingUpFromThePromptFreesTheMic() throws Exception {
        turnComes();
        StandInServerTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.mic_give_up));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return RoomSocketStandIn.singer("2004") == null && LiveRoomShareObject.getInstance().getMicUser() == null;
        });
    }
}
