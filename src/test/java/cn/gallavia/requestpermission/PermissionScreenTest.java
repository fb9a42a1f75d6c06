/*
 * Two Robolectric tests of the RequestPermission screen as reached from recording. The first walks
 * the full path: every needed permission except the microphone is granted, the accompaniment page
 * for song 503 leads to RecordFragmentActivity, and tapping its start button yields a
 * RequestPermission intent. That screen is built, its button is tapped, and the test checks that
 * RECORD_AUDIO was requested. The second opens the recording page directly, fakes a granted result
 * on the screen, passes the screen's result back to the recording activity and waits for recording
 * or its countdown.
 */
package cn.gallavia.requestpermission;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.content.pm.PackageManager;

import com.garretra.kshare.requestobjs.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordTouchTest;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import standin.server.StandInServerTest;

/** The screen that asks for the permissions a job needs (RequestPermission). */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreenTest {

    /** 开始 on the recording page without the microphone allowed opens the screen; its button asks for the microphone. */
    @Test
    public void recordingWithoutTheMicrophoneAsksForItFromThePermissionScreen() throws Exception {
        // Mounts external storage in Robolectric's environment so that the recording path finds an
        // sdcard directory.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Storage and phone-state are granted but not RECORD_AUDIO, so the microphone is the
        // missing permission the test follows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Song song = new Song();
        song.bzid = "503";
        song.uid = "503";
        // Song is cast to Parcelable to pick that putExtra overload; the page reads it from the
        // "song" extra.
        SimpleAccompanyActivity page = Robolectric.buildActivity(SimpleAccompanyActivity.class,
                new Intent(app, SimpleAccompanyActivity.class).putExtra("song", (Parcelable) song)).setup().get();
        StandInServerTest.tap(page.findViewById(R.id.tv_chang_type));
        // peekNextStartedActivity leaves the intent in place, so the next line can still pop it
        // with getNextStartedActivity.
        StandInServerTest.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        RecordFragmentActivity record = Robolectric.buildActivity(RecordFragmentActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // "开始" is enabled a second after the page opens
        StandInServerTest.tap(record.findViewById(R.id.download_button));
        // AtomicReference lets the lambda below record a result, since a lambda may only capture
        // effectively final locals.
        AtomicReference<Intent> asked = new AtomicReference<>();
        StandInServerTest.await(() -> {
            // Each poll drains every started intent and keeps the one for RequestPermission; the
            // others are dropped.
            for (Intent i = shadowOf(record).getNextStartedActivity(); i != null; i = shadowOf(record).getNextStartedActivity())
                if (i.getComponent() != null && RequestPermission.class.getName().equals(i.getComponent().getClassName()))
                    asked.set(i);
            return asked.get() != null;
        });
        RequestPermission screen = Robolectric.buildActivity(RequestPermission.class, asked.get()).setup().get();
        StandInServerTest.assertTouchable(screen.getWindow().getDecorView());
        // Robolectric records permission requests on the shadow instead of showing a system
        // dialog; getLastRequestedPermission reads that record.
        StandInServerTest.tap(screen.findViewById(R.id.button));
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
    }

    /** The microphone allowed on that screen, the recording that 开始 asked for starts. */
    @Test
    public void allowingTheMicrophoneStartsTheRecording() throws Exception {
        RecordFragmentActivity record = RecordTouchTest.open("503");
        Application app = RuntimeEnvironment.getApplication();
        // Denying the microphone makes the tap on the start button go through the permission
        // screen.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        StandInServerTest.tap(record.findViewById(R.id.download_button));
        Intent asked = shadowOf(record).getNextStartedActivity();
        // No polling here: the RequestPermission intent must already have been started by the tap.
        while (asked != null && !RequestPermission.class.getName().equals(asked.getComponent().getClassName()))
            asked = shadowOf(record).getNextStartedActivity();
        RequestPermission screen = Robolectric.buildActivity(RequestPermission.class, asked).setup().get();
        // The app-level grant comes first, so checks made while handling the result see the
        // microphone as held. The result is then delivered by hand, with request code 0, because
        // no system dialog runs.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Hands the screen's result code and intent back to the recording activity as the activity
        // result for the intent that started the screen.
        shadowOf(record).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        RecordMusicFragment2 recorder = (RecordMusicFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Either outcome counts as started: the recorder is already running, or the countdown
            // before recording is shown.
            return recorder.isStarted() || record.findViewById(R.id.record_count_down).isShown();
        });
    }
}
