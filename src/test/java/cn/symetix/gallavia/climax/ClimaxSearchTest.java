package cn.symetix.gallavia.climax;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.garretra.kshare.requestobjs.Song;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.activity.SearchClimaxActivity;
import cn.symetix.gallavia.climax.adapter.ClimaxSongAdapter;
import cn.symetix.gallavia.climax.fragment.SearchClimaxFragment;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The climax search: the songs that have a climax, searched by name; with no such climax it searches whole songs, which a pull refreshes. */
@RunWith(RobolectricTestRunner.class)
public class ClimaxSearchTest {

    private static Song first(RecyclerView rcv) {
        return ((ClimaxSongAdapter) rcv.getAdapter()).getDataList().get(0);
    }

    @Test
    public void hotClimaxesThenSearchThenWholeSongsWhenNoClimaxMatches() throws Exception {
        StandInServerTest.awaitConfig();
        SearchClimaxActivity page = Robolectric.buildActivity(SearchClimaxActivity.class).setup().get();
        SearchClimaxFragment search = (SearchClimaxFragment) page.getSupportFragmentManager().getFragments().get(0);
        StandInServerTest.await(() -> search.rcv.getAdapter() instanceof ClimaxSongAdapter
                && ((ClimaxSongAdapter) search.rcv.getAdapter()).getDataList().size() == 1);
        assertEquals("501", first(search.rcv).bzid);

        search.search_edit_text.setText("moon");
        StandInServerTest.tap(search.getView().findViewById(R.id.search_btn));
        StandInServerTest.await(() -> ((ClimaxSongAdapter) search.rcv.getAdapter()).isSearchClimax
                && ((ClimaxSongAdapter) search.rcv.getAdapter()).getDataList().size() == 1);
        assertEquals("Moon River", first(search.rcv).name);

        search.search_edit_text.setText("blue");
        StandInServerTest.tap(search.getView().findViewById(R.id.search_btn));
        StandInServerTest.await(() -> !((ClimaxSongAdapter) search.rcv.getAdapter()).isSearchClimax
                && ((ClimaxSongAdapter) search.rcv.getAdapter()).getDataList().size() == 1);
        assertEquals("Blue Sky", first(search.rcv).name);

        // under the header saying no segment was found, the results refresh by a pull: a song added since comes in
        StandInData.get().addSong("504", "Blue Moon", "Singer B");
        StandInServerTest.drag(search.rcv, 600);
        StandInServerTest.await(() -> ((ClimaxSongAdapter) search.rcv.getAdapter()).getDataList().size() == 2);
    }

    /** Turning the screen rebuilds the page from its saved state: the search comes back on it, with the hot climaxes. */
    @Test
    public void theSearchComesBackWhenTheScreenTurns() throws Exception {
        StandInServerTest.awaitConfig();
        org.robolectric.android.controller.ActivityController<SearchClimaxActivity> page =
                Robolectric.buildActivity(SearchClimaxActivity.class).setup();
        page.recreate();
        SearchClimaxFragment search = (SearchClimaxFragment) page.get().getSupportFragmentManager().getFragments().get(0);
        StandInServerTest.await(() -> search.rcv.getAdapter() instanceof ClimaxSongAdapter
                && ((ClimaxSongAdapter) search.rcv.getAdapter()).getDataList().size() == 1);
        assertEquals("501", first(search.rcv).bzid);
        // the search is on the page, where a finger can use it
        search.search_edit_text.setText("moon");
        StandInServerTest.tap(page.get().findViewById(R.id.search_btn));
        StandInServerTest.await(() -> ((ClimaxSongAdapter) search.rcv.getAdapter()).isSearchClimax
                && ((ClimaxSongAdapter) search.rcv.getAdapter()).getDataList().size() == 1);
        assertEquals("Moon River", first(search.rcv).name);
        page.pause().stop().destroy();
    }

    @After
    public void reset() {
        StandInData.reset();
    }
}
