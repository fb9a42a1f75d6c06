package cn.symetix.gallavia.room.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;
import static standin.server.StandInServerTest.button;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageControllerTest;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The gift panel of a room: gifts are bought from the coin balance, and too little money asks to charge. */
@RunWith(RobolectricTestRunner.class)
public class SendGiftBottomDialogTest {

    /** The stand-in forgets the sign-in (a test after this one starts signed out). */
    @After
    public void signOut() {
        StandInData.reset();
    }
    private FragmentActivity activity;
    private Room room;

    @Before
    public void enterRoom() throws Exception {
        StandInData.reset(); // the data set's first balance (500 coins)
        awaitConfig();
        StandInServerTest.loginByPhone();
        // what the room screen holds once the room info is read
        room = new Room();
        room.rid = "2004";
        LiveRoomShareObject.getInstance().setRoom(room);
        LiveRoomShareObject.getInstance().setLiveConfig(new LiveConfig(room.rid));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static GridView shownGiftGrid(View v) {
        if (v instanceof GiftGridView && v.isShown() && ((GridView) v).getChildCount() > 0)
            return (GridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = shownGiftGrid(((ViewGroup) v).getChildAt(i));
            if (g != null)
                return g;
        }
        return null;
    }

    /** Opens the panel for the room's singer (uid 10003), picks the gift at {@code index} and returns the panel's view. */
    private View openAndPick(int index) throws Exception {
        SendGiftBottomDialog dialog = new SendGiftBottomDialog.Builder(activity)
                .setFrom(SendGiftBottomDialog.FROM.ROOM).setRid(room.rid).build();
        User singer = new User();
        singer.mUid = "10003";
        singer.mNickname = "Bo";
        dialog.setToUser2(singer);
        dialog.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        await(() -> shownGiftGrid(root) != null && balance.getText().toString().startsWith("500"));
        pick(root, index);
        idle(5);
        return root;
    }

    /** Taps the gift at {@code index} of the panel's shown page until the send button holds it. */
    public static void pick(View root, int index) throws InterruptedException {
        // the panel may rebuild its pages while its lists come in: pick until the send button holds the picked gift
        View send = root.findViewById(R.id.gift_send_btn);
        int[] tries = {0};
        await(() -> {
            // a finger lands once the grid has laid out the rows it was last given (a frame later)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            GridView grid = shownGiftGrid(root);
            if (grid == null)
                return false; // the panel's gift list has not come in yet
            Gift picked = (Gift) grid.getAdapter().getItem(index);
            if (tries[0]++ % 50 == 0 && !grid.isLayoutRequested()) {
                try {
                    StandInServerTest.tap(grid.getChildAt(index));
                } catch (AssertionError dropped) {
                    // rows that came in while the finger was down: the grid drops that touch, as a phone's does; tap again
                }
            }
            return send.getTag() instanceof Gift && picked.gid.equals(((Gift) send.getTag()).gid);
        });
    }

    @Test
    public void sendingAGiftLowersTheBalanceAndTheRoomGetsIt() throws Exception {
        List<LiveMessage> inRoom = new CopyOnWriteArrayList<>();
        LiveMessageController member = LiveMessageControllerTest.join(room, inRoom, MessageKey.Message_Gift);
        View root = openAndPick(1); // Cake, 10 coins
        StandInServerTest.tap(root.findViewById(R.id.gift_send_btn));
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        await(() -> balance.getText().toString().startsWith("490"));
        await(() -> LiveMessageControllerTest.find(inRoom, MessageKey.Message_Gift) != null);
        member.closeSocket();
    }

    @Test
    public void tooLittleMoneyOffersTheChargeScreen() throws Exception {
        View root = openAndPick(2); // Car, 100 coins
        View send = root.findViewById(R.id.gift_send_btn);
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        for (int left = 400; left >= 0; left -= 100) {
            StandInServerTest.tap(send);
            String expected = String.valueOf(left);
            await(() -> balance.getText().toString().startsWith(expected));
            Thread.sleep(1600); // the room's pace for gifts (1.5 s, on the wall clock)
        }
        Dialog before = ShadowDialog.getLatestDialog();
        StandInServerTest.tap(send); // 0 coins left: the stand-in refuses (621)
        await(() -> ShadowDialog.getLatestDialog() != before);
        Button pay = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.go_pay));
        assertNotNull(pay);
        StandInServerTest.tap(pay);
        idle(5);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeCashActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A count typed in the panel's count picker is what is bought, up to the most it allows (99). */
    @Test
    public void aTypedCountIsBoughtUpToTheMost() throws Exception {
        View root = openAndPick(0); // Flower, 1 coin, sent in numbers: its count button shows
        StandInServerTest.tap(root.findViewById(R.id.gift_count_layout));
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StandInServerTest.assertTouchable(picker); // its counts and other-count button
        StandInServerTest.tap(StandInServerTest.withText(picker, activity.getString(R.string.gift_count_other)));
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) input.findViewById(R.id.count_et)).setText("200");
        StandInServerTest.tap(input.findViewById(R.id.gift_send_btn));
        idle(2);
        StandInServerTest.tap(root.findViewById(R.id.gift_send_btn));
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        await(() -> balance.getText().toString().startsWith("401"));
    }

    /** A zero typed before the count clears the field, and the emptied field sends nothing. */
    @Test
    public void aZeroTypedBeforeTheCountLeavesNothingToSend() throws Exception {
        View root = openAndPick(0); // Flower, sent in numbers
        StandInServerTest.tap(root.findViewById(R.id.gift_count_layout));
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StandInServerTest.tap(StandInServerTest.withText(picker, activity.getString(R.string.gift_count_other)));
        Dialog input = ShadowDialog.getLatestDialog();
        EditText count = input.findViewById(R.id.count_et);
        count.setText("5");
        count.getText().insert(0, "0");
        assertEquals("", count.getText().toString());
        StandInServerTest.tap(input.findViewById(R.id.gift_send_btn));
        assertTrue("the count dialog waits for a count", input.isShowing());
    }
}
