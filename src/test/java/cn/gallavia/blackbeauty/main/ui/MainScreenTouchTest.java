package cn.gallavia.blackbeauty.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garretra.kshare.Session;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import com.garretra.kshare.WelcomeActivity;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.LoginPrivacyDialog;
import cn.symetix.gallavia.dialogs.PrivacyAgreementDialog;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SimpleWebViewInComplete;
import cn.symetix.gallavia.ui.UIUtils;
import com.garretra.kshare.requestobjs.GuangChang;
import standin.server.StandInServerTest;

/** The consent dialog, the main screen on each of its five tabs and the home pages: every control takes a finger. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTouchTest {

    @After
    public void signOut() {
        Session.getSharedSession().deleteAccount();
    }

    @Test
    public void consentDialogTakesTouches() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment consent = (DialogFragment) welcome.getSupportFragmentManager()
                .findFragmentByTag(PrivacyAgreementDialog.class.getSimpleName());
        StandInServerTest.assertTouchable(consent.getDialog().getWindow().getDecorView());
    }

    @Test
    public void mainTabsAndHomePagesTakeTouches() throws Exception {
        MainHostActivity main = HomeFragmentTest.openSignedIn();
        View window = main.getWindow().getDecorView();
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        // the dynamic feed is the works' screen: here only the tab bar over it
        for (int tab = 4; tab >= 0; tab--) {
            StandInServerTest.tap(tabs.getChildTabViewAt(tab));
            StandInServerTest.assertTouchable(tabs);
            if (tab == 2) { // sing: the search field, the category buttons, the categories' tab strip (once it came) and the hot page
                HomeFragmentTest.await(() -> ((ViewGroup) main.<ViewGroup>findViewById(R.id.indicator).getChildAt(0)).getChildCount() > 0);
                StandInServerTest.settle(main.findViewById(R.id.indicator));
            }
            if (tab == 3 || tab == 2)
                StandInServerTest.assertTouchable(window);
            if (tab == 4) // mine: its title bar, the user's header, the album strip and the works tabs (their rows are the zone's)
                for (int part : new int[]{R.id.view_holder_vw, R.id.bg_parent_view, R.id.medal_gift_wall_rl, R.id.simpleAlbumsView, R.id.zone_tab_ll})
                    StandInServerTest.assertTouchable(main.findViewById(part));
        }
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        for (int page = 0; page < home.tabLayout.getTabCount(); page++) {
            StandInServerTest.tap(home.tabLayout.getTabRootView(page));
            StandInServerTest.settle(home.getView().findViewById(R.id.pager));
            // the red bag float of the featured feed's player is the rooms': left out here
            for (View bag : StandInServerTest.withId(window, R.id.float_red_bag_container)) bag.setVisibility(View.GONE);
            StandInServerTest.assertTouchable(window);
        }
        StandInServerTest.tap(main.findViewById(R.id.head_bangdan_btn)); // the menu opens, growing from its corner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StandInServerTest.assertTouchable(main.findViewById(R.id.head_add_layout));
    }

    private static GuangChang.Item entry(String datatype, String viewType) {
        GuangChang.Item item = new GuangChang.Item();
        item.datatype = datatype;
        item.view_type = viewType;
        item.title = "Top";
        return item;
    }

    /** Charts and room history from the home menu, the sing tab's categories, the pages of a server's entries. */
    @Test
    public void screensOpenedFromTheMainScreenTakeTouches() throws Exception {
        MainHostActivity main = HomeFragmentTest.openSignedIn();
        StandInServerTest.tap(main.findViewById(R.id.head_bangdan_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        android.app.Activity charts = StandInServerTest.started(() -> StandInServerTest.tap(main.findViewById(R.id.head_search_btn)));
        // the charts' section heads come in after it opens: each with its tiles or rows
        StandInServerTest.await(() -> StandInServerTest.withText(charts.getWindow().getDecorView(), "人气榜") != null);
        StandInServerTest.assertTouchable(charts.getWindow().getDecorView());
        StandInServerTest.backCloses(charts, R.id.headerview_back);
        StandInServerTest.backCloses(StandInServerTest.started(() -> StandInServerTest.tap(main.findViewById(R.id.head_room_record_btn))), R.id.head_left_back);
        StandInServerTest.tap(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2));
        StandInServerTest.backCloses(StandInServerTest.started(() -> StandInServerTest.tap(main.findViewById(R.id.ll_category_parent))), R.id.head_back);
        // a server's entries (as the entry page hands them on): a category's songs, a room list of each kind, a room's half-height web page
        StandInServerTest.backCloses(StandInServerTest.started(() -> UIUtils.GuangChangItemEntryReal(main, entry("202", ""), false, false)), R.id.head_back);
        StandInServerTest.backCloses(StandInServerTest.started(() -> UIUtils.GuangChangItemEntryReal(main, entry("13", "3"), false, false)), R.id.head_back);
        StandInServerTest.backCloses(StandInServerTest.started(() -> UIUtils.GuangChangItemEntryReal(main, entry("13", "2"), false, false)), R.id.head_back);
        StandInServerTest.backCloses(StandInServerTest.started(() -> SimpleWebViewInComplete.launch(main, new SimpleWebView.SimpleWebViewParams().url("about:blank"))), R.id.v_emtpy);
    }

    /**
     * Signed out, the masks over the dynamic and messages cells ask for login; the other tabs open as they are, the
     * featured page with its login banner, which opens the login privacy dialog.
     */
    @Test
    public void signedOutOnlyTheDynamicAndMessagesTabsAskForLogin() throws Exception {
        MainHostActivity main = HomeFragmentTest.open(false);
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        String login = LoginByThirdActivity.class.getName();
        for (int tab : new int[]{4, 0}) {
            StandInServerTest.tap(tabs.getChildTabViewAt(tab));
            android.content.Intent started = shadowOf(main).getNextStartedActivity();
            assertTrue(started == null || !login.equals(started.getComponent().getClassName()));
        }
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        View banner = home.getJX2Fragment().getView().findViewById(R.id.one_key_login_rl);
        StandInServerTest.assertTouchable(banner);
        StandInServerTest.tap(banner);
        assertTrue(home.getJX2Fragment().getFragmentManager().findFragmentByTag(LoginPrivacyDialog.class.getSimpleName()) instanceof LoginPrivacyDialog);
        for (int mask : new int[]{R.id.v_tab2_mask, R.id.v_tab4_mask}) {
            StandInServerTest.tap(main.findViewById(mask));
            assertEquals(login, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
