package com.garretra.kshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import standin.server.StandInServerTest;

/** The hot mic-room list: the stand-in's live rooms, the first one on top, and a picked room is entered. */
@RunWith(RobolectricTestRunner.class)
public class MicLiveRoomActivityTest {

    private ActivityController<MicLiveRoomActivity> screen;

    @After
    public void leave() {
        if (screen != null)
            screen.pause().stop().destroy();
    }

    @Test
    public void listsTheLiveRoomsAndEntersThePickedOne() throws Exception {
        StandInServerTest.awaitConfig();
        screen = Robolectric.buildActivity(MicLiveRoomActivity.class).setup();
        ListView list = ((PullToRefreshListView) screen.get().findViewById(R.id.public_items_listview)).getRefreshableView();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
        });
        int first = list.getHeaderViewsCount(); // the first room of the list, under the top room
        Room picked = (Room) list.getAdapter().getItem(first);
        list.performItemClick(list, first, 0);
        StandInServerTest.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picked.rid, ((Room) next.getSerializableExtra(LiveRoomShareObject.ROOM)).rid);
    }
}
