package cn.symetix.gallavia.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.record.hepai.HePaiFragment;
import cn.symetix.gallavia.record.realtime.EchoGuideViewController;
import cn.symetix.gallavia.record.realtime.LatencyModViewController;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.record.realtime.RecordVideoMakeFragment;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Recording a song from its accompaniment page, with the server stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
    }

    private SimpleAccompanyActivity openAccompaniment(String bzid) {
        Song song = new Song();
        song.bzid = bzid;
        song.uid = bzid;
        Intent in = new Intent(app, SimpleAccompanyActivity.class).putExtra("song", (Parcelable) song);
        return Robolectric.buildActivity(SimpleAccompanyActivity.class, in).setup().get();
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Video mode (the voice/video switch): a video recording starts, its make page opens, and saving keeps it. */
    @Test
    public void videoRecordingStartsAndIsSavedFromItsMakePage() throws Exception {
        SimpleAccompanyActivity page = openAccompaniment("503");
        StandInServerTest.tap(page.findViewById(R.id.tv_chang_type));
        StandInServerTest.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        RecordFragmentActivity record = Robolectric.buildActivity(RecordFragmentActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecordMusicFragment2 recorder = (RecordMusicFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        idle(50);
        StandInServerTest.tap(record.findViewById(R.id.record_btn_voice_video));
        idle(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // "开始" is enabled a second after the page opens
        StandInServerTest.tap(record.findViewById(R.id.download_button));
        idle(50);
        assertTrue(recorder.isStarted() && recorder.isVideo());

        RecordTouchTest.finish(record);
        StandInServerTest.tap(record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getView().findViewById(R.id.record_btn_save));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return record.isFinishing();
        });
        boolean saved = false;
        for (Song s : Channel.getUploadSongs())
            saved |= "503".equals(s.bzid) && s.getMediaType().isVideo() && !s.istmpsaved;
        assertTrue(saved);
    }

    /** A phone without Bluetooth: the recording starts and goes on. */
    @Test
    public void recordingGoesOnWithoutBluetooth() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SimpleAccompanyActivity page = openAccompaniment("503");
        StandInServerTest.tap(page.findViewById(R.id.tv_chang_type));
        StandInServerTest.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        RecordFragmentActivity record = Robolectric.buildActivity(RecordFragmentActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecordMusicFragment2 recorder = (RecordMusicFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        idle(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // "开始" is enabled a second after the page opens
        StandInServerTest.tap(record.findViewById(R.id.download_button));
        idle(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(recorder.isStarted());
    }

    /** An accompaniment the server doesn't know: the page says so and no recording starts. */
    @Test
    public void unknownAccompanimentShowsTheErrorAndRecordsNothing() throws Exception {
        SimpleAccompanyActivity page = openAccompaniment("999");
        StandInServerTest.tap(page.findViewById(R.id.tv_chang_type));
        StandInServerTest.await(() -> ShadowToast.getLatestToast() != null);
        idle(10);
        assertNull(shadowOf(page).peekNextStartedActivity());
    }

    /** An accompaniment whose download stopped part-way: the server answers the resumed one whole, and the file is that answer. */
    @Test
    public void accompanimentLeftPartWayIsDownloadedWhole() throws Exception {
        File accompaniment = new File(CommonUtil.getSongsDir() + "502");
        accompaniment.getParentFile().mkdirs();
        Files.write(new File(accompaniment.getPath() + ".tmp").toPath(), new byte[1000]);
        SimpleAccompanyActivity page = openAccompaniment("502");
        StandInServerTest.tap(page.findViewById(R.id.tv_chang_type));
        StandInServerTest.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Robolectric.buildActivity(RecordFragmentActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        StandInServerTest.await(accompaniment::exists);
        assertArrayEquals(StandInData.get().file("bz_502.wav"), Files.readAllBytes(accompaniment.toPath()));
    }

    /** From a work that allows a duet: the duet recorder opens on its video. */
    private RecordFragmentActivity openDuet() throws Exception {
        SharedPreferencesUtil.setSimpleBoolean(app, "privacy_tip", true);   // agreed on the welcome screen
        Map<String, Object> work = StandInData.get().topics.values().iterator().next();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RecordFragmentActivity.launchHePai(from, (String) work.get("tid"));
        StandInServerTest.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("is_hepai", false));

        RecordFragmentActivity record = Robolectric.buildActivity(RecordFragmentActivity.class, next).setup().get();
        idle(50);
        return record;
    }

    /** The duet recorder records with the mic and is paused and finished by touch. */
    private RecordFragmentActivity recordDuet() throws Exception {
        RecordFragmentActivity record = openDuet();
        HePaiFragment duet = (HePaiFragment) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        StandInServerTest.assertTouchable(duet.getView());
        StandInServerTest.tap(record.findViewById(R.id.btn_01));   // the layout choice
        Dialog layouts = ShadowDialog.getLatestDialog();
        StandInServerTest.assertTouchable(layouts.getWindow().getDecorView());
        layouts.onBackPressed();
        Thread.sleep(600);   // a tap within 500 ms (of the wall clock) of the last is dropped
        StandInServerTest.tap(record.findViewById(R.id.btn_02));   // start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));   // a five-second countdown, then its controls show
        assertTrue(duet.isStarted());
        StandInServerTest.assertTouchable(duet.getView());
        Thread.sleep(600);   // a tap within 500 ms (of the wall clock) of the last is dropped
        StandInServerTest.tap(record.findViewById(R.id.record_btn_stop));
        assertEquals("暂停中", ((TextView) record.findViewById(R.id.record_status)).getText().toString());
        RecordTouchTest.finish(record);   // finished while paused, two seconds sung
        idle(100);
        return record;
    }

    /** Duet: 返回 asks, and 退出 leaves the recorder. */
    @Test
    public void backLeavesTheDuetOnceConfirmed() throws Exception {
        RecordFragmentActivity record = openDuet();
        StandInServerTest.tap(record.findViewById(R.id.record_btn_back));
        StandInServerTest.tap(StandInServerTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), record.getString(R.string.exit)));
        assertTrue(record.isFinishing());
    }

    /** Duet: finished, the recording is handed to the video make page. */
    @Test
    public void duetWithAWorkRecordsAgainstItAndOpensTheVideoMakePage() throws Exception {
        Fragment make = recordDuet().getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        assertTrue(String.valueOf(make), make instanceof RecordVideoMakeFragment);
    }

    /** Saving the duet on the video make page mixes it and keeps it among the local works. */
    @Test
    public void savingADuetKeepsTheWork() throws Exception {
        RecordFragmentActivity record = recordDuet();
        Fragment make = record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        StandInServerTest.tap(make.getView().findViewById(R.id.record_btn_save));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the save starts 500 ms on
            return record.isFinishing();
        });
        boolean saved = false;
        for (Song s : Channel.getUploadSongs())
            saved |= s.isHePai() && !s.istmpsaved;
        assertTrue(saved);
    }

    /** The echo guide and the latency mode picker, made with no panel to show them in, stay hidden when shown instead of crashing. */
    @Test
    public void echoAndLatencyPickersWithoutAPanelStayHiddenWhenShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new EchoGuideViewController(activity, null).show().isShow());
        assertFalse(new LatencyModViewController(activity, null).show().isShow());
    }
}
