/*
 * Checks that room settings saved through Room.editRoom, and through the EditRoomActivity screen,
 * come back on the next getRoomInfo read of the same room. The call helper sets a listener on a
 * Room, runs one request and blocks until either callback has recorded the errno; info builds a
 * Room for an rid and reads it. Each test runs awaitConfig and loginByPhone first, and signOut
 * resets StandInData afterwards.
 */
package com.garretra.kshare.requestobjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import java.util.concurrent.atomic.AtomicReference;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.edit.EditInputDialog;
import cn.symetix.gallavia.room.edit.EditRoomActivity;

import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Room settings as the settings screen saves them (Room.editRoom), and the room info that reads them back. */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingsTest {

    /** The stand-in forgets the sign-in (a test after this one starts signed out). */
    @After
    public void signOut() {
        StandInData.reset();
    }

    /**
     * Both callbacks store the errno, so the wait ends on success or failure alike and the
     * caller's assertEquals decides. A null in the AtomicReference means no answer yet.
     */
    private static int call(Room room, Runnable request) throws InterruptedException {
        AtomicReference<Integer> done = new AtomicReference<>();
        room.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(r.getErrno()); }
            @Override public void onRequestFailed(RequestObj r) { done.set(r.getErrno()); }
        });
        // The listener is set before the request runs, so an answer that arrives at once is not
        // missed.
        request.run();
        await(() -> done.get() != null);
        return done.get();
    }

    private static Room info(String rid) throws InterruptedException {
        Room room = new Room();
        room.rid = rid;
        // Every read in these tests must end with errno -1000; any other errno fails here, before
        // the returned room is used.
        assertEquals(-1000, call(room, room::getRoomInfo));
        return room;
    }

    @Test
    public void theOwnerSavesNameNoticeAndPasswordAndTheNextReadShowsThem() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        // The room is read first so that the fields this test leaves alone hold the values just
        // read rather than the defaults of a new Room.
        Room mine = info("2005");
        mine.name = "Evening songs";
        mine.welcome = "Sing along";
        mine.needpwd = true;
        mine.passward = "1234";
        assertEquals(-1000, call(mine, mine::editRoom));

        // A fresh Room read back, so the asserts check what was stored and not the edited object;
        // only needpwd is checked, not the password.
        Room read = info("2005");
        assertEquals("Evening songs", read.name);
        assertEquals("Sing along", read.welcome);
        assertTrue(read.needpwd);
    }

    /** Opens the settings screen of the room as the room's menu does, once it shows the room. */
    private static EditRoomActivity settings(String rid) throws InterruptedException {
        Room room = new Room();
        room.rid = rid;
        // The intent's room extra carries only the rid, and setup() takes the activity through
        // create, start and resume.
        EditRoomActivity screen = Robolectric.buildActivity(EditRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditRoomActivity.class).putExtra("room", room)).setup().get();
        // The main looper is idled inside the wait so posted results run; a non-empty room id
        // field is the sign that the room info has been shown.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ((TextView) screen.findViewById(R.id.edit_room_id)).getText().length() > 0;
        });
        return screen;
    }

    @Test
    public void theNameTypedOnTheSettingsScreenIsSavedAndShownWhenItReopens() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        EditRoomActivity screen = settings("2005");
        StandInServerTest.tap(screen.findViewById(R.id.edit_room_name_layout));
        // Idling commits the dialog's fragment transaction, so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        EditInputDialog input = (EditInputDialog) screen.getSupportFragmentManager().findFragmentByTag(EditInputDialog.TAG);
        ((EditText) input.getView().findViewById(R.id.et_input)).setText("Evening songs");
        StandInServerTest.assertTouchable(input.getView()); // its back and save
        StandInServerTest.tap(input.getView().findViewById(R.id.long_title));
        // Lets the dialog's result reach the screen before submit is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        StandInServerTest.tap(screen.findViewById(R.id.btn_submit));
        // The screen finishing is the sign that the save went through.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return screen.isFinishing();
        });
        // A new screen instance reads the room again, so the name shown comes from the server.
        assertEquals("Evening songs", ((TextView) settings("2005").findViewById(R.id.edit_room_name)).getText().toString());
    }
}
