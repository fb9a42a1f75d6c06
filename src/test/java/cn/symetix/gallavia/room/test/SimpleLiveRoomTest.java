package cn.symetix.gallavia.room.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.MicRoomFragmentOld;
import cn.symetix.gallavia.messagecenter.MessageCenterAction;
import cn.symetix.gallavia.room.RoomSendMessageFragment;
import cn.symetix.gallavia.room.SendGiftMessageFragment;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.message.User;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The older simple room screen: it opens as its launch starts it and joins the room, and shows its fragments. */
@RunWith(RobolectricTestRunner.class)
public class SimpleLiveRoomTest {

    private ActivityController<SimpleLiveRoomActivity> room;
    private ActivityController<LiveRoomActivity> host;

    @Before
    public void signIn() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
    }

    @After
    public void leave() {
        if (room != null)
            room.pause().stop().destroy();
        if (host != null)
            host.pause().stop().destroy();
        StandInData.reset();
        Session.getSharedSession().deleteAccount();
    }

    /** Waits with the main looper's clock running (the screen posts delayed work). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** Opens the screen with the intent its launch starts, and waits until it has joined the room's socket. */
    private SimpleLiveRoomActivity open() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Room target = new Room();
        target.rid = "2004";
        int before = RoomSocketStandIn.memberCount("2004");
        SimpleLiveRoomActivity.launch(app, target, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleLiveRoomActivity.class.getName(), started.getComponent().getClassName());
        room = Robolectric.buildActivity(SimpleLiveRoomActivity.class, started).setup();
        await(() -> RoomSocketStandIn.memberCount("2004") == before + 1);
        return room.get();
    }

    @Test
    public void opensFromItsLaunchAndJoinsTheRoom() throws Exception {
        SimpleLiveRoomActivity activity = open();
        assertEquals("2004", SimpleLiveRoomActivity.mRoom.rid);
        assertNotNull(activity.findViewById(R.id.pager));
        StandInServerTest.assertTouchable(activity.getWindow().getDecorView());
    }

    /** The chat button opens the chat panel: its input over the bottom bar, the chat list over the screen. */
    @Test
    public void theChatButtonOpensTheChatPanel() throws Exception {
        SimpleLiveRoomActivity activity = open();
        StandInServerTest.tap(activity.findViewById(R.id.room_sendmessage_btn));
        assertTrue(activity.findViewById(R.id.room_message).isShown());
        assertTrue(activity.findViewById(R.id.room_message_input).hasFocus());
        StandInServerTest.assertTouchable(activity.getWindow().getDecorView());
    }

    @Test
    public void showsItsFragments() throws Exception {
        SimpleLiveRoomActivity activity = open();
        User me = new User();
        me.mUid = Session.getCurrentAccount().uid;
        Fragment[] fragments = {
                MicRoomFragmentOld.newInstance(),
                new RoomSendMessageFragment(null, me, SimpleLiveRoomActivity.mRoom),
                new SendGiftMessageFragment(SimpleLiveRoomActivity.mRoom, new Gift(), me),
        };
        for (Fragment fragment : fragments)
            show(activity, fragment);
    }

    /** Typing over a selection in the gift message box counts only what stays: at the limit the new text is taken and the label shows what is left. */
    @Test
    public void aGiftMessageTypedOverASelectionIsTakenAndCounted() throws Exception {
        SimpleLiveRoomActivity activity = open();
        User me = new User();
        me.mUid = Session.getCurrentAccount().uid;
        SendGiftMessageFragment fragment = new SendGiftMessageFragment(SimpleLiveRoomActivity.mRoom, new Gift(), me);
        show(activity, fragment);
        EditText box = fragment.getView().findViewById(R.id.sendgift_message_edit);
        TextView left = fragment.getView().findViewById(R.id.sendgift_message_num);
        // a gift takes 20 Chinese characters (60 bytes): 60 letters fill the box
        box.getText().append(String.join("", Collections.nCopies(60, "a")));
        assertEquals("0", left.getText().toString());
        box.getText().replace(0, box.length(), "hi");
        assertEquals("hi", box.getText().toString());
        assertEquals("19", left.getText().toString());
    }

    /** The gift message page comes back with its gift when the screen is made again (a turn of the phone). */
    @Test
    public void theGiftMessagePageKeepsItsGiftWhenTheScreenTurns() throws Exception {
        ActivityController<android.support.v4.app.FragmentActivity> screen = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        Gift gift = new Gift();
        gift.mLimitMessage = 10;
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SendGiftMessageFragment(new Room(), gift, new User())).commitNow();
        screen.recreate();
        Fragment again = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("能够发送最多10个汉字", ((EditText) again.getView().findViewById(R.id.sendgift_message_edit)).getHint().toString());
    }

    /** The room fragment of the same version sits in the room screen (its host gives it the room's controls). */
    @Test
    public void showsTheRoomFragmentInTheRoomScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Room target = new Room();
        target.rid = "2004";
        Intent started = new Intent(app, LiveRoomActivity.class).putExtra("room", target);
        host = Robolectric.buildActivity(LiveRoomActivity.class, started).setup();
        await(() -> LiveRoomShareObject.getInstance().getRoom() != null && LiveRoomShareObject.getInstance().getRoom().name != null);
        show(host.get(), SimpleLiveRoomFragment.newInstance(false, null));
    }

    /** The screen's get-mic and private-message receivers take the app's own broadcasts only: no other app's broadcast asks for the mic or shows as a private message. */
    @Test
    public void onlyTheAppsOwnBroadcastsReachTheScreen() throws Exception {
        open();
        assertTrue(RoomScreensTest.takesOnlyTheAppsOwn("get_mic_notify_broadcast"));
        assertTrue(RoomScreensTest.takesOnlyTheAppsOwn(MessageCenterAction.MessageCenter_Private.getValue()));
    }

    /** So does the room fragment's get-mic receiver, in the room screen (opened as the case above opens it). */
    @Test
    public void onlyTheAppsOwnSongPicksReachTheRoomFragment() throws Exception {
        showsTheRoomFragmentInTheRoomScreen();
        assertTrue(RoomScreensTest.takesOnlyTheAppsOwn("get_mic_notify_broadcast"));
        assertTrue(RoomScreensTest.takesOnlyTheAppsOwn("get_show_mic_notify_broadcast"));
    }

    private static void show(android.support.v4.app.FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(fragment.getClass().getSimpleName(), fragment.isResumed() && fragment.getView() != null);
    }
}
