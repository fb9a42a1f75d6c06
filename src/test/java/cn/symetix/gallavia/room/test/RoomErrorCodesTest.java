package cn.symetix.gallavia.room.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.garretra.kshare.requestobjs.Room;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Room-level error codes lead where the room's code sends them. */
@RunWith(RobolectricTestRunner.class)
public class RoomErrorCodesTest {

    private ActivityController<LiveRoomActivity> screen;

    @After
    public void leave() {
        if (screen != null)
            screen.pause().stop().destroy();
        StandInData.reset();
    }

    /** 564: the room wants a phone check; the room screen offers it and "auth now" opens the phone check. */
    @Test
    public void aRefusedPhoneCheckOffersThePhoneCheck() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Room room = new Room();
        room.rid = "2002";
        LiveRoomShareObject.launch(from, room, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen = Robolectric.buildActivity(LiveRoomActivity.class, started).setup();
        String authNow = screen.get().getString(R.string.auth_now);
        AtomicReference<View> button = new AtomicReference<>();
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing())
                button.set(find(d.getWindow().getDecorView(), authNow));
            return button.get() != null;
        });
        assertEquals(0, RoomSocketStandIn.memberCount("2002"));
        button.get().performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EnterPhoneActivity.class.getName(), next.getComponent().getClassName());
    }

    private static View find(View v, String text) {
        if (RoomScreensTest.shows(v, text) && !(v instanceof android.view.ViewGroup))
            return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null)
                return f;
        }
        return null;
    }
}
