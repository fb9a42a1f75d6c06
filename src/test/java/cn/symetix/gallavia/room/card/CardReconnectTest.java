/*
 * Exercises the game socket's recovery once its retries are used up. After startGame, the activity
 * drops the game connection and the test waits until the controller reports inactive. It then
 * posts a CardRetryConnectEvent, finds the dialog tagged "simple_dialog" and taps its reconnect
 * button. The test passes once the game message controller reports active again. Teardown is
 * shared with CardGameTest.
 */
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

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.card.activity.CardSettingActivity;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.card.fragment.CardShowFragment;
import cn.symetix.gallavia.room.card.fragment.SelectorFragment;
import cn.symetix.gallavia.room.card.model.SettingCode;
import cn.symetix.gallavia.room.card.presenter.CardDispatcherPresenter;
import cn.symetix.gallavia.room.card.presenter.uii.CardDispatcherUII;
import cn.symetix.gallavia.room.card.view.CardPlayView;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import standin.server.GameAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInServerTest;

/** The game socket's reconnect after its retries run out (a test class of its own: a JVM per class). */
@RunWith(RobolectricTestRunner.class)
public class CardReconnectTest {

    @After
    public void leave() {
        new CardGameTest().leave();
    }

    /** When the game socket's reconnects are used up, the room offers to reconnect, and its reconnect joins the game socket again. */
    @Test
    public void aRetryAfterTheReconnectsAreUsedUpJoinsTheGameSocketAgain() throws Exception {
        // startGame returns only after the game controller is active, so any later inactive state
        // comes from the disconnect below.
        LiveRoomAgoraFragment2 room = CardGameTest.startGame();
        LiveRoomActivity activity = (LiveRoomActivity) room.getActivity();
        activity.disconnectGameServer();
        // Waiting for the drop first means the final active check can only pass on a new
        // connection, not on the old one.
        await(() -> !activity.getGameMessageController().isActive());
        // The retry event is posted by hand with the value -1, in place of the socket running
        // through its own retries.
        EventBus.getDefault().post(new CardEvent.CardRetryConnectEvent(-1));
        // Idling the main looper lets the event's handler show the dialog and commit its fragment
        // before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // findFragmentByTag gives null when no dialog was shown, which the assertion below turns
        // into a failure.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("simple_dialog");
        assertNotNull(dialog);
        // the dialog's reconnect
        StandInServerTest.tap(StandInServerTest.button(((android.support.v4.app.DialogFragment) dialog).getDialog().getWindow().getDecorView(),
                activity.getString(R.string.reconnect)));
        // Each pass advances the main looper by 100 ms so delayed reconnect work can run, then
        // checks whether the controller is active again.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.getGameMessageController().isActive();
        });
    }
}
