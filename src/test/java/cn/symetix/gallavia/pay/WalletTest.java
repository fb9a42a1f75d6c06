package cn.symetix.gallavia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

/** The wallet's records, withdrawal and VIP pages, filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Buys a flower (1 coin) n times, as the gift panel does. */
    private static void buyFlowers(int n) throws Exception {
        AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < n; i++) {
            Gift g = new Gift();
            g.gid = "1";
            g.setListener(new SimpleRequestListener() {
                @Override public void onRequestFinished(RequestObj o) { done.incrementAndGet(); }
            });
            g.buyGift();
            int want = i + 1;
            StandInServerTest.await(() -> done.get() == want);
        }
    }

    /** Drags the list, laid out tall enough to show all its rows, by dy pixels (down for a refresh, up for the next page) and lets go. */
    private static void pull(PullToRefreshListView list, float dy) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 100 : 700;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** The consume records page lists the gifts bought a page at a time: pulling up adds the next page, pulling down starts again. */
    @Test
    public void consumeRecordsRefreshAndLoadMore() throws Exception {
        ChargeTest.loginByPhone();
        buyFlowers(11);
        UserAllOrdersActivity activity = Robolectric.buildActivity(UserAllOrdersActivity.class).setup().get();
        ConsumeRecordsFrament records = null;
        for (Object f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ConsumeRecordsFrament)
                records = (ConsumeRecordsFrament) f;
        ConsumeRecordAdapter adapter = (ConsumeRecordAdapter) field(records, "adapter");
        PullToRefreshListView list = (PullToRefreshListView) field(records, "mRefreshListView");
        StandInServerTest.await(() -> adapter.getCount() == 10);
        StandInServerTest.assertTouchable(activity.getWindow().getDecorView());

        pull(list, -600);
        StandInServerTest.await(() -> adapter.getCount() == 11);

        buyFlowers(1);
        StandInServerTest.await(() -> !list.isRefreshing());
        pull(list, 600);
        StandInServerTest.await(() -> adapter.getCount() == 10 && !list.isRefreshing());
    }

    /** Lets the pager's scroll to the page run its course (a frame at a time, as a screen draws it). */
    private static void settled(ViewPager pager, int page) throws InterruptedException {
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return !scrolling(pager.getRootView()) && pager.getCurrentItem() == page && pager.getScrollX() == page * pager.getWidth();
        });
    }

    /** Runs a frame of every scroll under v (a screen's drawing does it); true while one goes on. */
    private static boolean scrolling(View v) {
        int x = v.getScrollX();
        v.computeScroll();
        boolean moved = x != v.getScrollX();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
            moved |= scrolling(((android.view.ViewGroup) v).getChildAt(i));
        return moved;
    }

    /** The wallet's withdrawal page shows the account the server keeps. */
    @Test
    public void withdrawalPageShowsTheServersAccount() throws Exception {
        ChargeTest.loginByPhone();
        ChargeCashActivity activity = Robolectric.buildActivity(ChargeCashActivity.class, new Intent()).setup().get();
        // the wallet's "withdraw" tab, then its reward page
        StandInServerTest.await(() -> StandInServerTest.withText(activity.slidingtablayout, "提现") != null);
        StandInServerTest.tap((View) StandInServerTest.withText(activity.slidingtablayout, "提现").getParent());
        settled(activity.mPager, 1);
        StandInServerTest.assertTouchable(activity.getWindow().getDecorView());
        View reward = StandInServerTest.withText(activity.mPager, "奖励金");
        StandInServerTest.tap((View) reward.getParent());
        settled(activity.findViewById(R.id.viewpager_vp), 1);
        AtomicReference<TxCrashFragment> cash = new AtomicReference<>();
        StandInServerTest.await(() -> {
            cash.set(ChargeTest.find(activity.getSupportFragmentManager().getFragments(), TxCrashFragment.class));
            return cash.get() != null && cash.get().tx_rate_des != null && "满10元可提现".equals(String.valueOf(cash.get().tx_rate_des.getText()));
        });
        assertEquals("0", String.valueOf(cash.get().tx_value_tv.getText()));
    }

    /** The wallet opened with an alert for the withdrawal page shows that alert once. */
    @Test
    public void anAlertForTheWithdrawalPageShowsOnce() throws Exception {
        ChargeTest.loginByPhone();
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ChargeCashActivity.launch(from, 0, 1, 1, "提现通道维护中");
        ChargeCashActivity activity = Robolectric.buildActivity(ChargeCashActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        AtomicReference<TxCrashFragment> cash = new AtomicReference<>();
        StandInServerTest.await(() -> {
            cash.set(ChargeTest.find(activity.getSupportFragmentManager().getFragments(), TxCrashFragment.class));
            return cash.get() != null && cash.get().isResumed();
        });
        shadowOf(Looper.getMainLooper()).idle();
        int alerts = 0;
        for (Object f : cash.get().getChildFragmentManager().getFragments())
            if (f instanceof eu.inmite.android.lib.dialogs.SimpleDialogFragment)
                alerts++;
        assertEquals(1, alerts);
    }

    /** The VIP page lists the plans the server offers. */
    @Test
    public void vipPageListsTheServersPlans() throws Exception {
        ChargeTest.loginByPhone();
        ChargeVipListDialog dialog = Robolectric.buildActivity(ChargeVipActivity.class, new Intent()).setup().get().getDialog();
        StandInServerTest.await(() -> dialog.rcv.getAdapter() != null && dialog.rcv.getAdapter().getItemCount() == 2
                && dialog.rcv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("VIP 1个月", ((ChargeVipListDialog.VipListAdapter) dialog.rcv.getAdapter()).getDataList().get(0).text);
        StandInServerTest.assertTouchable(dialog.getWindow().getDecorView());
        // picking a plan (the agreement ticked where it shows) closes the list for the payment
        if (dialog.checkBox.isShown())
            StandInServerTest.tap(dialog.checkBox);
        StandInServerTest.tap(dialog.rcv.findViewHolderForAdapterPosition(0).itemView);
        assertFalse(dialog.isShowing());
    }
}
