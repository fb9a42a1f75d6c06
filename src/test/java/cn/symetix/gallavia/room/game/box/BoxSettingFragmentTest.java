package cn.symetix.gallavia.room.game.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.BoxSet;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.VipBuyActivity;
import cn.symetix.gallavia.room.VipBuyActivityTest;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.gift.PlayGiftActivityTest;
import cn.symetix.gallavia.room.test.BoxSettingActivity;
import cn.symetix.gallavia.room.test.RoomTouchTest;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import standin.server.GameAnswers;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The box game's set-up: starting it sends the settings to the server, and the screen closes on its answer. */
@RunWith(RobolectricTestRunner.class)
public class BoxSettingFragmentTest {

    private static Activity open(String rid, String entryGift, String prize) throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        remember(entryGift, prize);
        BoxSettingActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), rid);
        return setUp();
    }

    /** The settings the admin used last time come back for the next game. */
    private static void remember(String entryGift, String prize) {
        BoxSet last = new BoxSet();
        last.entrygift = entryGift;
        last.prize = prize;
        ISp.BaseSp.getSp(RuntimeEnvironment.getApplication(), GiftSp.class).saveBoxSet(Session.getCurrentAccount().uid, last);
    }

    /** The set-up screen the app started. */
    private static Activity setUp() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(BoxSettingActivity.class, intent).setup().get();
        await(() -> screen.findViewById(R.id.btn_start) != null);
        return screen;
    }

    private static void startAndConfirm(Activity screen) {
        StandInServerTest.tap(screen.findViewById(R.id.btn_start));
        Dialog confirm = ShadowDialog.getLatestDialog();
        StandInServerTest.tap(confirm.findViewById(R.id.button2));
    }

    /** A room admin opens the set-up from the multi room's menu; starting it closes it on the server's yes. */
    @Test
    public void startingTheBoxGameClosesTheSetUpOnTheServersYes() throws Exception {
        GameAnswers.addBoxGame("2003");
        StandInData.coOwner("2003", "10001");
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class));
        remember("1", "2");
        RoomTouchTest.tapItem(RoomTouchTest.menu(room, R.id.funcListMoreLayout), room.getString(R.string.treasure_box));
        Activity screen = setUp();
        assertTrue(screen.findViewById(R.id.btn_start).isEnabled());
        startAndConfirm(screen);
        await(screen::isFinishing);
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
    }

    /** Once the box game is set up, the room's info lists it, and the show room shows its box on opening. */
    @Test
    public void aStartedBoxGameShowsWhenTheShowRoomOpens() throws Exception {
        Activity screen = open("2001", "1", "2");
        startAndConfirm(screen);
        await(screen::isFinishing);
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2001", FullShowLiveRoomFragment2.class));
        RoomFloatGameViewContainer games = room.getView().findViewById(R.id.float_game_icon_container);
        await(() -> games.getBoxView() != null && games.getVisibility() == View.VISIBLE);
    }

    private static boolean idled() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /** Picks a gift from the set-up's gift dialog that the row opens. */
    private static void pick(Activity screen, int row, String gift) throws Exception {
        StandInServerTest.tap(screen.findViewById(row));
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // a finger lands once the grid has laid out the cells its lists gave it (a frame later)
        await(() -> idled() && PlayGiftActivityTest.cell(root, gift) != null
                && !((View) PlayGiftActivityTest.cell(root, gift).getParent()).isLayoutRequested());
        StandInServerTest.tap(PlayGiftActivityTest.cell(root, gift));
        StandInServerTest.tap(root.findViewById(R.id.gift_send_btn));
    }

    /** A box set up from the server's gift lists shows in the show room; tapped, its panel opens, its send opens the gift panel on its entry gift, and a room VIP sends it to whom the panel offers. */
    @Test
    public void aBoxSetUpFromTheGiftListsOpensOnItsEntryGift() throws Exception {
        StandInData.reset(); // 500 coins
        Activity screen = open("2001", "", "");
        pick(screen, R.id.rl_gift, "Cake");
        pick(screen, R.id.rl_prize_gift, "Flower");
        startAndConfirm(screen);
        await(screen::isFinishing);
        Room r = new Room(); // gifts in 2001 are for its VIPs: the user buys a month (300 coins) on the room's VIP screen
        r.rid = "2001";
        Activity vip = Robolectric.buildActivity(VipBuyActivity.class, new Intent(screen, VipBuyActivity.class).putExtra("room", r)).setup().get();
        LinearLayout terms = vip.findViewById(R.id.vip_price_list);
        await(() -> idled() && terms.getChildCount() == 2);
        assertEquals("购买成功", VipBuyActivityTest.buy(vip, terms.getChildAt(0)));
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2001", FullShowLiveRoomFragment2.class));
        RoomFloatGameViewContainer games = room.getView().findViewById(R.id.float_game_icon_container);
        await(() -> games.getBoxView() != null && games.getVisibility() == View.VISIBLE);
        StandInServerTest.tap(games.getBoxView());
        shadowOf(Looper.getMainLooper()).idle();
        BoxFragment box = null;
        for (Fragment f : room.getChildFragmentManager().getFragments())
            box = f instanceof BoxFragment ? (BoxFragment) f : box;
        assertTrue(box != null && box.getView().isShown());
        StandInServerTest.assertTouchable(box.getView()); // its gift rank, lucky list, close and send

        StandInServerTest.tap(box.btn_sendgift);
        View gifts = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView balance = gifts.findViewById(R.id.gift_user_gold_num);
        View send = gifts.findViewById(R.id.gift_send_btn);
        await(() -> idled() && balance.getText().toString().startsWith("200")
                && send.getTag() instanceof Gift && "2".equals(((Gift) send.getTag()).gid)); // the panel holds the box's entry gift
        StandInServerTest.tap(gifts.findViewById(R.id.sender_container)); // the user picks whom the panel offers on the mic
        RecyclerView onMic = gifts.findViewById(R.id.userRecyclerView);
        await(() -> idled() && onMic.getChildCount() > 0);
        Object picked = send.getTag();
        StandInServerTest.tap(onMic.getChildAt(0).findViewById(R.id.rootView));
        // for her the panel reads its lists again (send is off until it has picked the entry gift in them)
        await(() -> idled() && send.getTag() != picked && send.getTag() instanceof Gift && "2".equals(((Gift) send.getTag()).gid));
        StandInServerTest.tap(send);
        await(() -> idled() && balance.getText().toString().startsWith("190")); // the entry gift (Cake, 10 coins) is sent
    }

    @After
    public void leaveRoom() {
        new RoomScreensTest().leave();
    }

    @Test
    public void aRefusedStartShowsTheServersReasonAndStaysOpen() throws Exception {
        Activity screen = open("9999", "1", "2");
        startAndConfirm(screen);
        await(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString().contains("box game"));
        assertTrue(!screen.isFinishing());
    }
}
