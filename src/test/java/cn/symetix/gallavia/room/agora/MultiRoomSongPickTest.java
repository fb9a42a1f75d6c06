package cn.symetix.gallavia.room.agora;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.ui.dialog.CountDownDialog;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.sing.fragment.HotSongCategoryFragment;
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
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return room.getChildFragmentManager().findFragmentByTag(CountDownDialog.TAG) != null;
            });
            CountDownDialog prompt = (CountDownDialog) room.getChildFragmentManager().findFragmentByTag(CountDownDialog.TAG);
            StandInServerTest.tap(((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return room.isOnMic("10001");
            });
            // on her seat, the 已点伴奏 tab's button opens the song studio
            View songs = ChosenSongsTest.chosenSongs(room, room.getString(R.string.room_getmic));
            StandInServerTest.tap(songs.findViewById(R.id.chooseSongBtn));
            AtomicReference<Intent> studio = new AtomicReference<>();
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && SongStudioActivity.class.getName().equals(next.getComponent().getClassName()))
                    studio.set(next);
                return studio.get() != null;
            });
            ShadowEnvironment.addExternalDir("sdcard");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            SongStudioActivity page = Robolectric.buildActivity(SongStudioActivity.class, studio.get()).setup().get();
            AtomicReference<View> sing = new AtomicReference<>();
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                for (Fragment f : page.getSupportFragmentManager().getFragments())
                    if (f instanceof HotSongCategoryFragment && f.getView() != null)
                        for (View b : StandInServerTest.withId(f.getView(), R.id.song_item_btn))
                            if ("Blue Sky".contentEquals(((TextView) ((View) b.getParent().getParent()).findViewById(R.id.song_item_name)).getText()))
                                sing.set(b);
                return sing.get() != null;
            });
            StandInServerTest.tap(sing.get());
            // the song downloads, the studio closes, and the room chooses it for Lin's mic
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return page.isFinishing() && mei.find("x_choose_song") != null;
            });
            View chosen = ChosenSongsTest.chosenSongs(room, "Blue Sky - Singer B");
            assertTrue(RoomScreensTest.shows(chosen.findViewById(R.id.songListView), "Lin"));
        }
    }
}
