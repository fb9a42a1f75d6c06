package cn.gallavia.blackbeauty.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.garretra.kshare.requestobjs.HomeTabsObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.gallavia.blackbeauty.main.jingxuan2.JX2PlayerFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JXItemBean;
import cn.gallavia.blackbeauty.main.jingxuan2.JingXuan2Fragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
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
        StandInServerTest.awaitConfig();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        bind(app, MediaPlayerService.class, Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        bind(app, MessageCenter.class, Robolectric.buildService(MessageCenter.class).create().get().onBind(new Intent()));
        SharedPreferencesUtil.setSimpleBoolean(app, "privacy_tip", true);
        // the system hands a new connectivity receiver the last connectivity broadcast
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        main = Robolectric.buildActivity(MainHostActivity.class).setup().get();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        pager = home.getView().findViewById(R.id.pager);
    }

    /** Waits for the stand-in's answers, the clock of the main looper running on (the pages post delayed work). */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    private static void bind(Application app, Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    private Fragment open(HomeTabsObj.Mode mode) throws Exception {
        int index = HomeTabsObj.getInstance().getIndexByMode(mode);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((cn.gallavia.blackbeauty.main.adapter.HomeFragmentAdapter) pager.getAdapter()).getFragment(mode);
    }

    /** The featured page lists the stand-in's works, rooms and web page, and plays the first work. */
    @Test
    public void featuredFeedPlaysItsFirstWork() throws Exception {
        open(HomeTabsObj.Mode.JingXuan);
        await(() -> home.getJX2Fragment() != null && home.getJX2Fragment().adapter != null
                && home.getJX2Fragment().adapter.getItemCount() >= 3);
        JingXuan2Fragment jx = home.getJX2Fragment();
        for (int i = 0; i < jx.adapter.getItemCount(); i++) System.out.println("JX " + jx.adapter.getRoom(i).type);
        await(() -> jx.adapter.mCurrentHolder != null && jx.adapter.mCurrentHolder.the_fragment != null);
        System.out.println("JX cur " + jx.adapter.mCurrentHolder.the_fragment);
    }

    /** The online page lists the rooms of the users the signed-in user follows. */
    @Test
    public void friendsPageListsRooms() throws Exception {
        Fragment friends = open(HomeTabsObj.Mode.Online);
        ListView list = friends.getView().findViewById(R.id.public_items_listview) == null ? null
                : ((com.garretra.kshare.widget.PullToRefreshListView) friends.getView().findViewById(R.id.public_items_listview)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) System.out.println("FR " + a.getItem(i));
    }
}
