package cn.symetix.gallavia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.garretra.kshare.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.symetix.gallavia.R;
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

    @Test
    public void thirdPartyButtonsComeBackNotSignedInAndPhoneOpensTheAccountFlow() throws Exception {
        LoginByThirdActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);

        activity.findViewById(R.id.login_layout_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请安装微信,再进行登录！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.login_layout_qq).performClick();
        activity.findViewById(R.id.login_layout_sina).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Session.getCurrentAccount().isAnonymous());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // one-key login is not available here, so the phone button falls back to the phone-number screen
        activity.findViewById(R.id.login_layout_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterPhoneActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Every login button waits for the terms to be accepted: unticked, it shows the tip and starts nothing. */
    @Test
    public void noLoginStartsBeforeTheTermsAreAccepted() throws Exception {
        LoginByThirdActivity activity = open();
        activity.findViewById(R.id.login_layout_phone).performClick();
        activity.findViewById(R.id.login_layout_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_ruler_tips).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
