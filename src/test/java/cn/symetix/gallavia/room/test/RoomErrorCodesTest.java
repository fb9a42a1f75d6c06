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

    /**
     * Set by each test so leave can destroy it. It stays null if a test fails before building the
     * room screen.
     */
    private ActivityController<LiveRoomActivity> screen;

    @After
    public void leave() {
        // A test that fails before the room screen is built leaves this null, so there is nothing
        // to tear down.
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
        // Robolectric records the started intent but does not run it, so the room activity is
        // built by hand from that intent with the extras launch put in.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen = Robolectric.buildActivity(LiveRoomActivity.class, started).setup();
        String authNow = screen.get().getString(R.string.auth_now);
        AtomicReference<View> button = new AtomicReference<>();
        // The dialog comes after the server answers, so the check repeats until the latest showing
        // dialog has a leaf with the "auth now" text.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing())
                button.set(find(d.getWindow().getDecorView(), authNow));
            return button.get() != null;
        });
        // Zero members shows the refusal came before any join.
        assertEquals(0, RoomSocketStandIn.memberCount("2002"));
        StandInServerTest.tap(button.get());
        // The room's own intent was taken at 56, so the next started intent is the one the tap
        // caused.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EnterPhoneActivity.class.getName(), next.getComponent().getClassName());
    }

    /** 509: a room with a password asks for it; the typed password joins the room. */
    @Test
    public void aPasswordRoomAsksForThePasswordAndJoinsWithIt() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Room mine = new Room();
        mine.rid = "2005";
        mine.name = "Lin's room";
        mine.needpwd = true;
        mine.passward = "1234";
        AtomicReference<Integer> saved = new AtomicReference<>();
        mine.setListener(new com.garretra.kshare.requestobjs.SimpleRequestListener() {
            @Override public void onRequestFinished(com.garretra.kshare.requestobjs.RequestObj r) { saved.set(r.getErrno()); }
            @Override public void onRequestFailed(com.garretra.kshare.requestobjs.RequestObj r) { saved.set(r.getErrno()); }
        });
        mine.editRoom();
        await(() -> saved.get() != null);
        LiveRoomShareObject.launch(Robolectric.buildActivity(Activity.class).setup().get(), mine, 0);
        screen = Robolectric.buildActivity(LiveRoomActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        String ok = screen.get().getString(R.string.ok);
        AtomicReference<Dialog> prompt = new AtomicReference<>();
        await(() -> {
            // The prompt is the MyDialogFragment whose dialog holds the input field; other dialog
            // fragments are skipped.
            for (android.support.v4.app.Fragment f : screen.get().getSupportFragmentManager().getFragments())
                if (f instanceof com.garretra.kshare.dialog.MyDialogFragment && ((com.garretra.kshare.dialog.MyDialogFragment) f).getDialog() != null
                        && ((com.garretra.kshare.dialog.MyDialogFragment) f).getDialog().findViewById(R.id.dialog_input) != null)
                    prompt.set(((com.garretra.kshare.dialog.MyDialogFragment) f).getDialog());
            return prompt.get() != null;
        });
        assertEquals(0, RoomSocketStandIn.memberCount("2005"));
        StandInServerTest.assertTouchable(prompt.get().getWindow().getDecorView());
        ((android.widget.EditText) prompt.get().findViewById(R.id.dialog_input)).setText("1234");
        StandInServerTest.tap(find(prompt.get().getWindow().getDecorView(), ok));
        // Exactly one member after OK shows the typed password let the user in.
        await(() -> RoomSocketStandIn.memberCount("2005") == 1);
    }

    private static View find(View v, String text) {
        // Depth-first search that returns only leaf views, the first match in child order, and
        // null when nothing shows the text.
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
