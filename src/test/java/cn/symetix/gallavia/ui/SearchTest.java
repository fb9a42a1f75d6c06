/*
 * Exercises the search screens against the server that StandInServerTest.awaitConfig makes ready:
 * people then clubs, rooms by name or id, song search with its history, the sing tab's route to
 * the accompaniment page and the recorder, hot words, the net-songs heading and late suggestions.
 * Three helpers read results: adapter unwraps the pull-to-refresh list's adapter, rows copies its
 * items, and awaitRows waits for at least one row. Results come from requests, so tests poll
 * conditions with await rather than reading at once.
 */
package cn.symetix.gallavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.widget.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.adapter.SongAllLoadingListAdapterNew;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.sing.fragment.SingFragment;
import cn.symetix.gallavia.songstudio.SearchSongActivity;
import cn.symetix.gallavia.ui.newsearch.NewSearchActivity;
import cn.symetix.gallavia.ui.newsearch.SearchSongFragment;
import standin.server.StandInServerTest;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Finds the PullToRefreshBase under root, takes its inner AbsListView and that view's adapter;
     * a list with header or footer views wraps its adapter in a HeaderViewListAdapter, so the
     * wrapped adapter is returned instead.
     */
    private static ListAdapter adapter(View root) {
        AbsListView list = (AbsListView) ((PullToRefreshBase<?>) root.findViewById(R.id.public_items_listview)).getRefreshableView();
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * For SongAllLoadingListAdapterNew the rows are copied from its mList field; any other adapter
     * is read through getItem for positions 0 to getCount()-1. Either way the caller gets a new
     * list, so later changes to the adapter do not change rows already returned.
     */
    private static List<Object> rows(View root) throws InterruptedException {
        ListAdapter a = adapter(root);
        if (a instanceof SongAllLoadingListAdapterNew)
            return new ArrayList<>(((SongAllLoadingListAdapterNew) a).mList);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++)
            out.add(a.getItem(i));
        return out;
    }

    private static void awaitRows(View root) throws InterruptedException {
        // rows declares InterruptedException, which the condition lambda cannot throw, so that
        // case counts as "not yet".
        StandInServerTest.await(() -> {
            try { return !rows(root).isEmpty(); } catch (InterruptedException e) { return false; }
        });
    }

    /** The common search screen finds people by name, then, on the club tab, clubs by the same key. */
    @Test
    public void searchFindsPeopleThenClubs() throws Exception {
        StandInServerTest.awaitConfig();
        android.content.Intent open = new android.content.Intent();
        open.putExtra("type", SearchCommonActivity.SearchType.People.getKey());
        Activity screen = Robolectric.buildActivity(SearchCommonActivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.search_edit_text)).setText("  MEI ");
        StandInServerTest.tap(screen.findViewById(R.id.search_btn));
        awaitRows(root);
        assertEquals("10002", ((Account) rows(root).get(0)).uid);

        ((EditText) screen.findViewById(R.id.search_edit_text)).setText("sing");
        // The club tab searches again with the key now in the field, and its results appear in the
        // same list, so rows then yields Club objects.
        StandInServerTest.tap(screen.findViewById(R.id.btn_find_farmilys));
        awaitRows(root);
        assertEquals("Singers", ((Club) rows(root).get(0)).mName);
    }

    /** The room search finds the rooms whose name holds the word or whose id it is, and none for a word no room has. */
    @Test
    public void roomSearchFindsByNameOrId() throws Exception {
        StandInServerTest.awaitConfig();
        // Opened without a "type" extra, the screen runs the room search.
        Activity screen = Robolectric.buildActivity(SearchCommonActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        EditText key = screen.findViewById(R.id.search_edit_text);
        key.setText("Lin's");
        StandInServerTest.tap(screen.findViewById(R.id.search_btn));
        awaitRows(root);
        // "Lin's" matches two rooms, and the one with rid 2005 must come first.
        assertEquals(2, rows(root).size());
        assertEquals("2005", ((Room) rows(root).get(0)).rid);

        key.setText("2003");
        StandInServerTest.tap(screen.findViewById(R.id.search_btn));
        // Waits for exactly one row because the two rows from the previous search stay in the list
        // until the id search answers.
        StandInServerTest.await(() -> {
            try { return rows(root).size() == 1; } catch (InterruptedException e) { return false; }
        });
        assertEquals("Multi room", ((Room) rows(root).get(0)).name);

        key.setText("nowhere");
        StandInServerTest.tap(screen.findViewById(R.id.search_btn));
        // An empty result is shown by iv_no_result becoming visible; only then is the list checked
        // to be empty.
        StandInServerTest.await(() -> screen.findViewById(R.id.iv_no_result).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(root).size());
    }

    /** The new search page finds songs and keeps the key in its history, which the next visit shows. */
    @Test
    public void songSearchKeepsItsHistory() throws Exception {
        StandInServerTest.awaitConfig();
        ActivityController<NewSearchActivity> first = Robolectric.buildActivity(NewSearchActivity.class).setup();
        NewSearchActivity screen = first.get();
        // The field and button are reached as fields of the activity rather than looked up by id.
        screen.search_edit_text.setText("moon");
        StandInServerTest.tap(screen.search_btn);
        // The song results live in the SearchSongFragment's view, so rows are read from that page
        // rather than from the activity's decor view.
        View page = songPage(screen).getView();
        awaitRows(page);
        assertEquals("Moon River", ((Song) rows(page).get(0)).name);
        // The first instance is taken through pause, stop and destroy, so the history checked
        // below must come from a new instance.
        first.pause().stop().destroy();

        NewSearchActivity again = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        // Idling lets the new page build its history rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout history = songPage(again).getView().findViewById(R.id.search_hostory_layout);
        // Exactly one history entry, for the single key searched before.
        assertEquals(1, history.getChildCount());
        assertEquals("moon", ((TextView) history.getChildAt(0).findViewById(R.id.search_hostory_text)).getText().toString());
    }

    /** The sing tab's search field opens the song search; a found song's row opens its accompaniment page, its 下载 the recorder. */
    @Test
    public void singTabSearchOpensAFoundSong() throws Exception {
        // External storage is made to exist, mounted and permitted before any screen is created.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StandInServerTest.awaitConfig();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SingFragment sing = new SingFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sing).commitNow();
        StandInServerTest.tap(sing.getView().findViewById(R.id.search_edit_text));
        // The tap only records the intent; the search activity is then built from that intent.
        Activity screen = Robolectric.buildActivity(SearchSongActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.search_edit_text)).setText("moon");
        // A fresh counter that loadsSettled keeps between polls of this one wait.
        java.util.concurrent.atomic.AtomicInteger quiet = new java.util.concurrent.atomic.AtomicInteger();
        // the key's suggestions answered (two looks apart), as a finger is slower
        StandInServerTest.await(() -> StandInServerTest.loadsSettled(com.garretra.kshare.http.KHttpRequest.class, quiet));
        StandInServerTest.tap(screen.findViewById(R.id.search_btn));
        View root = screen.getWindow().getDecorView();
        awaitRows(root);
        // The parent of the text view showing "Moon River" is tapped as the row.
        StandInServerTest.tap((View) StandInServerTest.withText(screen.findViewById(R.id.public_items_listview), "Moon River").getParent());
        // getNextStartedActivity takes this intent off the queue, so the checks below see only
        // what the 下载 tap starts.
        assertEquals(SimpleAccompanyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        StandInServerTest.tap(StandInServerTest.withText(root, "下载"));
        // Polls with peek, which leaves the intent queued, until the recorder start appears; the
        // next line then takes it.
        StandInServerTest.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(RecordFragmentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The song search (the sing tab's) shows the words searched most under 热门搜索; a tap on one searches it. */
    @Test
    public void hotSearchWordSearchesItself() throws Exception {
        StandInServerTest.awaitConfig();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchSongActivity.launch(host, false);
        Activity screen = Robolectric.buildActivity(SearchSongActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = screen.getWindow().getDecorView();
        View words = screen.findViewById(R.id.id_flowlayout);
        // The hot words are loaded after the screen opens, so the flow layout is polled until
        // "Blue Sky" shows.
        StandInServerTest.await(() -> StandInServerTest.withText(words, "Blue Sky") != null);
        StandInServerTest.assertTouchable(root);
        StandInServerTest.tap(StandInServerTest.withText(words, "Blue Sky"));
        // Tapping a hot word puts it into the search field.
        assertEquals("Blue Sky", ((EditText) screen.findViewById(R.id.search_edit_text)).getText().toString());
        View list = screen.findViewById(R.id.public_items_listview);
        StandInServerTest.await(() -> StandInServerTest.withText(list, "Blue Sky") != null);
        // The results hold "Blue Sky" but not "Moon River", so the list comes from the tapped word
        // alone.
        assertTrue(StandInServerTest.withText(list, "Moon River") == null);
    }

    /** The song search shows the songs found on the net under their own heading. */
    @Test
    public void netSongsComeUnderTheirHeading() throws Exception {
        StandInServerTest.awaitConfig();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchSongActivity.launch(host, false);
        Activity screen = Robolectric.buildActivity(SearchSongActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.search_edit_text)).setText("moon");
        StandInServerTest.tap(screen.findViewById(R.id.search_btn));
        View list = screen.findViewById(R.id.public_items_listview);
        // The test passes once the heading text appears anywhere in the list's view tree.
        StandInServerTest.await(() -> StandInServerTest.withText(list, "以下搜索来自互联网") != null);
    }

    /** 搜索 tapped before the typed key's suggestions come back: their late answer leaves them hidden, off the results. */
    @Test
    public void lateSuggestionsStayOffTheResults() throws Exception {
        StandInServerTest.awaitConfig();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchSongActivity.launch(host, false);
        Activity screen = Robolectric.buildActivity(SearchSongActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Typing and the tap both happen inside the block, so the search is issued while the
        // server cannot yet answer anything that waits on this lock.
        synchronized (standin.server.StandInData.get()) { // the server holds the suggestions till 搜索 is tapped
            ((EditText) screen.findViewById(R.id.search_edit_text)).setText("moon");
            StandInServerTest.tap(screen.findViewById(R.id.search_btn));
        }
        java.util.concurrent.atomic.AtomicInteger quiet = new java.util.concurrent.atomic.AtomicInteger();
        // Waits until KHttpRequest loads have settled, so the held suggestion answer has arrived
        // before the visibility is read.
        StandInServerTest.await(() -> StandInServerTest.loadsSettled(com.garretra.kshare.http.KHttpRequest.class, quiet));
        assertEquals(View.GONE, screen.findViewById(R.id.search_suggest).getVisibility());
    }

    /**
     * Returns the first SearchSongFragment attached to the activity, and fails the test with an
     * AssertionError when there is none.
     */
    private static Fragment songPage(NewSearchActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof SearchSongFragment)
                return f;
        throw new AssertionError("no song page");
    }
}
