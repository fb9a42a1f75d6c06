/*
 * Drives a show-room owner's 连麦 invite from start to end. ownShowRoom opens room 2007 ready to go
 * live. Bo joins as a socket member whose received messages the test can search, and the owner
 * goes live. The test then walks from the connect button through the user list's invite to the
 * invite list. Each wait steps the paused main looper so the screen's posted work runs. The test
 * ends by reading the multi_inviteroom command that Bo received.
 */
package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.InviteMicListFragment;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member;
import standin.server.RoomSocketStandIn;
import standin.server.StandInServerTest;

/** A show-room singer's 连麦 invite: the list of anchors live in the other show rooms, each with its invite. */
@RunWith(RobolectricTestRunner.class)
public class InviteMicListTest {

    @After
    public void leave() {
        // The room screen lives in RoomScreensTest's static controller, so this closes the screen
        // ownShowRoom opened before the next test runs.
        new RoomScreensTest().leave();
    }

    /** Lin, live in her own show room, opens the 连麦 list's 邀请连麦 and invites Mei, live in the featured show (2006). */
    @Test
    public void theLiveOwnerInvitesAnAnchorOfAnotherShow() throws Exception {
        FullShowLiveRoomFragment2 room = RoomPkMicHolderTest.ownShowRoom();
        try (Member bo = new Member("2007", "10003", "Bo")) {
            // A count of two means both the signed-in user and Bo have joined room 2007.
            await(() -> RoomSocketStandIn.memberCount("2007") == 2);
            StandInServerTest.tap(room.getView().findViewById(R.id.begin_live_btn));
            await(() -> {
                // Each poll advances the main looper by 200 ms so the screen's posted and delayed
                // UI work runs between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return "10001".equals(RoomSocketStandIn.singer("2007")) && room.getView().findViewById(R.id.room_connect_btn).isShown();
            });
            StandInServerTest.tap(room.getView().findViewById(R.id.room_connect_btn));
            // the 连麦 list offers the live owner its invite once the server lists her among the anchors one may link with
            AtomicReference<View> invite = new AtomicReference<>();
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // The invite button sits in one of the room's child fragments, so the search walks
                // them all and keeps the last one whose button is showing.
                for (Fragment f : room.getChildFragmentManager().getFragments())
                    if (f instanceof FullLiveUserListFragment && f.getView() != null && f.getView().findViewById(R.id.bottom_text_button).isShown())
                        invite.set(f.getView().findViewById(R.id.bottom_text_button));
                return invite.get() != null;
            });
            assertEquals(room.getString(R.string.room_multi_invitemic), ((TextView) invite.get()).getText().toString());
            StandInServerTest.tap(invite.get());
            AtomicReference<View> list = new AtomicReference<>();
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                for (Fragment f : room.getChildFragmentManager().getFragments())
                    if (f instanceof InviteMicListFragment && f.getView() != null && RoomScreensTest.shows(f.getView(), "Mei"))
                        list.set(f.getView());
                return list.get() != null;
            });
            assertEquals(room.getString(R.string.zhu_bo_online), ((TextView) list.get().findViewById(R.id.txt_hd_mc)).getText().toString());
            StandInServerTest.assertTouchable(list.get());
            StandInServerTest.tap(list.get().findViewById(R.id.room_tv_connect_mic_btn));
            // Bo receives the relayed invite; destuid 10002 and destroom 2006 are Mei and the
            // featured show she is live in.
            await(() -> bo.find("multi_inviteroom") != null);
            JSONObject sent = bo.find("multi_inviteroom");
            assertEquals("10002", sent.getString("destuid"));
            assertEquals("2006", sent.getString("destroom"));
        }
    }
}
