package cn.symetix.gallavia.room.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;
import static standin.server.StandInServerTest.withText;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Cars: a car picked in a room's gift panel is bought for 30 days, and its owner sets it in use in the garage. */
@RunWith(RobolectricTestRunner.class)
public class CarGiftActivityTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    private static boolean step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /** The cell named {@code name} of a grid under v that answers clicks (the gift panel, the car-in-use page). */
    static View cell(View v, String name) {
        if (v instanceof GridView && v.isShown() && ((GridView) v).getOnItemClickListener() != null)
            for (int i = 0; i < ((GridView) v).getChildCount(); i++) {
                TextView n = ((GridView) v).getChildAt(i).findViewById(R.id.gift_item_name);
                if (n != null && name.contentEquals(n.getText()))
                    return ((GridView) v).getChildAt(i);
            }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = cell(((ViewGroup) v).getChildAt(i), name);
            if (c != null)
                return c;
        }
        return null;
    }

    private static void click(View cell) {
        StandInServerTest.tap(cell);
    }

    /** Taps the panel's cell named {@code name} until the send button holds it (the panel rebuilds its pages as its lists come in). */
    private static void pick(View root, String name) throws Exception {
        View send = root.findViewById(R.id.gift_send_btn);
        int[] tries = {0};
        await(() -> {
            step(); // a finger lands once the grid has laid out the rows it was last given (a frame later)
            if (tries[0]++ % 20 == 0 && cell(root, name) != null && !((View) cell(root, name).getParent()).isLayoutRequested()) {
                try {
                    click(cell(root, name));
                } catch (AssertionError dropped) {
                    // rows that came in while the finger was down: the grid drops that touch, as a phone's does; tap again
                }
            }
            return step() && send.isEnabled() && send.getTag() instanceof Gift && name.equals(((Gift) send.getTag()).name);
        });
    }

    /** The car buy dialog, once shown. */
    private static Dialog carBuy() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.car_buy_btn) != null ? d : null;
    }

    /**
     * Picks the car named {@code name} and taps Send until its buy dialog opens. The panel asks for its gifts twice
     * as it opens (when built, and for the recipient 200 ms after it shows): each answer rebuilds its pages and
     * clears the pick (Send disabled, no gift on it) until the panel locates the picked gift again, so a tap on Send
     * that lands in between is not taken, or finds no gift and opens nothing; Send is tapped again once it holds the
     * pick, as a user does.
     */
    private static Dialog buyDialog(View root, String name) throws Exception {
        for (int i = 0; i < 20 && carBuy() == null; i++) {
            pick(root, name);
            try {
                StandInServerTest.tap(root.findViewById(R.id.gift_send_btn));
            } catch (AssertionError notTaken) {
                // the panel's other list came in between the pick and the tap: pick again
            }
            step();
        }
        await(() -> step() && carBuy() != null);
        return carBuy();
    }

    @Test
    public void aCarBoughtInARoomIsSetInUseInTheGarage() throws Exception {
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
        User me = new User();
        me.mUid = "10001";
        me.mNickname = "Lin";
        panel.setToUser2(me);
        panel.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        await(() -> step() && cell(root, "Roadster") != null && balance.getText().toString().startsWith("500"));
        Dialog buy = buyDialog(root, "Roadster");
        StandInServerTest.assertTouchable(buy.getWindow().getDecorView());
        StandInServerTest.tap(buy.findViewById(R.id.car_buy_btn));
        await(() -> step() && !buy.isShowing() && balance.getText().toString().startsWith("200"));

        CarGiftActivity.launch(activity, Session.getCurrentAccount()); // my garage, from my zone
        CarGiftActivity garage = Robolectric.buildActivity(CarGiftActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View page = garage.getWindow().getDecorView();
        await(() -> step() && cell(page, "Roadster") != null);
        click(cell(page, "Roadster"));
        await(() -> step() && "使用中".contentEquals(((TextView) cell(page, "Roadster").findViewById(R.id.gift_item_value)).getText()));
        assertEquals("", ((TextView) ((GridView) cell(page, "Roadster").getParent()).getChildAt(0).findViewById(R.id.gift_item_value)).getText().toString());

        // my cars' page, then its purchase history (the strip's and the pager's scrolls end once drawn)
        StandInServerTest.settle(garage.findViewById(R.id.indicator));
        StandInServerTest.tap((View) withText(page, "我的").getParent());
        StandInServerTest.settle(garage.findViewById(R.id.pager));
        await(() -> step() && StandInServerTest.withId(page, R.id.car_list_layout).stream().anyMatch(View::isShown));
        StandInServerTest.tap(StandInServerTest.withId(page, R.id.car_list_layout).get(0));
        Intent history = shadowOf(garage).getNextStartedActivity();
        assertEquals(CarHistoryActivity.class.getName(), history.getComponent().getClassName());
        StandInServerTest.assertTouchable(Robolectric.buildActivity(CarHistoryActivity.class, history).setup().get().getWindow().getDecorView());
    }

    @Test
    public void aCarCostingMoreThanTheBalanceLeadsToTheChargeScreen() throws Exception {
        StandInData.reset(); // 500 coins: one Roadster (300) and not a second
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room();
        room.rid = "2004";
        LiveRoomShareObject.getInstance().setRoom(room);
        LiveRoomShareObject.getInstance().setLiveConfig(new LiveConfig(room.rid));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SendGiftBottomDialog panel = new SendGiftBottomDialog.Builder(activity)
                .setFrom(SendGiftBottomDialog.FROM.ROOM).setRid(room.rid).build();
        User me = new User();
        me.mUid = "10001";
        me.mNickname = "Lin";
        panel.setToUser2(me);
        panel.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        await(() -> step() && cell(root, "Roadster") != null && balance.getText().toString().startsWith("500"));
        for (String left : new String[]{"200", "200"}) {
            Dialog buy = buyDialog(root, "Roadster");
            StandInServerTest.tap(buy.findViewById(R.id.car_buy_btn));
            await(() -> step() && !buy.isShowing() && balance.getText().toString().startsWith(left));
        }
        // the second buy is refused (621): the prompt offers the charge screen, for coins
        String goPay = activity.getString(R.string.go_pay);
        await(() -> step() && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), goPay) != null);
        StandInServerTest.tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), goPay));
        Intent charge = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeCashActivity.class.getName(), charge.getComponent().getClassName());
    }

    /** My cars' page, after the garage is turned (built again by the system), still has the purchase history link. */
    @Test
    public void myCarsKeepTheHistoryLinkWhenTheGarageIsTurned() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CarGiftActivity.launch(activity, Session.getCurrentAccount());
        ActivityController<CarGiftActivity> garage = Robolectric.buildActivity(CarGiftActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        StandInServerTest.settle(garage.get().findViewById(R.id.indicator));
        StandInServerTest.tap((View) withText(garage.get().getWindow().getDecorView(), "我的").getParent());
        StandInServerTest.settle(garage.get().findViewById(R.id.pager));
        garage.recreate();
        View page = garage.get().getWindow().getDecorView();
        StandInServerTest.settle(garage.get().findViewById(R.id.indicator));
        StandInServerTest.tap((View) withText(page, "我的").getParent());
        StandInServerTest.settle(garage.get().findViewById(R.id.pager));
        await(() -> step() && StandInServerTest.withId(page, R.id.car_list_layout).stream().anyMatch(View::isShown));
    }
}
