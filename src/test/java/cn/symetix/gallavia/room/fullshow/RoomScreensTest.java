package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.sing.fragment.HotSongCategoryFragment;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.RoomSocketStandIn;
import standin.server.StandInServerTest;

/** A room opened from the app's launch call shows the screen of its class, with the stand-in's room in it. */
@RunWith(RobolectricTestRunner.class)
public class RoomScreensTest {

    private static org.robolectric.android.controller.ActivityController<LiveRoomActivity> roomScreen;

    /** Leaves the room as the app does when its screen closes. */
    @org.junit.After
    public void leave() {
        close();
    }

    public static void close() {
        if (roomScreen != null)
            roomScreen.pause().stop().destroy();
        roomScreen = null;
    }

    /** Launches the room as the app does, and returns the room screen's fragment once it shows. */
    public static Fragment open(String rid, Class<? extends Fragment> screen) throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        return open(Robolectric.buildActivity(Activity.class).setup().get(), rid, screen);
    }

    /** Launches the room from the given screen (signed in already). */
    public static Fragment open(Activity from, String rid, Class<? extends Fragment> screen) throws Exception {
        Room room = new Room();
        room.rid = rid;
        LiveRoomShareObject.launch(from, room, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        roomScreen = Robolectric.buildActivity(LiveRoomActivity.class, started).setup();
        LiveRoomActivity activity = roomScreen.get();
        AtomicReference<Fragment> shown = new AtomicReference<>();
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (screen.isInstance(f) && f.getView() != null)
                    shown.set(f);
            return shown.get() != null;
        });
        return shown.get();
    }

    /** Waits until the room has taken the user in: until then its shade, in the panels' container, takes every touch. */
    public static Fragment entered(Fragment room) throws InterruptedException {
        ViewGroup panels = room.getView().findViewById(cn.symetix.gallavia.R.id.container);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < panels.getChildCount(); i++)
                if (panels.getChildAt(i).getClass() == View.class)
                    return false;
            return true;
        });
        return room;
    }

    public static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void showRoomOpensTheFullShowScreen() throws Exception {
        open("2001", FullShowLiveRoomFragment2.class);
        // the screen reads the room the stand-in answered (its first mic is free: no one sings yet)
        assertEquals("Show room", LiveRoomShareObject.getInstance().getRoom().name);
        assertEquals(Room.RoomClass.Show, LiveRoomShareObject.getInstance().getRoom().getRoomClass());
    }

    @Test
    public void userRoomOpensTheNormalScreen() throws Exception {
        Fragment f = open("2004", NormalLiveRoomFragment2.class);
        await(() -> shows(f.getView(), "Karaoke room"));
    }

    /** A karaoke room entered while Mei sings shows her on the mic: its player (with its note pop-up) is made on entering. */
    @Test
    public void aRoomEnteredWhileSomeoneSingsShowsTheSinger() throws Exception {
        standin.server.GameAnswers.onMic("2004", "10002", "501"); // Moon River
        try {
            Fragment room = entered(open("2004", NormalLiveRoomFragment2.class));
            await(() -> shows(room.getView(), "Mei")); // the singer on the first mic
        } finally {
            standin.server.StandInData.reset();
        }
    }

    @Test
    public void multiRoomOpensTheAgoraScreen() throws Exception {
        Fragment f = open("2003", LiveRoomAgoraFragment2.class);
        await(() -> shows(f.getView(), "Multi room"));
    }

    /** Picking a song sends the app's get-mic broadcast; in a karaoke room whose mic is taken the screen queues the user for it. */
    @Test
    public void aPickedSongQueuesTheUserForTheMic() throws Exception {
        open("2004", NormalLiveRoomFragment2.class);
        await(() -> RoomSocketStandIn.memberCount("2004") > 0);
        cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member bo = new cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member("2004", "10003", "Bo");
        bo.send("cmd", "reqmic", "bzid", "502", "media", "audio");
        await(() -> "10003".equals(RoomSocketStandIn.singer("2004")));
        pickSong();
        // the screen asks for the mic once the song's lyric is in, or after 3 s at the latest
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> RoomSocketStandIn.micQueue("2004") == 1);
        bo.close();
    }

    /** A member's get-mic button opens the song studio; singing a song from it asks the room for the mic with it. */
    @Test
    public void theGetMicButtonOpensTheSongStudioWhosePickAsksForTheMic() throws Exception {
        Fragment room = entered(open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") > 0);
        StandInServerTest.tap(room.getView().findViewById(cn.symetix.gallavia.R.id.room_getmic_btn));
        SongStudioActivity page = studio();
        singInStudio(page, "Blue Sky");
        // the song downloads; the user sings it alone (the room's chorus choice), and the room asks for the free mic with it
        View solo = soloChoice();
        StandInServerTest.assertTouchable(solo.getRootView());
        StandInServerTest.tap(solo);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "10001".equals(RoomSocketStandIn.singer("2004"));
        });
        assertTrue(page.isFinishing());
    }

    /** The song studio the room has just started, set up as the app starts it, with storage and the microphone allowed. */
    public static SongStudioActivity studio() throws Exception {
        AtomicReference<Intent> studio = new AtomicReference<>();
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && SongStudioActivity.class.getName().equals(next.getComponent().getClassName()))
                studio.set(next);
            return studio.get() != null;
        });
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(SongStudioActivity.class, studio.get()).setup().get();
    }

    /** Taps the sing button of song {@code name} among the studio's hot songs, once they are listed. */
    public static void singInStudio(SongStudioActivity page, String name) throws Exception {
        AtomicReference<View> sing = new AtomicReference<>();
        await(() -> {
            for (Fragment p : page.getSupportFragmentManager().getFragments())   // the song picker holds its pages
                for (Fragment f : p.getChildFragmentManager().getFragments())
                    if (f instanceof HotSongCategoryFragment && f.getView() != null)
                        for (View b : StandInServerTest.withId(f.getView(), cn.symetix.gallavia.R.id.song_item_btn))
                            if (name.contentEquals(((TextView) ((View) b.getParent().getParent()).findViewById(cn.symetix.gallavia.R.id.song_item_name)).getText()))
                                sing.set(b);
            return sing.get() != null;
        });
        StandInServerTest.tap(sing.get());
    }

    /** The room's chorus choice for the picked song, once it has downloaded: its button to sing alone. */
    static View soloChoice() throws Exception {
        AtomicReference<View> solo = new AtomicReference<>();
        await(() -> {
            android.app.Dialog choice = ShadowDialog.getLatestDialog();
            solo.set(choice == null || !choice.isShowing() ? null : choice.findViewById(cn.symetix.gallavia.R.id.btn_video_on_mic));
            return solo.get() != null;
        });
        return solo.get();
    }

    /** The room's get-mic receiver takes the app's own song picks only: it is registered not exported, so no other app's broadcast asks for the mic. */
    @Test
    public void onlyTheAppsOwnSongPicksReachTheRoom() throws Exception {
        open("2004", NormalLiveRoomFragment2.class);
        assertTrue(takesOnlyTheAppsOwn("get_mic_notify_broadcast"));
        assertTrue(takesOnlyTheAppsOwn("get_show_mic_notify_broadcast"));
    }

    /** True when receivers of {@code action} are registered and each is registered not exported, taking the app's own broadcasts only. */
    public static boolean takesOnlyTheAppsOwn(String action) {
        boolean any = false;
        for (org.robolectric.shadows.ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (r.getIntentFilter().hasAction(action)) {
                any = true;
                if ((r.flags & android.content.Context.RECEIVER_NOT_EXPORTED) == 0)
                    return false;
            }
        return any;
    }

    /** Picks a song as the song pick does (the app's get-mic broadcast), with the permissions the mic needs. */
    static void pickSong() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Song song = new Song();
        song.bzid = "501";
        song.name = "Moon River";
        Intent pick = new Intent("get_mic_notify_broadcast");
        pick.putExtra("song", (java.io.Serializable) song);
        pick.putExtra("media", "audio");
        RuntimeEnvironment.getApplication().sendBroadcast(pick);
    }
}
