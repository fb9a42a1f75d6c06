package cn.gallavia.blackbeauty.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.HomeTabsObj;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.gallavia.blackbeauty.main.jingxuan2.JX2PlayerFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2RoomFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2WebFragment;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import android.webkit.WebView;
import cn.gallavia.blackbeauty.main.jingxuan2.JXItemBean;
import cn.gallavia.blackbeauty.main.jingxuan2.PlayerListAdapter;
import cn.symetix.gallavia.room.message.User;
import com.garretra.kshare.widget.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.ui.HomeTabWebViewFragment;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;
import cn.gallavia.blackbeauty.login.presenter.LoginPresenter;
import cn.gallavia.blackbeauty.login.uii.LoginUII;
import standin.server.StandInData;
import standin.server.StandInServer;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** The home tab of the main screen: its pages load from the stand-in as the main screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainHostActivity main;
    private HomeFragment home;
    private ViewPager pager;

    @Before
    public void openMainScreen() throws Exception {
        main = openSignedIn();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        pager = home.getView().findViewById(R.id.pager);
    }

    /** The main screen, signed in as the stand-in's phone user (MainScreenTouchTest opens it the same way). */
    static MainHostActivity openSignedIn() throws Exception {
        return open(true);
    }

    /** The main screen, signed in or (signedIn false) as a visitor. */
    static MainHostActivity open(boolean signedIn) throws Exception {
        return open(signedIn ? StandInServer.loginPhone() : null);
    }

    /** The main screen, signed in by the phone's code (null: as a visitor). */
    static MainHostActivity open(String phone) throws Exception {
        StandInServerTest.awaitConfig();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        bind(app, MediaPlayerService.class, Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        bind(app, MessageCenter.class, Robolectric.buildService(MessageCenter.class).create().get().onBind(new Intent()));
        SharedPreferencesUtil.setSimpleBoolean(app, "privacy_tip", true);
        StandInData.reset(); // other tests change the data set
        if (phone != null) signIn(phone);
        // the system hands a new connectivity receiver the last connectivity broadcast
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        return Robolectric.buildActivity(MainHostActivity.class).setup().get();
    }

    /** Waits for the stand-in's answers, the clock of the main looper running on (the pages post delayed work). */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** Signed out again: the session outlives the test. */
    @After
    public void signOut() {
        Session.getSharedSession().deleteAccount();
    }

    /** Signs in the stand-in's user of that phone by SMS code, as the login screens do. */
    private static void signIn(String phone) throws Exception {
        Map<String, Object> told = new ConcurrentHashMap<>();
        LoginPresenter login = new LoginPresenter(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        login.setUIImpletation((LoginUII) Proxy.newProxyInstance(LoginUII.class.getClassLoader(), new Class<?>[]{LoginUII.class},
                (proxy, method, args) -> told.put(method.getName(), args == null || args[0] == null ? "" : args[0])));
        login.getVerifiCode(phone);
        StandInServerTest.await(() -> told.containsKey("onVerifiResult"));
        login.loginByPhone(phone, ((VerifiCodeResult) told.get("onVerifiResult")).getSmssid(), StandInServer.lastSmsCode(phone));
        StandInServerTest.await(() -> told.containsKey("onLoginSuccess"));
    }

    static void bind(Application app, Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    private Fragment open(HomeTabsObj.Mode mode) throws Exception {
        int index = HomeTabsObj.getInstance().getIndexByMode(mode);
        StandInServerTest.tap(home.tabLayout.getTabRootView(index));
        StandInServerTest.settle(pager);
        return ((cn.gallavia.blackbeauty.main.adapter.HomeFragmentAdapter) pager.getAdapter()).getFragment(mode);
    }

    /** The featured page lists the stand-in's works, rooms and web page, and plays the first work. */
    @Test
    public void featuredFeedPlaysItsFirstWork() throws Exception {
        open(HomeTabsObj.Mode.JingXuan);
        await(() -> home.getJX2Fragment().adapter.getItemCount() >= 4);
        PlayerListAdapter feed = home.getJX2Fragment().adapter;
        assertEquals(JXItemBean.JXType.topic, feed.getRoom(0).type);
        assertEquals(JXItemBean.JXType.room, feed.getRoom(1).type);
        assertEquals(JXItemBean.JXType.web, feed.getRoom(2).type);
        await(() -> feed.mCurrentHolder != null && feed.mCurrentHolder.the_fragment != null);
        assertTrue(feed.mCurrentHolder.the_fragment instanceof JX2PlayerFragment);
        assertSame(feed.getRoom(0), ((JX2PlayerFragment) feed.mCurrentHolder.the_fragment).data);
        StandInServerTest.assertTouchable(((JX2PlayerFragment) feed.mCurrentHolder.the_fragment).getView());

        // a tap three quarters along the seek bar (above the tab bar) seeks there
        android.view.View bar = home.getSeekBar();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, bar.getWidth() * 3 / 4f, at[1] + bar.getHeight() / 2f, 0);
            main.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        assertEquals(75, home.getSeekBar().getProgress());
    }

    /** A version published after the installed 1.0.0, here 1.1, is offered when the app starts next. */
    @Test
    public void theNextStartOffersANewerVersion() throws Exception {
        StandInData.get().apkVersion = "1.1";
        Robolectric.buildActivity(MainHostActivity.class).setup();
        await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof cn.symetix.gallavia.updateapk.UpdateDialog && d.isShowing()));
    }

    /** The menu's "My room" opens the room the signed-in user owns (10001 owns 2005). */
    @Test
    public void myRoomOpensTheUsersRoom() throws Exception {
        StandInServerTest.tap(main.findViewById(R.id.head_bangdan_btn));
        // the menu opens by scaling up over 200 ms: its item is tapped once it has opened
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        StandInServerTest.tap(main.findViewById(R.id.head_room_btn));
        Intent[] room = {null};
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().endsWith("LiveRoomActivity")) room[0] = next;
            return room[0] != null;
        });
        assertEquals("2005", ((com.garretra.kshare.requestobjs.Room) room[0].getSerializableExtra("room")).rid);
    }

    /** The online page first lists the rooms of the users the signed-in user follows, then recommended ones. */
    @Test
    public void friendsPageListsTheRoomsOfFollowedUsers() throws Exception {
        ListView list = ((PullToRefreshListView) open(HomeTabsObj.Mode.Online).getView()
                .findViewById(R.id.public_items_listview)).getRefreshableView();
        await(() -> rows(list).indexOf("!splitter!-recommed") > rows(list).indexOf("!splitter!-online")
                && rows(list).contains("!splitter!-online"));
        List<String> rows = rows(list);
        // the signed-in user (10001) follows 10003, who owns two rooms; 10002's rooms are recommended
        List<String> online = rows.subList(rows.indexOf("!splitter!-online") + 1, rows.indexOf("!splitter!-recommed"));
        assertEquals(List.of("10003", "10003"), online);
        assertTrue(rows.subList(rows.indexOf("!splitter!-recommed"), rows.size()).contains("10002"));
    }

    private static List<String> rows(ListView list) {
        List<String> uids = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (a.getItem(i) instanceof User)
                uids.add(((User) a.getItem(i)).mUid);
        return uids;
    }

    /** The live and song-room pages each show the stand-in's room categories as pages of rooms. */
    @Test
    public void roomPagesShowTheRoomCategories() throws Exception {
        for (HomeTabsObj.Mode mode : new HomeTabsObj.Mode[]{HomeTabsObj.Mode.Live, HomeTabsObj.Mode.SongRoom}) {
            Fragment page = open(mode);
            ViewPager categories = page.getView().findViewById(R.id.vp_content);
            await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
            assertEquals("show", String.valueOf(categories.getAdapter().getPageTitle(0)));
        }
    }

    /** The song chart shows the chart tabs and its works; picking a region renames the region tab and reloads its list for that region. */
    @Test
    public void songChartReloadsForThePickedRegion() throws Exception {
        SongHotFragment chart = (SongHotFragment) open(HomeTabsObj.Mode.SongRank);
        chart.refreshData(); // pulled down: the chart tabs are read again
        await(() -> chart.vp_content.getAdapter().getCount() == 2);
        int area = HomeTabsObj.getInstance().getGeBangTab().getIndexArea();
        assertEquals(1, area);
        java.util.function.Supplier<java.util.Optional<android.view.View>> tile = () -> StandInServerTest.withId(chart.getView(), R.id.hot_item_image_01)
                .stream().filter(v -> v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())).findFirst();
        await(() -> tile.get().isPresent());
        StandInServerTest.tap(tile.get().get());
        assertEquals(cn.symetix.gallavia.player.list.PlayerListFragmentActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName()); // a work tile opens its player

        StandInServerTest.tap(chart.tabs.getTabRootView(area));
        StandInServerTest.tap(chart.tabs.getTabRootView(area)); // tapped again, the region tab asks for a region
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegionSelectActivity.class.getName(), next.getComponent().getClassName());
        RegionSelectActivity picker = Robolectric.buildActivity(RegionSelectActivity.class, next).setup().get();
        await(() -> picker.mPresenter.isInRegion("广东省"));
        shadowOf(Looper.getMainLooper()).idle();
        StandInServerTest.tap((android.view.View) StandInServerTest.withText(picker.getWindow().getDecorView(), "广东省").getParent());
        await(() -> chart.tabs.getTitleView(area).getText().toString().equals("广东"));
        assertTrue(picker.isFinishing());
    }

    /** Scrolled to its last item, the feed asks for the page after the one it holds: page 1 is not added again. */
    @Test
    public void featuredFeedAtItsEndAsksForTheNextPage() throws Exception {
        open(HomeTabsObj.Mode.JingXuan);
        PlayerListAdapter feed = home.getJX2Fragment().adapter;
        await(() -> feed.getItemCount() >= 3 && feed.getCurrentPosition() == 0);
        int count = feed.getItemCount();
        home.getJX2Fragment().recycler_view.scrollToPosition(count - 1);
        java.util.concurrent.atomic.AtomicInteger quiet = new java.util.concurrent.atomic.AtomicInteger();
        await(() -> feed.getCurrentPosition() == count - 1 && StandInServerTest.loadsSettled(com.garretra.kshare.http.KHttpRequest.class, quiet));
        assertEquals(count, feed.getItemCount());
    }

    /** Flipped on, the feed embeds the live room (its host on the mic) as a room screen, then shows the web page in its WebView. */
    @Test
    public void featuredFeedEmbedsTheLiveRoomThenTheWebPage() throws Exception {
        open(HomeTabsObj.Mode.JingXuan);
        PlayerListAdapter feed = home.getJX2Fragment().adapter;
        await(() -> feed.getItemCount() >= 3 && feed.getCurrentPosition() == 0);
        home.getJX2Fragment().recycler_view.scrollToPosition(1);
        await(() -> feed.mCurrentHolder != null && feed.mCurrentHolder.the_fragment instanceof JX2RoomFragment
                && ((JX2RoomFragment) feed.mCurrentHolder.the_fragment).mFullShowLiveRoomFragment != null);
        assertEquals("2006", LiveRoomManager.get().getRoom().rid);
        assertSame(JXItemBean.JXType.room, feed.getRoom(1).type); // not skipped as ended

        home.getJX2Fragment().recycler_view.scrollToPosition(2);
        await(() -> feed.mCurrentHolder != null && feed.mCurrentHolder.the_fragment instanceof JX2WebFragment);
        JX2WebFragment page = (JX2WebFragment) feed.mCurrentHolder.the_fragment;
        WebView web = page.getView().findViewById(R.id.webview);
        assertTrue(feed.getRoom(2).req_type.endsWith("/featured.html"));
        assertTrue(page.url.startsWith(feed.getRoom(2).req_type)); // loaded into the WebView as the page opens, then told javascript:onShow()
        assertEquals("javascript:onShow()", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown());
        assertFalse(LiveRoomManager.get().isInRoom()); // the room was left with its page
    }

    /** The stand-in's activity tab: tapped, it opens the page it names in the home tab's web view. */
    @Test
    public void activityTabOpensItsPage() throws Exception {
        int index = HomeTabsObj.getInstance().getIndexByMode(HomeTabsObj.Mode.Activity);
        StandInServerTest.tap(home.tabLayout.getTabRootView(index));
        Fragment page = ((cn.gallavia.blackbeauty.main.adapter.HomeFragmentAdapter) pager.getAdapter()).findWebFragmentById(index);
        assertTrue(String.valueOf(page), page instanceof HomeTabWebViewFragment);
        String url = ((HomeTabWebViewFragment) page).url;
        assertTrue(url, url.contains("/files/activity.html"));
        assertEquals("javascript:onShow()", shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl()); // loaded, then shown
    }
}
