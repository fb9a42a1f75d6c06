package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/**
 * The singer on a karaoke room's mic opens the recording page's tune pop-up from the mic's setting button; its 耳返
 * works through the echo button the singer's recorder takes (hidden in the room). The button covers none of the room's
 * controls, the singer's face among them.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTuneTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    @Test
    public void theSingerTunesFromTheMic() throws Exception {
        NormalLiveRoomFragment2 room = RoomMicTurnTest.turnComes();
        StandInServerTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start));
        View setting = room.getView().findViewById(R.id.btn_record_setting);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return room.mLiveObjectController.haveRecorder() && setting.isShown();
        });
        // a wired headset with its mic: the pop-up's 耳返 can be used
        room.getActivity().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1).putExtra("microphone", 1));
        StandInServerTest.tap(setting);
        PopupWindow tune = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tune.isShowing());
        StandInServerTest.assertTouchable(tune.getContentView());
        View echo = tune.getContentView().findViewById(R.id.sb_echo);
        StandInServerTest.tap(echo);
        assertTrue(echo.isSelected());
        StandInServerTest.tap(tune.getContentView().findViewById(R.id.tonging_btn_finish));
        assertFalse(tune.isShowing());
    }

    /** After a song on the mic the singer's face (the first mic's, beside the setting button) takes its touch. */
    @Test
    public void theSingersFaceTakesItsTouchAfterASong() throws Exception {
        NormalLiveRoomFragment2 room = SongResultTest.sing("Little Star");
        SongResultTest.result(room);
        assertTrue(room.getView().findViewById(R.id.btn_record_setting).isShown());
        StandInServerTest.tap(room.getView().findViewById(R.id.first_mic_head));
    }
}
