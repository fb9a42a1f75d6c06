/*
 * Drives the gift challenge set-up for room 2005. The first test turns the loop toggle off, opens
 * the round-length picker, confirms with RESULT_OK, then opens the set-up again and waits for the
 * toggle to read off. The second test builds the option picker directly, recreates it as the
 * system would, and checks that a tap still puts the picked option in the result intent. open is
 * the shared step: it launches the set-up from a plain activity and waits until room.liveGames is
 * replaced.
 */
package cn.symetix.gallavia.room.giftchallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.widget.MyToggleButtonRed;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The gift challenge set-up of a room: its owner's settings are saved, and the set-up read again shows them. */
@RunWith(RobolectricTestRunner.class)
public class GiftChallengeSettingTest {

    @After
    public void signOut() {
        // Runs after each test, pass or fail, so the sign-in and the saved settings do not reach
        // the next test.
        StandInData.reset();
    }

    /** Opens the set-up of the room in LiveRoomShareObject and waits until it has read the room's games. */
    private static GiftChallengeSettingActivity open(Room room) throws Exception {
        // The wait below compares by identity, not contents, so it ends once any other list is
        // assigned to room.liveGames, even an empty one.
        List<LiveGame> before = new ArrayList<>();
        room.liveGames = before;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GiftChallengeSettingActivity.launch(from, room.rid, null);
        Intent next = shadowOf(from).getNextStartedActivity();
        GiftChallengeSettingActivity set = Robolectric.buildActivity(GiftChallengeSettingActivity.class, next).setup().get();
        await(() -> room.liveGames != before);
        // Drains the main looper so that UI work posted after the games arrive is applied before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return set;
    }

    @Test
    public void theOwnersSettingsAreSavedAndReadAgain() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room();
        room.rid = "2005"; // Lin's room
        LiveRoomShareObject.getInstance().setRoom(room);

        GiftChallengeSettingActivity set = open(room);
        StandInServerTest.assertTouchable(set.getWindow().getDecorView());
        MyToggleButtonRed loop = set.findViewById(R.id.toggle_loop_challenge);
        // Before any challenge is saved, the loop toggle starts checked.
        assertTrue(loop.isChecked()); // no challenge yet: the defaults
        // The tap goes to the row, not the toggle, and the row flips the toggle.
        StandInServerTest.tap(set.findViewById(R.id.rl_loop_challenge));
        assertFalse(loop.isChecked());
        StandInServerTest.tap(set.findViewById(R.id.rl_round_duration));
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        // The picker is only built and checked for touchability; no option is picked, so the round
        // length is not changed by this test.
        StandInServerTest.assertTouchable(Robolectric.buildActivity(GiftChallengeOptionPickerActivity.class, pick).setup().get().getWindow().getDecorView());
        StandInServerTest.tap(set.findViewById(R.id.btn_confirm));
        await(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        // Opening again reads the saved settings back; the wait allows the toggle to update after
        // the games are read.
        GiftChallengeSettingActivity again = open(room);
        MyToggleButtonRed loopAgain = again.findViewById(R.id.toggle_loop_challenge);
        await(() -> !loopAgain.isChecked());
    }

    /** The round length picker, turned (built again by the system) while open, still returns the picked length. */
    @Test
    public void thePickerTurnedWhileOpenReturnsThePick() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> options = new ArrayList<>(List.of("1分钟", "2分钟"));
        GiftChallengeOptionPickerActivity.launch(from, 1, "Round", options, "1分钟");
        ActivityController<GiftChallengeOptionPickerActivity> picker = Robolectric.buildActivity(
                GiftChallengeOptionPickerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // recreate destroys the activity and builds a new one, so picker.get() below returns the
        // new instance.
        picker.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap goes to the text view's parent, the option row that takes the touch.
        StandInServerTest.tap((View) StandInServerTest.withText(picker.get().getWindow().getDecorView(), "2分钟").getParent());
        assertEquals("2分钟", shadowOf(picker.get()).getResultIntent().getStringExtra(GiftChallengeOptionPickerActivity.RESULT_SELECTED));
    }
}
