/*
 * Fills the play list's history by fetching two works and passing each to
 * PlayListUtil.addToDefault, then opens the play list screen and checks its rows, its row menu and
 * its history tab. history() looks up the HISTORY play list from the controller singleton's
 * default accessor anew on each call, so the polls read its current state. Before opening the
 * screen, each test registers the binder of a Robolectric-built MediaPlayerService for
 * bindService. The second test recreates the screen right after set-up and checks that the history
 * tab can still be chosen and shown.
 */
package cn.symetix.gallavia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.playlist.PlayList;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** The play list's history: a work opened from a list goes on top of the history, which the play list's history tab shows. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {

    /**
     * May return null before anything has been added, which is why the first poll checks for null.
     */
    private static PlayList history() {
        return PlayListContorller.getInstance().getDefaultAccessor().getPlayList(PlayList.InternalPlayListNames.HISTORY.getId());
    }

    @Test
    public void anOpenedWorkTopsTheHistoryTab() throws Exception {
        StandInServerTest.awaitConfig();
        List<WeiBo> works = new ArrayList<>();
        // Each work is fetched by tid through showWeibo. The loop waits for that work's listener
        // to report onRequestFinished before fetching the next, so both are loaded, 90001 and then
        // 90002, before either is added.
        for (String tid : new String[] {"90001", "90002"}) {
            WeiBo w = new WeiBo();
            w.tid = tid;
            // A new flag for each work, which the listener sets and the poll reads.
            AtomicBoolean done = new AtomicBoolean();
            w.setListener(new SimpleRequestListener() {
                @Override public void onRequestFinished(RequestObj o) { done.set(true); }
            });
            w.showWeibo();
            StandInServerTest.await(done::get);
            works.add(w);
        }
        // as a collection's page does when one of its works is opened
        PlayListUtil.addToDefault(works.get(0), works, true);
        // The newest added work is at index 0. After 90001 is added it tops the history; adding
        // 90002 with the same list then puts 90002 on top.
        StandInServerTest.await(() -> history() != null && !history().mSongs.isEmpty()
                && "90001".equals(history().mSongs.get(0).fcid));
        PlayListUtil.addToDefault(works.get(1), works, true);
        StandInServerTest.await(() -> "90002".equals(history().mSongs.get(0).fcid));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        FragmentActivity page = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        // PlayListFragment is picked from the activity's top-level fragments. shown is an
        // effectively final copy, so the lambdas below can use it.
        PlayListFragment lists = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof PlayListFragment)
                lists = (PlayListFragment) f;
        PlayListFragment shown = lists;
        // The indicator's first child holds one view per tab. Waiting for 2 means both tabs are
        // built, with the history tab at index 1.
        StandInServerTest.await(() -> ((android.view.ViewGroup) shown.indicator.getChildAt(0)).getChildCount() == 2);
        StandInServerTest.assertTouchable(page.getWindow().getDecorView());
        // a row's more button offers 删除 and 取消 (48dp rows with their words): 删除 takes the work off the list
        int listed = shown.currFragment.getAdapter().getAdapterItemCount();
        StandInServerTest.tap(shown.currFragment.getView().findViewById(R.id.song_item_btn_layout));
        android.view.View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StandInServerTest.assertTouchable(menu);
        android.view.View cancel = (android.view.View) StandInServerTest.withText(menu, "取消").getParent().getParent();
        // The cancel row must be at least 48 dp tall in pixels; for example, at density 2.0 it
        // needs at least 96 px.
        assertTrue(cancel.getHeight() >= 48 * cancel.getResources().getDisplayMetrics().density);
        // Cancel is tapped first and the menu is then opened again, so 删除 is chosen from a fresh
        // menu.
        StandInServerTest.tap(cancel);
        StandInServerTest.tap(shown.currFragment.getView().findViewById(R.id.song_item_btn_layout));
        menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StandInServerTest.tap((android.view.View) StandInServerTest.withText(menu, "删除").getParent().getParent());
        // Deleting removes exactly one row, so the count drops from listed to listed - 1.
        assertEquals(listed - 1, shown.currFragment.getAdapter().getAdapterItemCount());
        // the history tab reloads the history when chosen
        StandInServerTest.tap(((android.view.ViewGroup) shown.indicator.getChildAt(0)).getChildAt(1));
        // Waits until the history fragment exists, has an adapter with songs, and lists as many
        // rows as history() holds.
        StandInServerTest.await(() -> {
            PlayListHistoryFragment h = shown.historyFragment;
            return h != null && h.getAdapter() != null && h.getAdapter().songs != null
                    && h.getAdapter().songs.size() == history().mSongs.size();
        });
        List<Song> rows = shown.historyFragment.getAdapter().songs;
        // Rows are newest first: the later-added 90002 comes before 90001.
        assertEquals("90002", rows.get(0).fcid);
        assertEquals("90001", rows.get(1).fcid);
        // The top-bar label is the row count followed by 首; for example, 3 rows give "3首".
        assertEquals(rows.size() + "首", shown.historyFragment.tv_topbar_left.getText().toString());
    }

    /** After the play list screen is made again (as on turning the phone), its history tab still opens. */
    @Test
    public void theHistoryTabOpensAfterTheScreenIsMadeAgain() throws Exception {
        StandInServerTest.awaitConfig();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        // setup().recreate() builds, destroys and rebuilds the screen before anything is read, so
        // the fragments found here belong to the rebuilt screen.
        FragmentActivity page = Robolectric.buildActivity(PlayListActivity.class).setup().recreate().get();
        PlayListFragment lists = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof PlayListFragment)
                lists = (PlayListFragment) f;
        PlayListFragment shown = lists;
        StandInServerTest.await(() -> ((android.view.ViewGroup) shown.indicator.getChildAt(0)).getChildCount() == 2);
        StandInServerTest.tap(((android.view.ViewGroup) shown.indicator.getChildAt(0)).getChildAt(1));
        // Tapping the second tab must move the pager to page 1, and the history fragment's view
        // must be shown.
        assertEquals(1, shown.viewPager.getCurrentItem());
        assertTrue(shown.historyFragment.getView().isShown());
    }
}
