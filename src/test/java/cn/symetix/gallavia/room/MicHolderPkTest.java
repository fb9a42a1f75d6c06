package cn.symetix.gallavia.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomMicTurnTest;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.gift.GiftGridView;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.widget.McPkDialog;

/** A PK as the user on the mic sees it: invited by the linked mic, the user accepts, and the scores come in. */
@RunWith(RobolectricTestRunner.class)
public class MicHolderPkTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
    }

    private static McPkView bar(View v) {
        if (v instanceof McPkView)
            return (McPkView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            McPkView found = bar(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private static GridView giftGrid(View v) {
        if (v instanceof GiftGridView && ((GridView) v).getChildCount() > 0)
            return (GridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = giftGrid(((ViewGroup) v).getChildAt(i));
            if (g != null)
                return g;
        }
        return null;
    }

    @Test
    public void theHolderAcceptsAPkAndSeesTheScores() throws Exception {
        try (Member bo = new Member("2004", "10003", "Bo")) {
            NormalLiveRoomFragment2 room = RoomMicTurnTest.turnComes();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_mode_start).performClick();
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return room.mLiveObjectController.haveRecorder();
            });
            // Bo takes the linked mic, then invites the user to a PK
            bo.send("cmd", "multi_confirmmic", "destuid", "10001", "ack", "accept", "media", "audio");
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return LiveRoomShareObject.getInstance().mMicRightUser != null;
            });
            bo.send("cmd", "multi_pk_invite", "destroom", "2004", "destuid", "10001");
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof McPkDialog && d.isShowing();
            });
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_accept).performClick();
            // the PK starts for the whole room: the user's screen shows its bar
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return bar(room.getView()) != null;
            });
            // a gift for Bo during the PK counts for Bo's side of the user's bar
            SendGiftBottomDialog panel = new SendGiftBottomDialog.Builder(room.getActivity())
                    .setFrom(SendGiftBottomDialog.FROM.ROOM).setRid("2004").build();
            User to = new User();
            to.mUid = "10003";
            to.mNickname = "Bo";
            panel.setToUser2(to);
            panel.show();
            View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            AtomicReference<GridView> grid = new AtomicReference<>();
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                grid.set(giftGrid(root));
                return grid.get() != null;
            });
            grid.get().performItemClick(grid.get().getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            root.findViewById(R.id.gift_send_btn).performClick();
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                McPkView pk = bar(room.getView());
                return pk != null && pk.mcPkProgressView.s2 > 0;
            });
            assertEquals(0, bar(room.getView()).mcPkProgressView.s1);
        }
    }
}
