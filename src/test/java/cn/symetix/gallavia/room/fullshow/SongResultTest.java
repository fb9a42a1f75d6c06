package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.sing.fragment.HotSongCategoryFragment;
import cn.symetix.gallavia.widget.RecordResultViewDialog;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The song's result a karaoke room shows its singer when the song on the mic ends. */
@RunWith(RobolectricTestRunner.class)
public class SongResultTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    /** Song {@code name}, picked in room 2004's song studio by the user, sung alone on the free mic: the room, the song started. */
    static NormalLiveRoomFragment2 sing(String name) throws Exception {
        NormalLiveRoomFragment2 room = (NormalLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") > 0);
        StandInServerTest.tap(room.getView().findViewById(R.id.room_getmic_btn));
        AtomicReference<Intent> studio = new AtomicReference<>();
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && SongStudioActivity.class.getName().equals(next.getComponent().getClassName()))
                studio.set(next);
            return studio.get() != null;
        });
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SongStudioActivity page = Robolectric.buildActivity(SongStudioActivity.class, studio.get()).setup().get();
        AtomicReference<View> sing = new AtomicReference<>();
        await(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments())
                if (f instanceof HotSongCategoryFragment && f.getView() != null)
                    for (View b : StandInServerTest.withId(f.getView(), R.id.song_item_btn))
                        if (name.contentEquals(((TextView) ((View) b.getParent().getParent()).findViewById(R.id.song_item_name)).getText()))
                            sing.set(b);
            return sing.get() != null;
        });
        StandInServerTest.tap(sing.get());
        // the song downloads; the user sings it alone (the room's chorus choice)
        AtomicReference<View> solo = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog choice = ShadowDialog.getLatestDialog();
            solo.set(choice == null || !choice.isShowing() ? null : choice.findViewById(R.id.btn_video_on_mic));
            return solo.get() != null;
        });
        StandInServerTest.tap(solo.get());
        // the free mic is the user's: the room asks whether to start
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start) != null;
        });
        StandInServerTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start));
        return room;
    }

    /** Little Star (no pitch file: its picture and name stand for a score), picked in the song studio and sung to its end; its 保存 is taken. */
    @Test
    public void aSongSungToItsEndShowsItsResultWhoseSaveIsTaken() throws Exception {
        NormalLiveRoomFragment2 room = sing("Little Star");
        // the song plays on to the end of its words
        RecordResultViewDialog result = room.recordResultDialog;
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return result.isShown();
        });
        assertEquals("Little Star", ((TextView) result.findViewById(R.id.score_tv)).getText().toString());
        StandInServerTest.assertTouchable(result);
        StandInServerTest.tap(result.findViewById(R.id.save_tv));
        TextView tip = result.findViewById(R.id.tip_being_processed_tv);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(room.getString(R.string.tip_being_processed_save), tip.getText().toString());
    }
}
