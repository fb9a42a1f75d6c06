package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialogTest;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomTouchTest;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Gifts bought in a room show where their sender stands: on the room's top strip and on the gift panel's level bar. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftStandingTest {

    @After
    public void leave() {
        RoomScreensTest.close();
        StandInData.reset();
    }

    /**
     * In 2004 Lin's level bar reads level 1, the next 2, nothing spent; her Cake and Car to Bo, sent by touch, put her on
     * the room's top strip, and the panel opened again shows the 110 coins of the next level's 1000.
     */
    @Test
    public void giftsInTheRoomPutTheSenderOnTheTopStripAndTheLevelBar() throws Exception {
        StandInData.reset(); // 500 coins, no gift bought yet
        FullShowLiveRoomFragment room = (FullShowLiveRoomFragment) RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        View strip = room.getView().findViewById(R.id.top_user_list_layout);
        assertFalse(strip.isShown());
        StandInServerTest.await(() -> RoomSocketStandIn.memberCount("2004") > 0);
        try (MultiRoomMicTest.Member bo = new MultiRoomMicTest.Member("2004", "10003", "Bo")) {
            bo.send("cmd", "reqmic", "bzid", "502", "media", "audio"); // Bo sings: the panel's gifts go to him
            StandInServerTest.await(() -> LiveRoomShareObject.getInstance().getMicUser() != null);
            Dialog panel = RoomTouchTest.giftPanel(room);
            TextView level = panel.findViewById(R.id.tv_curr_level), next = panel.findViewById(R.id.tv_next_level);
            StandInServerTest.await(() -> "Gift dialog level: 1".contentEquals(level.getText()) && "Gift dialog level: 2".contentEquals(next.getText()));
            assertEquals(0, ((ProgressBar) panel.findViewById(R.id.pb_experience)).getProgress());
            TextView balance = panel.findViewById(R.id.gift_user_gold_num);
            for (String[] gift : new String[][]{{"1", "490"}, {"2", "390"}}) { // Cake (10 coins), Car (100)
                SendGiftBottomDialogTest.pick(panel.getWindow().getDecorView(), Integer.parseInt(gift[0]));
                StandInServerTest.tap(panel.findViewById(R.id.gift_send_btn));
                StandInServerTest.await(() -> balance.getText().toString().startsWith(gift[1]));
                Thread.sleep(1600); // the room's pace for gifts (1.5 s, on the wall clock)
            }
            panel.dismiss();
            StandInServerTest.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return strip.isShown() && room.mController.mTopUserListController.findUserByUid("10001") != null;
            });
            StandInServerTest.assertTouchable(strip);
            ProgressBar bar = RoomTouchTest.giftPanel(room).findViewById(R.id.pb_experience);
            StandInServerTest.await(() -> bar.getProgress() == 110000); // of 1000000
        }
    }
}
