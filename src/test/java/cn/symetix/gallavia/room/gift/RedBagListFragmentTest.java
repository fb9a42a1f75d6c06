package cn.symetix.gallavia.room.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.dortevel.fastapi.API;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Red bags in a room: created from the gift panel's red bag, listed, grabbed, and the detail lists who got what. */
@RunWith(RobolectricTestRunner.class)
public class RedBagListFragmentTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    @Test
    public void theRedBagOfTheRoomPanelIsCreatedWithItsDefaults() throws Exception {
        StandInData.reset(); // 500 coins
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room();
        room.rid = "2004";
        LiveRoomShareObject.getInstance().setRoom(room);
        LiveRoomShareObject.getInstance().setLiveConfig(new LiveConfig(room.rid));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SendGiftBottomDialog panel = new SendGiftBottomDialog.Builder(activity)
                .setFrom(SendGiftBottomDialog.FROM.ROOM).setRid(room.rid).build();
        panel.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return CarGiftActivityTest.cell(root, "Red bag") != null;
        });
        View cell = CarGiftActivityTest.cell(root, "Red bag");
        StandInServerTest.tap(cell);
        // the set-up opens with the bag's defaults and the first user I follow (Bo) as the one to follow
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TextView follow = ShadowDialog.getLatestDialog().findViewById(R.id.red_bag_follow_user);
            return follow != null && "Bo".contentEquals(follow.getText());
        });
        android.app.Dialog setUp = ShadowDialog.getLatestDialog();
        StandInServerTest.tap(setUp.findViewById(R.id.red_bag_submit));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !setUp.isShowing(); // closed once the bag is created
        });
        AtomicReference<RedBagList> inRoom = new AtomicReference<>();
        API.get(activity, LiveApi.class).getRedBagList(room.rid).success(inRoom::set);
        await(() -> inRoom.get() != null);
        RedBag bag = inRoom.get().getResult().get(0);
        assertEquals(100, bag.getMoney());
        assertEquals(2, bag.getAmount());
        assertEquals("Good luck", bag.getComment());
    }

    @Test
    public void aRoomRedBagIsGrabbedAndItsDetailListsTheShare() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room();
        room.rid = "2004";
        LiveRoomShareObject.getInstance().setRoom(room);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<RedBag> made = new AtomicReference<>();
        API.get(activity, LiveApi.class).createRedBag("all", "0", room.rid, 100L, "", "Good luck", 0, 2)
                .success(made::set);
        await(() -> made.get() != null);

        RedBagListFragment.launch(activity, room.rid, "10001", RedBagViewContainer.Where.room);
        String open = activity.getString(R.string.open_red_bag);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TextView center = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.red_bag_center_btn);
            return center != null && open.contentEquals(center.getText());
        });
        View bag = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StandInServerTest.tap(bag.findViewById(R.id.red_bag_center_btn));
        TextView got = bag.findViewById(R.id.have_red_bag_value);
        await(() -> got.isShown() && "50".contentEquals(got.getText()));

        StandInServerTest.tap(bag.findViewById(R.id.entry_user_list_btn));
        ListView grabbers = bag.findViewById(R.id.user_list);
        await(() -> grabbers.getAdapter() != null && grabbers.getAdapter().getCount() == 1);
        View row = grabbers.getAdapter().getView(0, null, grabbers);
        assertEquals("Lin", ((TextView) row.findViewById(R.id.nick_name)).getText().toString());
    }
}
