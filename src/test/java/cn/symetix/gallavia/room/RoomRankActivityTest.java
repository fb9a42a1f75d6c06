package cn.symetix.gallavia.room;

import static org.junit.Assert.assertEquals;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The room rank: the room's singers by their best score, and the user's own place. */
@RunWith(RobolectricTestRunner.class)
public class RoomRankActivityTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    @Test
    public void theRankListsTheSingersAndAUserWithoutAPlaceHasNoScore() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone(); // Lin (10001) has not sung in room 2004
        Room room = new Room();
        room.rid = "2004";
        // The screen gets its room through the "room" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomRankActivity.class).putExtra("room", room);
        Activity rank = Robolectric.buildActivity(RoomRankActivity.class, intent).setup().get();
        ListView list = rank.findViewById(R.id.public_items_listview);
        // The list fills after the screen opens, so the row count of two is awaited.
        await(() -> list.getAdapter().getCount() == 2);
        // The first row is built through the adapter with no view to reuse; 95 formatted by
        // high_score must be its score text.
        assertEquals(rank.getString(R.string.high_score, 95), ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.useritem_score)).getText().toString());
        assertEquals("Lin", ((TextView) rank.findViewById(R.id.face_pager_nickname)).getText().toString());
        // Lin has no place, so the no-rank mark is visible and his score reads no_high_score.
        assertEquals(View.VISIBLE, rank.findViewById(R.id.face_page_user_no_rank).getVisibility());
        assertEquals(rank.getString(R.string.no_high_score), ((TextView) rank.findViewById(R.id.face_page_user_score)).getText().toString());
        StandInServerTest.assertTouchable(rank.getWindow().getDecorView());
    }
}
