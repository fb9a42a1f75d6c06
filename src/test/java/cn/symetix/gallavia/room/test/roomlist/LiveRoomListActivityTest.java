package cn.symetix.gallavia.room.test.roomlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;
import android.content.Intent;

import com.garretra.kshare.requestobjs.Room;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The swipe list of rooms: a room picked from a list is entered on its page. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomListActivityTest {

    private ActivityController<LiveRoomListActivity> screen;

    @After
    public void leave() {
        if (screen != null)
            screen.pause().stop().destroy();
        StandInData.reset();
    }

    /**
     * Builds bare rooms that carry only their rid, kept in the order given, so the position passed
     * to launch selects by index.
     */
    private static List<Room> rooms(String... rids) {
        List<Room> l = new ArrayList<>();
        for (String rid : rids) {
            Room r = new Room();
            r.rid = rid;
            l.add(r);
        }
        return l;
    }

    @Test
    public void thePickedRoomOfAListIsJoined() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Position 1 of the rooms 2005 and 2004 is 2004, so that room, and not 2005, should be the
        // one joined.
        LiveRoomShareObject.launch(from, rooms("2005", "2004"), 1);
        System.gc(); // a collection before the list screen starts loses nothing of what it was handed
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveRoomListActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(LiveRoomListActivity.class, started).setup();
        // the page is entered once the list has laid it out
        await(() -> RoomSocketStandIn.memberCount("2004") == 1);
        // The shared room object holds the joined room with its name filled in, and room 2005,
        // which is never entered, gained no member.
        assertEquals("Karaoke room", LiveRoomShareObject.getInstance().getRoom().name);
        assertEquals(0, RoomSocketStandIn.memberCount("2005"));
    }

    @Test
    public void aPositionOutsideTheListOpensNothing() throws Exception {
        awaitConfig();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // With a single room, position 1 is past the end of the list, so launch starts no
        // activity. This case does not sign in.
        LiveRoomShareObject.launch(from, rooms("2004"), 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
