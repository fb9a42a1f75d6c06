package com.garretra.kshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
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
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import com.garretra.kshare.requestobjs.GuangChang;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.PrivacyAgreementDialog;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** The launcher is the welcome screen, and on a first run it asks for privacy consent first. */
    @Test
    public void launcherAsksForPrivacyConsentOnFirstRun() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so this checks which activity the
        // launcher entry points at.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Runs what setup posted to the main looper before the dialog is looked up.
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
        // Mounted external storage is set before the screen is built, so the storage check after
        // agreeing finds an sdcard.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrivacyAgreementDialog.class.getSimpleName());
        StandInServerTest.tap(consent.getView().findViewById(R.id.agree_and_login_tv));

        Application app = RuntimeEnvironment.getApplication();
        Intent next = null;
        // Runs up to 300 rounds, each moving the looper's clock 50 ms ahead and sleeping 10 ms,
        // which gives delayed and background work about 15 simulated seconds to start the next
        // screen.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainHostActivity.class.getName(), next.getComponent().getClassName());
        // Once the main screen has started, the consent flag must be stored.
        assertTrue(SharedPreferencesUtil.getSimpleBoolean(app, "privacy_tip"));
    }

    /** A gallavia:// link, consent given, opens the main screen, which hands its item on to be opened (here a web page). */
    @Test
    public void deepLinkOpensItsItem() throws Exception {
        StandInServerTest.awaitConfig();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setSimpleBoolean(app, "privacy_tip", true);
        // Answers a bind to MediaPlayerService with the binder of a service built here, for the
        // main screen reached by the link.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaPlayerService.class),
                new ComponentName(app, MediaPlayerService.class), Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gallavia://open?data_type=4&title=Page&url=http://127.0.0.1/page?a=1"));
        link.setPackage(app.getPackageName());
        // setPackage limits resolution to this app, so the assert checks that the gallavia scheme
        // routes to WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(WelcomeActivity.class, link).setup();
        Intent main = next(app);
        assertEquals(MainHostActivity.class.getName(), main.getComponent().getClassName());
        // The main screen receives the parsed link as a GuangChang.Item extra.
        GuangChang.Item item = (GuangChang.Item) main.getSerializableExtra(MainHostActivity.INTENT_ENTRY_ITEM);
        assertEquals("http://127.0.0.1/page?a=1", item.url);

        // Each hop is built from the intent the previous screen started: main screen, then
        // GuangChangTurnActivity, then SimpleWebView.
        Robolectric.buildActivity(MainHostActivity.class, main).setup();
        Intent turn = next(app);
        assertEquals(GuangChangTurnActivity.class.getName(), turn.getComponent().getClassName());
        Robolectric.buildActivity(GuangChangTurnActivity.class, turn).setup();
        Intent web = next(app);
        assertEquals(SimpleWebView.class.getName(), web.getComponent().getClassName());
    }

    /** A link whose page carries a return address of its own opens the whole page address. */
    @Test
    public void deepLinkKeepsTheAddressInItsPage() throws Exception {
        StandInServerTest.awaitConfig();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setSimpleBoolean(app, "privacy_tip", true);
        String page = "http://127.0.0.1/page?a=1&back=http://127.0.0.1/";
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("gallavia://open?data_type=4&title=Page&url=" + page))).setup();
        GuangChang.Item item = (GuangChang.Item) next(app).getSerializableExtra(MainHostActivity.INTENT_ENTRY_ITEM);
        assertEquals(page, item.url);
    }

    /**
     * getNextStartedActivity removes each intent it returns, so every call sees only later starts,
     * and service intents are discarded while polling goes on.
     */
    private static Intent next(Application app) throws Exception {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
            // the main screen's own services and checks start other screens on the way
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("Service")) next = null;
        }
        assertNotNull(next);
        return next;
    }
}
