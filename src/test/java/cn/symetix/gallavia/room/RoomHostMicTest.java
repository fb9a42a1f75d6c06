package cn.symetix.gallavia.room;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.SetHostMicTipDialog;
import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A room's host mic set and removed from its owner's user card, or offered to another user who answers: the room shows who holds it. */
@RunWith(RobolectricTestRunner.class)
public class RoomHostMicTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
        Session.getSharedSession().deleteAccount(); // the next test signs in as Lin
    }

    /** Opens the user's card as the room does (a card shown before is closed, as a tap beside it does) and taps its menu button. */
    private static void openCardMenu(Fragment screen, String uid, String name) throws Exception {
        Fragment before = screen.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG);
        if (before != null)
            ((DialogFragment) before).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        User user = new User();
        user.mUid = uid;
        user.mNickname = name;
        LiveDialogUtil.showUserDialog(screen.getActivity(), user, LiveRoomShareObject.getInstance().getRoom());
        AtomicReference<View> card = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Fragment f = screen.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG);
            card.set(f == null || f.getView() == null ? null : f.getView().findViewById(R.id.more_btn));
            return card.get() != null && card.get().isShown();
        });
        StandInServerTest.tap(card.get());
    }

    /** Lin's room (2005) open on the app, once Lin is in it and it has a host mic. */
    private static Fragment linsRoom() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2005", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2005") == 1 && LiveRoomShareObject.getInstance().getLiveConfig().isEnableHostMic);
        return screen;
    }

    /**
     * Lin invites Mei, who is in his room, to its host mic from her card; the room message her socket hears is then
     * heard by the app's room signed in as Mei, which offers her the host mic: returns that room once the offer shows.
     */
    private static Fragment meiIsOffered() throws Exception {
        Fragment lins = linsRoom();
        String invitation;
        try (MultiRoomMicTest.Member mei = new MultiRoomMicTest.Member("2005", "10002", "Mei")) {
            await(() -> RoomSocketStandIn.memberCount("2005") == 2);
            openCardMenu(lins, "10002", "Mei");
            RoomUsersTest.pick(lins.getString(R.string.add_hostmic));
            await(() -> mei.find("invite_hostmic") != null);
            invitation = mei.find("invite_hostmic").toString();
        }
        RoomScreensTest.close();
        Session.getSharedSession().deleteAccount(); // Lin signs out, and Mei signs in
        StandInServerTest.loginByPhone("13800000002");
        Fragment meis = RoomScreensTest.entered(RoomScreensTest.open(Robolectric.buildActivity(Activity.class).setup().get(), "2005", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2005") == 1);
        // the line her socket got, handed to her room's socket controller as a received line (its own entry for one)
        ((LiveRoomActivity) meis.getActivity()).getMessageController().testMessage(invitation);
        AtomicReference<View> offer = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Fragment f = meis.getChildFragmentManager().findFragmentByTag(SetHostMicTipDialog.TAG);
            offer.set(f == null || f.getView() == null ? null : (View) f.getView().findViewById(R.id.btn_agree).getParent().getParent());
            return offer.get() != null && offer.get().isShown();
        });
        StandInServerTest.assertTouchable(offer.get());
        return meis;
    }

    /** The button of the offer Mei's room shows. */
    private static View offered(Fragment meis, int button) {
        return meis.getChildFragmentManager().findFragmentByTag(SetHostMicTipDialog.TAG).getView().findViewById(button);
    }

    private static boolean holds(String uid) {
        Room room = LiveRoomShareObject.getInstance().getRoom();
        return uid == null ? room.hostMicer == null : room.hostMicer != null && uid.equals(room.hostMicer.mUid) && room.hostMicer.isOnHostMic;
    }

    @Test
    public void theOwnerTakesTheHostMicFromTheCardAndLeavesIt() throws Exception {
        Fragment screen = linsRoom();
        View seat = screen.getView().findViewById(R.id.hostmic_layout);

        openCardMenu(screen, "10001", "Lin");
        RoomUsersTest.pick(screen.getString(R.string.add_hostmic));
        // the room hears it: Lin holds the host mic, and its seat shows Lin online
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return holds("10001") && seat.isShown() && seat.findViewById(R.id.hostmic_status).isShown();
        });
        StandInServerTest.assertTouchable(seat);

        openCardMenu(screen, "10001", "Lin");
        RoomUsersTest.pick(screen.getString(R.string.del_hostmic));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return holds(null) && !seat.findViewById(R.id.hostmic_status).isShown();
        });
    }

    /** On the host mic, a room link (opened with the application context, as MainHostActivity's entry does) asks first. */
    @Test
    public void onTheHostMicARoomLinkAsksBeforeLeaving() throws Exception {
        Fragment screen = linsRoom();
        openCardMenu(screen, "10001", "Lin");
        RoomUsersTest.pick(screen.getString(R.string.add_hostmic));
        await(() -> holds("10001"));
        Room other = new Room();
        other.rid = "2004";
        LiveRoomShareObject.launch(com.garretra.kshare.KShareApplication.getInstance(), other);
        android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing() && RoomScreensTest.shows(asked.getWindow().getDecorView(), screen.getString(R.string.can_leave)));
        assertTrue(holds("10001") && !screen.getActivity().isFinishing());
    }

    @Test
    public void meiAcceptsLinsInvitationAndHoldsTheHostMic() throws Exception {
        Fragment meis = meiIsOffered();
        // Mei has passed the room's phone check (what the check posts on success)
        org.greenrobot.eventbus.EventBus.getDefault().post(new cn.symetix.gallavia.event.AuthPhoneSucEvent());
        StandInServerTest.tap(offered(meis, R.id.btn_agree));
        View seat = meis.getView().findViewById(R.id.hostmic_layout);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return holds("10002") && seat.isShown() && seat.findViewById(R.id.hostmic_status).isShown();
        });
        assertNull(StandInData.hostMicInvitee("2005"));
    }

    @Test
    public void meiRefusesLinsInvitationAndTheHostMicStaysEmpty() throws Exception {
        Fragment meis = meiIsOffered();
        StandInServerTest.tap(offered(meis, R.id.give_up));
        await(() -> StandInData.hostMicInvitee("2005") == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(holds(null) && !meis.getView().findViewById(R.id.hostmic_status).isShown());
    }

    /** In a room with a guest mic, the server's word that Mei is set on it shows her in its seat. */
    @Test
    public void aGuestSetOnTheGuestMicShowsInItsSeat() throws Exception {
        Fragment screen = linsRoom();
        LiveRoomShareObject.getInstance().getLiveConfig().isEnableGuestMic = true; // as a guest_mic_enabled change sets it
        ((LiveRoomActivity) screen.getActivity()).getMessageController().testMessage(
                "{\"type\":\"set_guestmic\",\"cmd\":\"server\",\"error\":\"0\",\"rid\":\"2005\",\"user\":{\"uid\":\"10002\",\"name\":\"Mei\"}}");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return screen.getView().findViewById(R.id.guestmic_layout).isShown();
        });
    }
}
