package cn.symetix.gallavia.room.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.WeiBo;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/**
 * Gifts on a work: the player's gift panel (as the player, zone and family pages build it: the work's owner and
 * fcid) buys from the balance, and the work's gift page lists what the work got; its tabs switch.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGiftActivityTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    public static View cell(View v, String name) {
        if (v instanceof GridView)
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

    /** Opens the player's gift panel for Bo's work 701, signed in with 500 coins, once its gifts and balance show. */
    private static View panel() throws Exception {
        StandInData.reset(); // 500 coins
        awaitConfig();
        StandInServerTest.loginByPhone();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Gift work = new Gift(); // what the player page hands the panel for a work
        work.touser = new Gift.SimpleUser();
        work.touser.uid = "10003";
        work.touser.nickname = "Bo";
        work.fcid = "701";
        SendGiftBottomDialog panel = new SendGiftBottomDialog.Builder(activity)
                .setFrom(SendGiftBottomDialog.FROM.PLAYER).setGift(work).setTid("701").build();
        panel.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cell(root, "Cake") != null && balance.getText().toString().startsWith("500");
        });
        return root;
    }

    /** The panel's red bag opens the work's red bag set-up, which takes touches; its count row opens the input. */
    @Test
    public void theRedBagOnAWorkOpensItsSetUp() throws Exception {
        View root = panel();
        StandInServerTest.tap(cell(root, "Red bag"));
        AtomicReference<android.app.Dialog> setUp = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            setUp.set(d != null && d.isShowing() && d.findViewById(R.id.red_bag_people_num_layout) != null ? d : null);
            return setUp.get() != null;
        });
        View screen = setUp.get().getWindow().getDecorView();
        StandInServerTest.assertTouchable(screen);
        StandInServerTest.keyboardOpensOnRequest(setUp.get().getOwnerActivity());
        // the keyboard has been used in the app before: the input opens at the height kept from then
        ISp.BaseSp.getSp(setUp.get().getOwnerActivity(), TempSp.class).saveLastKeyboardHeight(1280 / 3);
        StandInServerTest.tap(screen.findViewById(R.id.red_bag_people_num_layout));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen.findViewById(R.id.et_msg) != null && screen.findViewById(R.id.et_msg).isShown();
        });
    }

    @Test
    public void aGiftOnAWorkIsPaidAndListedOnTheWork() throws Exception {
        View root = panel();
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        // a finger lands once the grid has laid out the cells its list gave it (a frame later)
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return !((View) cell(root, "Cake").getParent()).isLayoutRequested();
        });
        StandInServerTest.tap(cell(root, "Cake"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StandInServerTest.tap(root.findViewById(R.id.gift_send_btn));
        await(() -> balance.getText().toString().startsWith("490"));

        WeiBo w = new WeiBo();
        w.uid = "10003";
        w.fcid = "701";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayGiftActivity.class).putExtra("weibo", w);
        Activity gifts = Robolectric.buildActivity(PlayGiftActivity.class, intent).setup().get();
        View page = gifts.getWindow().getDecorView();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cell(page, "Cake") != null;
        });
        assertEquals("1个", ((TextView) cell(page, "Cake").findViewById(R.id.gift_item_value)).getText().toString());

        // the tab strip's scroll to its tab ends as the screen draws its frames (a phone draws them on its own)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        page.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
        StandInServerTest.tap(((ViewGroup) ((ViewGroup) page.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2)); // the details tab
        assertEquals(2, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
    }
}
