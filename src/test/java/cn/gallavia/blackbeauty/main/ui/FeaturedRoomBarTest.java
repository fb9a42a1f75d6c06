/*
 * Checks two things about rooms in the featured feed. First, CardRoomsItem bound twice registers
 * only one scroll listener on its RecyclerView. Second, the bar at the foot of a live room
 * embedded in the feed names the room and opens it when tapped. The second test reuses
 * HomeFragmentTest's signed-in main screen and its await helper. signOut clears the shared session
 * after each test.
 */
package cn.gallavia.blackbeauty.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.HomeTabsObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.dortevel.viewdsl.BindingContext;

import java.util.ArrayList;
import java.util.List;

import cn.gallavia.blackbeauty.base.bean.RoomList;
import cn.gallavia.blackbeauty.main.jingxuan.segments.CardRoomsItem;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2RoomFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.PlayerListAdapter;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

/** A live room in the featured feed: its bar over the room's foot names the room and, tapped, opens the room. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedRoomBarTest {

    /**
     * Only the second test signs in, but the account is deleted after both.
     */
    @After
    public void signOut() {
        Session.getSharedSession().deleteAccount();
    }

    /** A card of rooms that the featured list binds again keeps one scroll listener: an idle scroll reports once. */
    @Test
    public void aRoomCardBoundAgainKeepsOneScrollListener() {
        CardRoomsItem card = new CardRoomsItem();
        // The card needs a RecyclerView to attach its listener to; a view on a plain activity is
        // enough.
        card.setRecyclerView(new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get()));
        RoomList rooms = new RoomList();
        rooms.setRooms(new ArrayList<>());
        card.onBind(new BindingContext<>(1, 0, rooms));
        // Binding twice with the same data is what the featured list does on rebind; a listener
        // added on every bind would leave two here.
        card.onBind(new BindingContext<>(1, 0, rooms));
        // mScrollListeners is a private RecyclerView field, read by reflection.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(card.getRecyclerView(), "mScrollListeners")).size());
    }

    @Test
    public void theRoomsBarOpensTheRoom() throws Exception {
        MainHostActivity main = HomeFragmentTest.openSignedIn();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        StandInServerTest.tap(home.tabLayout.getTabRootView(HomeTabsObj.getInstance().getIndexByMode(HomeTabsObj.Mode.JingXuan)));
        StandInServerTest.settle((ViewPager) home.getView().findViewById(R.id.pager));
        PlayerListAdapter feed = home.getJX2Fragment().adapter;
        // Waiting for position 0 makes sure the first item settled before scrolling, so the scroll
        // below changes the current item.
        HomeFragmentTest.await(() -> feed.getItemCount() >= 3 && feed.getCurrentPosition() == 0);
        home.getJX2Fragment().recycler_view.scrollToPosition(1); // the second item: the live room 2006
        HomeFragmentTest.await(() -> feed.mCurrentHolder != null && feed.mCurrentHolder.the_fragment instanceof JX2RoomFragment
                && ((JX2RoomFragment) feed.mCurrentHolder.the_fragment).mFullShowLiveRoomFragment != null);
        View bar = ((JX2RoomFragment) feed.mCurrentHolder.the_fragment).getView().findViewById(R.id.bottom_container);
        // The room number being filled shows the room's data reached the bar before its name is
        // checked.
        HomeFragmentTest.await(() -> bar.isShown() && ((TextView) bar.findViewById(R.id.tv_room_no)).length() > 0);
        assertTrue(((TextView) bar.findViewById(R.id.tv_nickname)).getText().toString().contains("Featured show"));
        StandInServerTest.assertTouchable(bar);
        StandInServerTest.tap(bar);
        // Tapped, the bar switches LiveRoomManager into room mode and then hides, and the open
        // room must be 2006.
        HomeFragmentTest.await(() -> LiveRoomManager.get().is_zhibo_mode);
        HomeFragmentTest.await(() -> !bar.isShown());
        assertEquals("2006", LiveRoomManager.get().getRoom().rid);
    }
}
