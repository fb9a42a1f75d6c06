/*
 * Walks the settings, account, login and search screens under Robolectric, opening each screen
 * with a tap the way a user would. It checks through StandInServerTest.assertTouchable that each
 * screen's controls can be reached. Screens open through started, which returns the activity a tap
 * starts, so calls chain along real navigation such as account, then phone, then password. Tests
 * that need a signed-in user call ChildModeTest.login, and signOut after each test undoes it. Two
 * tests read the change-phone step's private result_smssid field to wait for the send-code answer
 * before typing the code.
 */
package com.garretra.kshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.assertTouchable;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.backCloses;
import static standin.server.StandInServerTest.started;
import static standin.server.StandInServerTest.tap;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.garretra.kshare.childmode.ChildModeTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.gallavia.blackbeauty.login.activity.RealNameVerifiedActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.ChangePhoneActivity;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.login.SmsRegisterActivity;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.ui.AboutActivity;
import cn.symetix.gallavia.ui.FaceVerificationSucActivity;
import cn.symetix.gallavia.ui.SearchCommonActivity;
import cn.symetix.gallavia.ui.SimpleTextActivity;
import cn.symetix.gallavia.ui.UnRegisterLoginTipActivity;
import cn.symetix.gallavia.ui.VerificationCodeActivity;
import cn.symetix.gallavia.ui.newsearch.NewSearchActivity;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** Settings and its pages, the login screens and the search screens: every control a finger can reach and use. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLoginTouchTest {

    @After
    public void signOut() {
        ChildModeTest.logout();
    }

    /**
     * Idles the main looper before checking, so work that setup or a tap posted has run before the
     * decor view's controls are checked. Returning the same screen lets calls nest.
     */
    private static Activity touchable(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTouchable(screen.getWindow().getDecorView());
        return screen;
    }

    /** Taps a control of from and opens the screen it starts. */
    private static Activity open(Activity from, int control) throws Exception {
        // started runs the tap and returns the activity that tap started, so results chain, as in
        // open(open(account, …), …).
        return started(() -> tap(from.findViewById(control)));
    }

    @Test
    public void settingsAndItsPages() throws Exception {
        ChildModeTest.login();
        Activity settings = touchable(Robolectric.buildActivity(SettingActivity.class).setup().get());
        // Each of these rows only has to open its screen, and the activities they return are not
        // inspected.
        for (int row : new int[] {R.id.setting_layout_playing, R.id.privateLayout, R.id.setting_child_mode,
                R.id.setting_layout_net_check, R.id.setting_layout_about, R.id.setting_layout_privacy})
            open(settings, row);
        Activity account = open(settings, R.id.setting_layout_account_manager);
        // The account page fills in the phone number from the server, and waiting for the masked
        // form containing "****" ensures that data has arrived before the page's controls are
        // checked.
        await(() -> ((TextView) account.findViewById(R.id.account_phone)).getText().toString().contains("****"));
        touchable(account);
        // Opens the phone page from the account page, then the change-password page from that
        // phone page.
        open(open(account, R.id.rl_account_phone), R.id.rl_change_password);
        open(account, R.id.rl_login_out_all_devices);
        open(account, R.id.rl_unregister_account);
    }

    @Test
    public void loginScreens() throws Exception {
        StandInServerTest.awaitConfig();
        Application app = RuntimeEnvironment.getApplication();
        // Answers a bindService for MessageCenter with the binder of a service built here, so the
        // login screens can bind to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageCenter.class),
                Robolectric.buildService(MessageCenter.class).create().get().onBind(new Intent()));
        Activity landing = touchable(Robolectric.buildActivity(LoginByThirdActivity.class, new Intent()).setup().get());
        tap(landing.findViewById(R.id.checkbox_layout));
        Activity enter = open(landing, R.id.login_layout_phone);
        ((EditText) enter.findViewById(R.id.et_phone_num)).setText(StandInServer.loginPhone());
        // The entry screen stays in use after the password login opens, and btn_next is tapped on
        // it next.
        open(enter, R.id.tv_login_from_password);
        Activity code = open(enter, R.id.btn_next);
        // The countdown showing marks that the code step has reached its waiting state, and only
        // then are its controls checked.
        await(() -> code.findViewById(R.id.tv_count_down_time).isShown());
        touchable(code);
        // These two screens are built directly, with no screen calling them.
        touchable(Robolectric.buildActivity(RealNameVerifiedActivity.class).setup().get());
        touchable(Robolectric.buildActivity(cn.symetix.gallavia.login.WeiXinOnekeyLoginActivity.class).setup().get());
    }

    @Test
    public void searchScreens() throws Exception {
        StandInServerTest.awaitConfig();
        // The search screens need only the server config and no signed-in user.
        touchable(Robolectric.buildActivity(SearchCommonActivity.class).setup().get());
        touchable(Robolectric.buildActivity(NewSearchActivity.class).setup().get());
        touchable(Robolectric.buildActivity(cn.symetix.gallavia.songstudio.SearchSongActivity.class).setup().get());
    }

    /** Leaving the new phone's code step while the typed code is being checked: the answer comes to nothing, and nothing breaks. */
    @Test
    public void leavingTheCodeStepWhileTheCodeIsChecked() throws Exception {
        ChildModeTest.login();
        org.robolectric.android.controller.ActivityController<cn.symetix.gallavia.login.phone_number.ChangePhoneNumberActivity> steps =
                Robolectric.buildActivity(cn.symetix.gallavia.login.phone_number.ChangePhoneNumberActivity.class,
                        new Intent().putExtra("data", StandInServer.loginPhone())).setup();
        Activity change = steps.get();
        tap(change.findViewById(R.id.btn_start)); // step two: the code sent to the bound phone
        EditText code = change.findViewById(R.id.vcv_input).findViewById(R.id.et_code);
        // The step shown is the fragment in R.id.root, and its result_smssid field is private, so
        // reflection reads it.
        Object step = ((android.support.v4.app.FragmentActivity) change).getSupportFragmentManager().findFragmentById(R.id.root);
        java.lang.reflect.Field sid = step.getClass().getDeclaredField("result_smssid");
        sid.setAccessible(true);
        // result_smssid becomes non-null once the send-code answer has arrived. A code typed
        // earlier would be dropped, so the wait comes first.
        await(() -> { try { return sid.get(step) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        // Each setText replaces the field's text with one character of the code the server last
        // sent to this phone.
        for (char c : StandInServer.lastSmsCode(StandInServer.loginPhone()).toCharArray())
            code.setText(String.valueOf(c));
        // The screen is torn down right after the last character, while the check of the typed
        // code can still be running.
        steps.pause().stop().destroy();
        // loadsSettled keeps its count in quiet across polls, so the counter lives outside the
        // lambda that await calls again and again.
        java.util.concurrent.atomic.AtomicInteger quiet = new java.util.concurrent.atomic.AtomicInteger();
        // Passes once the KHttpRequest loads have settled with the screen already destroyed.
        await(() -> StandInServerTest.loadsSettled(com.garretra.kshare.http.KHttpRequest.class, quiet));
    }

    /** Turning the phone on either step of changing the bound phone makes the screen anew on step one, for the same phone. */
    @Test
    public void theChangePhoneStepsTurnWithThePhone() throws Exception {
        ChildModeTest.login();
        org.robolectric.android.controller.ActivityController<cn.symetix.gallavia.login.phone_number.ChangePhoneNumberActivity> steps =
                Robolectric.buildActivity(cn.symetix.gallavia.login.phone_number.ChangePhoneNumberActivity.class,
                        new Intent().putExtra("data", StandInServer.loginPhone())).setup();
        // Recreating before any tap checks that step one survives a rebuild on its own.
        steps.recreate();
        tap(steps.get().findViewById(R.id.btn_start)); // step two: the code sent to the bound phone
        await(() -> steps.get().findViewById(R.id.tv_reacquire).isShown());
        // The screen is recreated while it is on step two, and it must come back on step one.
        steps.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        String phone = StandInServer.loginPhone();
        // The tip must end in the last four digits of the phone the intent passed in, so the
        // rebuilt screen still holds the same phone.
        assertTrue(((TextView) steps.get().findViewById(R.id.tv_tip)).getText().toString().endsWith(phone.substring(phone.length() - 4)));
        // Step two must be reachable again from the rebuilt step one.
        tap(steps.get().findViewById(R.id.btn_start));
        await(() -> steps.get().findViewById(R.id.tv_reacquire).isShown());
    }

    /** The account's and login's other screens, each opened as its caller opens it: its back closes it. */
    @Test
    public void accountAndLoginPages() throws Exception {
        ChildModeTest.login();
        // A plain Activity serves as the caller that the launch and launche helpers below start
        // their screens from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // About's contact row opens a screen whose title_header_left button must close it.
        backCloses(open(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.id.rl_contact), R.id.title_header_left);
        Intent phone = new Intent(host, ChangePhoneActivity.class).putExtra("data", StandInServer.loginPhone());
        Activity change = open(Robolectric.buildActivity(ChangePhoneActivity.class, phone).setup().get(), R.id.rl_change_phone);
        tap(change.findViewById(R.id.btn_start)); // step two: the code sent to the bound phone
        touchable(change);
        // Taps the code field first, as a finger would before typing.
        tap(change.findViewById(R.id.vcv_input).findViewById(R.id.et_code));
        EditText code = change.findViewById(R.id.vcv_input).findViewById(R.id.et_code);
        Object step = ((android.support.v4.app.FragmentActivity) change).getSupportFragmentManager().findFragmentById(R.id.root);
        java.lang.reflect.Field sid = step.getClass().getDeclaredField("result_smssid"); // a code typed before the send's answer is dropped
        sid.setAccessible(true);
        await(() -> { try { return sid.get(step) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        // Entering the last character completes the code, and the screen that the check then
        // starts is what started returns.
        Activity bind = started(() -> {
            for (char c : StandInServer.lastSmsCode(StandInServer.loginPhone()).toCharArray())
                code.setText(String.valueOf(c));
        });
        // The bind screen gets the "changephone" flag, and the step screen has to be finishing by
        // then.
        assertTrue(bind.getIntent().getBooleanExtra("changephone", false));
        assertTrue(change.isFinishing());
        backCloses(started(() -> FaceVerificationSucActivity.launche(host, "Lin", "110101199001011234")), R.id.iv_back);
        backCloses(started(() -> UnRegisterLoginTipActivity.launche(host, "{\"deadline\":\"2027-01-15\"}")), R.id.iv_back1);
        backCloses(started(() -> SimpleTextActivity.launche(host, "Basic mode", "Only songs")), R.id.head_back);
        backCloses(started(() -> SmsRegisterActivity.launch(host, true, true, "Bind")), R.id.activity_top_back_btn);
        // Only the tap is made here: exporting the crash logs must not throw.
        tap(started(() -> EggsActivity.launch(host)).findViewById(R.id.export_crash_btn));
        Activity captcha = started(() -> VerificationCodeActivity.launch(host));
        tap(captcha.findViewById(R.id.head_back_btn)); // asks whether to leave
    }
}
