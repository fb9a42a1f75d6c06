package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A scored song on a karaoke room's mic: the singer's score strip (NormalRoomScoeView, layout_room_score_view). */
@RunWith(RobolectricTestRunner.class)
public class RoomScoreTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    /**
     * Blue Sky (it has a pitch file) sung on room 2004's mic: once its pitch file is in, the score strip shows across
     * the room above its bottom bar, the score so far (0分: the host's recording engine hears no voice) over the pitch
     * graph, and the bottom bar still takes touches; when the song's words have run out the strip goes.
     */
    @Test
    public void aScoredSongOnTheMicShowsItsScoreStripUntilItsWordsEnd() throws Exception {
        NormalLiveRoomFragment2 room = SongResultTest.sing("Blue Sky");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            View graph = room.room_score_vw.findViewById(R.id.scoreview);
            return graph != null && graph.isShown();
        });
        View graph = room.room_score_vw.findViewById(R.id.scoreview);
        View bar = room.getView().findViewById(R.id.bottom_buttons);
        assertEquals(room.getView().getWidth(), graph.getWidth());
        int[] graphAt = new int[2], barAt = new int[2];
        graph.getLocationInWindow(graphAt);
        bar.getLocationInWindow(barAt);
        assertTrue(graph.getHeight() > 0 && graphAt[1] + graph.getHeight() <= barAt[1]);
        TextView score = room.room_score_vw.findViewById(R.id.tv_score);
        assertTrue(score.isShown());
        assertEquals("0分", score.getText().toString());
        StandInServerTest.assertTouchable(bar);

        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !graph.isShown();
        });
    }
}
