package cn.symetix.gallavia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.garretra.kshare.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import cn.gallavia.blackbeauty.base.bean.LoginResult;
import cn.gallavia.blackbeauty.base.bean.UnRegisterResult;
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;
import cn.gallavia.blackbeauty.login.presenter.LoginPresenter;
import cn.gallavia.blackbeauty.login.uii.LoginUII;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import org.dortevel.fastapi.model.Error;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** The wallet's charge: its offers come from the server, and a payment ends unpaid unless a test sets paid. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    @After
    public void unpaid() {
        // Runs after every test, so a "9000" or "8000" set by one test does not carry into the
        // next.
        PayTask.setResultStatus("6001");
    }

    /** Logs in by phone code (the code the stand-in "sent") as the user 10001. */
    public static void loginByPhone() throws Exception {
        StandInServerTest.awaitConfig();
        String phone = StandInServer.loginPhone();
        AtomicReference<String> sid = new AtomicReference<>();
        AtomicReference<LoginResult> login = new AtomicReference<>();
        LoginPresenter presenter = new LoginPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        // Only the two callbacks below are recorded; every other LoginUII method the presenter
        // calls does nothing and returns null.
        presenter.setUIImpletation((LoginUII) java.lang.reflect.Proxy.newProxyInstance(LoginUII.class.getClassLoader(),
                new Class<?>[]{LoginUII.class}, (p, m, args) -> {
                    if (m.getName().equals("onVerifiResult")) sid.set(((VerifiCodeResult) args[0]).getSmssid());
                    if (m.getName().equals("onLoginSuccess")) login.set((LoginResult) args[0]);
                    return null;
                }));
        // The login needs the sms id from onVerifiResult, so the code request must finish (the
        // await below) before loginByPhone is called.
        presenter.getVerifiCode(phone);
        StandInServerTest.await(() -> sid.get() != null);
        presenter.loginByPhone(phone, sid.get(), StandInServer.lastSmsCode(phone));
        StandInServerTest.await(() -> login.get() != null);
    }

    /** Opens the wallet and waits for its coin offers; answers the offers' list. */
    private static RecyclerView openOffers(ChargeCashActivity[] out) throws Exception {
        loginByPhone();
        // The out array hands the activity back to the caller beside the returned list, since the
        // method can return only one value.
        ChargeCashActivity activity = Robolectric.buildActivity(ChargeCashActivity.class, new Intent()).setup().get();
        out[0] = activity;
        AtomicReference<CoinChargeFragment> coins = new AtomicReference<>();
        // The fragment is looked up again on each pass because it may not exist yet. The wait ends
        // only when the adapter has offers and a holder is bound at adapter position 1, the one
        // payFirstOfferByAlipay taps, so that tap never meets a null holder.
        StandInServerTest.await(() -> {
            coins.set(find(activity.getSupportFragmentManager().getFragments()));
            return coins.get() != null && coins.get().mRecyclerView.getAdapter() != null
                    && ((PriceListAdapter) coins.get().mRecyclerView.getAdapter()).getAdapterItemCount() > 0
                    && coins.get().mRecyclerView.findViewHolderForAdapterPosition(1) != null;
        });
        return coins.get().mRecyclerView;
    }

    private static CoinChargeFragment find(java.util.List<Fragment> fragments) {
        return find(fragments, CoinChargeFragment.class);
    }

    /**
     * Depth-first: a fragment is checked before its children, and the first match in list order
     * wins. Only added fragments are searched for children. It answers null when nothing matches.
     */
    static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f))
                return type.cast(f);
            T c = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (c != null)
                return c;
        }
        return null;
    }

    /** Picks the first offer, chooses Alipay in the pay dialog and confirms. */
    private static void payFirstOfferByAlipay(RecyclerView list) {
        StandInServerTest.tap(list.findViewHolderForAdapterPosition(1).itemView);
        // Tapping an offer opens ChargePayDialog as the latest dialog; the cast depends on that.
        ChargePayDialog dialog = (ChargePayDialog) ShadowDialog.getLatestDialog();
        StandInServerTest.assertTouchable(dialog.getWindow().getDecorView());
        // Alipay has to be picked before pay, because the pay button uses the chosen method.
        StandInServerTest.tap(dialog.rl_zhifubao);
        StandInServerTest.tap(dialog.btn_pay);
    }

    @Test
    public void walletListsTheOffersAndAnAlipayPaymentEndsUnpaid() throws Exception {
        ChargeCashActivity[] activity = new ChargeCashActivity[1];
        RecyclerView list = openOffers(activity);
        PriceListAdapter offers = (PriceListAdapter) list.getAdapter();
        // the stand-in's three offers, then the cell for an amount of one's own
        assertEquals(4, offers.getAdapterItemCount());
        java.util.Set<String> amounts = new java.util.HashSet<>();
        // The three amounts go into a set, so the test checks which offers exist but not their
        // order.
        for (int i = 0; i < 3; i++)
            amounts.add(offers.getItem(i).amount);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("600", "3000", "9800")), amounts);
        assertEquals("other_price", offers.getItem(3).uid);

        MyWalletFragment wallet = find(activity[0].getSupportFragmentManager().getFragments(), MyWalletFragment.class);
        StandInServerTest.await(() -> "500".equals(String.valueOf(wallet.balanceTV.getText())));
        StandInServerTest.assertTouchable(activity[0].getWindow().getDecorView());
        // 钻石 opens its note, which 我知道了 closes
        StandInServerTest.tap(activity[0].findViewById(R.id.love_diamond));
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        StandInServerTest.assertTouchable(tip.getWindow().getDecorView());
        StandInServerTest.tap(tip.findViewById(R.id.konw_bt));
        assertFalse(tip.isShowing());

        payFirstOfferByAlipay(list);
        // With the status left at "6001" the payment is reported as cancelled, and the balance
        // below stays at 500.
        StandInServerTest.await(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("500", String.valueOf(wallet.balanceTV.getText()));
    }

    /** The amount of one's own: its dialog takes the typed amount and shows the coins it buys, and a tap outside its panel closes it. */
    @Test
    public void anAmountOfOnesOwnIsTypedAndATapOutsideCloses() throws Exception {
        RecyclerView list = openOffers(new ChargeCashActivity[1]);
        list.scrollToPosition(4);   // the cell after the three offers
        StandInServerTest.await(() -> StandInServerTest.withText(list, "其他金额") != null);
        StandInServerTest.tap(list.findContainingItemView(StandInServerTest.withText(list, "其他金额")));
        ChargeInputDialog dialog = (ChargeInputDialog) ShadowDialog.getLatestDialog();
        // Typing 30 updates the confirm label at once, while the coin value comes from the server
        // and so is awaited below.
        dialog.et_money.setText("30");
        assertEquals("确认充值￥30", String.valueOf(dialog.btn_confirm.getText()));
        StandInServerTest.await(() -> "3000爱币".contentEquals(dialog.aibiValue.getText())); // the coins the server reckons it buys
        StandInServerTest.assertTouchable(dialog.getWindow().getDecorView());
        StandInServerTest.tap(dialog.dialog);
        assertFalse(dialog.isShowing());
    }

    /** Alipay reporting "paid" is not taken on its word: the server is asked, and it answers unpaid. */
    @Test
    public void aPaymentAlipayReportsDoneIsConfirmedWithTheServer() throws Exception {
        // "9000" is Alipay's success code; the test checks that the wallet still asks the server
        // and shows its unpaid answer.
        PayTask.setResultStatus("9000");
        ChargeCashActivity[] activity = new ChargeCashActivity[1];
        RecyclerView list = openOffers(activity);
        payFirstOfferByAlipay(list);
        String notPaid = activity[0].getString(R.string.pay_statu_no_pay);
        // The pay dialog itself is excluded, so the wait ends only on the separate result dialog
        // that shows the pay_statu_no_pay text.
        StandInServerTest.await(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !(d instanceof ChargePayDialog) && d.isShowing()
                    && containsText(d.getWindow().getDecorView(), notPaid);
        });
        MyWalletFragment wallet = find(activity[0].getSupportFragmentManager().getFragments(), MyWalletFragment.class);
        assertEquals("500", String.valueOf(wallet.balanceTV.getText()));
    }

    /** Alipay's 8000 (the payment still being confirmed) is shown as such, not also as a cancelled payment. */
    @Test
    public void aPaymentAlipayStillConfirmsIsNotShownCancelled() throws Exception {
        PayTask.setResultStatus("8000");
        payFirstOfferByAlipay(openOffers(new ChargeCashActivity[1]));
        StandInServerTest.await(() -> ShadowToast.showedToast("支付结果确认中"));
        // Draining the main looper lets any later toast appear before the test checks that no
        // cancel toast was shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("取消支付"));
    }

    /** Charging needs an account: an anonymous user is sent to the login page and the screen closes. */
    @Test
    public void anAnonymousUserIsSentToLogin() throws Exception {
        StandInServerTest.awaitConfig();
        // Deleting the session's account leaves the user anonymous.
        Session.getSharedSession().deleteAccount();
        // Only create() is run; the redirect to login and the finish already happen during
        // creation.
        ChargeVipActivity activity = Robolectric.buildActivity(ChargeVipActivity.class, new Intent()).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginByThirdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first over the view tree. A TextView matches only when its whole text equals the
     * string, not a part of it.
     */
    private static boolean containsText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) v).getText())))
            return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (containsText(((android.view.ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
