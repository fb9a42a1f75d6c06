package cn.gallavia.blackbeauty.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.started;
import static standin.server.StandInServerTest.tap;
import static standin.server.StandInServerTest.withText;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.StandInServerTest;

/** The rankings page (home menu → Charts): a row opens its user's zone, a tile enters its room, 更多 lists the users. */
@RunWith(RobolectricTestRunner.class)
public class RankingsTest {

    @After
    public void signOut() {
        Session.getSharedSession().deleteAccount();
    }

    /** The entry (a tile or row, a child of the list with id list) that shows text. */
    public static View entry(Activity screen, String text, int list) throws InterruptedException {
        await(() -> withText(screen.getWindow().getDecorView(), text) != null);
        View v = withText(screen.getWindow().getDecorView(), text);
        while (((View) v.getParent()).getId() != list)
            v = (View) v.getParent();
        return v;
    }

    /** Taps v, which opens an item through the turn screen, and sets up the screen the item opens. */
    public static Activity opens(View v) throws Exception {
        return started(() -> {
            try {
                started(() -> tap(v));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aRowOpensItsUsersZoneATileEntersItsRoomAndMoreListsTheUsers() throws Exception {
        MainHostActivity main = HomeFragmentTest.openSignedIn();
        tap(main.findViewById(R.id.head_bangdan_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Activity charts = started(() -> tap(main.findViewById(R.id.head_search_btn)));

        Activity zone = opens(entry(charts, "Bo", R.id.tuijian_vertical_list));
        await(() -> withText(zone.getWindow().getDecorView(), "Bo") != null); // the zone read Bo's info

        View tile = entry(charts, "Show room", R.id.tuijian_list);
        started(() -> tap(tile));
        android.app.Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("2001", ((Room) room.getSerializableExtra(LiveRoomShareObject.ROOM)).rid);

        View more = StandInServerTest.withId(charts.getWindow().getDecorView(), R.id.vod_item_head_more).get(1); // 人气榜's
        Activity users = opens(more);
        for (String name : new String[]{"Lin", "Mei", "Bo"})
            await(() -> withText(users.getWindow().getDecorView(), name) != null);
    }
}
