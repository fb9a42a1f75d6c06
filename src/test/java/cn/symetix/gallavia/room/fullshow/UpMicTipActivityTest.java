/*
 * Checks the "you are up" screen by its answer, which it posts as an ActivityResultEvent on the
 * default EventBus. launch logs nothing in; it waits for config, registers the collector and
 * starts the screen from a bare activity. It then builds the recorded intent into a real
 * UpMicTipActivity. Each test reads the collected events, and the collector is unregistered after
 * every test.
 */
package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.ActivityResultEvent;
import standin.server.StandInServerTest;

/** The "you are up" screen a room shows when the user's turn on the mic comes. */
@RunWith(RobolectricTestRunner.class)
public class UpMicTipActivityTest {

    public static class Answers {
        final List<ActivityResultEvent> got = new ArrayList<>();

        @Subscribe
        public void on(ActivityResultEvent e) {
            got.add(e);
        }
    }

    /**
     * One collector per test instance, so each test starts with an empty list.
     */
    private final Answers answers = new Answers();

    @After
    public void unregister() {
        EventBus.getDefault().unregister(answers);
    }

    private UpMicTipActivity launch() throws InterruptedException {
        StandInServerTest.awaitConfig();
        // Registered before the screen exists, so an answer posted while it is set up or shown is
        // caught.
        EventBus.getDefault().register(answers);
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        UpMicTipActivity.launch(room, "audio", "7", UpMicTipActivity.Type.up_mic, null);
        // launch only records the intent under Robolectric; the screen is built from that intent
        // below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(UpMicTipActivity.class, started).setup().get();
    }

    @Test
    public void acceptingTellsTheRoomToGoOnTheMicWithTheMedia() throws Exception {
        UpMicTipActivity tip = launch();
        StandInServerTest.tap(tip.findViewById(R.id.iv_accept));
        assertEquals(1, answers.got.size());
        assertEquals(Activity.RESULT_OK, answers.got.get(0).resultCode);
        assertEquals("audio", answers.got.get(0).data.getStringExtra(UpMicTipActivity.key_media));
        assertTrue(tip.isFinishing());
    }

    @Test
    public void noAnswerWithinFifteenSecondsDeclines() throws Exception {
        UpMicTipActivity tip = launch();
        // Fourteen seconds is still inside the fifteen-second wait, so nothing has been answered;
        // two more (sixteen in all) pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(answers.got.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, answers.got.size());
        assertEquals(Activity.RESULT_CANCELED, answers.got.get(0).resultCode);
        assertTrue(tip.isFinishing());
    }
}
