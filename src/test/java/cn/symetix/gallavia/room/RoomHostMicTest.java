package cn.symetix.gallavia.room;

import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A room's host mic set and removed from its owner's user card: the room shows who holds it. */
@RunWith(RobolectricTestRunner.class)
public class RoomHostMicTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    /** Opens Lin's own user card as the room does (a card shown before is closed, as a tap beside it does) and taps its menu button. */
    private static void openOwnCardMenu(Fragment screen) throws Exception {
        Fragment before = screen.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG);
        if (before != null)
            ((DialogFragment) before).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        User lin = new User();
        lin.mUid = "10001";
        lin.mNickname = "Lin";
        LiveDialogUtil.showUserDialog(screen.getActivity(), lin, LiveRoomShareObject.getInstance().getRoom());
        AtomicReference<View> card = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Fragment f = screen.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG);
            card.set(f == null || f.getView() == null ? null : f.getView().findViewById(R.id.more_btn));
            return card.get() != null && card.get().isShown();
        });
        StandInServerTest.tap(card.get());
    }

    private static boolean holds(String uid) {
        Room room = LiveRoomShareObject.getInstance().getRoom();
        return uid == null ? room.hostMicer == null : room.hostMicer != null && uid.equals(room.hostMicer.mUid) && room.hostMicer.isOnHostMic;
    }

    @Test
    public void theOwnerTakesTheHostMicFromTheCardAndLeavesIt() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2005", NormalLiveRoomFragment2.class)); // Lin's room, with a host mic
        await(() -> RoomSocketStandIn.memberCount("2005") == 1 && LiveRoomShareObject.getInstance().getLiveConfig().isEnableHostMic);
        View seat = screen.getView().findViewById(R.id.hostmic_layout);

        openOwnCardMenu(screen);
        RoomUsersTest.pick(screen.getString(R.string.add_hostmic));
        // the room hears it: Lin holds the host mic, and its seat shows Lin online
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return holds("10001") && seat.isShown() && seat.findViewById(R.id.hostmic_status).isShown();
        });
        StandInServerTest.assertTouchable(seat);

        openOwnCardMenu(screen);
        RoomUsersTest.pick(screen.getString(R.string.del_hostmic));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return holds(null) && !seat.findViewById(R.id.hostmic_status).isShown();
        });
    }
}
