package cn.gallavia.blackbeauty.room.game.fans.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.utils.KShareUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The fan-club task panel of a running room: it reads the host's club, and "join" leads to buying a membership. */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    @After
    public void leave() {
        // Leaves through a fresh RoomScreensTest instance, then resets StandInData so that state
        // changed by the test does not reach the next one.
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    @Test
    public void joinFromTheTaskPanelOpensTheHostsClubSettings() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class)); // host 10003, whom the user follows
        TaskFragment panel = TaskFragment.Companion.getInstance();
        KShareUtil.pushBottomNested(screen.getChildFragmentManager(), panel, R.id.container);
        // The text is compared with contentEquals because getText returns a CharSequence, which
        // need not be a String.
        String joinText = screen.getString(R.string.fans_join);
        // the panel has read the club (not joined yet) and the user's relation to the host
        await(() -> {
            // getView is null until the fragment has created its view, so the poll guards against
            // that before looking up the button.
            TextView join = panel.getView() == null ? null : panel.getView().findViewById(R.id.btn_join);
            return join != null && join.isEnabled() && joinText.contentEquals(join.getText());
        });
        StandInServerTest.tap(panel.getView().findViewById(R.id.btn_join));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The room may start other activities too, so intents are popped until the
        // CommonFragmentActivity one appears. If none is found, next is null and the assertions
        // below fail.
        while (next != null && !CommonFragmentActivity.class.getName().equals(next.getComponent().getClassName()))
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The launch must carry the fragment class in "clazz" and a "data" bundle whose "zhuboId"
        // is the room's host.
        assertEquals(FansClubSetting.class, next.getSerializableExtra("clazz"));
        assertEquals("10003", next.getBundleExtra("data").getString("zhuboId"));
    }
}
