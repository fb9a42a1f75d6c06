package cn.symetix.gallavia.input.input;

import static standin.server.StandInServerTest.await;

import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;

/** The room's chat input: a typed line goes to the room and shows in its chat. */
@RunWith(RobolectricTestRunner.class)
public class RoomInputFragmentTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
    }

    private static RoomInputFragment input(Fragment room) {
        for (Fragment f : room.getChildFragmentManager().getFragments())
            if (f instanceof RoomInputFragment)
                return (RoomInputFragment) f;
        return null;
    }

    @Test
    public void aTypedLineIsSentToTheRoomAndShows() throws Exception {
        Fragment room = RoomScreensTest.open("2004", NormalLiveRoomFragment2.class);
        await(() -> input(room) != null);
        RoomInputFragment input = input(room);
        room.getView().findViewById(R.id.room_sendmessage_btn).performClick();
        // the input opens with its emoji board ready
        await(input::isVisible);
        input.et_msg.setText("hello from the input");
        input.getView().findViewById(R.id.btn_send).performClick();
        await(() -> RoomScreensTest.shows(room.getView(), "hello from the input"));
    }
}
