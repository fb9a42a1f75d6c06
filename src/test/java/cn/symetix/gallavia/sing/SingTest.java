package cn.symetix.gallavia.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SongCategoryList;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.requestobjs.WeiBo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.sing.fragment.HotSongCategoryFragment;
import cn.symetix.gallavia.sing.fragment.SingFragment;
import cn.symetix.gallavia.sing.fragment.SingGridFragment;
import cn.symetix.gallavia.songstudio.VodCategorySingerClassActivity;
import cn.symetix.gallavia.songstudio.HeChangFragment;
import cn.symetix.gallavia.songstudio.HeChangFragmentActivity;
import cn.symetix.gallavia.utils.RoomUtil;
import standin.server.StandInServerTest;

/** The sing tab: its category pages and their accompaniments come from the server; an accompaniment's page. */
@RunWith(RobolectricTestRunner.class)
public class SingTest {

    /** The tab shows one page a category, and the first page lists that category's songs (asked for by its file). */
    @Test
    public void singTabShowsCategoriesAndTheSongsOfTheFirst() throws Exception {
        StandInServerTest.awaitConfig();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SingFragment sing = new SingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sing).commitNow();
        // The pager's adapter exists only once the categories have arrived. A count of two means
        // two category pages, and page 0 must be titled Hot.
        StandInServerTest.await(() -> sing.vp_content.getAdapter() != null && sing.vp_content.getAdapter().getCount() == 2);
        assertEquals("Hot", sing.vp_content.getAdapter().getPageTitle(0).toString());

        // mChannel is private, so it is read by reflection. The poll stays false until a
        // HotSongCategoryFragment exists and its channel lists exactly three songs.
        Field channel = HotSongCategoryFragment.class.getDeclaredField("mChannel");
        channel.setAccessible(true);
        StandInServerTest.await(() -> {
            for (Fragment f : sing.getChildFragmentManager().getFragments())
                if (f instanceof HotSongCategoryFragment) {
                    // The first HotSongCategoryFragment found decides the poll, so any later one
                    // is never checked.
                    try {
                        return ((Channel) channel.get(f)).getList().size() == 3;
                    } catch (IllegalAccessException e) {
                        // A failed read counts as not ready, so the lambda returns false instead
                        // of throwing out of the poll.
                        return false;
                    }
                }
            return false;
        });
    }

    /** Leaving the tab's screen before its categories come: their answer comes to nothing, and nothing breaks. */
    @Test
    public void leavingBeforeTheCategoriesCome() throws Exception {
        StandInServerTest.awaitConfig();
        org.robolectric.android.controller.ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SingFragment()).commitNow();
        // The host is torn down right after the fragment is added, so the category request is
        // still outstanding when its screen is gone.
        host.pause().stop().destroy();
        // The counter sits outside the lambda, so each poll of loadsSettled sees the state left by
        // the previous poll.
        java.util.concurrent.atomic.AtomicInteger quiet = new java.util.concurrent.atomic.AtomicInteger();
        StandInServerTest.await(() -> StandInServerTest.loadsSettled(com.garretra.kshare.http.KHttpRequest.class, quiet));
    }

    /** A category whose sub_category comes as null is listed without sub-categories. */
    @Test
    public void categoryWithNullSubCategoryIsListed() {
        SongCategoryList list = new SongCategoryList();
        // A JSON null for sub_category must leave the field null rather than fail the parse, so
        // the one category is still listed.
        list.parseOut(APIKey.APIKey_hot_banzou_category, "[{\"title\":\"Hot\",\"sub_category\":null}]");
        assertEquals(1, list.mCategory.size());
        assertEquals(null, list.mCategory.get(0).sub_category);
    }

    /** The accompaniment page opens on the song it is handed. */
    @Test
    public void accompanimentPageShowsTheSong() throws Exception {
        StandInServerTest.awaitConfig();
        Song song = new Song();
        song.bzid = "501";
        song.name = "Moon River";
        song.singer = "Singer A";
        SimpleAccompanyActivity page = Robolectric.buildActivity(SimpleAccompanyActivity.class,
                new Intent().putExtra("song", (Parcelable) song)).setup().get();
        assertEquals("Moon River", ((TextView) page.findViewById(R.id.tv_song_name)).getText().toString());
    }

    /** The chorus list's second (popular) tab lists the works the server ranks, the data set's among them, in rows a finger can use. */
    @Test
    public void chorusListShowsThePopularWorks() throws Exception {
        StandInServerTest.awaitConfig();
        HeChangFragmentActivity page = Robolectric.buildActivity(HeChangFragmentActivity.class).setup().get();
        // The tab label carries two spaces on each side and is matched exactly. Its parent is the
        // tab that takes the tap.
        View popular = (View) StandInServerTest.withText(page.getWindow().getDecorView(), "  热门合唱  ").getParent();
        // Two levels above the tab is the strip that holds all the tabs. It is settled before the
        // touch check because it scrolls to the first tab.
        View strip = (View) popular.getParent().getParent();
        StandInServerTest.settle(strip); // its scroll to the first tab
        StandInServerTest.assertTouchable(strip);
        StandInServerTest.tap(popular);
        StandInServerTest.await(() -> {
            List<Fragment> tabs = page.getSupportFragmentManager().getFragments();
            // The second tab must be a HeChangFragment whose view has been made before its list
            // can be read.
            if (tabs.size() < 2 || !(tabs.get(1) instanceof HeChangFragment) || tabs.get(1).getView() == null)
                return false;
            ListAdapter rows = ((com.garretra.kshare.widget.PullToRefreshListView)
                    tabs.get(1).getView().findViewById(R.id.public_items_listview)).getRefreshableView().getAdapter();
            // rows is null until the list has an adapter. The loop then runs zero times and the
            // poll returns false.
            for (int i = 0; rows != null && i < rows.getCount(); i++)
                if (rows.getItem(i) instanceof WeiBo && "My first song".equals(((WeiBo) rows.getItem(i)).content))
                    return true;
            return false;
        });
        StandInServerTest.assertTouchable(page.getWindow().getDecorView());
    }

    /** A song from the tab's list, in a room's song pick (its page sets "is_paimai"): singing its accompaniment downloads it, then asks for the mic with it. */
    @Test
    public void downloadAnAccompanimentThenAskForTheMic() throws Exception {
        // A mounted external dir, together with the storage permissions below, gives the download
        // a place to write the file that is checked at the end.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StandInServerTest.awaitConfig();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SingFragment sing = new SingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sing).commitNow();
        // A one-element array lets the lambda hand back the list it found, since a local it
        // captures must be effectively final.
        android.support.v7.widget.RecyclerView[] rows = new android.support.v7.widget.RecyclerView[1];
        StandInServerTest.await(() -> {   // the first category's rows (the tab's song list)
            for (Fragment f : sing.getChildFragmentManager().getFragments())
                if (f instanceof HotSongCategoryFragment && ((HotSongCategoryFragment) f).rcv.getChildCount() > 0)
                    rows[0] = ((HotSongCategoryFragment) f).rcv;
            return rows[0] != null;
        });
        StandInServerTest.tap(rows[0].getChildAt(0));   // Moon River's row opens its accompaniment page
        Intent open = shadowOf(host).getNextStartedActivity();
        // The is_paimai flag is set before the page is built, so the page comes up in a room's
        // song-pick mode.
        PreferencesUtils.savePrefBooleanWriteable(app, RoomUtil.IS_PAIMAI, true);
        SimpleAccompanyActivity page = Robolectric.buildActivity(SimpleAccompanyActivity.class, open).setup().get();
        StandInServerTest.tap(page.findViewById(R.id.tv_chang_type));
        Intent[] mic = new Intent[1];
        // Every poll rescans all broadcasts sent so far and keeps the last
        // get_mic_notify_broadcast it sees.
        StandInServerTest.await(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents())
                if ("get_mic_notify_broadcast".equals(i.getAction()))
                    mic[0] = i;
            return mic[0] != null;
        });
        // The broadcast carries the song as a serializable extra. Its bzid must still be 501 and
        // its fileURL must point at the downloaded file.
        Song got = (Song) mic[0].getSerializableExtra("song");
        assertEquals("501", got.bzid);
        // The path itself is the assert's message, so a failure shows where the file was expected.
        assertTrue(got.fileURL, new java.io.File(got.fileURL).exists());
        assertTrue(Channel.getDownloadSong("501") != null); // it stands among the downloaded accompaniments
        // After the mic request is sent, the page finishes itself.
        assertTrue(page.isFinishing());
    }

    /** The tab's "singers" entry opens the singers page, which lists the singers the server gives. */
    @Test
    public void singersEntryListsTheSingers() throws Exception {
        StandInServerTest.awaitConfig();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SingGridFragment grid = new SingGridFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        // The tap on ll_geshou_parent must start VodCategorySingerClassActivity, which is read
        // back as the next started intent.
        StandInServerTest.tap(grid.ll_geshou_parent);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(VodCategorySingerClassActivity.class.getName(), next.getComponent().getClassName());
        VodCategorySingerClassActivity page = Robolectric.buildActivity(VodCategorySingerClassActivity.class, next).setup().get();
        StandInServerTest.await(() -> {
            // The singers page's list is the first child of its content view, and its items are
            // compared to Singer A as strings.
            ListAdapter rows = listOf(page).getAdapter();
            for (int i = 0; i < rows.getCount(); i++)
                if ("Singer A".equals(rows.getItem(i)))
                    return true;
            return false;
        });
    }

    /** The tab's 分类 lists the song classes with their themes; a theme opens the list of its songs. */
    @Test
    public void categoryEntryListsClassesAndAThemeOpensItsSongs() throws Exception {
        StandInServerTest.awaitConfig();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SingGridFragment grid = new SingGridFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        android.app.Activity classes = StandInServerTest.started(() -> StandInServerTest.tap(grid.ll_category_parent));
        View root = classes.getWindow().getDecorView();
        // The classes page is ready once both a class (语言) and a theme (抒情) are shown.
        StandInServerTest.await(() -> StandInServerTest.withText(root, "语言") != null && StandInServerTest.withText(root, "抒情") != null);
        StandInServerTest.assertTouchable(root);
        // The theme's text is tapped through its parent, the cell that takes the click. The turn
        // screen it starts is built from the next started intent.
        StandInServerTest.tap((View) StandInServerTest.withText(root, "抒情").getParent());
        Intent turn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Activity songs = StandInServerTest.started(() -> Robolectric.buildActivity(GuangChangTurnActivity.class, turn).setup());
        View list = songs.getWindow().getDecorView();
        StandInServerTest.await(() -> StandInServerTest.withText(list, "Little Star") != null);
        // The theme's list must hold Moon River but not Blue Sky, and it also shows the theme's
        // own name.
        assertTrue(StandInServerTest.withText(list, "Moon River") != null && StandInServerTest.withText(list, "Blue Sky") == null);
        assertTrue(StandInServerTest.withText(list, "抒情") != null);
        StandInServerTest.assertTouchable(list);
    }

    private static android.widget.ListView listOf(android.app.Activity page) {
        // Takes the content view's first child as the page's list, so a layout with another root
        // view would fail this cast.
        return (android.widget.ListView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }
}
