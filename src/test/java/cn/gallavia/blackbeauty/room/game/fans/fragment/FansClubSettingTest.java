/*
 * Tests the fan club's terms panel (FansClubSetting) under Robolectric against the
 * StandInServerTest helpers. Each test goes through tapFirstTerm: it signs in by phone, launches
 * the panel inside CommonFragmentActivity, waits for the two-term list and taps the first term.
 * One test confirms the purchase dialog and expects the membership-end text and a success toast.
 * The other passes no host and expects no dialog and a tip toast. The shared session's account is
 * deleted after each test.
 */
package cn.gallavia.blackbeauty.room.game.fans.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.withText;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.Session;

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
import standin.server.StandInServerTest;

/** The fan club's terms: buying one with coins joins the club, and the reloaded panel shows until when. */
@RunWith(RobolectricTestRunner.class)
public class FansClubSettingTest {

    @After
    public void signOut() {
        // Runs after each test, pass or fail, and deletes the account that tapFirstTerm signed
        // into the shared session.
        Session.getSharedSession().deleteAccount();
    }

    /**
     * Wraps StandInServerTest.await so that each poll first advances the main looper's clock by 50
     * ms. Posted and delayed main-thread work (UI updates, server callbacks) then runs before the
     * condition is checked; without that step such a condition could never turn true.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /**
     * Set by tapFirstTerm and read by the tests afterwards, so each test must call tapFirstTerm
     * first.
     */
    private CommonFragmentActivity activity;
    private RecyclerView rcv;

    /** Signs in and opens the club's terms for a host (none: no host on the mic); taps the first term. */
    private void tapFirstTerm(String host) throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Bundle data = new Bundle();
        if (host != null)
            data.putString("zhuboId", host);
        // The panel is started from a throwaway Activity only so Robolectric records the Intent;
        // the next statement pops that Intent and builds the real CommonFragmentActivity from it.
        CommonFragmentActivity.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(), FansClubSetting.class, data);
        activity = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        rcv = activity.findViewById(R.id.rcv);
        // Waits for an adapter holding exactly two terms, so that row 0 exists before it is
        // tapped.
        await(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() == 2);
        StandInServerTest.assertTouchable(activity.getWindow().getDecorView());
        StandInServerTest.tap(rcv.getChildAt(0).findViewById(R.id.root));
    }

    @Test
    public void joiningWithCoinsShowsTheMembershipEnd() throws Exception {
        tapFirstTerm("10002");
        TextView overtime = activity.findViewById(R.id.tv_overtime);
        // Hidden before the purchase; the test passes only once buying makes it visible.
        assertEquals(View.GONE, overtime.getVisibility());
        // The tap on the term should have opened a confirmation dialog; its buy button is located
        // by its text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        StandInServerTest.tap(withText(confirm.getWindow().getDecorView(), activity.getString(R.string.buy)));
        await(() -> overtime.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.fans_buy_success), ShadowToast.getTextOfLatestToast());
    }

    /** Without a host on the mic a term can't be bought: no confirmation, a tip instead. */
    @Test
    public void noHostNoPurchase() throws Exception {
        tapFirstTerm(null);
        // Robolectric tracks the latest dialog shown; null means the tap opened none.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.fans_zhubo_no_mic), ShadowToast.getTextOfLatestToast());
    }
}
