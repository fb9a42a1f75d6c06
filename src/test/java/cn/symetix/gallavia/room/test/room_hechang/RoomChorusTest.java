/*
 * Drives a chorus through a room screen opened on room 2004. A second socket member, Bo, asks for
 * the mic as a chorus singer holding part A, the screen shows its join button, and the user takes
 * part B from the parts dialog. The first case checks the reqchorus request Bo receives and that
 * the user is then listed as waiting. The second has Bo accept that request and checks that the
 * user holds the mic with a recorder controller in place. The teardown leaves the room and resets
 * the shared chorus state.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.RoomSocketStandIn;
import standin.server.StandInServerTest;

/** A chorus: a singer's mic waits for a partner and the user asks to join it. */
@RunWith(RobolectricTestRunner.class)
public class RoomChorusTest {

    @After
    public void leave() {
        // Reuses the room screens' own teardown to leave the room. RoomHCInfo is reached through a
        // static get(), so its waiting list and chorus flags outlive a case unless they are reset
        // here.
        new RoomScreensTest().leave();
        RoomHCInfo.get().reset();
    }

    @Test
    public void aUserJoinsTheSingersChorus() throws Exception {
        NormalLiveRoomFragment2 room = (NormalLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        // Granted before any tap, so the whole chorus path runs with the recording, camera,
        // storage and phone-state permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        try (Member bo = new Member("2004", "10003", "Bo")) {
            // Waits for two members in room 2004, the screen and Bo, before Bo sends, so the
            // screen is in the room when the mic request goes out.
            await(() -> RoomSocketStandIn.memberCount("2004") == 2);
            // The arguments pair up as keys and values: a chorus mic request for part A of
            // accompaniment 501, named Moon River, audio only, with a wait of 30.
            bo.send("cmd", "reqmic", "chorus", "1", "part", "A", "wait", "30", "bzid", "501", "name", "Moon River", "media", "audio");
            // the room shows the singer's chorus waiting for a partner
            await(() -> room.hc_controller != null && room.hc_controller.btn_start != null
                    && room.hc_controller.btn_start.getVisibility() == View.VISIBLE);
            room.getLiveConfig().is_auth = true; // the phone number is confirmed
            StandInServerTest.tap(room.hc_controller.btn_start);
            // the song's parts are shown: the singer has part A, the user takes B
            await(() -> ShadowDialog.getLatestDialog() instanceof HCLyricDialog && ShadowDialog.getLatestDialog().isShowing());
            HCLyricDialog parts = (HCLyricDialog) ShadowDialog.getLatestDialog();
            // Part A is the singer's, so its button is hidden and only part B's button is left for
            // the user to tap.
            assertEquals(View.GONE, parts.btn_01.getVisibility());
            StandInServerTest.tap(parts.btn_02);
            // Bo keeps what the room sends it, and find returns null until a reqchorus message has
            // arrived, so the poll ends on the first such request.
            await(() -> bo.find("reqchorus") != null);
            JSONObject asked = bo.find("reqchorus");
            // The request's users array puts the asking user first. Its uid must be 10001, the
            // same uid checked below as waiting.
            assertEquals("10001", asked.getJSONArray("users").getJSONObject(0).getString("uid"));

            // the user now waits in the chorus's list and no longer gets the join button
            await(() -> RoomHCInfo.get().isWattingUser("10001"));
            assertEquals(View.GONE, room.hc_controller.btn_start.getVisibility());
        }
    }

    @Test
    public void theSingerTakesTheUserAndTheChorusStarts() throws Exception {
        NormalLiveRoomFragment2 room = (NormalLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        try (Member bo = new Member("2004", "10003", "Bo")) {
            await(() -> RoomSocketStandIn.memberCount("2004") == 2);
            bo.send("cmd", "reqmic", "chorus", "1", "part", "A", "wait", "30", "bzid", "501", "name", "Moon River", "media", "audio");
            await(() -> room.hc_controller != null && room.hc_controller.btn_start != null
                    && room.hc_controller.btn_start.getVisibility() == View.VISIBLE);
            // As in the case above, the phone number is marked confirmed before the join button is
            // tapped.
            room.getLiveConfig().is_auth = true;
            StandInServerTest.tap(room.hc_controller.btn_start);
            await(() -> ShadowDialog.getLatestDialog() instanceof HCLyricDialog && ShadowDialog.getLatestDialog().isShowing());
            StandInServerTest.tap(((HCLyricDialog) ShadowDialog.getLatestDialog()).btn_02);
            // The mid of the request Bo received is echoed back in the confirmchorus message, so
            // the accept answers that request for dest 10001.
            await(() -> bo.find("reqchorus") != null);
            // the singer takes the user: the chorus starts with the user as its second singer, on the mic
            bo.send("cmd", "confirmchorus", "mid", bo.find("reqchorus").getString("mid"), "dest", "10001", "op", "accept");
            // Each poll idles the main looper first, so work posted by the accept runs before the
            // chorus flag and the recorder controller are checked.
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return RoomHCInfo.get().isRight() && room.mController.getRecorderController() != null;
            });
            // The shared room object names the asking user, 10001, as the one holding the mic.
            assertEquals("10001", LiveRoomShareObject.getInstance().mMicRightUser.mUid);
        }
    }
}
