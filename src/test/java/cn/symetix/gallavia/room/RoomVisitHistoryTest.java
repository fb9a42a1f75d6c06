/*
 * Checks under Robolectric that a room the user entered shows in the visit history screen and that
 * its row opens that room again. Both tests enter room 2004 through RoomScreensTest and leave it,
 * then poll the history list, running the main looper's queued tasks on each poll so loads and
 * list updates land before the rows are scanned. The second test keeps one history screen alive
 * across the visit, pausing it before and resuming it after, to watch its empty note give way to
 * the room's row.
 */
package cn.symetix.gallavia.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The room visit history: an entered room is listed, and picking it opens it again. */
@RunWith(RobolectricTestRunner.class)
public class RoomVisitHistoryTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    @Test
    public void anEnteredRoomIsListedAndOpensAgain() throws Exception {
        RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        // The room is left before the history is built, so the history opens as its own screen
        // after the visit.
        new RoomScreensTest().leave();
        RoomRordActivity history = Robolectric.buildActivity(RoomRordActivity.class).setup().get();
        // The id names a PullToRefreshListView wrapper; the rows are children of the inner
        // ListView it hands out.
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.public_items_listview)).getRefreshableView();
        AtomicReference<View> row = new AtomicReference<>();
        await(() -> {
            // Running queued main-looper tasks on each poll lets loaded rows get laid out as list
            // children before the scan.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++)
                if (RoomScreensTest.shows(list.getChildAt(i), "Karaoke room"))
                    row.set(list.getChildAt(i));
            return row.get() != null;
        });
        // Drops the activities started so far, such as those from entering the room, so the poll
        // below sees only starts caused by the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int at = list.getPositionForView(row.get());
        StandInServerTest.tap(row.get());
        AtomicReference<Intent> next = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes one intent off the started queue, so a start for another screen is
            // passed over and the next poll reads the one after it.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && LiveRoomActivity.class.getName().equals(i.getComponent().getClassName()))
                next.set(i);
            return next.get() != null;
        });
        // The room travels as a serializable extra under LiveRoomShareObject.ROOM; its rid must be
        // the room entered.
        assertEquals("2004", ((Room) next.get().getSerializableExtra(LiveRoomShareObject.ROOM)).rid);
    }

    /** History first seen empty shows its empty note; back on it after a room was entered, the room is listed and the note is gone. */
    @Test
    public void theEmptyNoteGoesOnceAnEnteredRoomIsListed() throws Exception {
        // No room is entered before this history opens, so the config and the phone login are done
        // here.
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        ActivityController<RoomRordActivity> history = Robolectric.buildActivity(RoomRordActivity.class).setup();
        View empty = history.get().findViewById(R.id.no_result_layout);
        // Nothing has been visited yet, so the empty note shows.
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Pausing and later resuming the same screen is how a user goes to a room and comes back;
        // the list is expected to fill on the resume.
        history.pause();
        RoomScreensTest.entered(RoomScreensTest.open(history.get(), "2004", NormalLiveRoomFragment2.class));
        new RoomScreensTest().leave();
        history.resume();
        ListView list = ((PullToRefreshListView) history.get().findViewById(R.id.public_items_listview)).getRefreshableView();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++)
                if (RoomScreensTest.shows(list.getChildAt(i), "Karaoke room"))
                    return true;
            return false;
        });
        assertTrue(empty.getVisibility() != View.VISIBLE);
    }
}
