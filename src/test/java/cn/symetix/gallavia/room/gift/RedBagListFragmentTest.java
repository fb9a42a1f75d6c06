package cn.symetix.gallavia.room.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.Session;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.dortevel.fastapi.API;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.ui.DoAuthorizationActivity;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import standin.server.GameAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/**
 * Red bags in a room: set up from the gift panel's red bag by touch, told to the room, grabbed from it once what it asks is
 * done (its words said in the room's chat, its follow), and the detail lists who got what.
 */
@RunWith(RobolectricTestRunner.class)
public class RedBagListFragmentTest {

    @After
    public void leave() {
        RoomScreensTest.close();
        StandInData.reset();
        Session.getSharedSession().deleteAccount(); // the next test signs in as Lin
    }

    /** Types a value into the set-up's input, opened by a tap on its row, and confirms it. */
    private static void enter(View setUp, int row, String value) throws Exception {
        StandInServerTest.tap(setUp.findViewById(row));
        EditText text = setUp.findViewById(R.id.et_msg);
        View confirm = setUp.findViewById(R.id.tv_confirm);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return confirm.isShown() && confirm.getWidth() > 0;
        });
        text.setText(value);
        StandInServerTest.tap(confirm);
    }

    @Test
    public void aRedBagSetUpFromTheRoomGiftPanelReachesTheRoomsMembers() throws Exception {
        StandInData.reset(); // 500 coins
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        StandInServerTest.keyboardOpensOnRequest(room.getActivity());
        // the keyboard has been used in the app before: each input opens at the height kept from then
        ISp.BaseSp.getSp(room.getActivity(), TempSp.class).saveLastKeyboardHeight(1280 / 3);
        try (MultiRoomMicTest.Member bo = new MultiRoomMicTest.Member("2004", "10003", "Bo")) {
            await(() -> RoomSocketStandIn.memberCount("2004") == 2);
            StandInServerTest.tap(room.getView().findViewById(R.id.room_gift_btn));
            View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return CarGiftActivityTest.cell(panel, "Red bag") != null;
            });
            StandInServerTest.tap(CarGiftActivityTest.cell(panel, "Red bag"));
            // the set-up opens with the bag's defaults and the first user I follow (Bo) as the one to follow
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                TextView follow = ShadowDialog.getLatestDialog().findViewById(R.id.red_bag_follow_user);
                return follow != null && "Bo".contentEquals(follow.getText());
            });
            android.app.Dialog setUp = ShadowDialog.getLatestDialog();
            View screen = setUp.getWindow().getDecorView();
            StandInServerTest.assertTouchable(screen);
            // an amount under the least a bag holds is refused and the input stays open for another
            enter(screen, R.id.red_bag_full_value_layout, "5");
            assertEquals("红包总额不能小于10爱币", ShadowToast.getTextOfLatestToast());
            ((EditText) screen.findViewById(R.id.et_msg)).setText("200");
            StandInServerTest.tap(screen.findViewById(R.id.tv_confirm));
            // the count's row then opens the input again
            enter(screen, R.id.red_bag_people_num_layout, "4");
            await(() -> "4".contentEquals(((TextView) screen.findViewById(R.id.red_bag_people_num)).getText()));
            StandInServerTest.tap(screen.findViewById(R.id.red_bag_submit));
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return !setUp.isShowing(); // closed once the bag is created
            });
            assertEquals(0, room.getActivity().getSupportFragmentManager().getBackStackEntryCount()); // and left nothing for back to undo
            // the room's members are told the bag is out; the room reads and shows it
            await(() -> bo.find("hongbao") != null);
            AtomicReference<RedBag> bag = new AtomicReference<>();
            API.get(room.getActivity(), LiveApi.class).detailRedBag(bo.find("hongbao").getString("hbid")).success(bag::set);
            await(() -> bag.get() != null);
            assertEquals(200, bag.get().getMoney());
            assertEquals(4, bag.get().getAmount());
            assertEquals("Good luck", bag.get().getComment());
            View shown = room.getView().findViewById(R.id.mini_red_bag_layout);
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return shown.isShown();
            });
        }
    }

    @Test
    public void aRedBagInTheRoomIsGrabbedByTouchAndItsDetailListsTheShare() throws Exception {
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mei sends a bag into the room from her own app; the room shows the bag it was told of, and a tap opens the room's bags
        GameAnswers.postAs("10002", "live_create_hongbao", "rid", "2004", "money", "100", "amount", "2", "comment", "Good luck");
        View shown = room.getView().findViewById(R.id.mini_red_bag_layout);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shown.isShown();
        });
        // without all-files access (SDK 35's storage) a tap first asks for it (the set-up screen's storage step); its back closes it
        ShadowAppOpsManager ops = shadowOf(room.getActivity().getSystemService(AppOpsManager.class));
        String op = "android:manage_external_storage";
        int uid = room.getActivity().getApplicationInfo().uid;
        ops.setMode(op, uid, room.getActivity().getPackageName(), AppOpsManager.MODE_ERRORED);
        Activity ask = StandInServerTest.started(() -> StandInServerTest.tap(shown));
        assertTrue(ask instanceof DoAuthorizationActivity && ask.findViewById(R.id.step_two_next_tv).isShown());
        StandInServerTest.backCloses(ask, R.id.head_back);
        ops.setMode(op, uid, room.getActivity().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInServerTest.tap(shown);
        // the bag asks its words first: a tap says them in the room, then it opens
        StandInServerTest.tap(bagAsking(room.getActivity(), R.string.red_bag_rule_one).findViewById(R.id.red_bag_center_btn));
        View bag = bagAsking(room.getActivity(), R.string.open_red_bag);
        StandInServerTest.assertTouchable(bag);
        StandInServerTest.tap(bag.findViewById(R.id.red_bag_center_btn));
        TextView got = bag.findViewById(R.id.have_red_bag_value);
        await(() -> got.isShown() && "50".contentEquals(got.getText()));
        StandInServerTest.assertTouchable(bag);

        StandInServerTest.tap(bag.findViewById(R.id.entry_user_list_btn));
        ListView grabbers = bag.findViewById(R.id.user_list);
        await(() -> grabbers.getAdapter() != null && grabbers.getAdapter().getCount() == 1);
        assertTrue("the grabbers are listed", grabbers.isShown() && grabbers.getHeight() > 0);
        View row = grabbers.getAdapter().getView(0, null, grabbers);
        assertEquals("Lin", ((TextView) row.findViewById(R.id.nick_name)).getText().toString());
    }

    /** Two bags in 2004, the second opening in two minutes: once Bo takes the first one's only share, the badge counts down to the second. */
    @Test
    public void whenTheFirstBagIsGoneTheBadgeCountsDownToTheNext() throws Exception {
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") == 1);
        View bags = room.getView().findViewById(R.id.float_red_bag_container);
        View badge = bags.findViewById(R.id.mini_red_bag_layout);
        TextView status = bags.findViewById(R.id.red_bag_status); // the bag's countdown, or its grab word once open
        TextView count = bags.findViewById(R.id.red_bag_num_text);
        String first = (String) ((java.util.Map<?, ?>) GameAnswers.postAs("10002", "live_create_hongbao", "rid", "2004", "money", "10", "amount", "1")
                .get("result")).get("id");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return badge.isShown() && room.getString(R.string.qiang_red_bag).contentEquals(status.getText());
        });
        GameAnswers.postAs("10002", "live_create_hongbao", "rid", "2004", "money", "10", "amount", "1", "duration", "2");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return count.isShown() && "2".contentEquals(count.getText());
        });
        GameAnswers.postAs("10003", "live_grab_hongbao", "hbid", first);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !count.isShown() && status.getText().toString().startsWith("01:");
        });
    }

    /** Mei, in 2004 after using its chat input, grabs the bag Lin sent there from the bag under the room's column of games. */
    @Test
    public void meiGrabsLinsBagFromTheRoomsColumnAndHerCoinsGoUp() throws Exception {
        Fragment room = signedInto2004("13800000002"); // Mei
        // Mei opens the room's chat input and puts the keyboard away (the phone's back, which the input method takes):
        // the input closes and the room's column of games shows again
        StandInServerTest.keyboardOpensOnRequest(room.getActivity());
        await(() -> room.getChildFragmentManager().findFragmentById(R.id.fl_input) != null);
        StandInServerTest.tap(room.getView().findViewById(R.id.room_sendmessage_btn));
        View text = room.getChildFragmentManager().findFragmentById(R.id.fl_input).getView().findViewById(R.id.et_msg);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Rect frame = new Rect();
            text.getWindowVisibleDisplayFrame(frame);
            return text.isShown() && frame.bottom < text.getRootView().getHeight();
        });
        room.getActivity().getSystemService(InputMethodManager.class).hideSoftInputFromWindow(text.getWindowToken(), 0);
        View games = room.getView().findViewById(R.id.float_game_icon_container);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return games.isShown();
        });
        int coins = GameAnswers.coins("10002");
        GameAnswers.postAs("10001", "live_create_hongbao", "rid", "2004", "money", "100", "amount", "2");
        tapTheBag(room);
        opensForHerShare(room, coins);
    }

    /** Lin's bag in 2004 asks its words and a follow of Bo: Mei says the words by a tap, they show in the chat, she follows and opens it. */
    @Test
    public void meiSaysTheBagsWordsFollowsAndOpensIt() throws Exception {
        Fragment room = signedInto2004("13800000002"); // Mei
        int coins = GameAnswers.coins("10002");
        GameAnswers.postAs("10001", "live_create_hongbao", "rid", "2004", "money", "100", "amount", "2", "comment", "Good luck", "follow_uid", "10003");
        tapTheBag(room);
        StandInServerTest.tap(bagAsking(room.getActivity(), R.string.red_bag_rule_one).findViewById(R.id.red_bag_center_btn));
        await(() -> RoomScreensTest.shows(room.getView().findViewById(R.id.public_items_listview), "Good luck"));
        StandInServerTest.tap(bagAsking(room.getActivity(), R.string.do_follow).findViewById(R.id.red_bag_center_btn)); // 关注 Bo
        opensForHerShare(room, coins);
    }

    /** The bag shown, now asking to be opened: Mei's 开 shows her share, 50, and her coins go up by it. */
    private static void opensForHerShare(Fragment room, int coins) throws Exception {
        View bag = bagAsking(room.getActivity(), R.string.open_red_bag);
        StandInServerTest.tap(bag.findViewById(R.id.red_bag_center_btn));
        TextView got = bag.findViewById(R.id.have_red_bag_value);
        await(() -> got.isShown() && "50".contentEquals(got.getText()));
        assertEquals(coins + 50, GameAnswers.coins("10002"));
    }

    /** Bo, whom Lin's bag asks its grabbers to follow, has its words still to say: his button asks them, a grab is refused until he has. */
    @Test
    public void theFollowedUserOpensTheBagOnlyAfterSayingItsWords() throws Exception {
        Fragment room = signedInto2004("13800000003"); // Bo
        String id = (String) ((java.util.Map<?, ?>) GameAnswers.postAs("10001", "live_create_hongbao", "rid", "2004", "money", "100", "amount", "2",
                "comment", "Good luck", "follow_uid", "10003").get("result")).get("id");
        tapTheBag(room);
        View bag = bagAsking(room.getActivity(), R.string.red_bag_rule_one);
        assertEquals(624, GameAnswers.postAs("10003", "live_grab_hongbao", "hbid", id).get("code"));
        StandInServerTest.tap(bag.findViewById(R.id.red_bag_center_btn));
        bagAsking(room.getActivity(), R.string.open_red_bag); // no follow asked of the followed user
    }

    /** The room 2004 entered after signing in by the phone number, with storage granted (a bag's tap asks for it). */
    private static Fragment signedInto2004(String phone) throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone(phone);
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open(Robolectric.buildActivity(Activity.class).setup().get(), "2004", NormalLiveRoomFragment2.class));
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return room;
    }

    /**
     * Taps the bag the room shows once it has been told of it and reads its grab word: a bag given in the second it
     * opens gets a countdown of none, whose one tick, if it came after the tap, would re-read the opened bag.
     */
    static void tapTheBag(Fragment room) throws Exception {
        View shown = room.getView().findViewById(R.id.mini_red_bag_layout);
        TextView status = room.getView().findViewById(R.id.red_bag_status);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shown.isShown() && room.getString(R.string.qiang_red_bag).contentEquals(status.getText());
        });
        StandInServerTest.tap(shown);
    }

    /**
     * The bag's dialog, once its centre button shows reading the given text (its words, 关注, 开, 送礼) with none of the
     * app's loads still running (two looks apart: a bag re-reads itself on opening, on its words' ack and after a follow,
     * and an answer landing after the next tap would put back the state before it): its window.
     */
    public static View bagAsking(android.content.Context c, int text) throws Exception {
        AtomicReference<View> bag = new AtomicReference<>();
        java.util.concurrent.atomic.AtomicInteger quiet = new java.util.concurrent.atomic.AtomicInteger();
        await(() -> {
            if (!StandInServerTest.loadsSettled(org.dortevel.fastapi.extension.SimpleObservable.class, quiet))
                return false;
            shadowOf(Looper.getMainLooper()).idle();
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                TextView center = d.isShowing() ? d.findViewById(R.id.red_bag_center_btn) : null;
                if (center != null && center.isShown() && c.getString(text).contentEquals(center.getText()))
                    bag.set(d.getWindow().getDecorView());
            }
            return bag.get() != null;
        });
        return bag.get();
    }
}
