package cn.symetix.gallavia.room.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.WeiBo;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.list.PlayerFragment2;
import cn.symetix.gallavia.player.list.WorkPageTest;
import cn.symetix.gallavia.room.RoomGiftAdapter;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import standin.server.GameAnswers;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/**
 * Gifts on a work: the player's gift panel (as the player, zone and family pages build it: the work's owner and
 * fcid) buys from the balance, and the work's gift page lists what the work got; its tabs switch.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGiftActivityTest {

    @After
    public void signOut() {
        StandInData.reset();
        Session.getSharedSession().deleteAccount(); // the next test signs in as Lin
    }

    public static View cell(View v, String name) {
        if (v instanceof GridView)
            for (int i = 0; i < ((GridView) v).getChildCount(); i++) {
                TextView n = ((GridView) v).getChildAt(i).findViewById(R.id.gift_item_name);
                if (n != null && name.contentEquals(n.getText()))
                    return ((GridView) v).getChildAt(i);
            }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = cell(((ViewGroup) v).getChildAt(i), name);
            if (c != null)
                return c;
        }
        return null;
    }

    /** Opens the player's gift panel for Bo's work 701, signed in with 500 coins, once its gifts and balance show. */
    private static View panel() throws Exception {
        StandInData.reset(); // 500 coins
        awaitConfig();
        StandInServerTest.loginByPhone();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Gift work = new Gift(); // what the player page hands the panel for a work
        work.touser = new Gift.SimpleUser();
        work.touser.uid = "10003";
        work.touser.nickname = "Bo";
        work.fcid = "701";
        SendGiftBottomDialog panel = new SendGiftBottomDialog.Builder(activity)
                .setFrom(SendGiftBottomDialog.FROM.PLAYER).setGift(work).setTid("701").build();
        panel.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cell(root, "Cake") != null && balance.getText().toString().startsWith("500");
        });
        return root;
    }

    /** The panel's red bag opens the work's red bag set-up, which takes touches; its count row opens the input. */
    @Test
    public void theRedBagOnAWorkOpensItsSetUp() throws Exception {
        View root = panel();
        StandInServerTest.tap(cell(root, "Red bag"));
        AtomicReference<android.app.Dialog> setUp = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            setUp.set(d != null && d.isShowing() && d.findViewById(R.id.red_bag_people_num_layout) != null ? d : null);
            return setUp.get() != null;
        });
        View screen = setUp.get().getWindow().getDecorView();
        StandInServerTest.assertTouchable(screen);
        StandInServerTest.keyboardOpensOnRequest(setUp.get().getOwnerActivity());
        // the keyboard has been used in the app before: the input opens at the height kept from then
        ISp.BaseSp.getSp(setUp.get().getOwnerActivity(), TempSp.class).saveLastKeyboardHeight(1280 / 3);
        StandInServerTest.tap(screen.findViewById(R.id.red_bag_people_num_layout));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen.findViewById(R.id.et_msg) != null && screen.findViewById(R.id.et_msg).isShown();
        });
    }

    /** Taps the choice that reads text in the pick list just opened. */
    private static void pick(String text) throws Exception {
        AtomicReference<View> choice = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            choice.set(StandInServerTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
            return choice.get() != null && choice.get().isShown();
        });
        StandInServerTest.assertTouchable(choice.get().getRootView());
        StandInServerTest.tap(choice.get());
    }

    /** The dialog on the screen that holds a view of that id, or null. */
    private static android.app.Dialog showing(int id) {
        android.app.Dialog found = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null)
                found = d;
        return found;
    }

    /** The gift's cell in the work's gift panel on the screen, once the panel has picked its first gift by itself and laid the grid out again. */
    private static View readyCell(String gift) throws Exception {
        AtomicReference<View> c = new AtomicReference<>();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            c.set(showing(R.id.gift_send_btn) == null ? null : cell(showing(R.id.gift_send_btn).getWindow().getDecorView(), gift));
            return c.get() != null && !((View) c.get().getParent()).isLayoutRequested()
                    && ((RoomGiftAdapter) ((GridView) c.get().getParent()).getAdapter()).getList().stream().anyMatch(g -> g.isSelect);
        });
        return c.get();
    }

    /** Sends one of the gift in the work's gift panel on the screen, then closes the panel (Back). */
    private static void send(String gift) throws Exception {
        View c = readyCell(gift);
        android.app.Dialog panel = showing(R.id.gift_send_btn);
        int coins = GameAnswers.coins("10002");
        StandInServerTest.tap(c);
        StandInServerTest.tap(panel.findViewById(R.id.gift_send_btn));
        await(() -> GameAnswers.coins("10002") < coins);
        panel.onBackPressed();
    }

    /**
     * On Bo's work Lin sends a bag asking a comment and a gift that isn't a flower, picked in its set-up's lists, and her
     * page shows it at once; Mei is led through follow, comment and gift (a flower doesn't count), and her grab is
     * refused until she has done them all.
     */
    @Test
    public void aBagOnAWorkOpensOnlyAfterTheCommentAndTheGiftItAsks() throws Exception {
        StandInData.reset();
        PlayerFragment2 lin = WorkPageTest.player(WorkPageTest.open("90002"));
        StandInServerTest.tap(lin.getView().findViewById(R.id.rl_gift));
        StandInServerTest.tap(readyCell("Red bag"));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TextView follow = ShadowDialog.getLatestDialog().findViewById(R.id.red_bag_follow_user);
            return follow != null && "Bo".contentEquals(follow.getText());
        });
        android.app.Dialog setUp = ShadowDialog.getLatestDialog();
        StandInServerTest.tap(setUp.findViewById(R.id.red_bag_pinglun_layout));
        pick("A comment on the work");
        StandInServerTest.tap(setUp.findViewById(R.id.red_bag_send_gift));
        pick("A gift that isn't a flower");
        StandInServerTest.tap(setUp.findViewById(R.id.btn_submit));
        await(() -> !setUp.isShowing());
        assertEquals(0, lin.getActivity().getSupportFragmentManager().getBackStackEntryCount()); // and left nothing for back to undo
        View sent = lin.getView().findViewById(R.id.mini_red_bag_layout); // Lin's own page shows the bag just sent
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return sent.isShown();
        });
        StandInServerTest.settle(lin.getActivity().findViewById(R.id.workspace));
        StandInServerTest.assertTouchable(sent);

        Session.getSharedSession().deleteAccount();
        StandInServerTest.loginByPhone("13800000002"); // Mei, on her phone
        int coins = GameAnswers.coins("10002");
        PlayerFragment2 mei = WorkPageTest.player(WorkPageTest.openSignedIn("90002"));
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View bag = mei.getView().findViewById(R.id.mini_red_bag_layout);
        RedBagListFragmentTest.tapTheBag(mei);
        StandInServerTest.tap(RedBagListFragmentTest.bagAsking(mei.getActivity(), R.string.do_follow).findViewById(R.id.red_bag_center_btn));
        String id = (String) ((Map<?, ?>) ((List<?>) GameAnswers.postAs("10002", "live_topic_hongbao", "tid", "90002").get("result")).get(0)).get("id");
        assertEquals(624, GameAnswers.postAs("10002", "live_grab_hongbao", "hbid", id).get("code"));
        // the comment step opens the work's comment input
        StandInServerTest.tap(RedBagListFragmentTest.bagAsking(mei.getActivity(), R.string.red_bag_rule_one).findViewById(R.id.red_bag_center_btn));
        FragmentManager fm = mei.getActivity().getSupportFragmentManager();
        await(() -> fm.findFragmentByTag("AudioPlayCommentDetailActivity") != null && fm.findFragmentByTag("AudioPlayCommentDetailActivity").getView() != null);
        View input = fm.findFragmentByTag("AudioPlayCommentDetailActivity").getView();
        ((TextView) input.findViewById(R.id.bar_edit_text)).setText("Congratulations");
        StandInServerTest.tap(input.findViewById(R.id.bar_btn_send));
        await(() -> fm.findFragmentByTag("AudioPlayCommentDetailActivity") == null);
        assertEquals(624, GameAnswers.postAs("10002", "live_grab_hongbao", "hbid", id).get("code"));
        mei.getActivity().onBackPressed(); // the work's comment list, opened along, closes
        StandInServerTest.settle(mei.getActivity().findViewById(R.id.workspace));
        // the gift step opens the work's gift panel: a flower leaves it to do, a cake does it
        StandInServerTest.tap(bag);
        StandInServerTest.tap(RedBagListFragmentTest.bagAsking(mei.getActivity(), R.string.do_send_gift).findViewById(R.id.red_bag_center_btn));
        send("Flower");
        StandInServerTest.tap(bag);
        View giftStep = RedBagListFragmentTest.bagAsking(mei.getActivity(), R.string.do_send_gift).findViewById(R.id.red_bag_center_btn);
        Thread.sleep(1000); // the page's gift button takes one tap a second
        StandInServerTest.tap(giftStep);
        send("Cake");
        StandInServerTest.tap(bag);
        StandInServerTest.tap(RedBagListFragmentTest.bagAsking(mei.getActivity(), R.string.open_red_bag).findViewById(R.id.red_bag_center_btn));
        await(() -> GameAnswers.coins("10002") == coins - 1 - 10 + 50);
    }

    @Test
    public void aGiftOnAWorkIsPaidAndListedOnTheWork() throws Exception {
        View root = panel();
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        // a finger lands once the grid has laid out the cells its list gave it (a frame later)
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return !((View) cell(root, "Cake").getParent()).isLayoutRequested();
        });
        StandInServerTest.tap(cell(root, "Cake"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StandInServerTest.tap(root.findViewById(R.id.gift_send_btn));
        await(() -> balance.getText().toString().startsWith("490"));

        WeiBo w = new WeiBo();
        w.uid = "10003";
        w.fcid = "701";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayGiftActivity.class).putExtra("weibo", w);
        Activity gifts = Robolectric.buildActivity(PlayGiftActivity.class, intent).setup().get();
        View page = gifts.getWindow().getDecorView();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cell(page, "Cake") != null;
        });
        assertEquals("1个", ((TextView) cell(page, "Cake").findViewById(R.id.gift_item_value)).getText().toString());

        // the tab strip's scroll to its tab ends as the screen draws its frames (a phone draws them on its own)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        page.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
        StandInServerTest.tap(((ViewGroup) ((ViewGroup) page.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2)); // the details tab
        assertEquals(2, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
    }

    /** The work's 礼物榜 (as the player opens it) leads by its 礼物盒 to the work's gift box, whose back closes it. */
    @Test
    public void theGiftRanksGiftBoxOpensAndItsBackCloses() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        WeiBo w = new WeiBo();
        w.uid = "10003";
        w.fcid = "701";
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String url = com.garretra.kshare.requestobjs.UrlConfig.getConfigUrl("url_richnecks") + "?fcid=" + w.fcid;
        Activity rank = StandInServerTest.started(() -> cn.symetix.gallavia.ui.PlayGiftActivity2.launch(from,
                new cn.symetix.gallavia.ui.SimpleWebView.SimpleWebViewParams().title("礼物榜").titleTransparent(true).url(url), w));
        Activity box = StandInServerTest.started(() -> StandInServerTest.tap(StandInServerTest.withText(rank.getWindow().getDecorView(), "礼物盒")));
        assertEquals(cn.symetix.gallavia.ui.AcquireGiftActivity.class, box.getClass());
        StandInServerTest.backCloses(box, R.id.iv_back);
    }
}
