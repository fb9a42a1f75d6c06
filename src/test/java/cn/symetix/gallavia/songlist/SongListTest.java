package cn.symetix.gallavia.songlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.withText;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.activity.AddSongToListActivity;
import cn.symetix.gallavia.songlist.activity.NewSongListActivity;
import cn.symetix.gallavia.songlist.activity.SongListDetailActivity;
import cn.symetix.gallavia.songlist.activity.SongListInfoActivity;
import cn.symetix.gallavia.songlist.activity.SongListListActivity;
import cn.symetix.gallavia.songlist.activity.SongListStudioActivity;
import cn.symetix.gallavia.songlist.fragment.SongListDetailFragment;
import cn.symetix.gallavia.songlist.fragment.SongListListFragment;
import standin.server.StandInData;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** Song collections: the list of one's collections, creating one from its header, and one collection's page. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    /** Runs one request of a song collection and waits for its answer. */
    private static SongList request(SongList s, Consumer<SongList> call) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        s.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
        });
        call.accept(s);
        StandInServerTest.await(done::get);
        return s;
    }

    /** Logs in and makes a collection "Mine" holding work 90001. */
    public static SongList mine() throws InterruptedException {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        SongList mine = new SongList();
        mine.name = "Mine";
        mine.desc = "Songs I like";
        request(mine, SongList::addSongList);
        mine.songs = "90001";
        return request(mine, SongList::updateSongList);
    }

    /** The list shows the user's collections; its header creates one by name, which is handed back and stands on the server. */
    @Test
    public void listCollectionsAndCreateOneFromTheHeader() throws Exception {
        mine();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SongListListActivity.launch(host, true);
        SongListListActivity page = Robolectric.buildActivity(SongListListActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        SongListListFragment list = (SongListListFragment) page.getSupportFragmentManager().getFragments().get(0);
        StandInServerTest.await(() -> withText(list.rcv, "Mine") != null);

        StandInServerTest.assertTouchable(page.getWindow().getDecorView());
        View header = withText(list.rcv, list.getString(R.string.create_compilations));
        while (!header.hasOnClickListeners())
            header = (View) header.getParent();
        StandInServerTest.tap(header);
        Fragment dialog = list.getChildFragmentManager().getFragments().get(0);
        ((EditText) dialog.getView().findViewById(R.id.dialog_input)).setText("Evening songs");
        StandInServerTest.tap(withText(dialog.getView(), list.getString(R.string.ok)));
        StandInServerTest.await(page::isFinishing);
        SongList made = new SongList();
        made.slid = shadowOf(page).getResultIntent().getStringExtra("slid");
        assertEquals("Evening songs", request(made, s -> s.getSongListPrePage(true)).name);
    }

    /** Picking a collection from the list (to add a work to it) hands its id back. */
    @Test
    public void pickACollectionFromTheList() throws Exception {
        SongList mine = mine();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SongListListActivity.launch(host, true);
        SongListListActivity page = Robolectric.buildActivity(SongListListActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        SongListListFragment list = (SongListListFragment) page.getSupportFragmentManager().getFragments().get(0);
        StandInServerTest.await(() -> withText(list.rcv, "Mine") != null);
        View row = withText(list.rcv, "Mine");
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        StandInServerTest.tap(row);
        assertEquals(mine.slid, shadowOf(page).getResultIntent().getStringExtra("slid"));
    }

    /** The page of collection slid, opened as its launch() opens it, once it shows its name. */
    private static SongListDetailActivity open(String slid, String name) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication(); // the page's player binds the player service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SongListDetailActivity.launch(host, slid);
        SongListDetailActivity page = Robolectric.buildActivity(SongListDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        StandInServerTest.await(() -> withText(page.findViewById(android.R.id.content), name) != null);
        return page;
    }

    /** Pulls list up at its end, which loads the page after its last row, and waits till that load ends; returns its rows then. */
    private static int pullUp(RecyclerView list) throws InterruptedException {
        StandInServerTest.drag(list, -600);
        View loading = withText(list.getRootView(), "正在加载…"); // its footer, once a load-more started
        assertNotNull(loading);
        StandInServerTest.await(() -> !loading.isShown());
        return list.getAdapter().getItemCount();
    }

    /** A collection's page shows its name and works, a pull at their end (as on its 批量 page) adds none twice; its
     *  description opens the info page. */
    @Test
    public void aCollectionShowsItsWorksAndInfo() throws Exception {
        SongList mine = mine();
        SongListDetailActivity page = open(mine.slid, "Mine");
        View root = page.findViewById(android.R.id.content);
        StandInServerTest.await(() -> withText(root, "Songs I like >") != null);
        // its works stand below the header
        RecyclerView works = ((SongListDetailFragment) page.getSupportFragmentManager().getFragments().get(0)).rcv;
        works.scrollToPosition(works.getAdapter().getItemCount() - 1);
        String work = (String) StandInData.get().topics.get("90001").get("song_name");
        StandInServerTest.await(() -> withText(works, work) != null);
        StandInServerTest.assertTouchable(page.getWindow().getDecorView());
        int rows = works.getAdapter().getItemCount();
        assertEquals(rows, pullUp(works));
        // 批量 opens the batch page on its works
        StandInServerTest.tap(StandInServerTest.withId(root, R.id.iv_batch).stream().filter(View::isShown).findFirst().get());
        Activity batch = Robolectric.buildActivity(SongListStudioActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView batchWorks = batch.findViewById(R.id.rcv);
        StandInServerTest.await(() -> withText(batchWorks, work) != null);
        StandInServerTest.assertTouchable(batch.getWindow().getDecorView());
        assertEquals(1, pullUp(batchWorks));
        StandInServerTest.tap(withText(root, "Songs I like >"));
        Intent info = shadowOf(page).getNextStartedActivity();
        Activity infoPage = Robolectric.buildActivity(SongListInfoActivity.class, info).setup().get();
        StandInServerTest.await(() -> withText(infoPage.findViewById(android.R.id.content), "Songs I like") != null);
        StandInServerTest.assertTouchable(infoPage.getWindow().getDecorView());
        // its owner's 编辑 opens the edit page on it
        StandInServerTest.tap(infoPage.findViewById(R.id.head_right));
        Activity edit = Robolectric.buildActivity(NewSongListActivity.class, shadowOf(infoPage).getNextStartedActivity()).setup().get();
        StandInServerTest.await(() -> "Mine".contentEquals(((TextView) edit.findViewById(R.id.et_name)).getText()));
        StandInServerTest.assertTouchable(edit.getWindow().getDecorView());
    }

    /** 添加歌曲 on my collection lists my works; the one already in it is marked (faded, its check disabled), the other not. */
    @Test
    public void addingSongsMarksTheWorkAlreadyInTheCollection() throws Exception {
        SongList mine = mine();
        String sig = Session.getCurrentAccount().mToken;
        Map<String, Object> in = StandInData.get().answer("weibo_new", Map.of("sig", sig, "bzid", "502"), Map.of());
        StandInData.get().answer("weibo_new", Map.of("sig", sig, "bzid", "503"), Map.of());
        mine.songs = "90001," + ((Map<?, ?>) in.get("result")).get("tid");
        request(mine, SongList::updateSongList);
        SongListDetailActivity page = open(mine.slid, "Mine");
        StandInServerTest.tap(StandInServerTest.withId(page.findViewById(android.R.id.content), R.id.rl_add_song).stream()
                .filter(View::isShown).findFirst().get());
        Activity add = Robolectric.buildActivity(AddSongToListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView works = add.findViewById(R.id.rcv);
        StandInServerTest.await(() -> withText(works, "Blue Sky") != null && withText(works, "Little Star") != null);
        View added = row(works, "Blue Sky"), other = row(works, "Little Star");
        assertEquals(0.4f, added.getAlpha(), 0.01);
        assertEquals(R.drawable.icon_check_disable, shadowOf(added.findViewById(R.id.checkBox).getBackground()).getCreatedFromResId());
        assertEquals(1f, other.getAlpha(), 0.01);
        assertEquals(R.drawable.selector_checkbox, shadowOf(other.findViewById(R.id.checkBox).getBackground()).getCreatedFromResId());
    }

    /** Leaving the add screen while the picked work is being added: the answer comes to nothing, and nothing breaks. */
    @Test
    public void leavingTheAddScreenWhileTheWorkIsAdded() throws Exception {
        SongList mine = mine();
        StandInData.get().answer("weibo_new", Map.of("sig", Session.getCurrentAccount().mToken, "bzid", "503"), Map.of());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddSongToListActivity.launch(host, mine.slid);
        org.robolectric.android.controller.ActivityController<AddSongToListActivity> steps =
                Robolectric.buildActivity(AddSongToListActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView works = steps.get().findViewById(R.id.rcv);
        StandInServerTest.await(() -> withText(works, "Little Star") != null);
        StandInServerTest.tap(row(works, "Little Star"));
        StandInServerTest.await(() -> withText(steps.get().findViewById(R.id.rl_add), "Add to songlist: 1") != null);
        synchronized (StandInData.get()) { // the server holds its answer till the screen is gone
            StandInServerTest.tap(steps.get().findViewById(R.id.rl_add));
            steps.pause().stop().destroy();
        }
        java.util.concurrent.atomic.AtomicInteger quiet = new java.util.concurrent.atomic.AtomicInteger();
        StandInServerTest.await(() -> StandInServerTest.loadsSettled(com.garretra.kshare.http.KHttpRequest.class, quiet));
    }

    /** A new collection's cover picked from the gallery comes back as an animated picture (a GIF): the cover shows it. */
    @Test
    public void anAnimatedPictureIsTheNewCollectionsCover() throws Exception {
        StandInServerTest.awaitConfig();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewSongListActivity.launch(host);
        NewSongListActivity edit = Robolectric.buildActivity(NewSongListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(edit);
        shadow.grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        android.widget.ImageView cover = edit.findViewById(R.id.iv_cover);
        StandInServerTest.tap(cover);
        View gallery = withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        while (!(gallery.getParent() instanceof android.widget.ListView))
            gallery = (View) gallery.getParent();
        StandInServerTest.tap(gallery);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        java.util.concurrent.atomic.AtomicInteger quiet = new java.util.concurrent.atomic.AtomicInteger();
        Class<?> decode = Class.forName("com.bumptech.glide.load.engine.DecodeJob"); // the pick already asked the loader for the crop's file, not yet written: that try ends first
        StandInServerTest.await(() -> StandInServerTest.loadsSettled(decode, quiet));
        java.lang.reflect.Field out = cn.symetix.gallavia.songlist.fragment.NewSongListFragment.class.getDeclaredField("scrolFile");
        out.setAccessible(true); // the file the crop is asked to write
        java.nio.file.Files.write(((java.io.File) out.get(edit.getSupportFragmentManager().getFragments().get(0))).toPath(), java.util.Base64.getDecoder().decode(
                "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
        android.graphics.drawable.Drawable before = cover.getDrawable();
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        StandInServerTest.await(() -> cover.getDrawable() != before && cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** The row of list that shows text. */
    private static View row(RecyclerView list, String text) {
        View row = withText(list, text);
        while (row.getParent() != list)
            row = (View) row.getParent();
        return row;
    }
}
