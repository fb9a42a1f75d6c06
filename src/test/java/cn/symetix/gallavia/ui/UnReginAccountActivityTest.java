/*
 * Runs the account-deletion flow end to end under Robolectric, building each next screen by hand
 * from the intent the previous one started. It signs in by phone, taps the unregister row on the
 * account screen, then agrees on the warning dialog, which must lead to VerificationActivity with
 * the UNREGISTER type and the bound phone. The code StandInServer records for that phone is typed
 * in and confirmed. Success shows as Session turning anonymous, after which UnRegisterSucActivity
 * must lead back to MainHostActivity. Each wait uses await while idling the main looper, because
 * the screens load their data asynchronously.
 */
package cn.symetix.gallavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.withText;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.garretra.kshare.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import cn.gallavia.blackbeauty.login.activity.VerificationActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.AccountManagerActivity;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import standin.server.StandInData;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** Delete account (settings, account): its page warns of the balance, and agreeing verifies the account's phone for the deletion. */
@RunWith(RobolectricTestRunner.class)
public class UnReginAccountActivityTest {

    @Test
    public void agreeingToDeleteSendsACodeToTheBoundPhone() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        StandInServerTest.tap(account.findViewById(R.id.rl_unregister_account));
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(UnReginAccountActivity.class.getName(), next.getComponent().getClassName());
        UnReginAccountActivity page = Robolectric.buildActivity(UnReginAccountActivity.class, next).setup().get();
        assertNotNull(page.findViewById(R.id.container_fl)); // the deletion terms (a web page) show there

        // the warning's "agree" goes on to verify the phone the account is bound to (read when the page shows)
        AtomicReference<Intent> verify = new AtomicReference<>();
        // The tap and the agree are repeated inside the wait because the bound phone is read when
        // the page shows. Until it is read, agreeing may start nothing or a different screen, so
        // only an intent for VerificationActivity ends the loop.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            StandInServerTest.tap(page.findViewById(R.id.unregin_tv));
            Dialog warning = ShadowDialog.getLatestDialog();
            StandInServerTest.tap(withText(warning.getWindow().getDecorView(), page.getString(R.string.agree)));
            Intent i = shadowOf(page).getNextStartedActivity();
            if (i != null && VerificationActivity.class.getName().equals(i.getComponent().getClassName()))
                verify.set(i);
            return verify.get() != null;
        });
        assertEquals(EnterPhoneFragment.Type.UNREGISTER, verify.get().getSerializableExtra("type"));
        assertEquals(StandInData.PHONE_USER_PHONE, verify.get().getStringExtra("phone"));
        // This is the code last sent before the verification screen opens, which may be null. The
        // wait below compares against it to tell a freshly sent code from an earlier one.
        String before = StandInServer.lastSmsCode(StandInData.PHONE_USER_PHONE);
        // The verification screen binds MessageCenter, so Robolectric is told to hand back a real
        // MessageCenter binder for that component.
        shadowOf(page.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(page, MessageCenter.class),
                Robolectric.buildService(MessageCenter.class).create().get().onBind(new Intent()));
        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, verify.get()).setup().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            String code = StandInServer.lastSmsCode(StandInData.PHONE_USER_PHONE);
            // Both conditions must hold: a new code recorded by StandInServer, and the countdown
            // shown once the screen has handled the send.
            return code != null && !code.equals(before) && screen.findViewById(R.id.tv_count_down_time).getVisibility() == View.VISIBLE;
        });

        // the code typed into the boxes, then "confirm": the account is deleted, the user signed out, the deadline shown
        EditText field = screen.findViewById(R.id.verifiCodeView).findViewById(R.id.et_code);
        // Characters are set one at a time, the way typing into the code boxes delivers them.
        for (char c : StandInServer.lastSmsCode(StandInData.PHONE_USER_PHONE).toCharArray())
            field.setText(String.valueOf(c));
        StandInServerTest.tap(screen.findViewById(R.id.btn_next));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Deletion signs the user out, so an anonymous current account marks the moment the
            // server's answer has been handled.
            return Session.getCurrentAccount().isAnonymous();
        });
        Intent done = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnRegisterSucActivity.class.getName(), done.getComponent().getClassName());
        // The verification screen closes itself after starting the deadline page.
        assertTrue(screen.isFinishing());
        // the deadline page: back to the home page by touch
        UnRegisterSucActivity deadline = Robolectric.buildActivity(UnRegisterSucActivity.class, done).setup().get();
        // This asserts the deadline page takes touches before its back-to-home link is tapped.
        StandInServerTest.assertTouchable(deadline.getWindow().getDecorView());
        StandInServerTest.tap(deadline.findViewById(R.id.back_home_page_tv));
        assertEquals(MainHostActivity.class.getName(), shadowOf(deadline).getNextStartedActivity().getComponent().getClassName());
    }
}
