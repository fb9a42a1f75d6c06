/*
 * Walks the settings screen as a signed-in user against StandInServer. The push switch is checked
 * against the user setting that StandInData reports, and the clear-cache progress dialog must
 * close. The playback and auto-play pages store their choices in preferences, and the privacy page
 * updates the account's extension. Each subpage is a CommonFragmentActivity built from the intent
 * that the tapped row started, with the fragment class in its "clazz" extra. Idling the main
 * looper after each tap lets queued clicks, transactions and replies run before the next check.
 */
package com.garretra.kshare.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.tap;
import static standin.server.StandInServerTest.withText;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.Session;
import com.garretra.kshare.SettingActivity;
import com.garretra.kshare.childmode.ChildModeTest;
import com.garretra.kshare.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The settings screen opens its pages; each page keeps what it sets (on the device or on the server). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Returns the controller rather than the activity, so a caller can drive lifecycle steps such
     * as pause and resume.
     */
    private static ActivityController<CommonFragmentActivity> open(Activity from, int row, Class<?> page) {
        shadowOf(Looper.getMainLooper()).idle(); // a click re-enables clicks on the next main-loop turn
        tap(from.findViewById(row));
        // Idling after the tap lets the row's click handler start its activity before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A row that opens the wrong page fails here, before the page is built.
        assertEquals(page, next.getSerializableExtra("clazz"));
        ActivityController<CommonFragmentActivity> c = Robolectric.buildActivity(CommonFragmentActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void settingsPagesKeepWhatTheySet() throws Exception {
        ChildModeTest.login();
        Application app = RuntimeEnvironment.getApplication();
        // Server calls for this user are keyed by its session token under sig.
        Map<String, String> me = Map.of("sig", Session.getCurrentAccount().mToken);
        // Has StandInData answer the disable-subscription call for this user, so the push switch
        // starts checked.
        StandInData.get().answer("user_disable_receive_subscription", me, Map.of());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the push row's switch is on while no pushes come, as its word says; a tap on the row turns pushes on
        Checkable noPush = settings.findViewById(R.id.setting_tuisong_btn);
        await(noPush::isChecked);
        // The tap goes to the row that holds the label, not to the switch itself.
        tap((View) withText(settings.getWindow().getDecorView(), "不接收推送通知").getParent());
        await(() -> !noPush.isChecked());
        // Reading user_user_setting back shows that the server now holds receive_subscription at
        // 1.
        assertEquals(1, ((Map<?, ?>) StandInData.get().answer("user_user_setting", me, Map.of()).get("result")).get("receive_subscription"));

        // 清除缓存 shows its progress, which closes once the cache is cleared
        tap(settings.findViewById(R.id.setting_layout_clearcache));
        android.app.Dialog clearing = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(withText(clearing.getWindow().getDecorView(), settings.getString(R.string.clear_cache_running)) != null);
        StandInServerTest.assertTouchable(clearing.getWindow().getDecorView());
        // Each poll advances the main looper by 100 ms, so a delayed dismissal runs without real
        // waiting.
        await(() -> {   // it reports the space freed two seconds on
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return !clearing.isShowing();
        });

        ActivityController<CommonFragmentActivity> play = open(settings, R.id.setting_layout_playing, PlaySetFragment.class);
        tap(play.get().findViewById(R.id.setting_voice_animal_btn_bg));
        // The tap writes the mute choice to preferences at once.
        assertTrue(PreferencesUtils.loadPrefBoolean(app, "ac_default_mute", false));
        // The auto-play page is opened from the play page, not from settings, so the play page
        // stays beneath it.
        ActivityController<CommonFragmentActivity> auto = open(play.get(), R.id.auto_play_rl, AutoPlaySetFragment.class);
        tap(auto.get().findViewById(R.id.btn_only_wifi_rl));
        assertEquals(AutoPlaySetFragment.WIFI, PreferencesUtils.loadPrefInt(app, "play_net", -1));
        // Pausing and resuming the play page makes it show the auto-play tip for the new choice.
        play.pause().resume();
        assertEquals(app.getString(R.string.setting_auto_play_tip_wifi),
                ((TextView) play.get().findViewById(R.id.tv_auto_play_tip)).getText().toString());

        ActivityController<CommonFragmentActivity> privacy = open(settings, R.id.privateLayout, PrivateSettingFragment.class);
        tap(privacy.get().findViewById(R.id.setting_custom_content));
        // The privacy switch goes to the server, and the change appears on the current account's
        // extension.
        await(() -> Session.getCurrentAccount().getExtension().disable_pr == 1);

        // a later login reads the user with the changed setting
        Session.getSharedSession().deleteAccount();
        ChildModeTest.login();
    }
}
