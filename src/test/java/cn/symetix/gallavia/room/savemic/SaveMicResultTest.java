/*
 * Enters room 2004, posts a SaveMicEvent on the default EventBus so the room starts the
 * mic-defence setting, and starts the game with a one-second round. It then waits for the latest
 * dialog to be a shown SaveMicStateDialog with the success text, checks its info, close icon and
 * touchability, and checks that a dialog with the game's start text was shown too. Finally it
 * closes the result. state reads the current card's text; leave resets the round length and leaves
 * the room.
 */
package cn.symetix.gallavia.room.savemic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.savemic.event.SaveMicEvent;
import standin.server.GameRoundAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInServerTest;

/** The mic-defence game started in a room: when its round ends, the room shows the round's result card. */
@RunWith(RobolectricTestRunner.class)
public class SaveMicResultTest {

    @After
    public void leave() {
        // roundSeconds is static, so it is put back to 0 before a later test can see the
        // one-second round.
        GameRoundAnswers.roundSeconds = 0;
        new RoomScreensTest().leave();
    }

    /**
     * Returns "" while the latest dialog is not a shown SaveMicStateDialog, so the wait keeps
     * polling through other dialogs and dismissed cards.
     */
    private static String state() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof SaveMicStateDialog && d.isShowing() ? ((SaveMicStateDialog) d).tv_state.getText().toString() : "";
    }

    @Test
    public void aFinishedRoundShowsItsResult() throws Exception {
        Activity room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class)).getActivity();
        await(() -> RoomSocketStandIn.memberCount("2004") > 0);
        GameRoundAnswers.roundSeconds = 1;
        EventBus.getDefault().post(new SaveMicEvent(0)); // the room's game menu: mic defence
        // The room's start of the setting screen is only recorded, so its intent is taken and the
        // activity is built by hand.
        Intent next = shadowOf(room).getNextStartedActivity();
        Activity setting = Robolectric.buildActivity(SaveMicSettingActivity.class, next).setup().get();
        StandInServerTest.assertTouchable(setting.getWindow().getDecorView());
        StandInServerTest.tap(setting.findViewById(R.id.btn_start));
        await(setting::isFinishing);
        // no one outscores the mic holder: the round ends as a defended mic, after its start card
        await(() -> state().equals(room.getString(R.string.save_mic_success)));
        SaveMicStateDialog result = (SaveMicStateDialog) ShadowDialog.getLatestDialog();
        assertEquals("0", result.tv_info.getText().toString());
        assertEquals(android.view.View.VISIBLE, result.close_iv.getVisibility());
        StandInServerTest.assertTouchable(result.getWindow().getDecorView());
        // getShownDialogs also holds earlier dialogs, so the start card can be checked here even
        // though the latest dialog is the result.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SaveMicStateDialog
                && ((SaveMicStateDialog) d).tv_state.getText().toString().equals(room.getString(R.string.save_mic_game))));
        StandInServerTest.tap(result.close_iv);
        // The close icon dismisses the result at once, with no looper idling needed.
        assertFalse(result.isShowing());
    }
}
