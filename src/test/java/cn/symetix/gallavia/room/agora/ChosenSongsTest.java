package cn.symetix.gallavia.room.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SongChooseFragment;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The chosen songs (已点伴奏) of a multi room admin's seat dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChosenSongsTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    /** Taps an empty seat (an admin's dialog), then its 已点伴奏 tab, and returns the tab's page once it shows {@code text}. */
    static View chosenSongs(LiveRoomAgoraFragment2 room, String text) throws Exception {
        MultiRoomMicTest.tapEmptySeat(room);
        View dialog = room.getChildFragmentManager().findFragmentByTag("AgoraInviteDialog").getView();
        StandInServerTest.settle(dialog.findViewById(R.id.indicator));
        StandInServerTest.tap((View) StandInServerTest.withText(dialog, "已点伴奏").getParent());
        StandInServerTest.settle(dialog.findViewById(R.id.pager)); // the pager slides to the tab's page
        AtomicReference<View> songs = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : room.getChildFragmentManager().findFragmentByTag("AgoraInviteDialog").getChildFragmentManager().getFragments())
                if (f instanceof SongChooseFragment && f.getView() != null && RoomScreensTest.shows(f.getView(), text))
                    songs.set(f.getView());
            return songs.get() != null;
        });
        return songs.get();
    }

    /** A member's picked song shows as a row of the tab (the singer's first, with 切歌 for the admin); the row opens the admin's actions on it. */
    @Test
    public void aMembersPickedSongShowsInTheChosenSongsTab() throws Exception {
        StandInData.coOwner("2003", "10001");
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        try (MultiRoomMicTest.Member bo = new MultiRoomMicTest.Member("2003", "10003", "Bo")) {
            await(() -> RoomSocketStandIn.memberCount("2003") == 2);
            // what a member's song pick for its mic sends
            bo.send("cmd", "x_choose_song", "mid", "m1", "bzid", "502", "name", "Blue Sky", "singer", "Singer B");
            await(() -> bo.got.stream().anyMatch(o -> "x_choose_song".equals(o.optString("type"))));
            View songs = chosenSongs(room, "Blue Sky - Singer B");
            StandInServerTest.assertTouchable(songs);
            View row = songs.findViewById(R.id.songListView).findViewById(R.id.rootLayout);
            assertEquals(View.VISIBLE, row.findViewById(R.id.tvChangeSong).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.ivSinging).getVisibility());
            StandInServerTest.tap(row);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(StandInServerTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.delete_dian_ge)));
        }
    }
}
