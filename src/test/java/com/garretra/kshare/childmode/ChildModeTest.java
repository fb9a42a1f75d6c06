/*
 * Drives child mode under Robolectric against StandInServer: setting and removing the PIN through
 * ChildModeSettingActivity's fragments, the daily play limit and the night curfew that
 * ChildModeStat computes, and the child home closing when the time runs out. Before each test the
 * default time zone is shifted so the clock reads about half past twelve. After each test the zone
 * is put back, the account is deleted and StandInData is reset, so no test sees another's login or
 * clock. Other test classes use the static login helper to get a signed-in phone user.
 */
package com.garretra.kshare.childmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.garretra.kshare.Session;
import com.garretra.kshare.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import cn.gallavia.blackbeauty.base.bean.LoginResult;
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;
import cn.gallavia.blackbeauty.login.presenter.LoginPresenter;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import standin.server.StandInData;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** Child mode: on and off with a PIN, the 40-minute daily limit and the 22:00-06:00 curfew. */
@RunWith(RobolectricTestRunner.class)
public class ChildModeTest {
    /**
     * The default zone found before each test, put back after it because atHour replaces the
     * JVM-wide default.
     */
    private TimeZone zone;

    /**
     * Noon keeps ChildModeStat outside the 22:00-06:00 curfew for tests that don't set their own
     * hour.
     */
    @Before
    public void daytime() {
        zone = TimeZone.getDefault();
        atHour(12);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // Because the account is deleted here, each test that needs a user must call login itself.
        logout();
    }

    /** Signs out and gives the stand-in its first data set, so the next test starts as a first run does. */
    public static void logout() {
        Session.getSharedSession().deleteAccount();
        StandInData.reset();
    }

    /** A time zone in which the clock now shows the given hour (and half past). */
    static void atHour(int hour) {
        // Minutes since UTC midnight, from 0 to 1439.
        long utcMinutes = (System.currentTimeMillis() / 60000) % (24 * 60);
        // Offset that moves the clock to hour:30, taken modulo a day; half past leaves about half
        // an hour before the hour could change during the test. Example: at 03:10 UTC (190) and
        // hour 22, 1350 - 190 = 1160.
        long offset = Math.floorMod(hour * 60 + 30 - utcMinutes, 24 * 60);
        // Offsets are kept within -12 h to +12 h, so 1160 becomes -280 minutes; 03:10 minus 4 h 40
        // min is 22:30 of the previous day, still hour 22.
        if (offset > 12 * 60) offset -= 24 * 60;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "test"));
        // Calendar reads the new default zone, so this checks that the clock shows the hour asked
        // for.
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    /** Logs in by phone code as the stand-in's phone user. */
    public static void login() throws Exception {
        StandInServerTest.awaitConfig();
        String phone = StandInServer.loginPhone();
        AtomicReference<String> sid = new AtomicReference<>();
        AtomicReference<LoginResult> login = new AtomicReference<>();
        LoginPresenter presenter = new LoginPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        presenter.setUIImpletation(new StandInServerTest.Ui() {
            @Override public void onVerifiResult(VerifiCodeResult result) { sid.set(result.getSmssid()); }
            @Override public void onLoginSuccess(LoginResult result) { login.set(result); }
        });
        // The code can only be used with the sid from the verification reply, so the login waits
        // for it; StandInServer.lastSmsCode gives the code it sent to that phone.
        presenter.getVerifiCode(phone);
        await(() -> sid.get() != null);
        presenter.loginByPhone(phone, sid.get(), StandInServer.lastSmsCode(phone));
        await(() -> login.get() != null);
        // A successful login replaces the anonymous account in Session.
        assertFalse(Session.getCurrentAccount().isAnonymous());
    }

    private static Fragment shown(ChildModeSettingActivity a) {
        // Runs pending main-loop work, such as fragment transactions, so the fragment found in the
        // container is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(com.zhihu.matisse.R.id.root);
    }

    /** Taps the PIN boxes and types the PIN, as the keyboard does. */
    private static void enterPin(Fragment pass, String pin) {
        EditText field = pass.getView().findViewById(R.id.et_code);
        StandInServerTest.tap(field);
        field.setText(pin);
        // Idling lets the screen handle the typed PIN before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ChildModeSettingActivity settings(int data) {
        // The "data" extra picks which screen the settings activity starts on, e.g. launch_tip or
        // launch_play_timeout.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildModeSettingActivity.class).putExtra("data", data);
        return Robolectric.buildActivity(ChildModeSettingActivity.class, intent).setup().get();
    }

    /** Turning on asks the stand-in for a bound phone, takes a PIN twice; turning off takes the same PIN. */
    @Test
    public void childModeOnAndOffWithAPin() throws Exception {
        login();
        Application app = RuntimeEnvironment.getApplication();
        // With no stored PIN, the tip screen's start button leads to setting a new PIN rather than
        // to closing child mode.
        PreferencesUtils.setChildModePass(null);

        ChildModeSettingActivity on = settings(ChildModeSettingActivity.launch_tip);
        ChildModeTipFragment tip = (ChildModeTipFragment) shown(on);
        StandInServerTest.tap(tip.btn_start);
        // The PIN screen appears only after a server reply, so the test waits for it.
        await(() -> shown(on) instanceof ChildModePassFragment);
        Fragment pass = shown(on);
        enterPin(pass, "1234");
        // One entry is not enough; child mode turns on only after the second, confirming entry.
        assertFalse(PreferencesUtils.isChildMode());
        enterPin(pass, "1234");
        assertEquals("1234", PreferencesUtils.getChildModePass());
        // Turning on starts the child home.
        assertEquals(ChildModeMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ChildModeSettingActivity off = settings(ChildModeSettingActivity.launch_tip);
        StandInServerTest.tap(((ChildModeTipFragment) shown(off)).btn_start);
        // With child mode now on and a PIN stored, the same button leads to the screen that takes
        // the PIN to turn it off.
        Fragment close = shown(off);
        StandInServerTest.assertTouchable(close.getView());
        // A wrong PIN leaves child mode on.
        enterPin(close, "9999");
        assertTrue(PreferencesUtils.isChildMode());
        enterPin(close, "1234");
        assertFalse(PreferencesUtils.isChildMode());
        // Turning off returns to the normal main host.
        assertEquals(MainHostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A second PIN that differs from the first sets nothing and starts the entry over. */
    @Test
    public void mismatchedPinsDoNotTurnChildModeOn() {
        PreferencesUtils.setChildModePass(null);
        ChildModeSettingActivity a = settings(ChildModeSettingActivity.launch_tip);
        // Pushes the opening PIN screen straight into the container, skipping the tip screen.
        com.garretra.kshare.utils.KShareUtil.push(a, new ChildModePassFragment(ChildModePassFragment.act_open), com.zhihu.matisse.R.id.root);
        Fragment pass = shown(a);
        // Trace: 1234 is the first entry, 4321 does not match it and restarts entry, the next 4321
        // is a new first entry, and the last 4321 confirms it.
        enterPin(pass, "1234");
        enterPin(pass, "4321");
        enterPin(pass, "4321");
        assertFalse(PreferencesUtils.isChildMode());
        enterPin(pass, "4321");
        assertEquals("4321", PreferencesUtils.getChildModePass());
    }

    /** Turning the phone while the PIN screen shows recreates the screen without a crash. */
    @Test
    public void pinScreenSurvivesATurnOfThePhone() {
        ActivityController<ChildModeSettingActivity> c = Robolectric.buildActivity(ChildModeSettingActivity.class).setup();
        com.garretra.kshare.utils.KShareUtil.push(c.get(), new ChildModePassFragment(ChildModePassFragment.act_open), com.zhihu.matisse.R.id.root);
        assertTrue(shown(c.get()) instanceof ChildModePassFragment);
        // Recreating the activity rebuilds the fragment from saved state, as a rotation does.
        c.recreate();
        assertNotNull(shown(c.get()));
    }

    @Test
    public void curfewFrom22To6AllowsNoPlay() {
        ChildModeStat stat = ChildModeStat.get();
        // With no time played, check returns the whole day's allowance at any hour outside the
        // curfew.
        stat.resetPlayTime();
        atHour(22);
        // Hours 22 and 5 fall in the curfew; 6 and 21 lie just outside it.
        assertEquals(ChildModeStat.play_badtime, stat.check());
        atHour(5);
        assertEquals(ChildModeStat.play_badtime, stat.check());
        atHour(6);
        assertEquals(ChildModeStat.max_play_time, stat.check());
        atHour(21);
        assertEquals(ChildModeStat.max_play_time, stat.check());
    }

    @Test
    public void fortyMinutesADayThenTimeout() {
        ChildModeStat stat = ChildModeStat.get();
        // A window that began a minute ago counts as the current day, so check does not reset the
        // played time.
        stat.start_time = System.currentTimeMillis() - 60000;
        stat.resetPlayTime();
        stat.addPlayTime(39 * 60 * 1000);
        // Using 39 of the 40 minutes leaves 60,000 ms; one more minute reaches the limit, and
        // check then returns play_timeout instead of a time.
        assertEquals(60 * 1000, stat.check());
        stat.addPlayTime(60 * 1000);
        assertEquals(ChildModeStat.play_timeout, stat.check());
    }

    /** A window that began more than a day ago (or in the future) starts again with no time played. */
    @Test
    public void aNewDayWindowStartsAgain() {
        ChildModeStat stat = ChildModeStat.get();
        // The window is over a day old, so check starts a new one and the full max_play_time
        // played is not counted.
        stat.start_time = System.currentTimeMillis() - ChildModeStat._1day - 60000;
        stat.addPlayTime(ChildModeStat.max_play_time);
        assertEquals(ChildModeStat.max_play_time, stat.check());
        stat.addPlayTime(ChildModeStat.max_play_time);
        // A window start in the future is treated the same way.
        stat.start_time = System.currentTimeMillis() + 3600000;
        assertEquals(ChildModeStat.max_play_time, stat.check());
    }

    /** The child home counts each minute used; when the day's time is used up it closes and asks for the PIN. */
    @Test
    public void childHomeClosesWhenTheTimeIsUsedUp() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setSimpleBoolean(app, "privacy_tip", true);
        // The home needs a stored PIN so it can ask for it when it closes.
        PreferencesUtils.setChildModePass("1234");
        ChildModeStat stat = ChildModeStat.get();
        stat.start_time = System.currentTimeMillis() - 60000;
        stat.resetPlayTime();
        // Only 30 seconds of the allowance remain.
        stat.addPlayTime(ChildModeStat.max_play_time - 30000);

        ChildModeMainActivity home = Robolectric.buildActivity(ChildModeMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        // Backdating last_time makes the next count see 61 seconds of use, more than the 30
        // seconds left.
        home.last_time -= 61000; // a minute of use (the app reads the wall clock)
        // Advancing the main looper's clock by 61 s runs the home's scheduled count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(home.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started first, so started intents are skipped until the
        // settings one appears.
        while (next != null && !ChildModeSettingActivity.class.getName().equals(next.getComponent().getClassName()))
            next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ChildModeSettingActivity.launch_play_timeout, next.getIntExtra("data", 0));
        // The counted minute is added to played_time, which brings it past the limit.
        assertTrue(stat.played_time >= ChildModeStat.max_play_time);
    }
}
