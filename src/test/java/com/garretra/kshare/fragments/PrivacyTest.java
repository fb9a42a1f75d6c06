package com.garretra.kshare.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.tap;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Checkable;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.SettingActivity;
import com.garretra.kshare.childmode.ChildModeTest;
import com.garretra.kshare.requestobjs.RequestObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

/** Settings → 隐私限制: a row's choice is kept by the server, and the page opened again shows it. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /** Opens the privacy page from the settings screen's row, once it has read the danmu switch and the hide switches. */
    private static CommonFragmentActivity open(SettingActivity settings) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // a click re-enables clicks on the next main-loop turn
        tap(settings.findViewById(R.id.privateLayout));
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivateSettingFragment.class, next.getSerializableExtra("clazz"));
        CommonFragmentActivity page = Robolectric.buildActivity(CommonFragmentActivity.class, next).setup().get();
        Fragment privacy = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof PrivateSettingFragment)
                privacy = f;
        Fragment shown = privacy;
        // the page reads them 300 ms after it shows; a tap while a read is in flight is dropped (RequestObj's re-entry guard)
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return !reading(shown, "userSetting") && !reading(shown, "danMuStatus");
        });
        return page;
    }

    private static boolean reading(Fragment page, String request) {
        try {
            java.lang.reflect.Field f = PrivateSettingFragment.class.getDeclaredField(request);
            f.setAccessible(true);
            return f.get(page) == null || ((RequestObj) f.get(page)).getStatus() == RequestObj.RequestStatus.Requesting;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theDanmuAndHideRowsKeepTheirChoice() throws Exception {
        ChildModeTest.login();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CommonFragmentActivity page = open(settings);
        StandInServerTest.assertTouchable(page.getWindow().getDecorView());
        Checkable danmu = page.findViewById(R.id.setting_dan_mu_btn), fortune = page.findViewById(R.id.setting_hide_fortune);
        assertTrue(danmu.isChecked());
        assertFalse(fortune.isChecked());
        tap(page.findViewById(R.id.danMuLayout));
        await(() -> !danmu.isChecked());
        tap(page.findViewById(R.id.fl_hide_fortune));
        await(fortune::isChecked);
        tap(page.findViewById(R.id.head_back));
        assertTrue(page.isFinishing());

        CommonFragmentActivity again = open(settings);
        assertFalse(((Checkable) again.findViewById(R.id.setting_dan_mu_btn)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.setting_hide_fortune)).isChecked());
    }
}
