package cn.symetix.gallavia.room.agora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;


import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.AgoraRequestMicListFragment;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.ui.dialog.CountDownDialog;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.message.User;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Mic invitations in a multi room: an admin invites, the invited user answers from the countdown. */
@RunWith(RobolectricTestRunner.class)
public class MultiRoomMicTest {

    /** Another member of the room on a plain socket (the stand-in's line protocol). */
    public static final class Member implements AutoCloseable {
        final Socket socket;
        public final List<JSONObject> got = new CopyOnWriteArrayList<>();

        public Member(String rid, String uid, String name) throws Exception {
            String[] at = RoomSocketStandIn.start().split(":");
            socket = new Socket(at[0], Integer.parseInt(at[1]));
            Thread t = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; )
                        got.add(new JSONObject(line));
                } catch (Exception ignored) {
                }
            });
            t.setDaemon(true);
            t.start();
            send("cmd", "join", "uid", uid, "name", name, "room", rid);
        }

        public void send(String... kv) throws Exception {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            OutputStream out = socket.getOutputStream();
            out.write((b + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** The first message of that type passed on to this member (not an answer to its own), or null. */
        public JSONObject find(String type) {
            for (JSONObject o : got)
                if (type.equals(o.optString("type")) && !"ack".equals(o.optString("flag")))
                    return o;
            return null;
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    @After
    public void leave() {
        new RoomScreensTest().leave();
    }

    @Test
    public void anInvitationIsAcceptedFromTheCountdown() throws Exception {
        Fragment room = RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        await(() -> RoomSocketStandIn.memberCount("2003") > 0);
        try (Member host = new Member("2003", "10002", "Mei")) {
            await(() -> RoomSocketStandIn.memberCount("2003") == 2);
            // a user who hasn't confirmed a phone number in this room is sent to do so first
            host.send("cmd", "x_invitemic", "destuid", "10001", "media", "audio");
            AtomicBoolean askedForPhone = new AtomicBoolean();
            await(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && EnterPhoneActivity.class.getName().equals(next.getComponent().getClassName()))
                    askedForPhone.set(true);
                return askedForPhone.get();
            });
            ((LiveRoomAgoraFragment2) room).getLiveConfig().is_auth = true;
            host.send("cmd", "x_invitemic", "destuid", "10001", "media", "audio");
            // the mic opens as invited: the room answers, sends the user's media and seats the user
            takeFromCountdown((LiveRoomAgoraFragment2) room);
            await(() -> host.find("x_confirm") != null);
            JSONObject answer = host.find("x_confirm");
            assertEquals("10002", answer.getString("destuid"));
            assertEquals("10001", answer.getString("uid"));
            assertEquals("accept", answer.getString("ack"));
            assertEquals(List.of("10001"), RoomSocketStandIn.seated("2003"));
        }
    }

    @Test
    public void anAgreedRequestIsTakenFromTheCountdownAndTheDownButtonFreesTheSeat() throws Exception {
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        try (Member host = new Member("2003", "10002", "Mei")) {
            await(() -> RoomSocketStandIn.memberCount("2003") == 2);
            EventBus.getDefault().post(new MicEvent(16)); // the request list's "ask for the mic"
            await(() -> RoomSocketStandIn.micQueue("2003") == 1);
            host.send("cmd", "x_confirm", "destuid", "10001", "ack", "accept");
            // the agreed request opens a mic: the countdown asks the user to take it
            takeFromCountdown(room);
            assertEquals(List.of("10001"), RoomSocketStandIn.seated("2003"));
            await(() -> host.find("x_changemic") != null);
            assertEquals("10001", host.find("x_changemic").getJSONObject("up").getString("uid"));
            // an empty seat's list, for a user on the mic, has the button that gives the seat up
            StandInServerTest.tap(tapEmptySeat(room).getView().findViewById(R.id.requestMicBtn));
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return !room.isOnMic("10001") && RoomSocketStandIn.seated("2003").isEmpty();
            });
        }
    }

    @Test
    public void anAdminInvitesAUserToTheMic() throws Exception {
        RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        try (Member guest = new Member("2003", "10003", "Bo")) {
            await(() -> RoomSocketStandIn.memberCount("2003") == 2);
            User bo = new User();
            bo.mUid = "10003";
            bo.mNickname = "Bo";
            // what the user card's "invite to the mic" and the room's user list post
            EventBus.getDefault().post(new MicEvent(9, bo));
            await(() -> guest.find("x_invitemic") != null);
            JSONObject invite = guest.find("x_invitemic");
            assertEquals("10003", invite.getJSONObject("to").getString("uid"));
            assertEquals("10001", invite.getJSONObject("from").getString("uid"));
        }
    }

    @Test
    public void aUserOnTheSecondSeatIsShownThereWhenTheFirstIsFree() throws Exception {
        try (Member mei = new Member("2003", "10002", "Mei");
             Member bo = new Member("2003", "10003", "Bo");
             Member jun = new Member("2003", "10004", "Jun")) {
            await(() -> RoomSocketStandIn.memberCount("2003") == 3);
            // Mei agrees to each request: Bo takes seat 0, Jun seat 1
            takeSeat(mei, bo, "10003");
            takeSeat(mei, jun, "10004");
            bo.send("cmd", "cancelmic");
            await(() -> RoomSocketStandIn.seated("2003").equals(List.of("10004")));
            // the user joins: Jun sits on the second seat, the first stays free
            LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
            await(() -> room.mGridVideoViewContainer.getAdapter() != null && room.mGridVideoViewContainer.getChildCount() > 1);
            assertEquals(null, room.mGridVideoViewContainer.getItem(0).getUid());
            assertEquals("10004", room.mGridVideoViewContainer.getItem(1).getUid());
        }
    }

    /** The member asks for the mic, the admin agrees, and the member takes the first free seat. */
    private static void takeSeat(Member admin, Member m, String uid) throws Exception {
        m.send("cmd", "x_reqmic", "media", "audio");
        await(() -> RoomSocketStandIn.micQueue("2003") == 1);
        admin.send("cmd", "x_confirm", "destuid", uid, "ack", "accept");
        await(() -> RoomSocketStandIn.micQueue("2003") == 0);
        m.send("cmd", "media", "media", "audio");
        await(() -> RoomSocketStandIn.seated("2003").contains(uid));
    }

    /** Takes the mic the room offers (an agreed request or an invitation) from its countdown, once it shows: the user is seated. */
    static void takeFromCountdown(LiveRoomAgoraFragment2 room) throws Exception {
        await(() -> room.getChildFragmentManager().findFragmentByTag(CountDownDialog.TAG) != null);
        CountDownDialog prompt = (CountDownDialog) room.getChildFragmentManager().findFragmentByTag(CountDownDialog.TAG);
        StandInServerTest.tap(((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> room.isOnMic("10001"));
    }

    /** Taps the room's first empty seat, and returns the mic list it opens (an admin's in the invitation dialog) once it shows. */
    public static AgoraRequestMicListFragment tapEmptySeat(LiveRoomAgoraFragment2 room) throws Exception {
        room.getRoom().status = 2; // a room whose admins agree to requests from the list
        RoomScreensTest.entered(room);
        await(() -> room.mGridVideoViewContainer.getAdapter() != null && room.mGridVideoViewContainer.getChildCount() > 0);
        int free = 0;
        while (room.mGridVideoViewContainer.getItem(free).isUpMic())
            free++;
        StandInServerTest.tap(room.mGridVideoViewContainer.findViewHolderForAdapterPosition(free).itemView.findViewById(R.id.video_view_container));
        AtomicReference<AgoraRequestMicListFragment> list = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment d : room.getChildFragmentManager().getFragments())
                for (Fragment f : d.getChildFragmentManager().getFragments())
                    if (f instanceof AgoraRequestMicListFragment && f.getView() != null)
                        list.set((AgoraRequestMicListFragment) f);
            return list.get() != null;
        });
        StandInServerTest.assertTouchable(list.get().getView());
        return list.get();
    }

    @Test
    public void aUserAsksForTheMicFromAnEmptySeat() throws Exception {
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        try (Member host = new Member("2003", "10002", "Mei")) {
            await(() -> RoomSocketStandIn.memberCount("2003") == 2);
            AgoraRequestMicListFragment list = tapEmptySeat(room);
            StandInServerTest.tap(list.getView().findViewById(R.id.requestMicBtn));
            await(() -> host.find("x_reqmic") != null);
            assertEquals("10001", host.find("x_reqmic").getString("uid"));
            await(() -> RoomSocketStandIn.micQueue("2003") == 1);
        }
    }

    @Test
    public void anAdminSeesARequestInTheListOfAnEmptySeatAndAgrees() throws Exception {
        StandInData.coOwner("2003", "10001");
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class);
        try (Member bo = new Member("2003", "10003", "Bo")) {
            await(() -> RoomSocketStandIn.memberCount("2003") == 2);
            AgoraRequestMicListFragment list = tapEmptySeat(room);
            // the invite page beside it loads the members once, as the dialog opens, and leaves out those who asked
            await(() -> invitePage(room) != null);
            bo.send("cmd", "x_reqmic", "media", "audio");
            // the request reaches the room, whose list shows it with the admin's agree button
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return RoomScreensTest.shows(list.getView(), "Bo");
            });
            StandInServerTest.assertTouchable(list.getView());
            View agree = list.getView().findViewById(R.id.micUserListView).findViewById(R.id.tvAgree);
            assertEquals(View.VISIBLE, agree.getVisibility());
            StandInServerTest.tap(agree);
            await(() -> bo.find("x_confirm") != null);
            JSONObject answer = bo.find("x_confirm");
            assertEquals("10003", answer.getJSONObject("to").getString("uid"));
            assertEquals("accept", answer.getString("ack"));
            await(() -> RoomSocketStandIn.micQueue("2003") == 0);
            // the dialog's invite tab turns to the invite page
            View dialog = room.getChildFragmentManager().findFragmentByTag("AgoraInviteDialog").getView();
            StandInServerTest.settle(dialog.findViewById(R.id.indicator)); // the strip's scroll to its tab ends once drawn
            StandInServerTest.tap((View) StandInServerTest.withText(dialog, "邀请上麦").getParent());
            assertEquals(1, ((android.support.v4.view.ViewPager) dialog.findViewById(R.id.pager)).getCurrentItem());
            // the invite page lists the room's members, each with its invite
            await(() -> invitePage(room) != null);
            StandInServerTest.assertTouchable(invitePage(room));
        }
    }

    /** The admin dialog's invite page once it lists Bo, else null. */
    private static View invitePage(LiveRoomAgoraFragment2 room) {
        for (Fragment f : room.getChildFragmentManager().findFragmentByTag("AgoraInviteDialog").getChildFragmentManager().getFragments())
            if (f instanceof cn.symetix.gallavia.room.RoomUserFragment && f.getView() != null && RoomScreensTest.shows(f.getView(), "Bo"))
                return f.getView();
        return null;
    }
}
