package cn.symetix.gallavia.room.test.roomlist;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;

import com.garretra.kshare.requestobjs.Room;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.room.test.LiveRoomShareObject;

/** The swipe list of rooms is opened only for a position inside the list. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomListActivityTest {

    @Test
    public void aPositionOutsideTheListOpensNothing() throws Exception {
        awaitConfig();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        List<Room> rooms = new ArrayList<>();
        Room r = new Room();
        r.rid = "2004";
        rooms.add(r);
        LiveRoomShareObject.launch(from, rooms, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
