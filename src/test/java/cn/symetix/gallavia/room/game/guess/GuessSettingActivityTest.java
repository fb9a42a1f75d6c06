/*
 * Drives the guessing game's set-up screen. open waits for config, logs in by phone and launches
 * the screen for a room, then builds the recorded intent into a GuessSettingActivity. start fills
 * the form by walking its children in layout order. Two answers are expected to start the game and
 * finish the screen. One answer is expected to leave it open with the guess_subject toast.
 */
package cn.symetix.gallavia.room.game.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garretra.kshare.requestobjs.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServerTest;

/** The guessing game's set-up: a question with its answers starts the game on the server. */
@RunWith(RobolectricTestRunner.class)
public class GuessSettingActivityTest {

    private static GuessSettingActivity open(String rid) throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room();
        room.rid = rid;
        GuessSettingActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), room);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(GuessSettingActivity.class, intent).setup().get();
    }

    /** Fills the form (question, answers ..., betting time) and taps start. */
    private static void start(GuessSettingActivity screen, String... fields) {
        // The form is the first child of the content root's first child, so a change in the
        // layout's nesting breaks this lookup.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        form = (ViewGroup) form.getChildAt(0);
        // f counts the fields used so far. Each EditText takes the next one, and any EditText past
        // the last field gets "".
        int f = 0;
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText)
                ((EditText) form.getChildAt(i)).setText(f < fields.length ? fields[f++] : "");
            else if (form.getChildAt(i) instanceof Button)
                StandInServerTest.tap(form.getChildAt(i));
        }
    }

    @Test
    public void aQuestionWithTwoAnswersStartsTheGame() throws Exception {
        GuessSettingActivity screen = open("2001");
        // Fields in order: question, four answer boxes (the last two left blank) and a betting
        // time of 60.
        start(screen, "Who sings next?", "Anna", "Ben", "", "", "60");
        await(screen::isFinishing);
    }

    @Test
    public void aQuestionWithOneAnswerIsNotSent() throws Exception {
        GuessSettingActivity screen = open("2001");
        start(screen, "Who sings next?", "Anna", "", "", "", "60");
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(cn.symetix.gallavia.R.string.guess_subject), ShadowToast.getTextOfLatestToast());
    }
}
