package cn.symetix.gallavia.room.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.button;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.VipBuyActivity;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.message.User;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Error 623 of a room's gift: the panel offers buying the room's VIP (guibin). */
@RunWith(RobolectricTestRunner.class)
public class RoomVipGiftTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    /** 623: a gift in a room whose gifts are for its VIPs offers buying the room's VIP. */
    @Test
    public void aGiftForTheRoomsVipsOffersBuyingVip() throws Exception {
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2001", FullShowLiveRoomFragment2.class));
        SendGiftBottomDialog panel = new SendGiftBottomDialog.Builder(room.getActivity())
                .setFrom(SendGiftBottomDialog.FROM.ROOM).setRid("2001").build();
        // Only the target's uid, 10002, is set on this user before it is handed to the panel.
        User singer = new User();
        singer.mUid = "10002";
        panel.setToUser2(singer);
        panel.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        // Sending before the panel has loaded its balance would race that load; any balance text
        // starting with 500 ends the wait.
        await(() -> balance.getText().toString().startsWith("500"));
        SendGiftBottomDialogTest.pick(root, 0);
        StandInServerTest.tap(root.findViewById(R.id.gift_send_btn));
        click(room.getString(R.string.buyguibin));
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper was idled first so the click's started activity is recorded before it is
        // read here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VipBuyActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Waits for a shown dialog with a button showing {@code text} and clicks it. */
    private static void click(String text) throws InterruptedException {
        AtomicReference<View> button = new AtomicReference<>();
        // Polls because the dialog with the button can appear only after the send's answer; a
        // dialog that is not showing is skipped, and the wait ends once button finds a match.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing())
                button.set(button(d.getWindow().getDecorView(), text));
            return button.get() != null;
        });
        StandInServerTest.tap(button.get());
        // Idles after the tap so work the click posted has run before the caller checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
