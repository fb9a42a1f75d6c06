package cn.symetix.gallavia.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.withText;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.SongListList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.pay.ChargeTest;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.player.list.WorkPageTest;
import cn.symetix.gallavia.songlist.SongListTest;
import cn.symetix.gallavia.songlist.activity.SongListDetailActivity;
import cn.symetix.gallavia.songlist.fragment.SongListFavoriteFragment;
import cn.symetix.gallavia.ui.SendMessageActivity;
import standin.server.StandInData;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** My zone's 转发 and 日常 tabs list what I forwarded and posted; the favourites page lists the works and collections I keep. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTabsTest {

    /** Opens my zone and taps one of its tabs (the tabs drop a tap within a second of the last switch); returns its rows. */
    private static RecyclerView myZoneTab(int tab, int shown) throws InterruptedException {
        ZoneTest.player();
        ZoneActivity activity = ZoneTest.openZone(Session.getCurrentAccount().uid);
        MyZoneTabsView tabs = ZoneTest.zoneFragment(activity, MyZoneFragmentNew2.class).tabsView;
        await(() -> System.currentTimeMillis() - MyZoneTabsFloatView.last_tab_click >= 1000);
        StandInServerTest.tap(tabs.findViewById(tab));
        assertEquals(shown, tabs.currTab);
        return activity.findViewById(R.id.recycler_view_test_rv);
    }

    /** The row of rows that shows text, once the list has it. */
    private static View row(RecyclerView rows, String text) throws InterruptedException {
        await(() -> {
            rows.scrollToPosition(1);
            shadowOf(Looper.getMainLooper()).idle();
            return withText(rows, text) != null;
        });
        View row = withText(rows, text);
        while (row.getParent() != rows)
            row = (View) row.getParent();
        return row;
    }

    /** Mei's Moon River forwarded from its page (share panel, the app's own forward, my words) stands on my 转发 tab. */
    @Test
    public void aForwardShowsOnMyForwardsTab() throws Exception {
        PlayerListFragmentActivity page = WorkPageTest.open("90001");
        View panel = WorkPageTest.sharePanel(WorkPageTest.player(page));
        View app = withText(panel, page.getString(R.string.app_name));
        while (!app.hasOnClickListeners())
            app = (View) app.getParent();
        StandInServerTest.tap(app);
        Application context = RuntimeEnvironment.getApplication(); // the forward screen binds the message center, as the app's main screen does
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, MessageCenter.class),
                Robolectric.buildService(MessageCenter.class).create().get().onBind(new Intent()));
        SendMessageActivity forward = Robolectric.buildActivity(SendMessageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) forward.findViewById(R.id.sendmessage_edittext_edit)).setText("Hear this");
        StandInServerTest.tap(forward.findViewById(R.id.head_set));
        await(() -> ShadowToast.showedToast("发布到爱唱成功"));

        RecyclerView rows = myZoneTab(R.id.tv_tab_zhuanfa, MyZoneTabsView.TAB_ZHUANFA);
        View row = row(rows, "Hear this");
        await(() -> withText(row, "Moon River") != null); // the work it carries
    }

    /** A post of mine stands on my 日常 tab. */
    @Test
    public void aPostShowsOnMyDailyTab() throws Exception {
        ChargeTest.loginByPhone();
        StandInData.get().answer("weibo_newNews", Map.of("sig", Session.getCurrentAccount().mToken, "content", "Morning walk"), Map.of());
        row(myZoneTab(R.id.tv_tab_richang, MyZoneTabsView.TAB_RICHANG), "Morning walk");
    }

    /** My collection of one work stands over my 日常 tab with its count. */
    @Test
    public void myCollectionShowsItsCountOnMyZone() throws Exception {
        SongListTest.mine();
        RecyclerView rows = myZoneTab(R.id.tv_tab_richang, MyZoneTabsView.TAB_RICHANG);
        MyZoneTabsView tabs = ZoneTest.zoneFragment((ZoneActivity) rows.getContext(), MyZoneFragmentNew2.class).tabsView;
        String one = String.format(tabs.getResources().getString(R.string.songlist_item_song_count), 1);
        await(() -> tabs.findViewById(R.id.songlist_item).isShown() && one.contentEquals(((TextView) tabs.findViewById(R.id.tv_song_count)).getText()));
        assertEquals("Mine", ((TextView) tabs.findViewById(R.id.tv_songlist_name)).getText().toString());
    }

    /** A work kept from its page's share panel (收藏) stands on the favourites page. */
    @Test
    public void aWorkKeptShowsInMyFavourites() throws Exception {
        PlayerListFragmentActivity page = WorkPageTest.open("90001");
        View panel = WorkPageTest.sharePanel(WorkPageTest.player(page));
        View keep = withText(panel, "收藏");
        while (!keep.hasOnClickListeners())
            keep = (View) keep.getParent();
        StandInServerTest.tap(keep);
        await(() -> ShadowToast.showedToast(page.getString(R.string.favorites_succeed)));

        ZoneWorkActivity.launch(page);
        Activity favourites = Robolectric.buildActivity(ZoneWorkActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        row(favourites.findViewById(R.id.recycler_view_test_rv), "Moon River");
    }

    /** Opens the page of my collection "Mine" (SongListTest.mine) from host, once it shows. */
    private static Activity myCollection(Activity host) throws InterruptedException {
        SongList mine = SongListTest.mine();
        Application app = RuntimeEnvironment.getApplication(); // the collection page's player binds the player service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        SongListDetailActivity.launch(host, mine.slid);
        Activity collection = Robolectric.buildActivity(SongListDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> withText(collection.findViewById(android.R.id.content), "Mine") != null);
        return collection;
    }

    /** A collection kept from its page (收藏) stands on the favourites page's collections tab. */
    @Test
    public void aCollectionKeptShowsInMyFavourites() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View root = myCollection(host).findViewById(android.R.id.content);
        StandInServerTest.tap(StandInServerTest.withId(root, R.id.ll_collect).stream().filter(View::isShown).findFirst().get());
        await(() -> ShadowToast.showedToast("收藏成功"));

        ZoneWorkActivity.launch(host, true);
        ZoneWorkActivity favourites = Robolectric.buildActivity(ZoneWorkActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        SongListFavoriteFragment tab = null;
        for (Object f : favourites.getSupportFragmentManager().getFragments())
            if (f instanceof SongListFavoriteFragment)
                tab = (SongListFavoriteFragment) f;
        RecyclerView rows = tab.rcv;
        row(rows, "Mine");
        StandInServerTest.assertTouchable(rows);
    }

    /** Taps the collection page's menu, 删除合集 and the confirm. */
    private static void deleteFromItsMenu(Activity collection) throws Exception {
        StandInServerTest.tap(collection.findViewById(R.id.head_right));
        View delete = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除合集");
        while (!(delete.getParent() instanceof ListView))
            delete = (View) delete.getParent();
        StandInServerTest.tap(delete);
        StandInServerTest.tap(StandInServerTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), collection.getString(R.string.ok)));
    }

    /** My collection deleted from its page's menu (删除合集, confirmed) is gone from my collections. */
    @Test
    public void aDeletedCollectionIsGone() throws Exception {
        Activity collection = myCollection(Robolectric.buildActivity(Activity.class).setup().get());
        deleteFromItsMenu(collection);
        await(() -> { // the page closes half a second after the server's answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return collection.isFinishing();
        });
        SongListList mine = new SongListList();
        AtomicBoolean read = new AtomicBoolean();
        mine.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { read.set(true); }
        });
        mine.getSongList();
        await(read::get);
        assertTrue(mine.songlistLists.isEmpty());
    }

    /** Deleting my collection that another phone deleted meanwhile fails: the 正在删除中 dialog goes and the page stays. */
    @Test
    public void aCollectionDeletedElsewhereLeavesItsPageUsable() throws Exception {
        Activity collection = myCollection(Robolectric.buildActivity(Activity.class).setup().get());
        SongList gone = new SongList();
        gone.slid = collection.getIntent().getStringExtra("slid");
        AtomicBoolean done = new AtomicBoolean();
        gone.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
        });
        gone.deleteSongList();
        await(done::get);
        deleteFromItsMenu(collection);
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertFalse(collection.isFinishing());
    }
}
