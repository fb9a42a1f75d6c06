package com.garretra.kshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.dialogs.PrivacyAgreementDialog;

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
}
