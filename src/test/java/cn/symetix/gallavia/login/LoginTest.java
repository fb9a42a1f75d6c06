package cn.symetix.gallavia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garretra.kshare.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.activity.VerificationActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.ui.LoginDeviceInfoActivity;
import java.util.Map;
import standin.server.StandInData;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** The login landing page: its third-party buttons reach the sign-in stand-ins and come back not signed in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginByThirdActivity open() throws Exception {
        StandInServerTest.awaitConfig();
        Session.getSharedSession().deleteAccount();
        LoginByThirdActivity activity = Robolectric.buildActivity(LoginByThirdActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types a code into the code screen's boxes, one digit at a time, as a keyboard does. */
    private static void typeCode(Activity screen, String code) {
        EditText field = screen.findViewById(R.id.verifiCodeView).findViewById(R.id.et_code);
        for (char c : code.toCharArray())
            field.setText(String.valueOf(c));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the code screen that next names and waits for the code the stand-in sends. */
    private static VerificationActivity codeScreen(Intent next) throws Exception {
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
        StandInServerTest.await(() -> screen.findViewById(R.id.tv_count_down_time).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The phone-number screen next opens. */
    private static EnterPhoneActivity phoneScreen(Intent next) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageCenter.class),
                Robolectric.buildService(MessageCenter.class).create().get().onBind(new Intent()));
        return Robolectric.buildActivity(EnterPhoneActivity.class, next).setup().get();
    }

    /** On the phone-number screen next opens, pastes the sign-in phone and taps next: the code screen. */
    private static VerificationActivity enterPhone(Intent next) throws Exception {
        EnterPhoneActivity enter = phoneScreen(next);
        EditText number = enter.findViewById(R.id.et_phone_num);
        number.setText(StandInServer.loginPhone()); // pasted whole
        assertEquals(number.length(), number.getSelectionStart()); // grouped 3-4-4, the cursor after the last digit
        StandInServerTest.tap(enter.findViewById(R.id.btn_next));
        return codeScreen(shadowOf(enter).getNextStartedActivity());
    }

    @Test
    public void thirdPartyButtonsComeBackNotSignedInAndPhoneCodeSignsIn() throws Exception {
        LoginByThirdActivity activity = open();
        StandInServerTest.tap(activity.findViewById(R.id.checkbox_layout));

        StandInServerTest.tap(activity.findViewById(R.id.login_layout_weixin));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请安装微信,再进行登录！", ShadowToast.getTextOfLatestToast());

        StandInServerTest.tap(activity.findViewById(R.id.login_layout_qq));
        StandInServerTest.tap(activity.findViewById(R.id.login_layout_sina));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Session.getCurrentAccount().isAnonymous());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // one-key login is not available here, so the phone button falls back to the phone-number screen
        StandInServerTest.tap(activity.findViewById(R.id.login_layout_phone));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterPhoneActivity.class.getName(), next.getComponent().getClassName());

        // the phone number, then the code sent to it, typed into the boxes
        String phone = StandInServer.loginPhone();
        VerificationActivity code = enterPhone(next);
        typeCode(code, StandInServer.lastSmsCode(phone).equals("000000") ? "111111" : "000000");
        StandInServerTest.await(() -> "verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) code.findViewById(R.id.verifiCodeView).findViewById(R.id.tv_code1)).getText().toString());
        assertTrue(Session.getCurrentAccount().isAnonymous());
        typeCode(code, StandInServer.lastSmsCode(phone));
        StandInServerTest.await(() -> !Session.getCurrentAccount().isAnonymous());
        assertEquals("10001", Session.getCurrentAccount().uid);

        // signed in on another device too; logging out all devices takes a code sent to the phone as well
        StandInData.get().answer("common_smscode_v2", Map.of("phone", phone), Map.of());
        Object otherDevice = StandInData.get().answer("user_register_phone", Map.of("phone", phone, "code", StandInServer.lastSmsCode(phone)), Map.of()).get("sig");
        LoginDeviceInfoActivity devices = Robolectric.buildActivity(LoginDeviceInfoActivity.class).setup().get();
        StandInServerTest.tap(devices.findViewById(R.id.exit_all_device_tv));
        StandInServerTest.await(() -> shadowOf(devices).peekNextStartedActivity() != null);
        code = codeScreen(shadowOf(devices).getNextStartedActivity());
        typeCode(code, StandInServer.lastSmsCode(phone));
        StandInServerTest.await(() -> Session.getCurrentAccount().isAnonymous());
        assertTrue(StandInData.get().answer("user_info", Map.of("sig", otherDevice.toString()), Map.of()).containsKey("error"));
    }

    /** 密码登录 on the phone-number screen: a wrong password is refused, the right one signs in and the screen closes. */
    @Test
    public void phoneAndPasswordSignIn() throws Exception {
        LoginByThirdActivity landing = open();
        StandInServerTest.tap(landing.findViewById(R.id.checkbox_layout));
        StandInServerTest.tap(landing.findViewById(R.id.login_layout_phone));
        EnterPhoneActivity enter = phoneScreen(shadowOf(landing).getNextStartedActivity());
        StandInServerTest.tap(enter.findViewById(R.id.tv_login_from_password));
        LoginByPhoneActivity screen = Robolectric.buildActivity(LoginByPhoneActivity.class, shadowOf(enter).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.login_et_name)).setText(StandInServer.loginPhone());
        ((EditText) screen.findViewById(R.id.login_et_password)).setText("654321");
        StandInServerTest.tap(screen.findViewById(R.id.login_layout_gallavia));
        StandInServerTest.await(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(Session.getCurrentAccount().isAnonymous());
        ((EditText) screen.findViewById(R.id.login_et_password)).setText("123456");
        StandInServerTest.tap(screen.findViewById(R.id.login_layout_gallavia));
        StandInServerTest.await(screen::isFinishing);
        assertEquals("10001", Session.getCurrentAccount().uid);
    }

    /** A ban whose dialog was open when its screen closed still lets the next ban show its dialog. */
    @Test
    public void aBanShowsItsDialogAfterTheLastScreenClosedOverIt() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        org.robolectric.android.controller.ActivityController<LoginDeviceInfoActivity> first = Robolectric.buildActivity(LoginDeviceInfoActivity.class).setup();
        cn.symetix.gallavia.ui.BaseFragmentActivity.sendBannedBroadcast("banned");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog firstDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(firstDialog.isShowing());
        first.pause().stop().destroy();
        Robolectric.buildActivity(LoginDeviceInfoActivity.class).setup();
        cn.symetix.gallavia.ui.BaseFragmentActivity.sendBannedBroadcast("banned");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != firstDialog && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Every login button waits for the terms to be accepted: unticked, it shows the tip and starts nothing. */
    @Test
    public void noLoginStartsBeforeTheTermsAreAccepted() throws Exception {
        LoginByThirdActivity activity = open();
        StandInServerTest.tap(activity.findViewById(R.id.login_layout_phone));
        StandInServerTest.tap(activity.findViewById(R.id.login_layout_weixin));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_ruler_tips).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
