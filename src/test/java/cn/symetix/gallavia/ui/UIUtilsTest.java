package cn.symetix.gallavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.URLUtils;
import standin.server.StandInServerTest;
import cn.symetix.gallavia.accompany.GuangChangTurn2Activity;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import cn.symetix.gallavia.pay.ChargeVipActivity;
import cn.symetix.gallavia.zone.ZoneActivity;

/** The router of server items (UIUtils.GuangChangItemEntry): each item type opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

    private static GuangChang.Item item(String datatype, String url) {
        GuangChang.Item item = new GuangChang.Item();
        item.datatype = datatype;
        item.url = url;
        return item;
    }

    /** Routes the item straight through GuangChangItemEntryReal and returns the screen it started. */
    private static Intent route(GuangChang.Item item, boolean share) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UIUtils.GuangChangItemEntryReal(host, item, share, false));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    /** As the app joins it: the entry opens the turn screen, which routes a user item to the user's zone. */
    @Test
    public void userItemOpensTheZoneThroughTheTurnScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GuangChang.Item item = item("12", "http://x/?uid=10002");
        item.uid = "10002";
        UIUtils.GuangChangItemEntry(host, item, true);
        Intent turn = shadowOf(host).getNextStartedActivity();
        assertEquals(GuangChangTurnActivity.class.getName(), turn.getComponent().getClassName());

        GuangChangTurnActivity turnScreen = Robolectric.buildActivity(GuangChangTurnActivity.class, turn).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent zone = shadowOf(turnScreen).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("10002", ((Account) zone.getSerializableExtra("account")).item.uid);
        assertTrue(turnScreen.isFinishing());
    }

    /** A push item handed to the main screen goes through the turn screen to its screen, and only once. */
    @Test
    public void pushItemIsRoutedOnce() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the device's task list (the turn screen asks whether a record or room screen is on top)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = host.getComponentName();
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent entry = new Intent().putExtra(MainHostActivity.INTENT_ENTRY_ITEM, item("43", null));
        MainHostActivity.checkEntryDataAndJump(host, entry, true);
        Intent turn = shadowOf(host).getNextStartedActivity();
        GuangChangTurnActivity turnScreen = Robolectric.buildActivity(GuangChangTurnActivity.class, turn).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChargeVipActivity.class.getName(), shadowOf(turnScreen).getNextStartedActivity().getComponent().getClassName());

        MainHostActivity.checkEntryDataAndJump(host, entry, true);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** A web item opens the in-app web page when it may be shared, else the plain about page. */
    @Test
    public void webItemOpensTheWebPageOrTheAboutPage() {
        Intent web = route(item("6", "http://127.0.0.1/page.html"), true);
        assertEquals(SimpleWebView.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getBundleExtra("bundle").getString("url").startsWith("http://127.0.0.1/page.html"));

        Intent about = route(item("6", "http://127.0.0.1/page.html"), false);
        assertEquals(SettingAboutActivity.class.getName(), about.getComponent().getClassName());
    }

    /** A popup item (type 55) opens its page in the web sheet at the screen's foot. */
    @Test
    public void popupItemOpensTheBottomWebSheet() {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        assertTrue(UIUtils.GuangChangItemEntryReal(host, item("55", "http://127.0.0.1/sheet.html"), true, false));
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment sheet = host.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sheet instanceof cn.symetix.gallavia.widget.SimplePopupBottomWebView);
        assertTrue(sheet.getView().findViewById(R.id.webview).isShown());
    }

    /** A task page (PlayerTaskWebDialog) left open when the screen is rebuilt comes back with its page. */
    @Test
    public void aTaskPageComesBackWithItsPageWhenTheScreenIsRebuilt() {
        org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        cn.symetix.gallavia.widget.PlayerTaskWebDialog.launch(host.get(), item("55", "http://127.0.0.1/task.html"), null);
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment page = host.get().getSupportFragmentManager().findFragmentByTag("PlayerTaskWebDialog");
        android.webkit.WebView web = page.getView().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1/task.html"));
    }

    /** An external-access item leaves the app for the system's viewer; a VIP item buys for the named user. */
    @Test
    public void externalAndVipItems() {
        GuangChang.Item ext = item("6", "https://example.org/x");
        ext.access_type = "5";
        Intent view = route(ext, true);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("https://example.org/x"));

        GuangChang.Item vip = item("43", null);
        vip.touid = "10003";
        Intent charge = route(vip, false);
        assertEquals(ChargeVipActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals("10003", ((Account) charge.getSerializableExtra("toAccount")).uid);
    }

    /** A song link (gallavia://open?data_type=49&banzouid=…) opens the accompaniment page with the song it names. */
    @Test
    public void songLinkOpensTheAccompanimentPageWithItsSong() throws Exception {
        StandInServerTest.awaitConfig();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UIUtils.GuangChangItemEntryReal(host, URLUtils.parseUrlToItem("gallavia://open?data_type=49&banzouid=502"), true, false);
        StandInServerTest.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        SimpleAccompanyActivity page = Robolectric.buildActivity(SimpleAccompanyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Blue Sky", ((TextView) page.findViewById(R.id.tv_song_name)).getText().toString());
    }

    /** A custom-picture item offers the gallery; backing out of the gallery closes its invisible screen. */
    @Test
    public void customPictureItemClosesWhenThePickIsCancelled() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        GuangChangTurn2Activity screen = Robolectric.buildActivity(GuangChangTurn2Activity.class, route(item("75", null), true)).setup().get();
        android.view.View gallery = StandInServerTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        while (!(gallery.getParent() instanceof android.widget.ListView))
            gallery = (android.view.View) gallery.getParent();
        StandInServerTest.tap(gallery);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    /** Inside room 2004, a room-list item (type 203) that names no room goes on to fetch its list instead of crashing. */
    @Test
    public void roomListItemWithoutRoomIdFromInsideARoom() {
        Room inside = new Room();
        inside.rid = "2004";
        LiveRoomShareObject.getInstance().mRoom = inside;
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            assertFalse(UIUtils.GuangChangItemEntryReal(host, item("203", "http://127.0.0.1:1/rooms"), true, false));
        } finally {
            LiveRoomShareObject.getInstance().mRoom = null;
        }
    }

    /** An item type the router doesn't know opens nothing and counts as handled; a null item too. */
    @Test
    public void unknownTypeOpensNothing() {
        assertNull(route(item("999", "http://127.0.0.1/x"), true));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UIUtils.GuangChangItemEntryReal(host, null, true, false));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
