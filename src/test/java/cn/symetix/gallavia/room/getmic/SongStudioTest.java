/*
 * Checks that the song studio's list takes a touch below its first song. The test signs in, mounts
 * external storage, grants the audio and storage permissions and builds the studio activity. It
 * then polls the main looper until at least two sing buttons are visible, taps the second one and
 * expects the dialog that follows to name that row's song.
 */
package cn.symetix.gallavia.room.getmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.sing.fragment.HotSongCategoryFragment;
import standin.server.StandInServerTest;

/** The song studio a room opens for its get-mic button. */
@RunWith(RobolectricTestRunner.class)
public class SongStudioTest {

    /** Its song list fills the screen below the tabs, so a song below the first is picked by touch. */
    @Test
    public void aSongBelowTheFirstIsPickedByTouch() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        // The studio downloads the picked song, so external storage must read as mounted and the
        // record and storage permissions must be granted before the activity is set up.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SongStudioActivity.class).putExtra("iscanPaimai", true);
        SongStudioActivity page = Robolectric.buildActivity(SongStudioActivity.class, open).setup().get();
        List<View> sing = new ArrayList<>();
        // Each poll runs the main looper's pending work so the list's answer binds, and clears the
        // list first so a button seen on an earlier poll is not counted twice.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            sing.clear();
            // The song fragment can be a child of a top-level fragment or a top-level fragment
            // itself, so both levels are searched.
            for (Fragment f : page.getSupportFragmentManager().getFragments())
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (c instanceof HotSongCategoryFragment && c.getView() != null)
                        sing.addAll(StandInServerTest.withId(c.getView(), R.id.song_item_btn));
            for (Fragment f : page.getSupportFragmentManager().getFragments())
                if (f instanceof HotSongCategoryFragment && f.getView() != null)
                    sing.addAll(StandInServerTest.withId(f.getView(), R.id.song_item_btn));
            // Buttons of a tab that is not on screen keep their views, so only visible buttons
            // count.
            sing.removeIf(b -> !b.isShown());
            // Two buttons are needed because the second is the one picked, which proves that a row
            // below the first takes the touch.
            return sing.size() > 1;
        });
        StandInServerTest.assertTouchable(page.getWindow().getDecorView());
        // The name is read from the button's grandparent row before the tap, so it can be compared
        // with the dialog that the tap opens.
        View row = (View) sing.get(1).getParent().getParent();
        String name = ((TextView) row.findViewById(R.id.song_item_name)).getText().toString();
        StandInServerTest.tap(sing.get(1));
        // the picked song, not the first, is the one the studio downloads
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The song name is the failure message, so a miss reports which song the dialog should
        // have shown.
        assertNotNull(name, StandInServerTest.withText(shown.getWindow().getDecorView(), name));
    }
}
