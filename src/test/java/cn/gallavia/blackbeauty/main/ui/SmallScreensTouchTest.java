package cn.gallavia.blackbeauty.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.HomeTabsObj;

import cn.gallavia.blackbeauty.common.ui.SimpleEditTextDialog;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.LoginPrivacyDialog;
import cn.symetix.gallavia.login.TransparentWxLoginActivity;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.ui.UserListSimpleActivity;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/**
 * The small screens met from the main screen, by touch: the login privacy dialog of the featured page, and from the
 * mine tab the privileges' pages, one's family page, the follows page, the nickname editor and the logout question.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTouchTest {

    @After
    public void signOut() {
        Session.getSharedSession().deleteAccount();
    }

    /** A finger's touch (down, up) at the centre of v: a grid cell of the mine tab is taken by its list's touch listener, not by a click. */
    private static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * action, action, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The mine tab, signed in, its data come. */
    private static MainHostActivity mine() throws Exception {
        return mine(StandInServer.loginPhone());
    }

    /** The mine tab, signed in by the phone's code, its data come. */
    private static MainHostActivity mine(String phone) throws Exception {
        MainHostActivity main = HomeFragmentTest.open(phone);
        StandInServerTest.tap(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void loginPrivacyDialogAgreeOpensLogin() throws Exception {
        MainHostActivity main = HomeFragmentTest.open(false);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        StandInServerTest.tap(home.tabLayout.getTabRootView(HomeTabsObj.getInstance().getIndexByMode(HomeTabsObj.Mode.JingXuan)));
        StandInServerTest.settle(home.getView().findViewById(R.id.pager));
        StandInServerTest.tap(home.getJX2Fragment().getView().findViewById(R.id.one_key_login_rl));
        DialogFragment privacy = (DialogFragment) home.getJX2Fragment().getFragmentManager()
                .findFragmentByTag(LoginPrivacyDialog.class.getSimpleName());
        View dialog = privacy.getDialog().getWindow().getDecorView();
        StandInServerTest.assertTouchable(dialog);
        StandInServerTest.tap(dialog.findViewById(R.id.agree_bt));
        assertEquals(TransparentWxLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** 特权 in the mine tab's grid opens the privileges' pages under one title bar: a tab shows its page, back closes. */
    @Test
    public void privilegePagesTakeTouches() throws Exception {
        MainHostActivity main = mine();
        ViewGroup cells = (ViewGroup) ((ViewGroup) ((ViewPager) main.findViewById(R.id.myZoneGridView)).getChildAt(0)).getChildAt(0);
        Activity pages = StandInServerTest.started(() -> touch(cells.getChildAt(2)), R.id.indicator);
        ViewPager pager = pages.findViewById(R.id.pager);
        StandInServerTest.tap((View) StandInServerTest.withText(pages.findViewById(R.id.indicator), "贵族").getParent());
        StandInServerTest.settle(pager);
        assertEquals(1, pager.getCurrentItem());
        StandInServerTest.backCloses(pages, R.id.head_back);
    }

    /** 家族 in the mine tab's grid opens the page of the family one is in: Mei's, the Singers. */
    @Test
    public void familyCellOpensOnesOwnFamily() throws Exception {
        MainHostActivity main = mine("13800000002"); // Mei's phone
        ViewGroup cells = (ViewGroup) ((ViewGroup) ((ViewPager) main.findViewById(R.id.myZoneGridView)).getChildAt(0)).getChildAt(0);
        touch(cells.getChildAt(4));
        StandInServerTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent family = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFarmilyFragmentActivity.class.getName(), family.getComponent().getClassName());
        assertEquals("3001", family.getStringExtra("clubid"));
    }

    /** The follows count opens the follows page; its title bar's button opens the notification settings' list. */
    @Test
    public void followsPageTakesTouches() throws Exception {
        MainHostActivity main = mine();
        Activity follows = StandInServerTest.started(() -> StandInServerTest.tap(main.findViewById(R.id.zone_follow_btn)));
        StandInServerTest.tap(follows.findViewById(R.id.head_right_margin));
        assertEquals(UserListSimpleActivity.class.getName(), shadowOf(follows).getNextStartedActivity().getComponent().getClassName());
    }

    /** The nickname opens the profile editor; its nickname row the one-field editor, whose clear button empties the field. */
    @Test
    public void nicknameEditorTakesTouches() throws Exception {
        MainHostActivity main = mine();
        FragmentActivity editor = (FragmentActivity) StandInServerTest.started(() -> StandInServerTest.tap(main.findViewById(R.id.zone_user_nickname)));
        StandInServerTest.tap(editor.findViewById(R.id.editprofile_nike_name_layout));
        View dialog = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(SimpleEditTextDialog.TAG)).getDialog().getWindow().getDecorView();
        StandInServerTest.assertTouchable(dialog);
        EditText field = dialog.findViewById(R.id.edit);
        assertEquals("Lin", field.getText().toString());
        StandInServerTest.tap(dialog.findViewById(R.id.btn_clear));
        assertEquals("", field.getText().toString());
    }

    /** Settings' logout asks first (a SimpleDialog): its cancel keeps one signed in. */
    @Test
    public void logoutQuestionTakesTouches() throws Exception {
        MainHostActivity main = mine();
        Activity settings = StandInServerTest.started(() -> StandInServerTest.tap(main.findViewById(R.id.head_setting)));
        StandInServerTest.tap(settings.findViewById(R.id.setting_logout));
        Dialog question = ShadowDialog.getLatestDialog();
        StandInServerTest.assertTouchable(question.getWindow().getDecorView());
        StandInServerTest.tap(question.findViewById(R.id.button1));
        assertFalse(question.isShowing());
        assertTrue(!Session.getCurrentAccount().isAnonymous());
    }
}
