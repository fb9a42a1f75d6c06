package cn.symetix.gallavia.room.agora;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.messagelogic.business.AaHeJiPlaybusiness;
import cn.symetix.gallavia.room.messagelogic.service.AgoraHeJiPlayService;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A song picked in the song studio by a member on a multi room's seat is chosen for its mic. */
@RunWith(RobolectricTestRunner.class)
public class MultiRoomSongPickTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    /** Lin (an admin) takes a seat, picks Blue Sky from the 已点伴奏 tab's 点歌 in the studio, and the tab lists it under her. */
    @Test
    public void aSongPickedOnASeatShowsInTheChosenSongs() throws Exception {
        StandInData.coOwner("2003", "10001");
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        try (MultiRoomMicTest.Member mei = new MultiRoomMicTest.Member("2003", "10002", "Mei")) {
            await(() -> RoomSocketStandIn.memberCount("2003") == 2);
            // Lin asks for an empty seat, Mei agrees, and Lin takes it from the countdown
            StandInServerTest.tap(MultiRoomMicTest.tapEmptySeat(room).getView().findViewById(R.id.requestMicBtn));
            await(() -> RoomSocketStandIn.micQueue("2003") == 1);
            mei.send("cmd", "x_confirm", "destuid", "10001", "ack", "accept");
            MultiRoomMicTest.takeFromCountdown(room);
            // on her seat, the 已点伴奏 tab's button opens the song studio
            View songs = ChosenSongsTest.chosenSongs(room, room.getString(R.string.room_getmic));
            StandInServerTest.tap(songs.findViewById(R.id.chooseSongBtn));
            SongStudioActivity page = RoomScreensTest.studio();
            RoomScreensTest.singInStudio(page, "Blue Sky");
            // the song downloads, the studio closes, and the room chooses it for Lin's mic
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return page.isFinishing() && mei.find("x_choose_song") != null;
            });
            View chosen = ChosenSongsTest.chosenSongs(room, "Blue Sky - Singer B");
            assertTrue(RoomScreensTest.shows(chosen.findViewById(R.id.songListView), "Lin"));
        }
    }

    /** In a multi room the heji player plays a work, then the next one the room sends it. */
    @Test
    public void theHeJiPlayerPlaysTheNextWorkAfterTheFirst() throws Exception {
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        AtomicInteger started = new AtomicInteger();
        AaHeJiPlaybusiness player = new AaHeJiPlaybusiness(new AgoraHeJiPlayService(room.RoomState()) {
            @Override
            public void onHeJiPlayStar() {
                started.incrementAndGet();
            }
        });
        player.playSong0("90001", 0L, 100);
        await(() -> started.get() == 1);
        player.playSong0("90002", 0L, 100);
        await(() -> started.get() == 2);
        player.release();
    }
}
