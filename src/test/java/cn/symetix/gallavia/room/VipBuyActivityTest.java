package cn.symetix.gallavia.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;
import static standin.server.StandInServerTest.button;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Room VIP: a term is bought from the coin balance after a confirm; with too little left the purchase is refused. */
@RunWith(RobolectricTestRunner.class)
public class VipBuyActivityTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    @Test
    public void aTermIsPaidFromTheBalanceAndTheSecondIsRefused() throws Exception {
        StandInData.reset(); // 500 coins
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room room = new Room();
        room.rid = "2004";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipBuyActivity.class).putExtra("room", room);
        Activity vip = Robolectric.buildActivity(VipBuyActivity.class, intent).setup().get();
        LinearLayout terms = vip.findViewById(R.id.vip_price_list);
        // Runs the main looper in 50 ms steps until both term rows exist, so reading child 0 below
        // never finds an empty list.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return terms.getChildCount() == 2;
        });
        StandInServerTest.assertTouchable(vip.getWindow().getDecorView());
        String bought = buy(vip, terms.getChildAt(0)); // a month: 300 coins
        assertEquals("购买成功", bought);
        // Buying the same 300-coin term again must not succeed, since 500 minus 300 leaves 200.
        assertNotEquals("购买成功", buy(vip, terms.getChildAt(0))); // 200 coins left
    }

    /** Clicks a term, confirms, and returns the toast that answers. */
    public static String buy(Activity vip, View term) throws Exception {
        // Clears earlier toasts so the wait below ends only on the toast this purchase produces.
        ShadowToast.reset();
        StandInServerTest.tap(term);
        // Runs queued main-thread work so the confirm dialog exists before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the confirm button by its label, the activity's buy string.
        Button ok = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), vip.getString(R.string.buy));
        StandInServerTest.tap(ok);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ShadowToast.getTextOfLatestToast() != null;
        });
        // Any toast text ends the wait, whether success or refusal, so the caller decides which it
        // was.
        return ShadowToast.getTextOfLatestToast();
    }
}
