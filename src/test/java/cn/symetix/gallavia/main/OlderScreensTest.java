package cn.symetix.gallavia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garretra.kshare.requestobjs.Account;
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
import cn.symetix.gallavia.dynamic.NobleServiceFragment;
import cn.symetix.gallavia.dynamic.SmsChatRoomActivity;
import cn.symetix.gallavia.main.hot.HotActivity;
import cn.symetix.gallavia.main.hot.HotPeopleActivity;
import cn.symetix.gallavia.main.hot.HotRoomActivity;
import cn.symetix.gallavia.main.hot.HotWeiBoActivity;
import cn.symetix.gallavia.square.TopListActivity;
import cn.symetix.gallavia.ui.SearchPeopleActivity;
import cn.symetix.gallavia.zone.AttentionListActivity;
import cn.symetix.gallavia.zone.MyZoneActivity;
import cn.symetix.gallavia.zone.ZoneChargeCrashActivity;
import standin.server.StandInServerTest;

/** The older screens (the old menu's main, zone, feed, search and top lists, the hot lists) open through their own launch calls. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /** Opens the screen that the launch call started from a plain activity. */
    private static Activity open(java.util.function.Consumer<Activity> launch) {
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        launch.accept(from);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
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
}
