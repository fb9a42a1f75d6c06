package com.garretra.kshare.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.tap;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.Session;
import com.garretra.kshare.SettingActivity;
import com.garretra.kshare.childmode.ChildModeTest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleUserList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/**
 * Settings → 隐私设置 and 私信设置 (shown while the server's common property privacy_switch is 1): a row's choice
 * is kept by the server, and the page opened again shows it; 私信设置's pages are a VIP's or a peer's.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /** Opens the privacy page from the settings screen's row, once it has read the danmu switch and the hide switches. */
    private static CommonFragmentActivity open(SettingActivity settings) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // a click re-enables clicks on the next main-loop turn
        tap(settings.findViewById(R.id.privateLayout));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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

    /** The settings screen once the app has read the server's common properties (as the main screen does at its start). */
    private static SettingActivity settings() throws Exception {
        ChildModeTest.login();
        SimpleUserList.initServiceUids();
        await(() -> SimpleUserList.roomProperty.privacy_switch == 1);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps row on from and sets up the page it opens, which must show fragment. */
    private static CommonFragmentActivity page(android.app.Activity from, int row, Class<?> fragment) {
        shadowOf(Looper.getMainLooper()).idle(); // a click re-enables clicks on the next main-loop turn
        tap(from.findViewById(row));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(fragment, next.getSerializableExtra("clazz"));
        CommonFragmentActivity page = Robolectric.buildActivity(CommonFragmentActivity.class, next).setup().get();
        StandInServerTest.assertTouchable(page.getWindow().getDecorView());
        return page;
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aVipsMessagePrivacyChoicesAreKept() throws Exception {
        StandInData.get().vips.add("10001");
        CommonFragmentActivity msg = page(settings(), R.id.setting_privacy_msg, PrivateMsgFragment.class);
        CommonFragmentActivity at = page(msg, R.id.at_me_rl, PrivateSelectFragment.class);
        tap(at.findViewById(R.id.item_three_rl)); // 互相关注的人
        await(() -> ((ImageView) at.findViewById(R.id.item_three_select_iv)).getDrawable() != null);
        tap(at.findViewById(R.id.btn_back));
        CommonFragmentActivity personal = page(msg, R.id.btn_privacy_setting, PrivateMsgPersonalFragment.class);
        CommonFragmentActivity fans = page(personal, R.id.btn_fans, PrivateSelectFragment.class);
        tap(fans.findViewById(R.id.btn_self)); // 仅自己可见
        await(() -> ((ImageView) fans.findViewById(R.id.iv_self)).getDrawable() != null);

        Session.getSharedSession().deleteAccount(); // a later login reads the choices from the server
        CommonFragmentActivity again = page(settings(), R.id.setting_privacy_msg, PrivateMsgFragment.class);
        assertEquals(again.getString(R.string.at_me_mutual_follow), text(again, R.id.at_me_value_tv));
        assertEquals(again.getString(R.string.all_people), text(again, R.id.tv_msg));
        CommonFragmentActivity personalAgain = page(again, R.id.btn_privacy_setting, PrivateMsgPersonalFragment.class);
        assertEquals(again.getString(R.string.privacy_only_self), text(personalAgain, R.id.tv_privacy_fans));
        assertEquals(again.getString(R.string.privacy_all_people), text(personalAgain, R.id.tv_privacy_follow));
    }

    @Test
    public void theMessagePrivacyPagesAreRefusedToOneWhoIsNoVip() throws Exception {
        SettingActivity settings = settings();
        tap(settings.findViewById(R.id.setting_privacy_msg));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(StandInServerTest.withText(tip, settings.getString(R.string.tip_msg_need_vip)));
    }
}
