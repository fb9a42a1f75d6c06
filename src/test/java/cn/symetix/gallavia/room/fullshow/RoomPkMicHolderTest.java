/*
 * Plays a PK from the side of the room owner who holds the mic. ownShowRoom, which
 * InviteMicListTest reuses, opens room 2007 with its permissions granted and waits for the
 * begin-live button. The test goes live, has Bo take the linked mic and send a PK invite, and
 * accepts it from the dialog. It then posts two gift purchases and reads the PK bar's score
 * strings.
 */
package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.GameAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInServerTest;

/** A PK as the mic holder sees it: the owner goes live from the preview, a linked mic challenges, gifts score on the bar. */
@RunWith(RobolectricTestRunner.class)
public class RoomPkMicHolderTest {

    @After
    public void leave() {
        // Closes the room screen held in RoomScreensTest's static controller, so one test's live
        // room does not carry into the next.
        new RoomScreensTest().leave();
    }

    private static String score(FullShowLiveRoomFragment2 room, String side) {
        // Reads the progress view's field named by side (s1Str or s2Str) by reflection and returns
        // the string it holds.
        return ReflectionHelpers.getField(room.mController.mcPkView.mcPkProgressView, side);
    }

    /** Lin's own show room (2007), with what its live needs allowed, once its owner's live preview offers to go on the mic. */
    static FullShowLiveRoomFragment2 ownShowRoom() throws Exception {
        // The permissions are granted before the room opens, so the owner's live setup finds
        // audio, camera, storage and phone state allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        FullShowLiveRoomFragment2 room = (FullShowLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2007", FullShowLiveRoomFragment2.class));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return room.getView().findViewById(R.id.begin_live_btn) != null && room.getView().findViewById(R.id.begin_live_btn).isShown();
        });
        return room;
    }

    @Test
    public void theMicHolderSeesThePkScoresOfGifts() throws Exception {
        FullShowLiveRoomFragment2 room = ownShowRoom();
        StandInServerTest.assertTouchable(room.getView().findViewById(R.id.live_preview_layout));
        try (Member bo = new Member("2007", "10003", "Bo")) {
            await(() -> RoomSocketStandIn.memberCount("2007") == 2);
            StandInServerTest.tap(room.getView().findViewById(R.id.begin_live_btn));
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return bo.find("media") != null && "10001".equals(RoomSocketStandIn.singer("2007"));
            });
            // Bo takes the linked mic, then challenges Lin; Lin accepts from the PK dialog
            bo.send("cmd", "multi_confirmmic", "destuid", "10001", "ack", "accept", "media", "audio");
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // A non-null mMicRightUser shows the shared room state has taken Bo's confirm as
                // the linked mic.
                return LiveRoomShareObject.getInstance().mMicRightUser != null;
            });
            bo.send("cmd", "multi_pk_invite", "destroom", "2007", "destuid", "10001");
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.tv_accept) != null && d.findViewById(R.id.tv_accept).isShown();
            });
            StandInServerTest.assertTouchable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            StandInServerTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_accept));
            await(() -> {
                // Steps of 500 ms let the PK start run until the controller has built its PK view.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return room.mController.mcPkView != null;
            });
            // gifts for either side during the PK (from Lin's coins) show on the mic holder's bar, Lin on the left
            GameAnswers.postAs("10001", "live_buygift", "rid", "2007", "touid", "10003", "gid", "3");
            GameAnswers.postAs("10001", "live_buygift", "rid", "2007", "touid", "10001", "gid", "2");
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // The wait needs both exact strings, "10" and "100", so it keeps failing until
                // both gifts are counted.
                return "10".equals(score(room, "s1Str")) && "100".equals(score(room, "s2Str"));
            });
            // Scoring the gifts leaves the PK running.
            assertEquals(true, room.mController.isPking());
        }
    }
}
