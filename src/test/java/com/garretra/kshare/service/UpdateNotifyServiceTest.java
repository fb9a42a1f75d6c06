package com.garretra.kshare.service;

import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Application;
import android.content.Intent;

import com.garretra.kshare.Session;
import com.garretra.kshare.childmode.ChildModeTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notification poll reads the counts from the server into the session and tells the main screen to
 * update its tab badges (MainHostActivity's receiver; under Robolectric the tab widget holds no tab views).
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

        Robolectric.buildService(UpdateNotifyService.class).create().startCommand(0, 1);
        // the stand-in's phone user has one fan (user 10002) and one private message from them
        await(() -> Session.getSharedSession().getNotifyNum().notifyFans == 1);
        await(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents())
                if ("update_notify_broadcast".equals(i.getAction()))
                    return true;
            return false;
        });
    }
}
