package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.gallavia.songstudio.ShadowSongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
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

    /** The result's button {@code id} (保存 or 上传) is taken: the recording is being kept, its tip {@code tip} tells. */
    private static void taken(RecordResultViewDialog result, int id, int tip) {
        StandInServerTest.assertTouchable(result);
        StandInServerTest.tap(result.findViewById(id));
        TextView processing = result.findViewById(R.id.tip_being_processed_tv);
        assertEquals(View.VISIBLE, processing.getVisibility());
        assertEquals(result.getResources().getString(tip), processing.getText().toString());
    }

    /** The host's clock runs on, a second a step, until {@code done}. */
    private static void runUntil(BooleanSupplier done) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getAsBoolean();
        });
    }

    /** The song on the mic plays on to the end of its accompaniment (180 s), the singer leaves the mic by itself, and Bo, queued, gets it with his own song. */
    @Test
    public void theSingerLeavesTheMicWhenTheSongEndsAndTheNextQueuedGetsIt() throws Exception {
        try (MultiRoomMicTest.Member bo = new MultiRoomMicTest.Member("2004", "10003", "Bo")) {
            sing("Little Star");
            long start = SystemClock.uptimeMillis();
            bo.send("cmd", "reqmic", "bzid", "502", "cdata", "502", "name", "Blue Sky", "media", "audio");
            await(() -> RoomSocketStandIn.micQueue("2004") == 1);
            runUntil(() -> LiveRoomShareObject.getInstance().getMicUser() != null && "10003".equals(LiveRoomShareObject.getInstance().getMicUser().mUid));
            assertTrue(SystemClock.uptimeMillis() - start >= 180_000);
            assertEquals("Blue Sky", LiveRoomShareObject.getInstance().getMicUser().mBanzou.name);
        }
    }

    /** Little Star (no pitch file: its picture and name stand for a score), picked in the song studio and sung to its end; its 保存 keeps the take among the local works. */
    @Test
    public void aSongSungToItsEndShowsItsResultWhoseSaveKeepsTheTake() throws Exception {
        NormalLiveRoomFragment2 room = sing("Little Star");
        RecordResultViewDialog result = result(room);
        assertEquals("Little Star", ((TextView) result.findViewById(R.id.score_tv)).getText().toString());
        taken(result, R.id.save_tv, R.string.tip_being_processed_save);
        runUntil(() -> {
            for (Song s : Channel.getUploadSongs())
                if ("503".equals(s.bzid) && "1".equals(s.saveSceneTag) && new File(s.fileURL).length() > 0)
                    return true;
            return false;
        });
    }

    /** Moon River (it has a pitch file), sung to its end by a singer holding its first note: its result shows the score; its 上传 adds the work. */
    @Test
    public void aPitchedSongSungToItsEndShowsItsScoreWhoseUploadAddsTheWork() throws Exception {
        ShadowSongStudio.sing(60);
        NormalLiveRoomFragment2 room = sing("Moon River");
        RecordResultViewDialog result = result(room);
        String score = ((TextView) result.findViewById(R.id.score_tv)).getText().toString();
        assertTrue(score, score.matches("[1-9][0-9]*分"));
        taken(result, R.id.publish_tv, R.string.tip_being_processed_up);
        runUntil(() -> {
            for (Map<String, Object> work : StandInData.get().topics.values())
                if ("10001".equals(work.get("uid")) && "501".equals(work.get("bzid")))
                    return true;
            return false;
        });
    }
}
