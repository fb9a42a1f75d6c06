package tv.danmaku.ijk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The player service on its own: the play and pause broadcasts, seeking, and a phone call pausing the work. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    private final List<String> told = new ArrayList<>();

    /** A created service holding a prepared player of some work; its status listener writes what it is told. */
    private MediaPlayerService preparedService() throws Exception {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        service.setOnIjkVideoViewStatusListener(new MediaPlayerService.OnIjkVideoViewStatusListener() {
            @Override public void playing() { told.add("playing"); }
            @Override public void pause() { told.add("pause"); }
        });
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setDataSource("/nowhere/work.m4a");
        service.setMediaPlayer(player);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "Play" starts the work and "pause" pauses it, each told to the listener; a seek's end reaches the listener set on the service. */
    @Test
    public void playPauseBroadcastsAndSeek() throws Exception {
        MediaPlayerService service = preparedService();
        broadcast("ijk_videoview_play");
        assertTrue(service.isPlaying());
        broadcast("ijk_videoview_pause");
        assertFalse(service.isPlaying());
        assertEquals(List.of("playing", "pause"), told);

        List<Long> seeks = new ArrayList<>();
        service.setOnSeekCompleteListener(mp -> seeks.add(mp.getCurrentPosition()));
        service.getMediaPlayer().seekTo(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1500L), seeks);
    }

    /** A ringing call pauses the playing work and the call's end resumes it; a pause the user made stays after a call. */
    @Test
    public void aCallPausesAndResumesButKeepsTheUsersPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        MediaPlayerService service = preparedService();
        service.start();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast("android.intent.action.PHONE_STATE");
        assertFalse(service.isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast("android.intent.action.PHONE_STATE");
        assertTrue(service.isPlaying());

        broadcast("ijk_videoview_pause");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast("android.intent.action.PHONE_STATE");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast("android.intent.action.PHONE_STATE");
        assertFalse(service.isPlaying());
    }
}
