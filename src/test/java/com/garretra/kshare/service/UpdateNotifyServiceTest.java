package com.garretra.kshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.garretra.kshare.Session;
import com.garretra.kshare.childmode.ChildModeTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.gallavia.blackbeauty.common.StaticObject;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.UserListSimpleActivity;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/**
 * The notification poll reads the counts from the server into the session and tells the main screen to
 * update its tab badges (MainHostActivity's receiver).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotifyServiceTest {

    @After
    public void signOut() {
        ChildModeTest.logout();
    }

    @Test
    public void pollReadsTheCountsAndAsksForTheBadges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChildModeTest.login();
        Session.getSharedSession().getNotifyNum().setCountAllZero();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Class<?> service : new Class<?>[]{MediaPlayerService.class, MessageCenter.class})
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service),
                    ((android.app.Service) Robolectric.buildService((Class) service).create().get()).onBind(new Intent()));
        SharedPreferencesUtil.setSimpleBoolean(app, "privacy_tip", true);
        MainHostActivity main = Robolectric.buildActivity(MainHostActivity.class).setup().get();
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        // no count: the main screen's "mine" tab hides its badge
        app.sendBroadcast(new Intent("update_notify_broadcast"));
        await(() -> badge(tabs, 4) == View.GONE);

        Robolectric.buildService(UpdateNotifyService.class).create().startCommand(0, 1);
        // while the main screen runs, the next poll is the short wait
        long alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(alarm - System.currentTimeMillis() <= UpdateNotifyService.SHORT_WAIT_TIME);
        // the stand-in's phone user has one fan (user 10002) and one private message from them: the badge shows,
        // and no system notification is posted while the main screen runs
        await(() -> Session.getSharedSession().getNotifyNum().notifyFans == 1);
        await(() -> badge(tabs, 4) == View.VISIBLE);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // the user opens "mine" and taps the fans count: the fans list opens and the badge goes
        StandInServerTest.tap(tabs.getChildTabViewAt(4));
        StandInServerTest.tap(main.findViewById(R.id.zone_fans_btn));
        Intent next;
        do next = shadowOf(app).getNextStartedActivity();
        while (next != null && !UserListSimpleActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        await(() -> badge(tabs, 4) == View.GONE);

        // the list reads the fans from the server: the next poll counts no new fan, and the badge stays off
        UserListSimpleActivity fans = Robolectric.buildActivity(UserListSimpleActivity.class, next).setup().get();
        await(() -> StandInServerTest.withText(fans.getWindow().getDecorView(), "Mei") != null);
        Session.getSharedSession().getNotifyNum().notifyFans = -1;
        Robolectric.buildService(UpdateNotifyService.class).create().startCommand(0, 2);
        await(() -> Session.getSharedSession().getNotifyNum().notifyFans >= 0);
        assertEquals(0, Session.getSharedSession().getNotifyNum().notifyFans);
        assertEquals(View.GONE, badge(tabs, 4));
    }

    @Test
    public void pollWithoutTheMainScreenPostsTheCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChildModeTest.login();
        Session.getSharedSession().getNotifyNum().setCountAllZero();
        StaticObject.isRunning = false;
        Robolectric.buildService(UpdateNotifyService.class).create().startCommand(0, 1);
        // the fan from the stand-in is told in a notification under its fixed title, on a channel the app made
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("动态提醒：", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
    }

    private static int badge(TabWidget tabs, int tab) {
        return tabs.getChildTabViewAt(tab).findViewById(R.id.menu_item_notify_count).getVisibility();
    }
}
