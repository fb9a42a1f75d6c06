package cn.symetix.gallavia.room.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.withText;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.Session;
import cn.gallavia.blackbeauty.common.StaticObject;
import com.garretra.kshare.WelcomeActivity;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.gallavia.blackbeauty.main.jingxuan2.JX2PlayerFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.PlayerListAdapter;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.farmily.FarmilyRoomActivity;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.RoomFloatWindowView;
import standin.server.GameAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** Entering a room from a gallavia:// link, and the floating mini-room a room leaves behind on the screen below. */
@RunWith(RobolectricTestRunner.class)
public class RoomEntryTest {

    private Application app;
    private ActivityController<MainHostActivity> main;
    private ActivityController<LiveRoomActivity> room;
    private ActivityController<FarmilyRoomActivity> list;

    @Before
    public void signIn() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setSimpleBoolean(app, "privacy_tip", true);
        bind(MediaPlayerService.class, Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        bind(MessageCenter.class, Robolectric.buildService(MessageCenter.class).create().get().onBind(new Intent()));
    }

    @After
    public void leave() {
        RoomFloatManager.closeFloatIngRoom();
        if (room != null)
            room.pause().stop().destroy();
        if (main != null && !main.get().isFinishing())
            main.pause().stop(); // its destroy ends the process

        if (list != null)
            list.pause().stop().destroy();
        StandInData.reset();
        Session.getSharedSession().deleteAccount();
    }

    private void bind(Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** Waits with the main looper's clock running (the screens post delayed work). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** The next screen of the given class that the app starts (its services and checks start others on the way). */
    private Intent next(Class<?> screen) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        await(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found.get() == null; i = shadowOf(app).getNextStartedActivity())
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                    found.set(i);
            return found.get() != null;
        });
        return found.get();
    }

    /** Starts the room screen as Android would and waits until it shows the room, joined on the room socket. */
    private NormalLiveRoomFragment2 enter(Intent started) throws InterruptedException {
        return (NormalLiveRoomFragment2) enter(started, "2004", NormalLiveRoomFragment2.class);
    }

    private Fragment enter(Intent started, String rid, Class<? extends Fragment> screen) throws InterruptedException {
        room = Robolectric.buildActivity(LiveRoomActivity.class, started).setup();
        AtomicReference<Fragment> shown = new AtomicReference<>();
        await(() -> {
            for (Fragment f : room.get().getSupportFragmentManager().getFragments())
                if (screen.isInstance(f) && f.getView() != null)
                    shown.set(f);
            return shown.get() != null && RoomSocketStandIn.memberCount(rid) == 1;
        });
        return RoomScreensTest.entered(shown.get());
    }

    /** A room link tapped outside the app: the welcome screen hands the room id to the main screen, which opens the room. */
    @Test
    public void aRoomLinkOpensTheRoomAndJoinsIt() throws Exception {
        StaticObject.isRunning = false; // the app is not running yet
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gallavia://room?roomid=2004"));
        link.setPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(WelcomeActivity.class, link).setup();
        main = Robolectric.buildActivity(MainHostActivity.class, next(MainHostActivity.class)).setup();
        enter(next(LiveRoomActivity.class));
        assertEquals("Karaoke room", LiveRoomShareObject.getInstance().getRoom().name);
    }

    /** With the app already running, the welcome screen opens the linked room itself (no second main screen). */
    @Test
    public void aRoomLinkWhileTheAppRunsOpensTheRoomDirectly() throws Exception {
        StaticObject.isRunning = true;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("gallavia://room?rid=2004"))).setup().get();
        enter(next(LiveRoomActivity.class));
        assertTrue(welcome.isFinishing());
    }

    /** Opens the room from the family list as its rows do, and leaves it by its close button or by back and the leave prompt's OK. */
    private void enterFromListAndLeave(boolean byBack) throws Exception {
        enterFromListAndLeave("2004", NormalLiveRoomFragment2.class, byBack);
    }

    private void enterFromListAndLeave(String rid, Class<? extends Fragment> screen, boolean byBack) throws Exception {
        list = Robolectric.buildActivity(FarmilyRoomActivity.class).setup();
        Room r = new Room();
        r.rid = rid;
        LiveRoomShareObject.launch(list.get(), r);
        Intent started = next(LiveRoomActivity.class);
        list.pause().stop();
        Fragment shown = enter(started, rid, screen);
        if (byBack) {
            room.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog prompt = null; // the leave prompt, a dialog fragment of the room's screen
            for (Fragment f : shown.getChildFragmentManager().getFragments())
                if (f instanceof MyDialogFragment && ((MyDialogFragment) f).getDialog() != null)
                    prompt = ((MyDialogFragment) f).getDialog();
            StandInServerTest.tap(withText(prompt.getWindow().getDecorView(), room.get().getString(R.string.ok)));
        } else {
            StandInServerTest.tap(shown.getView().findViewById(R.id.room_close));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.get().isFinishing());
        room.pause().stop().destroy();
        room = null;
        list.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RoomFloatWindowView floatOn(View v) {
        if (v instanceof RoomFloatWindowView)
            return (RoomFloatWindowView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RoomFloatWindowView f = floatOn(((ViewGroup) v).getChildAt(i));
            if (f != null)
                return f;
        }
        return null;
    }

    /**
     * Leaving a room leaves a mini-room on the screen it was opened from, still in the room; a tap on it returns to the
     * room, which re-reads the room's data on its open socket and, with nobody singing, hears its streams as a join does.
     */
    @Test
    public void aLeftRoomFloatsOnTheScreenBelowAndATapReturnsToIt() throws Exception {
        enterFromListAndLeave(false);
        RoomFloatWindowView mini = floatOn(list.get().findViewById(android.R.id.content));
        assertSame(list.get(), RoomFloatManager.getCurHolderA());
        assertEquals(1, RoomSocketStandIn.memberCount("2004"));

        StandInServerTest.tap(mini.room_img_iv);
        enter(next(LiveRoomActivity.class));
        assertFalse(RoomFloatManager.isMiniStatus());
        assertTrue(LiveRoomShareObject.getInstance().isInRoom());
        assertFalse(ShadowToast.showedToast("rtmp empty"));
        assertFalse(room.get().isFinishing());
    }

    /** A ti/bao duel the host starts while the room floats as a mini-room: the mini-room stays in the room, and a tap returns to it. */
    @Test
    public void aDuelStartedWhileTheRoomFloatsKeepsTheMiniRoom() throws Exception {
        enterFromListAndLeave(false);
        try {
            try (cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member bo = new cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member("2004", "10003", "Bo")) {
                await(() -> RoomSocketStandIn.memberCount("2004") == 2);
                GameAnswers.postAs("10003", "livegame_tbinit", "rid", "2004");
                await(() -> bo.find("livegame") != null);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            await(() -> RoomSocketStandIn.memberCount("2004") == 1);
            assertTrue(RoomFloatManager.isMiniStatus());
            StandInServerTest.tap(floatOn(list.get().findViewById(android.R.id.content)).room_img_iv);
            enter(next(LiveRoomActivity.class));
            assertTrue(LiveRoomShareObject.getInstance().isInRoom());
            assertFalse(room.get().isFinishing());
        } finally {
            GameAnswers.removeRoomGame("2004");
        }
    }

    /** The multi room's close button leaves a mini-room too, still in the room. */
    @Test
    public void aMultiRoomLeftByItsCloseButtonFloats() throws Exception {
        enterFromListAndLeave("2003", LiveRoomAgoraFragment2.class, false);
        assertSame(list.get(), RoomFloatManager.getCurHolderA());
        assertNotNull(floatOn(list.get().findViewById(android.R.id.content)));
        assertEquals(1, RoomSocketStandIn.memberCount("2003"));
    }

    /** The room's host mic, back in the multi room from its mini-room, has the audio button: a tap mutes the mic and tells the room. */
    @Test
    public void theHostMicBackFromTheMiniRoomMutesByTheAudioButton() throws Exception {
        StandInData.hostMic("2003", "10001");
        enterFromListAndLeave("2003", LiveRoomAgoraFragment2.class, false);
        StandInServerTest.tap(floatOn(list.get().findViewById(android.R.id.content)).room_img_iv);
        LiveRoomAgoraFragment2 back = (LiveRoomAgoraFragment2) enter(next(LiveRoomActivity.class), "2003", LiveRoomAgoraFragment2.class);
        try (cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member mei = new cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member("2003", "10002", "Mei")) {
            await(() -> back.funcUseAudio.isShown() && RoomSocketStandIn.memberCount("2003") == 2);
            StandInServerTest.tap(back.funcUseAudio);
            await(() -> mei.find("silent") != null);
            assertEquals("1", mei.find("silent").getString("state"));
            assertEquals(back.getString(R.string.cancel_mute_audio), back.funcUseAudio.getContentDescription());
        }
    }

    /** Back (confirmed) leaves a mini-room too; its close button leaves the room. */
    @Test
    public void closingTheMiniRoomLeavesTheRoom() throws Exception {
        enterFromListAndLeave(true);
        assertTrue(RoomFloatManager.isMiniStatus());
        StandInServerTest.tap(floatOn(list.get().findViewById(android.R.id.content)).closeRoomIv);
        await(() -> RoomSocketStandIn.memberCount("2004") == 0);
        assertFalse(RoomFloatManager.isMiniStatus());
        assertEquals(null, floatOn(list.get().findViewById(android.R.id.content)));
    }

    /** Over the home page's featured feed (it plays rooms itself) no mini-room is left: the room is left, and the feed's work plays on. */
    @Test
    public void noMiniRoomFloatsOverTheFeaturedFeed() throws Exception {
        main = Robolectric.buildActivity(MainHostActivity.class).setup();
        main.get().home_frag.setCurrentPage(HomeTabsObj.getInstance().getIndexByMode(HomeTabsObj.Mode.JingXuan));
        PlayerListAdapter feed = main.get().home_frag.getJX2Fragment().adapter;
        await(() -> feed.mCurrentHolder != null && feed.mCurrentHolder.the_fragment instanceof JX2PlayerFragment
                && ((Fragment) feed.mCurrentHolder.the_fragment).getView() != null);
        Room r = new Room();
        r.rid = "2004";
        LiveRoomShareObject.launch(main.get(), r);
        Intent started = next(LiveRoomActivity.class);
        main.pause().stop();
        StandInServerTest.tap(enter(started).getView().findViewById(R.id.room_close));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RoomFloatManager.isMiniStatus());
        room.pause().stop().destroy();
        room = null;
        main.restart().resume();
        await(() -> RoomSocketStandIn.memberCount("2004") == 0 && feed.mCurrentHolder != null
                && feed.mCurrentHolder.the_fragment instanceof JX2PlayerFragment && ((Fragment) feed.mCurrentHolder.the_fragment).isResumed());
    }
}
