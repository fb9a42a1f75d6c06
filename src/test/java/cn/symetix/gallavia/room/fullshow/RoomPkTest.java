package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.TimeZone;

import cn.symetix.gallavia.room.McPkView;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member;
import standin.server.RoomSocketStandIn;

/** A PK between the two mics of a room, as the audience sees it: the invitation accepted, the PK bar, the result. */
@RunWith(RobolectricTestRunner.class)
public class RoomPkTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void leave() {
        TimeZone.setDefault(zone);
        RoomSocketStandIn.pkSeconds = 180;
        new RoomScreensTest().leave();
    }

    private static boolean holds(android.view.View v, Class<?> type) {
        return find(v, type) != null;
    }

    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void anAcceptedPkShowsItsBarAndThenItsResult() throws Exception {
        // a phone in a zone half an hour off the hour (India) counts the PK down in whole minutes all the same
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        FullShowLiveRoomFragment2 room = (FullShowLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2001", FullShowLiveRoomFragment2.class));
        RoomSocketStandIn.pkSeconds = 8;
        try (Member bo = new Member("2001", "10003", "Bo"); Member mei = new Member("2001", "10002", "Mei")) {
            await(() -> RoomSocketStandIn.memberCount("2001") == 3);
            bo.send("cmd", "multi_pk_invite", "destroom", "2001", "destuid", "10002");
            await(() -> mei.find("multi_pk_invite") != null);
            mei.send("cmd", "multi_pk_confirm", "destroom", "2001", "destuid", "10003", "ack", "accept");
            await(() -> room.mController.isPking());
            // the PK's opening animation, then its bar with the two sides
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            await(() -> holds(room.getView(), McPkView.class));
            assertEquals("00:", find(room.getView(), McPkView.class).tv_time.getText().toString().substring(0, 3));
            // the stand-in ends the PK when its time is up: the bar goes, the result shows
            await(() -> RoomScreensTest.shows(room.getView(), "Bo 0 : 0 Mei"));
            assertFalse(room.mController.isPking());
            assertFalse(holds(room.getView(), McPkView.class));
        }
    }
}
