package cn.symetix.gallavia.room.agora;

import static org.junit.Assert.assertEquals;
import static standin.server.StandInServerTest.await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.ui.CpGridVideoViewContainerAdapter;
import cn.symetix.gallavia.room.agora.ui.GridVideoViewContainerAdapter;
import cn.symetix.gallavia.room.agora.ui.TheaterModeAdapter;
import cn.symetix.gallavia.room.agora.ui.VibeModeAdapter;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import standin.server.RoomSocketStandIn;
import standin.server.StandInServerTest;

/** The multi room's modes that the room's info sets: each room is entered and a seat taken by touch. */
@RunWith(RobolectricTestRunner.class)
public class MultiRoomModesTest {

    @After
    public void leave() {
        RoomScreensTest.close();
    }

    @Test
    public void aSeatIsTakenInTheCpRoom() throws Exception {
        takeASeat("2009", CpGridVideoViewContainerAdapter.class);
    }

    @Test
    public void aSeatIsTakenInTheaterMode() throws Exception {
        takeASeat("2010", TheaterModeAdapter.class);
    }

    @Test
    public void aSeatIsTakenInVibeMode() throws Exception {
        takeASeat("2011", VibeModeAdapter.class);
    }

    /** Enters the room, asks for an empty seat from it by touch, and takes it once its owner agrees. */
    private static void takeASeat(String rid, Class<? extends GridVideoViewContainerAdapter> seats) throws Exception {
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.entered(RoomScreensTest.open(rid, LiveRoomAgoraFragment2.class));
        // the room sets out its seats once it has read its channel (live_agoraio) after the join
        await(() -> room.mGridVideoViewContainer.getAdapter() != null);
        assertEquals(seats, room.mGridVideoViewContainer.getAdapter().getClass());
        try (MultiRoomMicTest.Member owner = new MultiRoomMicTest.Member(rid, "10002", "Mei")) {
            await(() -> RoomSocketStandIn.memberCount(rid) == 2);
            // the mode's first seats (a CP pair's, the theater row's, the vibe top row with its badge) each take a finger
            StandInServerTest.assertTouchable(room.mGridVideoViewContainer.findViewHolderForAdapterPosition(0).itemView);
            StandInServerTest.tap(MultiRoomMicTest.tapEmptySeat(room).getView().findViewById(R.id.requestMicBtn));
            await(() -> RoomSocketStandIn.micQueue(rid) == 1);
            owner.send("cmd", "x_confirm", "destuid", "10001", "ack", "accept");
            MultiRoomMicTest.takeFromCountdown(room);
            assertEquals(List.of("10001"), RoomSocketStandIn.seated(rid));
        }
    }
}
