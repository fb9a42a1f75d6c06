package cn.symetix.gallavia.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomUsersTest;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The wallet's exchanges: coins spent on diamonds and on stars, the balances read back from the server, the exchanges listed in its records. */
@RunWith(RobolectricTestRunner.class)
public class WalletExchangeTest {

    @After
    public void reset() {
        StandInData.reset();
    }

    /** Opens the wallet tab {@code tab} and exchanges its first offer, confirmed in its dialog. */
    private static <T> void exchangeFirstOffer(ChargeCashActivity wallet, MyWalletFragment mine, int tab, Class<T> page, Function<T, RecyclerView> list) throws Exception {
        StandInServerTest.tap(mine.getView().findViewById(tab));
        StandInServerTest.settle(mine.mPager); // the wallet's pager slides to the tab's page
        AtomicReference<RecyclerView> offers = new AtomicReference<>();
        // The page's fragment is searched for again on each pass, because it may be created only
        // after the pager settles.
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T f = ChargeTest.find(wallet.getSupportFragmentManager().getFragments(), page);
            offers.set(f == null ? null : list.apply(f));
            return offers.get() != null && offers.get().isShown() && offers.get().findViewHolderForAdapterPosition(1) != null;
        });
        StandInServerTest.assertTouchable(offers.get());
        StandInServerTest.tap(offers.get().findViewHolderForAdapterPosition(1).itemView); // the first offer, after the tips
        // Confirms the exchange by picking the dialog's exchange option.
        RoomUsersTest.pick(wallet.getString(R.string.exchange));
    }

    @Test
    public void exchangesLowerTheCoinsAndRaiseTheDiamondsAndStars() throws Exception {
        ChargeTest.loginByPhone(); // 500 coins
        ChargeCashActivity wallet = Robolectric.buildActivity(ChargeCashActivity.class, new Intent()).setup().get();
        AtomicReference<MyWalletFragment> mine = new AtomicReference<>();
        StandInServerTest.await(() -> {
            mine.set(ChargeTest.find(wallet.getSupportFragmentManager().getFragments(), MyWalletFragment.class));
            return mine.get() != null && "500".contentEquals(mine.get().balanceTV.getText());
        });
        MyWalletFragment w = mine.get();

        exchangeFirstOffer(wallet, w, R.id.btn_diamond_list, DiamondExchangeFragment.class, f -> f.mRecyclerView); // 10 diamonds for 100 coins
        // 500 − 100 = 400 coins, and 10 diamonds.
        StandInServerTest.await(() -> "400".contentEquals(w.balanceTV.getText()) && "10".contentEquals(w.user_diamond_balance.getText()));

        exchangeFirstOffer(wallet, w, R.id.btn_star_list, StarExchangeFragment.class, f -> f.mRecyclerView); // 10 stars for 100 coins
        // 400 − 100 = 300 coins. The diamonds must still read 10, which shows the star exchange
        // left them alone.
        StandInServerTest.await(() -> "300".contentEquals(w.balanceTV.getText()) && "10".contentEquals(w.user_star_balance.getText())
                && "10".contentEquals(w.user_diamond_balance.getText()));

        // the wallet's menu → 明细 → 兑换记录 lists both exchanges
        StandInServerTest.tap(wallet.findViewById(R.id.head_right));
        // Tapping detail_tv in the menu dialog starts the records activity, and started hands it
        // back.
        android.app.Activity records = StandInServerTest.started(() -> StandInServerTest.tap(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.detail_tv)));
        android.view.View root = records.getWindow().getDecorView();
        StandInServerTest.tap((android.view.View) StandInServerTest.withText(root, "兑换记录").getParent());
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each exchange should show up as one record: 10 stars and 10 diamonds.
            android.view.View star = StandInServerTest.withText(root, "10星耀"), diamond = StandInServerTest.withText(root, "10钻石");
            return star != null && star.isShown() && diamond != null && diamond.isShown();
        });
    }
}
