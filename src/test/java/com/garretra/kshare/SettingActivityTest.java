package com.garretra.kshare;

import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.tap;

import com.garretra.kshare.childmode.ChildModeTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

/** The settings page's push switch: the stand-in keeps what a tap writes, and the page reads it back. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void signOut() {
        ChildModeTest.logout();
    }

    private static MyToggleButtonRed pushSwitch(SettingActivity page) {
        return page.findViewById(R.id.setting_tuisong_btn);
    }

    @Test
    public void pushSwitchChangesWhenTappedAndStaysSo() throws Exception {
        ChildModeTest.login();
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(page.findViewById(R.id.setting_tuisong_btn_bg)); // pushes on (the first read): off
        await(() -> pushSwitch(page).isChecked());
        tap(page.findViewById(R.id.setting_tuisong_btn_bg));
        await(() -> !pushSwitch(page).isChecked());
        tap(page.findViewById(R.id.setting_tuisong_btn_bg));
        await(() -> pushSwitch(page).isChecked());

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        await(() -> pushSwitch(again).isChecked()); // read back: pushes off
    }

    @Test
    public void pushSwitchWorksAfterLoggingInFromTheOpenPage() throws Exception {
        ActivityController<SettingActivity> page = Robolectric.buildActivity(SettingActivity.class).setup();
        page.pause().stop();
        ChildModeTest.login(); // signed in elsewhere, then back to the page
        page.restart().resume();
        tap(page.get().findViewById(R.id.setting_tuisong_btn_bg)); // pushes on: off
        await(() -> pushSwitch(page.get()).isChecked());
    }
}
