package com.garretra.kshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.widget.PullToRefreshListView;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The mic-room list host: the stand-in's rooms, the first one large on top, the rest two a row. */
@RunWith(RobolectricTestRunner.class)
public class MicLiveRoomActivityTest {

    /** The list shows the stand-in's mic rooms, and tapping one opens that room. */
    @Test
    public void listsTheMicRoomsAndATapOpensOne() throws Exception {
        StandInServerTest.awaitConfig();
        StandInData.reset(); // other tests change the data set
        MicLiveRoomActivity screen = Robolectric.buildActivity(MicLiveRoomActivity.class).setup().visible().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.public_items_listview)).getRefreshableView();
        // two headers (pull-down, top room) and a footer around the rows
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter() != null && list.getAdapter().getCount() > 3;
        });
        // the pull-down header hides once the list has loaded: count from the first row shown
        View top = list.getChildAt(1 - list.getFirstVisiblePosition()), row = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals("Show room", ((TextView) top.findViewById(R.id.hot_item_text_01)).getText().toString());
        assertEquals("Full show room", ((TextView) row.findViewById(R.id.hot_item_text_01)).getText().toString());
        assertEquals("Multi room", ((TextView) row.findViewById(R.id.hot_item_text_02)).getText().toString());

        StandInServerTest.tap(row.findViewById(R.id.hot_item_layout_top_02));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2003", ((Room) next.getSerializableExtra(LiveRoomShareObject.ROOM)).rid);
    }
}
