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
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Red bags in a room: one is created (as the red bag dialog posts it), listed, grabbed, and its detail lists who got what. */
@RunWith(RobolectricTestRunner.class)
public class RedBagListFragmentTest {

    @After
    public void signOut() {
        StandInData.reset();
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
        bag.findViewById(R.id.red_bag_center_btn).performClick();
        TextView got = bag.findViewById(R.id.have_red_bag_value);
        await(() -> got.isShown() && "50".contentEquals(got.getText()));

        bag.findViewById(R.id.entry_user_list_btn).performClick();
        ListView grabbers = bag.findViewById(R.id.user_list);
        await(() -> grabbers.getAdapter() != null && grabbers.getAdapter().getCount() == 1);
        View row = grabbers.getAdapter().getView(0, null, grabbers);
        assertEquals("Lin", ((TextView) row.findViewById(R.id.nick_name)).getText().toString());
    }
}
