package com.garretra.kshare.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.garretra.kshare.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServerTest;

/** The notification poll that runs while the user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotifyServiceTest {

    /** A poll reads the server's counts into the session (the badges read them) and, with no main screen, notifies. */
    @Test
    public void pollReadsNewFansAndNotifies() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Robolectric.buildService(UpdateNotifyService.class).create().startCommand(0, 1);
        StandInServerTest.await(() -> Session.getSharedSession().getNotifyNum().notifyFans > 0);
        assertEquals(1, Session.getSharedSession().getNotifyNum().notifyFans);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StandInServerTest.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
    }
}
