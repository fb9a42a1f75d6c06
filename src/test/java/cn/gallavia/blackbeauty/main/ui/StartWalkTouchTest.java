package cn.gallavia.blackbeauty.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.PrivacyAgreementDialog;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import com.garretra.kshare.WelcomeActivity;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import standin.server.StandInData;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/**
 * A first start on a phone of 360x740dp, by touch from the launcher: the consent dialog, the main screen on each tab
 * and each page of the home strip, and the sign-in screen a visitor's tap on a masked tab opens. Each shown control
 * has a size, lies on the screen and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartWalkTouchTest {

    @Test
    public void eachScreenFromTheLauncherTakesAFinger() throws Exception {
        StandInServerTest.awaitConfig();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        StandInData.reset(); // other tests change the data set
        HomeFragmentTest.bind(app, MediaPlayerService.class, Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        HomeFragmentTest.bind(app, MessageCenter.class, Robolectric.buildService(MessageCenter.class).create().get().onBind(new Intent()));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment consent = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag(PrivacyAgreementDialog.class.getSimpleName());
        StandInServerTest.assertTouchable(consent.getDialog().getWindow().getDecorView());

        StandInServerTest.tap(consent.getView().findViewById(R.id.agree_and_login_tv));
        Intent next = null;
        for (int i = 0; i < 300 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) { // the welcome screen waits its time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(MainHostActivity.class.getName(), next.getComponent().getClassName());
        MainHostActivity main = Robolectric.buildActivity(MainHostActivity.class, next).setup().get();
        View content = main.findViewById(android.R.id.tabcontent);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        for (int page = 0; page < home.tabLayout.getTabCount(); page++) {
            StandInServerTest.tap(home.tabLayout.getTabRootView(page));
            StandInServerTest.settle(home.getView().findViewById(R.id.pager));
            StandInServerTest.assertTouchable(content);
        }
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        for (int tab : new int[]{2, 4}) {
            StandInServerTest.tap(tabs.getChildTabViewAt(tab));
            StandInServerTest.assertTouchable(content);
        }
        // the tab bar: a visitor's dynamic and messages cells are masks that ask for login
        for (View cell : new View[]{tabs.getChildTabViewAt(0), main.findViewById(R.id.v_tab2_mask), tabs.getChildTabViewAt(2), main.findViewById(R.id.v_tab4_mask), tabs.getChildTabViewAt(4)})
            StandInServerTest.assertTouchable(cell);
        Activity login = StandInServerTest.started(() -> StandInServerTest.tap(main.findViewById(R.id.v_tab2_mask)));
        assertEquals(LoginByThirdActivity.class, login.getClass());
    }
}
