package com.garretra.kshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.PrivacyAgreementDialog;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** The launcher is the welcome screen, and on a first run it asks for privacy consent first. */
    @Test
    public void launcherAsksForPrivacyConsentOnFirstRun() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrivacyAgreementDialog.class.getSimpleName());
        assertNotNull(consent);
        assertTrue(consent.getDialog().isShowing());
    }

    /** Agreeing stores the consent, sets up the app and its store, then opens the main screen. */
    @Test
    public void agreeingOpensTheMainScreen() throws Exception {
        // the device's shared storage (the permission check asks for it)
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrivacyAgreementDialog.class.getSimpleName());
        consent.getView().findViewById(R.id.agree_and_login_tv).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainHostActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPreferencesUtil.getSimpleBoolean(app, "privacy_tip"));
    }
}
