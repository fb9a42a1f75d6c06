package cn.symetix.gallavia.room.fullshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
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
        if (roomScreen != null)
            roomScreen.pause().stop().destroy();
        roomScreen = null;
    }

    /** Launches the room as the app does, and returns the room screen's fragment once it shows. */
    public static Fragment open(String rid, Class<? extends Fragment> screen) throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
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
