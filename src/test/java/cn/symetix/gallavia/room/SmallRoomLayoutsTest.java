package cn.symetix.gallavia.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.assertTouchable;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.tap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.gift.CarGiftActivity;
import cn.symetix.gallavia.room.gift.PlayGiftActivityTest;
import cn.symetix.gallavia.room.savemic.event.SaveMicEvent;
import cn.symetix.gallavia.room.savemic.SaveMicSettingActivity;
import cn.symetix.gallavia.room.savemic.SaveMicView;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.tibao.TiBaoFinishFragment;
import cn.symetix.gallavia.ui.SearchCommonActivity;
import cn.symetix.gallavia.widget.SimpleNoFullWebView;
import standin.server.GameAnswers;
import standin.server.GameRoundAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The room area's small layouts, used by touch on the screens that show them. */
@RunWith(RobolectricTestRunner.class)
public class SmallRoomLayoutsTest {

    @After
    public void leave() {
        RoomScreensTest.close();
        // Undoes the game set up for room 2001 by the ti round test.
        GameAnswers.removeRoomGame("2001");
        // Zero again after the mic defence test set 120.
        GameRoundAnswers.roundSeconds = 0;
        StandInData.reset();
    }

    /**
     * Moves the main looper 50 ms of clock time on, running the tasks then due; it always returns
     * true so it can sit inside && and ?: in an await condition, as in the red bag test where a
     * poll both steps and reads.
     */
    private static boolean step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /** My garage, opened from my zone, leaves by its title bar's back. */
    @Test
    public void theGarageLeavesByItsBack() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        // A bare Activity is the screen the garage launches from; launch only starts an intent
        // from it, which is then taken and built as the garage.
        Activity zone = Robolectric.buildActivity(Activity.class).setup().get();
        CarGiftActivity.launch(zone, Session.getCurrentAccount());
        CarGiftActivity garage = Robolectric.buildActivity(CarGiftActivity.class, shadowOf(zone).getNextStartedActivity()).setup().get();
        assertEquals("我的座驾", ((TextView) garage.findViewById(R.id.tv_title)).getText().toString());
        StandInServerTest.settle(garage.findViewById(R.id.indicator)); // the strip's scroll to its tab ends once drawn
        // The whole window is checked, title bar included, before its back is tapped.
        assertTouchable(garage.getWindow().getDecorView());
        tap(garage.findViewById(R.id.iv_left));
        // isFinishing true means the back button called finish on the garage.
        assertTrue(garage.isFinishing());
    }

    /** A room found by the room search opens from its row. */
    @Test
    public void aFoundRoomOpensFromItsRow() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Activity search = Robolectric.buildActivity(SearchCommonActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("room");
        tap(search.findViewById(R.id.search_btn));
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.public_items_listview)).getRefreshableView();
        AtomicReference<View> row = new AtomicReference<>();
        await(() -> {
            // Each poll steps the looper so the search's answer can arrive and its rows be laid
            // out.
            step();
            for (int i = 0; i < list.getChildCount(); i++)
                if (RoomScreensTest.shows(list.getChildAt(i), "Karaoke room"))
                    row.set(list.getChildAt(i));
            return row.get() != null;
        });
        assertTouchable(search.getWindow().getDecorView());
        // Clears earlier starts so the intent read after the tap is the one the row caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(row.get());
        // Read right after the tap with no wait, so the row must start the room during the tap
        // itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2004", ((Room) next.getSerializableExtra(LiveRoomShareObject.ROOM)).rid);
    }

    /** A red bag's rules (the set-up's 规则) open over the room as a page that a tap above it closes. */
    @Test
    public void theRedBagRulesCloseByATapAboveThem() throws Exception {
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        tap(room.getView().findViewById(R.id.room_gift_btn));
        // The gift button opens the gift panel as a dialog, taken as the latest one shown.
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A one-cell array lets the lambda count polls; a tap is tried on polls 0, 20, 40 and so
        // on, about once per second of clock time at 50 ms a step, and only while the cell's grid
        // awaits no layout.
        int[] tries = {0};
        await(() -> { // the panel rebuilds its pages as its gift lists come in: a touch that lands while it does is dropped, and the user taps again
            View cell = step() ? PlayGiftActivityTest.cell(panel, "Red bag") : null;
            if (tries[0]++ % 20 == 0 && cell != null && !((View) cell.getParent()).isLayoutRequested())
                try {
                    tap(cell);
                } catch (AssertionError dropped) {
                    // the grid took the touch
                }
            // The red bag set-up has come up once the latest dialog holds its submit button.
            return ShadowDialog.getLatestDialog().findViewById(R.id.red_bag_submit) != null;
        });
        await(() -> { // the set-up, once laid out
            View rules = step() && ShadowDialog.getLatestDialog().findViewById(R.id.red_bag_submit) != null
                    ? ShadowDialog.getLatestDialog().findViewById(R.id.head_right) : null;
            // A width above zero shows the rules button has been laid out, so a tap can land on
            // it.
            return rules != null && rules.isShown() && rules.getWidth() > 0;
        });
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.head_right));
        AtomicReference<SimpleNoFullWebView> rules = new AtomicReference<>();
        await(() -> {
            step();
            // The rules page is looked for in the activity's fragment manager, not in the room
            // fragment's child manager.
            for (Fragment f : room.getActivity().getSupportFragmentManager().getFragments())
                if (f instanceof SimpleNoFullWebView && f.getView() != null)
                    rules.set((SimpleNoFullWebView) f);
            return rules.get() != null;
        });
        // The rules fragment is shown as a dialog; its window is what takes the touches.
        Dialog page = rules.get().getDialog();
        assertTouchable(page.getWindow().getDecorView());
        // The content view covers the area above the page, and a tap on it closes the dialog.
        tap(page.findViewById(R.id.content));
        await(() -> step() && !page.isShowing());
    }

    /** The red bag rules, left open when the screen is rebuilt, come back with their page. */
    @Test
    public void theRedBagRulesComeBackWhenTheScreenIsRebuilt() {
        org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        SimpleNoFullWebView.launch(host.get(), null, "http://127.0.0.1/rules.html", 600, SimpleNoFullWebView.HbType.chat, null);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds it again; the rules fragment must come back
        // through the fragment manager under its tag.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment rules = host.get().getSupportFragmentManager().findFragmentByTag("SimplePopupBottomWebView");
        android.webkit.WebView web = rules.getView().findViewById(R.id.webview);
        // startsWith allows the page to add to the URL it was launched with.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1/rules.html"));
    }

    /** The winner of a "ti" round takes the singer off the mic from the result's ti button. */
    @Test
    public void aTiWinnerTakesTheSingerOffFromTheResult() throws Exception {
        // Mei is put on the mic in room 2001 before the room is entered, so the room opens with
        // her as the singer.
        GameAnswers.onMic("2001", "10002", "501");
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2001", FullShowLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2001") == 1);
        // the host (Bo, on his own phone) runs the duel; Lin wins the round by "ti" against Mei, the singer
        GameAnswers.postAs("10003", "livegame_tbinit", "rid", "2001");
        // Posted as Bo (10003), the host; the winner 10001 is the app's logged-in user and the
        // target 10002 is Mei.
        GameAnswers.postAs("10003", "livegame_tbfinish", "rid", "2001", "winner", "10001", "target", "10002", "factor", "ti", "winnerscore", "20");
        AtomicReference<View> result = new AtomicReference<>();
        await(() -> {
            step();
            for (Fragment f : room.getChildFragmentManager().getFragments())
                if (f instanceof TiBaoFinishFragment && f.getView() != null)
                    result.set(f.getView());
            // The result fragment is added before its ti button shows, so both are waited for.
            return result.get() != null && result.get().findViewById(R.id.tiLayout).isShown();
        });
        assertTouchable(result.get());
        tap(result.get().findViewById(R.id.tiLayout));
        View actions = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View action = StandInServerTest.withText(actions, "10 min off the mic");
        // The text view sits inside a row; climbing to the child of the AdapterView makes the tap
        // hit the row the list reacts to.
        while (!(action.getParent() instanceof android.widget.AdapterView))
            action = (View) action.getParent(); // the action's row in the dialog's list
        tap(action);
        // Once the action is picked, the room hides its ti layout.
        assertEquals(View.GONE, room.getView().findViewById(R.id.tiBaoLayout).getVisibility());
    }

    /** A mic defence round shows its save and kill under the singer; save opens the gift panel to save the singer. */
    @Test
    public void aMicDefenceRoundSavesTheSingerByItsSaveButton() throws Exception {
        StandInData.reset(); // 500 coins
        GameRoundAnswers.roundSeconds = 120; // long enough for the round to stay on while it is used
        GameAnswers.onMic("2004", "10003", "502"); // Bo sings
        NormalLiveRoomFragment room = (NormalLiveRoomFragment) RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        // The round needs a singer, so the wait holds until the primary mic object carries Bo.
        await(() -> {
            LiveObject mic = room.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            return mic != null && mic.getUser() != null && "10003".equals(mic.getUser().mUid);
        });
        EventBus.getDefault().post(new SaveMicEvent(0)); // the room's game menu: mic defence
        // The posted event starts the setting screen from the room; that started intent is built
        // here so its start button can be tapped.
        Activity setting = Robolectric.buildActivity(SaveMicSettingActivity.class,
                shadowOf(room.getActivity()).getNextStartedActivity()).setup().get();
        tap(setting.findViewById(R.id.btn_start));
        AtomicReference<View> save = new AtomicReference<>();
        await(() -> {
            step();
            // withId gathers every view with that id in the window; the first one shown is the
            // save button of the live round.
            save.set(StandInServerTest.withId(room.getActivity().getWindow().getDecorView(), R.id.tv_save).stream()
                    .filter(View::isShown).findFirst().orElse(null));
            return save.get() != null;
        });
        View round = save.get();
        // Climbs from the save button to its SaveMicView so the whole round is checked for touch.
        while (!(round instanceof SaveMicView))
            round = (View) round.getParent();
        assertTouchable(round);
        // Kept so the wait below holds out for a new dialog, not the one already shown.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(save.get());
        await(() -> step() && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        TextView send = ShadowDialog.getLatestDialog().findViewById(R.id.gift_send_btn);
        // The gift panel's send button reads the save label, so the panel was opened to save the
        // singer.
        assertEquals(room.getString(R.string.save_mic_btn_save), send.getText().toString());
    }
}
