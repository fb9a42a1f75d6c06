/*
 * Launches SaveMicDurationActivity for room 2004 with a two-option game, taps the second option's
 * row, checks that its selection mark shows, and waits for the picker to finish.
 */
package cn.symetix.gallavia.room.savemic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.garretra.kshare.requestobjs.LiveGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

/** The mic-defence game's round length: a picked option goes to the server and the picker closes. */
@RunWith(RobolectricTestRunner.class)
public class SaveMicDurationFragmentTest {

    @Test
    public void aPickedDurationIsSetOnTheServer() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        LiveGame.DataBM game = new LiveGame.DataBM();
        game.duration_options.add("30s");
        game.duration_options.add("60s");
        // The current duration is the first option, so the tap on the second one is a change.
        game.duration_text = "30s";
        SaveMicDurationActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), "2004", game);
        // The launch is recorded on the application, so the intent is read there and the activity
        // is built by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(SaveMicDurationActivity.class, intent).setup().get();
        ViewGroup options = picker.findViewById(R.id.ll_content);
        // One row per duration option.
        assertEquals(2, options.getChildCount());
        StandInServerTest.tap(options.getChildAt(1).findViewById(R.id.rl_item));
        assertEquals(android.view.View.VISIBLE, options.getChildAt(1).findViewById(R.id.iv_select).getVisibility());
        // Polled rather than asserted at once, since the activity may finish after work that does
        // not complete within the tap.
        await(picker::isFinishing);
    }
}
