/*
 * Starts older activities from a plain FragmentActivity through each one's static launch call,
 * builds the activity named by the Intent that the call recorded, and checks its class, its
 * fragments or its lists. open is shared by three of the tests; shown idles the main looper and
 * finds a fragment of a given type that has a view. Two tests recreate an activity, as a
 * configuration change does, and check that the song page still shows or still refreshes. Another
 * adds zone and noble pages to bare hosts. The last passes the private-message action's value to
 * RoomScreensTest.takesOnlyTheAppsOwn after attaching the noble service page.
 */
package cn.symetix.gallavia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.WeiBoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.DynamicActivity;
import cn.symetix.gallavia.dynamic.DynamicSmsFragment;
import cn.symetix.gallavia.dynamic.NobleServiceFragment;
import cn.symetix.gallavia.dynamic.SmsChatRoomActivity;
import cn.symetix.gallavia.main.hot.HotActivity;
import cn.symetix.gallavia.main.hot.HotPeopleActivity;
import cn.symetix.gallavia.main.hot.HotRoomActivity;
import cn.symetix.gallavia.main.hot.HotWeiBoActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.square.TopListActivity;
import cn.symetix.gallavia.ui.SearchPeopleActivity;
import cn.symetix.gallavia.zone.AttentionListActivity;
import cn.symetix.gallavia.zone.MyZoneActivity;
import cn.symetix.gallavia.zone.ZoneChargeCrashActivity;
import cn.symetix.gallavia.zone.ZoneHeadFragment;
import cn.symetix.gallavia.zone.ZoneHeadInfoFragment;
import standin.server.StandInServerTest;

/** The older screens (the old menu's main, zone, feed, search and top lists, the hot lists) open through their own launch calls. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /** Opens the screen that the launch call started from a plain activity. */
    private static Activity open(java.util.function.Consumer<Activity> launch) {
        // Each call gets a fresh host, so the Intent read afterwards belongs to this launch.
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        launch.accept(from);
        // Only the application's shadow is read. If the launch recorded nothing there, started is
        // null and the next line fails with a NullPointerException.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // asSubclass throws ClassCastException for a class that is not an Activity, and an
            // unloadable name becomes an AssertionError; either way the test fails.
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            // The main looper is not idled here. Callers that need posted work done idle it
            // themselves, as the hot-room test does and as shown does.
            return Robolectric.buildActivity(type, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theOlderScreensOpen() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        assertEquals(MainActivity.class, open(MainActivity::launch).getClass());
        assertEquals(HotActivity.class, open(HotActivity::launch).getClass());
        assertEquals(HotPeopleActivity.class, open(a -> HotPeopleActivity.launch(a, new UserList(UserList.UserListType.Search), R.drawable.bg_btn_hot_singer_v3)).getClass());
        assertEquals(HotRoomActivity.class, open(a -> HotRoomActivity.launch(a, new RoomList(RoomList.RoomListType.HOT), R.drawable.bg_btn_hot_singer_v3)).getClass());
        assertEquals(HotWeiBoActivity.class, open(a -> HotWeiBoActivity.launch(a, new WeiBoList(WeiBoList.WeiBoListType.HotRecord), R.drawable.bg_btn_hot_singer_v3)).getClass());
        assertEquals(SearchPeopleActivity.class, open(SearchPeopleActivity::launch).getClass());
        assertEquals(TopListActivity.class, open(a -> TopListActivity.launch(a, null)).getClass());
        assertEquals(MyZoneActivity.class, open(MyZoneActivity::launch).getClass());
        assertEquals(ZoneChargeCrashActivity.class, open(a -> ZoneChargeCrashActivity.launch(a, new Account())).getClass());
        assertEquals(SmsChatRoomActivity.class, open(a -> SmsChatRoomActivity.launch(a, "10002", "Mei")).getClass());
        assertEquals(DynamicActivity.class, open(DynamicActivity::launch).getClass());
        assertEquals(AttentionListActivity.class, open(a -> AttentionListActivity.launch(a, "10002")).getClass());
    }

    /** A hot-room list of three rooms shows the third in a row of its own, and a tap on it opens that room. */
    @Test
    public void anOddHotRoomListShowsItsLastRoom() throws Exception {
        StandInServerTest.awaitConfig();
        // Three rooms, ids 2001 to 2003, each named "Room " plus its id. That name is the text the
        // lookup below searches for, so "Room 2003" marks the third room.
        RoomList rooms = new RoomList(RoomList.RoomListType.HOT);
        for (String rid : new String[] {"2001", "2002", "2003"}) {
            Room room = new Room();
            room.rid = rid;
            room.name = "Room " + rid;
            rooms.add(room);
        }
        Activity screen = open(a -> HotRoomActivity.launch(a, rooms, R.drawable.bg_btn_hot_singer_v3));
        // Idling lets the list lay out its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The search starts at the window's decor view, so the label is found anywhere on the
        // screen.
        android.view.View last = StandInServerTest.withText(screen.getWindow().getDecorView(), "Room 2003");
        assertNotNull("the third room is not shown", last);
        // The tap goes to the view two levels above the label. The Intent it starts must carry the
        // tapped Room as a Serializable extra under LiveRoomShareObject.ROOM, with rid "2003".
        StandInServerTest.tap((android.view.View) last.getParent().getParent());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("2003", ((Room) next.getSerializableExtra(LiveRoomShareObject.ROOM)).rid);
    }

    /**
     * Idles first so pending transactions and posts finish, then returns the first fragment of the
     * given type that has a view. Only the activity's own manager is searched, not child managers,
     * and fragments without a view are skipped. If none matches, the test fails with the type's
     * simple name.
     */
    private static Fragment shown(FragmentActivity activity, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null)
                return f;
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The song-picking screen, turned with the phone, shows its song page again. */
    @Test
    public void theSongScreenTurnsWithThePhone() throws Exception {
        StandInServerTest.awaitConfig();
        // The first shown call proves the page existed before recreation. recreate then rebuilds
        // the activity, so the second call searches the new activity's fragments.
        org.robolectric.android.controller.ActivityController<VodActivity> vod = Robolectric.buildActivity(VodActivity.class).setup();
        shown(vod.get(), cn.symetix.gallavia.songstudio.VodFragmentNew.class);
        vod.recreate();
        assertTrue(shown(vod.get(), cn.symetix.gallavia.songstudio.VodFragmentNew.class).getView().isShown());
    }

    /** The song-studio tab, turned with the phone, still refreshes the song page it shows. */
    @Test
    public void theSongStudioTabRefreshesItsShownPageAfterTurning() throws Exception {
        StandInServerTest.awaitConfig();
        org.robolectric.android.controller.ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new cn.symetix.gallavia.songstudio.SongStudioFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the studio is looked up again, because the instance added before belongs
        // to the destroyed activity.
        host.recreate();
        cn.symetix.gallavia.songstudio.SongStudioFragment studio = (cn.symetix.gallavia.songstudio.SongStudioFragment) shown(host.get(), cn.symetix.gallavia.songstudio.SongStudioFragment.class);
        cn.symetix.gallavia.songstudio.VodFragmentNew page = null;
        // The song page is a child of the studio, so it is searched for in the studio's child
        // manager. If none is found, page stays null and the cast below fails.
        for (Fragment f : studio.getChildFragmentManager().getFragments())
            if (f instanceof cn.symetix.gallavia.songstudio.VodFragmentNew)
                page = (cn.symetix.gallavia.songstudio.VodFragmentNew) f;
        // A one-element array, so the anonymous observer can set a flag that this method reads.
        boolean[] refreshed = {false};
        ((android.widget.Adapter) page.topTuijianAdapter).registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        // The test passes only if updateNotify leads the page's topTuijianAdapter to report a data
        // change to its observers.
        studio.updateNotify();
        assertTrue("the shown song page is not refreshed", refreshed[0]);
    }

    @Test
    public void theOlderFragmentsShow() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        // Signs in first. The zone screen must have both of its head fragments with views.
        FragmentActivity zone = (FragmentActivity) open(MyZoneActivity::launch);
        shown(zone, ZoneHeadFragment.class);
        shown(zone, ZoneHeadInfoFragment.class);
        // the feed screen's message button turns to its private-message page
        FragmentActivity feed = (FragmentActivity) open(DynamicActivity::launch);
        // The message-button tap must put DynamicSmsFragment in the feed's manager, and its view
        // must contain the dynamic_fragment_listview list.
        StandInServerTest.tap(feed.findViewById(R.id.head_weibo_btn_message));
        assertNotNull(shown(feed, DynamicSmsFragment.class).getView().findViewById(R.id.dynamic_fragment_listview));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NobleServiceFragment.newInstance()).commitNow();
        // shown idles the looper before isShown is checked, so the page's list has been laid out.
        assertTrue(shown(host, NobleServiceFragment.class).getView().findViewById(R.id.public_items_listview).isShown());
        // the older zone pages: the signed-in user's own and, through the same code, another's
        for (android.support.v4.app.Fragment page : new android.support.v4.app.Fragment[] {
                new cn.symetix.gallavia.zone.MyZoneFragment(), new cn.symetix.gallavia.zone.MyZoneFragmentNew(),
                new cn.symetix.gallavia.zone.ZoneFragmentNew() }) {
            // Each zone page gets its own new host and content view. Only that a view was created
            // is checked here, not that it is shown.
            FragmentActivity pageHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            pageHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            assertNotNull(page.getView());
        }
    }

    /** The noble service page's private-message receiver takes the app's own broadcasts only: no other app's broadcast shows as a message. */
    @Test
    public void onlyTheAppsOwnPrivateMessagesReachTheNobleServicePage() throws Exception {
        StandInServerTest.awaitConfig();
        // Signs in and attaches the noble service page, so its receiver is in place when
        // takesOnlyTheAppsOwn is asked about the private-message action's string value.
        StandInServerTest.loginByPhone();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NobleServiceFragment.newInstance()).commitNow();
        assertTrue(cn.symetix.gallavia.room.fullshow.RoomScreensTest.takesOnlyTheAppsOwn(
                cn.symetix.gallavia.messagecenter.MessageCenterAction.MessageCenter_Private.getValue()));
    }
}
