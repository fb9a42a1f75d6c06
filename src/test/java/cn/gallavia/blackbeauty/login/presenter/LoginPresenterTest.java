/*
 * Drives LoginPresenter's account jobs against StandInServer and checks each result through a
 * further LoginApi call or the data StandInData holds. These jobs are phone-code login, password
 * changes, phone binding, logout from all devices, account deletion, the real-name check and the
 * label pick. Before each test, signIn resets StandInData and gives the presenter a dynamic-proxy
 * LoginUII that records every callback into told. It then logs in by SMS code, and signOut deletes
 * the shared session account afterwards. Presenter calls answer asynchronously, so tests wait for
 * a callback name with awaitTold. One test walks the app's real screens instead, with onTop
 * standing in for the phone's activity stack.
 */
package cn.gallavia.blackbeauty.login.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.activity.VerificationActivity;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.login.WeiXinOnekeyLoginActivity;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.zone.MyZoneFragmentNew2;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import tv.danmaku.ijk.media.MediaPlayerService;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.SettingActivity;
import com.garretra.kshare.WelcomeActivity;
import com.garretra.kshare.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.gallavia.blackbeauty.base.bean.IsAuthResult;
import cn.gallavia.blackbeauty.base.bean.LoginResult;
import cn.gallavia.blackbeauty.base.bean.UnRegisterResult;
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;
import cn.gallavia.blackbeauty.login.activity.PasswordActivity;
import cn.gallavia.blackbeauty.login.activity.RealNameVerifiedActivity;
import cn.gallavia.blackbeauty.login.api.LoginApi;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.AccountManagerActivity;
import cn.symetix.gallavia.login.ChangePhoneActivity;
import cn.gallavia.blackbeauty.login.uii.LoginUII;
import org.dortevel.fastapi.API;
import standin.server.StandInData;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** The account jobs of the login screens, through LoginPresenter and LoginApi, the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {
    /** What the presenter told its screen: callback name to its argument (or "" when it has none). */
    private final Map<String, Object> told = new ConcurrentHashMap<>();
    /**
     * Built fresh for each test on a plain Activity; every screen callback it makes ends up in
     * told.
     */
    private LoginPresenter presenter;
    /**
     * Context for the presenter and for the direct LoginApi requests in loginByPassword and
     * authOf.
     */
    private Activity activity;

    @Before
    public void signIn() throws Exception {
        // Runs before StandInData.reset and before any request, so the sign-in below doesn't start
        // too early.
        StandInServerTest.awaitConfig();
        StandInData.reset(); // the tests change the signed-in user's account
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter = new LoginPresenter(activity);
        presenter.setUIImpletation((LoginUII) Proxy.newProxyInstance(LoginUII.class.getClassLoader(), new Class<?>[]{LoginUII.class},
                (proxy, method, args) -> {
                    // A second call to the same callback overwrites the first entry, which is why
                    // tests remove a key before waiting on it again. A null first argument maps to
                    // "" just as a no-argument callback does, so the two can't be told apart here.
                    told.put(method.getName(), args == null || args[0] == null ? "" : args[0]);
                    return null;
                }));
        String phone = StandInServer.loginPhone();
        // Java evaluates arguments left to right, so smsSid has requested the code before
        // lastSmsCode reads it, and the code belongs to this request.
        presenter.loginByPhone(phone, smsSid(phone), StandInServer.lastSmsCode(phone));
        awaitTold("onLoginSuccess");
        // 10001 is the uid of the login phone's user in StandInData; later tests compare against
        // the same number.
        assertEquals("10001", Session.getCurrentAccount().uid);
    }

    /** Signed out again: the session outlives the test. */
    @After
    public void signOut() {
        Session.getSharedSession().deleteAccount();
    }

    private String smsSid(String phone) throws Exception {
        // Without this removal, an onVerifiResult left from an earlier request would end the wait
        // at once and hand back that request's sid.
        told.remove("onVerifiResult");
        presenter.getVerifiCode(phone);
        awaitTold("onVerifiResult");
        return ((VerifiCodeResult) told.get("onVerifiResult")).getSmssid();
    }

    private void awaitTold(String name) throws InterruptedException {
        // Looks only for the key, not its value, so success and failure are told apart by waiting
        // on differently named callbacks.
        StandInServerTest.await(() -> told.containsKey(name));
    }

    /** Logs in by phone and password as the password screen does: md5(phone + md5(password)). */
    private Boolean loginByPassword(String phone, String password) throws Exception {
        // The key "ok" appears only when either callback fires, so it marks completion; its value
        // tells which one fired, e.g. a refused password yields false rather than null.
        Map<String, Boolean> done = new ConcurrentHashMap<>();
        // For phone 13900000009 and password 123456, the sent hash is md5sum("13900000009" +
        // md5sum("123456")).
        API.get(activity, LoginApi.class).loginByPwd(phone, MD5.md5sum(phone + MD5.md5sum(password)))
                .success((LoginResult r) -> done.put("ok", true)).faild(e -> done.put("ok", false));
        StandInServerTest.await(() -> done.containsKey("ok"));
        return done.get("ok");
    }

    /** The screens the app started, in order, the top last; each behind the top paused and stopped as on a phone. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * With no instance to exclude, it returns as soon as any instance of type is on top.
     */
    private <T extends Activity> T onTop(Class<T> type) throws Exception {
        return onTop(type, null);
    }

    /** Starts each screen the app asked for over the top one and closes the finished ones, until a type other than not is on top. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T onTop(Class<T> type, Activity not) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each poll runs 50 ms of main-looper clock so posted and delayed work runs, then takes at
        // most one newly started intent.
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                try {
                    // The old top pauses before the new screen is created and resumed and stops
                    // only after that. It stops only if it isn't already finishing; a screen that
                    // finished itself on the way is torn down by the loop below.
                    ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                    if (below != null) below.pause();
                    stack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup());
                    if (below != null && !below.get().isFinishing()) below.stop();
                } catch (ClassNotFoundException e) {
                    // An intent naming a class that can't be loaded fails the test rather than
                    // being skipped.
                    throw new AssertionError(e);
                }
            }
            // Walking from the top down keeps index i valid after a removal, since only entries
            // already visited shift.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (!c.get().isFinishing()) continue;
                stack.remove(i);
                // After the removal, i equals the size only if the removed screen was the top. In
                // that case the screen below is restarted and resumed between the old top's pause
                // and stop, as when a phone goes back. A finished screen lower down is only
                // destroyed.
                if (i == stack.size()) {
                    c.pause();
                    // With i at 0 the bottom screen finished and nothing is left to resume.
                    if (i > 0) stack.get(i - 1).restart().resume();
                    c.stop();
                }
                c.destroy();
            }
            // Relies on at least one screen still being in the stack.
            Activity top = stack.get(stack.size() - 1).get();
            // Once the wanted screen is on top, two more seconds of looper clock let its startup
            // work and requests finish before the caller touches its views.
            if (type.isInstance(top) && top != not) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Comparing with not by identity lets a caller wait for a second instance of a class
            // already on top.
            return type.isInstance(top) && top != not;
        });
        // The cast holds because the wait only ended once type.isInstance was true for this top.
        return (T) stack.get(stack.size() - 1).get();
    }

    /** Signed in through the code screens, Settings, account, phone, change password: the old password opens the new-password page, which sets the new one. */
    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        String phone = StandInData.PHONE_USER_PHONE;
        Application app = RuntimeEnvironment.getApplication();
        // Mounted external storage and the two bound services below are the same setup
        // HomeFragmentTest.open makes before opening the main screen.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Binding either service connects to the binder of an instance built here, so the screens
        // get a binder when they bind.
        for (Class<? extends android.app.Service> service : List.of(MediaPlayerService.class, MessageCenter.class))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service),
                    Robolectric.buildService(service).create().get().onBind(new Intent()));
        // Drops the account signIn created, so the launch takes the signed-out path with the
        // privacy dialog and the login offers.
        Session.getSharedSession().deleteAccount();
        // Clears intents recorded so far, so onTop begins with the launch intent started next.
        shadowOf(app).clearNextStartedActivities();
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        WelcomeActivity welcome = onTop(WelcomeActivity.class);
        // The dialog fragment appears only after the welcome screen has run; its agree button is
        // tapped once it is found by tag.
        StandInServerTest.await(() -> welcome.getSupportFragmentManager().findFragmentByTag("PrivacyAgreementDialog") != null);
        StandInServerTest.tap(((android.support.v4.app.DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("PrivacyAgreementDialog")).getDialog().findViewById(R.id.agree_and_login_tv));
        // signed out, the main screen offers the WeChat one-key login first; the user closes it
        StandInServerTest.tap(onTop(WeiXinOnekeyLoginActivity.class).findViewById(R.id.login_close_tv));
        MainHostActivity main = onTop(MainHostActivity.class);
        // Signed out, this tab's mask leads to the login landing screen rather than the tab.
        StandInServerTest.tap(main.findViewById(R.id.v_tab4_mask));
        LoginByThirdActivity landing = onTop(LoginByThirdActivity.class);
        // The checkbox is tapped before the phone option, in that order.
        StandInServerTest.tap(landing.findViewById(R.id.checkbox_layout));
        StandInServerTest.tap(landing.findViewById(R.id.login_layout_phone));
        EnterPhoneActivity enter = onTop(EnterPhoneActivity.class);
        ((EditText) enter.findViewById(R.id.et_phone_num)).setText(phone);
        StandInServerTest.tap(enter.findViewById(R.id.btn_next));
        VerificationActivity code = onTop(VerificationActivity.class);
        // The code is typed only after the countdown view is visible.
        StandInServerTest.await(() -> code.findViewById(R.id.tv_count_down_time).getVisibility() == View.VISIBLE);
        EditText field = code.findViewById(R.id.verifiCodeView).findViewById(R.id.et_code);
        // Each setText holds a single character, so the code view receives the code digit by digit
        // rather than all at once.
        for (char c : StandInServer.lastSmsCode(phone).toCharArray())
            field.setText(String.valueOf(c));
        // Only waits for login to return to the main screen; the taps below keep using the earlier
        // main reference.
        onTop(MainHostActivity.class);
        // Child tab 4 is the one whose fragment is found under TAB_ZONE_TAG below.
        StandInServerTest.tap(((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(4));
        MyZoneFragmentNew2 me = (MyZoneFragmentNew2) main.getSupportFragmentManager().findFragmentByTag(MainHostActivity.TAB_ZONE_TAG);
        StandInServerTest.tap(me.getView().findViewById(R.id.head_setting));
        SettingActivity settings = onTop(SettingActivity.class);
        StandInServerTest.tap(settings.findViewById(R.id.setting_layout_account_manager));
        AccountManagerActivity account = onTop(AccountManagerActivity.class);
        // The masked phone number appearing shows the account data has loaded before the row is
        // tapped.
        StandInServerTest.await(() -> ((TextView) account.findViewById(R.id.account_phone)).getText().toString().contains("****"));
        StandInServerTest.tap(account.findViewById(R.id.rl_account_phone));
        ChangePhoneActivity change = onTop(ChangePhoneActivity.class);
        StandInServerTest.tap(change.findViewById(R.id.rl_change_password));
        PasswordActivity old = onTop(PasswordActivity.class);
        ((EditText) old.findViewById(R.id.et_password)).setText("123456");
        StandInServerTest.tap(old.findViewById(R.id.btn_next));
        // Passing old makes onTop wait for a second PasswordActivity rather than returning the one
        // already on top.
        PasswordActivity fresh = onTop(PasswordActivity.class, old);
        ((EditText) fresh.findViewById(R.id.et_password)).setText("s3cret");
        StandInServerTest.tap(fresh.findViewById(R.id.btn_next));
        // The password screens closing back to ChangePhoneActivity marks the change as done before
        // logging in directly.
        onTop(ChangePhoneActivity.class);
        assertTrue(loginByPassword(phone, "s3cret"));
        assertEquals(false, loginByPassword(phone, "123456"));
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        // The three-argument form takes the old password; a wrong one must leave 123456 working.
        presenter.changePassword(StandInData.PHONE_USER_PHONE, "wrong", "s3cret");
        awaitTold("onChangePasswordFaild");
        assertTrue(loginByPassword(StandInData.PHONE_USER_PHONE, "123456"));
    }

    /** Forgotten password: the code sent to the phone sets a new one. */
    @Test
    public void smsCodeSetsANewPassword() throws Exception {
        String phone = StandInData.PHONE_USER_PHONE;
        // The four-argument form takes an SMS sid and code in place of the old password.
        presenter.changePassword(phone, smsSid(phone), StandInServer.lastSmsCode(phone), "fresh1");
        awaitTold("onChangePasswordSuccess");
        assertTrue(loginByPassword(phone, "fresh1"));
    }

    @Test
    public void boundPhoneLogsInToTheSameAccount() throws Exception {
        String phone = "13900000009";
        // After the bind, a code login with this number must land on uid 10001, the signed-in
        // account, not a new one.
        presenter.bindPhone(phone, smsSid(phone), StandInServer.lastSmsCode(phone));
        awaitTold("onBindPhoneSuccess");
        // signIn left an onLoginSuccess entry; removing it makes the wait below see only the new
        // login.
        told.remove("onLoginSuccess");
        presenter.loginByPhone(phone, smsSid(phone), StandInServer.lastSmsCode(phone));
        awaitTold("onLoginSuccess");
        assertEquals("10001", Session.getCurrentAccount().uid);
    }

    @Test
    public void aWrongCodeBindsNothing() throws Exception {
        String phone = "13900000008";
        presenter.bindPhone(phone, smsSid(phone), "wrong");
        awaitTold("onBindPhoneFaild");
    }

    /** Logging out all devices makes the current sign-in worthless: the real-name state reads as not signed in. */
    @Test
    public void exitAllDevicesDropsTheSignIn() throws Exception {
        String phone = StandInData.PHONE_USER_PHONE;
        // The token serves both to request the code and to log out all devices.
        String sig = Session.getCurrentAccount().mToken;
        // Removed for the same reason smsSid removes it.
        told.remove("onVerifiResult");
        presenter.getVerifiCode2(sig);
        awaitTold("onVerifiResult");
        String sid = ((VerifiCodeResult) told.get("onVerifiResult")).getSmssid();
        presenter.exitAllDevice(sid, StandInServer.lastSmsCode(phone), sig);
        awaitTold("onExitAllDeviceSuccess");
        // authOf's request carries the old sign-in; getAuth reading 0 shows it no longer counts.
        assertEquals(0, authOf().getAuth());
    }

    @Test
    public void deletedAccountSignsUpAnew() throws Exception {
        String phone = StandInData.PHONE_USER_PHONE;
        // The argument order here is sid, code, phone and token.
        presenter.unRegister(smsSid(phone), StandInServer.lastSmsCode(phone), phone, Session.getCurrentAccount().mToken);
        awaitTold("onUnRegisterSuccess");
        // the screen goes on (to the notice and out of the account) only with the date of deletion
        String deadline = ((UnRegisterResult) told.get("onUnRegisterSuccess")).getDeadline();
        assertFalse(deadline == null || deadline.isEmpty());
        told.remove("onLoginSuccess");
        presenter.loginByPhone(phone, smsSid(phone), StandInServer.lastSmsCode(phone));
        awaitTold("onLoginSuccess");
        LoginResult again = (LoginResult) told.get("onLoginSuccess");
        // getNew being 1 and a uid other than 10001 show the same phone created a fresh account.
        assertEquals(1, again.getNew());
        assertNotEquals("10001", again.getResult().getUid());
    }

    /** The real-name form sends name and id number; the identity check then reads as passed. */
    @Test
    public void realNameFormPassesTheIdentityCheck() throws Exception {
        // The check reads 0 before the form, so the later 1 comes from this submission.
        assertEquals(0, authOf().is_auth());
        RealNameVerifiedActivity form = Robolectric.buildActivity(RealNameVerifiedActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_user_name)).setText("Lin");
        ((EditText) form.findViewById(R.id.et_user_id)).setText("41000119910101123X");
        StandInServerTest.tap(form.findViewById(R.id.btn_submit));
        // The form finishing after submit marks the request as answered.
        StandInServerTest.await(form::isFinishing);
        assertEquals(1, authOf().is_auth());
    }

    private IsAuthResult authOf() throws InterruptedException {
        Map<String, IsAuthResult> got = new ConcurrentHashMap<>();
        // Only a success callback is registered, so got is filled only on success.
        API.get(activity, LoginApi.class).hasIDAuth().success((IsAuthResult r) -> got.put("r", r));
        StandInServerTest.await(() -> got.containsKey("r"));
        return got.get("r");
    }

    /** The certification label picked on the label screen (as the profile editor opens it) is saved as the account's label. */
    @Test
    public void pickedCertificationLabelIsSaved() throws Exception {
        com.garretra.kshare.CommonFragmentActivity.launch(activity, cn.gallavia.blackbeauty.mine.setting.auth.AuthSelectFragment.class);
        // launch only records the intent under Robolectric; the screen is built from it here.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(com.garretra.kshare.CommonFragmentActivity.class, next).setup().get();
        android.support.v7.widget.RecyclerView rcv = screen.findViewById(R.id.rcv);
        // The labels load asynchronously, so the main looper is idled until the list holds its two
        // items.
        StandInServerTest.await(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            return rcv.getAdapter() != null && rcv.getAdapter().getItemCount() == 2;
        });
        // Measures and lays out the list by hand at 1080 px wide, so its item views exist as
        // children before one is tapped.
        rcv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.AT_MOST));
        rcv.layout(0, 0, 1080, rcv.getMeasuredHeight());
        // Picks the second label; head_right then saves it and the screen finishes.
        StandInServerTest.tap(rcv.getChildAt(1));
        StandInServerTest.tap(screen.findViewById(R.id.head_right));
        StandInServerTest.await(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            return screen.isFinishing();
        });
        // Reads the user_info answer for uid 10001 straight from StandInData, without a request,
        // and compares its auth field with the second label's text.
        assertEquals("金牌主播", ((Map<?, ?>) StandInData.get().answer("user_info", Map.of("uid", "10001"), Map.of()).get("result")).get("auth"));
    }
}
