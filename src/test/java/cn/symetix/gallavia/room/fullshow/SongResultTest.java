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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.gallavia.songstudio.ShadowSongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.RecordResultViewDialog;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The song's result a karaoke room shows its singer when the song on the mic ends. */
@RunWith(RobolectricTestRunner.class)
public class SongResultTest {

    @After
    public void leave() {
        ShadowSongStudio.sing(0);
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    /** Song {@code name}, picked in room 2004's song studio by the user, sung alone on the free mic: the room, the song started. */
    static NormalLiveRoomFragment2 sing(String name) throws Exception {
        NormalLiveRoomFragment2 room = (NormalLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") > 0);
        StandInServerTest.tap(room.getView().findViewById(R.id.room_getmic_btn));
        RoomScreensTest.singInStudio(RoomScreensTest.studio(), name);
        // the song downloads; the user sings it alone (the room's chorus choice)
        StandInServerTest.tap(RoomScreensTest.soloChoice());
        // the free mic is the user's: the room asks whether to start
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start) != null;
        });
        StandInServerTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start));
        return room;
    }

    /** The song's result, once the song on the room's mic has played on to the end of its words. */
    static RecordResultViewDialog result(NormalLiveRoomFragment2 room) throws Exception {
        RecordResultViewDialog result = room.recordResultDialog;
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return result.isShown();
        });
        return result;
    }

    /** The result's 保存 is taken: the recording is being saved. */
    private static void saveIsTaken(NormalLiveRoomFragment2 room, RecordResultViewDialog result) {
        StandInServerTest.assertTouchable(result);
        StandInServerTest.tap(result.findViewById(R.id.save_tv));
        TextView tip = result.findViewById(R.id.tip_being_processed_tv);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(room.getString(R.string.tip_being_processed_save), tip.getText().toString());
    }

    /** Little Star (no pitch file: its picture and name stand for a score), picked in the song studio and sung to its end; its 保存 is taken. */
    @Test
    public void aSongSungToItsEndShowsItsResultWhoseSaveIsTaken() throws Exception {
        NormalLiveRoomFragment2 room = sing("Little Star");
        RecordResultViewDialog result = result(room);
        assertEquals("Little Star", ((TextView) result.findViewById(R.id.score_tv)).getText().toString());
        saveIsTaken(room, result);
    }

    /** Moon River (it has a pitch file), sung to its end by a singer holding its first note: its result shows the score; its 保存 is taken. */
    @Test
    public void aPitchedSongSungToItsEndShowsItsScoreWhoseSaveIsTaken() throws Exception {
        ShadowSongStudio.sing(60);
        NormalLiveRoomFragment2 room = sing("Moon River");
        RecordResultViewDialog result = result(room);
        String score = ((TextView) result.findViewById(R.id.score_tv)).getText().toString();
        assertTrue(score, score.matches("[1-9][0-9]*分"));
        saveIsTaken(room, result);
    }
}
