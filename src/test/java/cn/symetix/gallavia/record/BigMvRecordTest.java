package cn.symetix.gallavia.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.huajiao.Accelerometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.MVMakeActivity;
import cn.symetix.gallavia.mv.RecordMvBaseActivity;
import cn.symetix.gallavia.mv.RecordMvDYActivity;
import cn.symetix.gallavia.mv.RecordMvFaceUActivity;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import standin.server.StandInServerTest;

/** 大屏MV with video: from the recording page, recorded on its own screen and handed to the MV maker. */
@RunWith(RobolectricTestRunner.class)
public class BigMvRecordTest {

    /**
     * Video, 大屏MV, 开始 open the MV recorder (RecordMvDYActivity on this device); it records after its countdown,
     * its tune pop-up (TongingPopupWindowLand) opens, changes the key and closes, and 完成 hands the take to the maker,
     * which shows the take's length (read from the take: the time its engine recorded).
     */
    @Test
    public void bigMvWithVideoRecordsAndFinishesToItsMaker() throws Exception {
        RecordMvBaseActivity mv = recordBigMv("501", "Moon River", RecordMvDYActivity.class);

        // 调音 with headphones in: with the ear return on, the voice and the effects take touches too
        mv.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        StandInServerTest.tap(mv.findViewById(R.id.record_btn_tonging));
        PopupWindow tune = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tune.isShowing());
        View panel = tune.getContentView();
        StandInServerTest.tap(panel.findViewById(R.id.sb_echo));
        StandInServerTest.assertTouchable(panel);
        SeekBar key = panel.findViewById(R.id.audio_process_key);
        TextView keyName = panel.findViewById(R.id.audio_process_key_num);
        int before = key.getProgress();
        String named = keyName.getText().toString();
        StandInServerTest.tap(panel.findViewById(R.id.btn_diao_add));   // the key up a step, and down again
        assertEquals(before + 1, key.getProgress());
        assertNotEquals(named, keyName.getText().toString());
        StandInServerTest.tap(panel.findViewById(R.id.btn_diao_reduce));
        assertEquals(before, key.getProgress());
        StandInServerTest.tap(panel.findViewById(R.id.tonging_btn_finish));
        assertFalse(tune.isShowing());
        mv.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // sung on: the maker saves 10 s or more
        Thread.sleep(600);
        SongStudio engine = ReflectionHelpers.getField(mv, "mSongStudio");
        StandInServerTest.tap(mv.findViewById(R.id.record_btn_finish));
        StandInServerTest.tap(StandInServerTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mv.getString(R.string.wan_cheng)));
        StandInServerTest.await(() -> shadowOf(mv).peekNextStartedActivity() != null);
        assertTrue(mv.isFinishing());
        Intent make = shadowOf(mv).getNextStartedActivity();
        assertEquals(MVMakeActivity.class.getName(), make.getComponent().getClassName());
        MVMakeActivity maker = Robolectric.buildActivity(MVMakeActivity.class, make).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(maker.isFinishing());
        assertEquals(MVMakeActivity.TYPE.VIDEO, ReflectionHelpers.getField(maker, "mType"));
        assertEquals("501", ((Song) ReflectionHelpers.getField(maker, "mMixedSong")).bzid);
        long sung = ReflectionHelpers.getField(maker, "mRecordTotalTime");
        assertTrue(sung + " ms", sung >= 10_000);
        assertEquals(engine.playedTime(), sung, 1.0);   // to the millisecond its rate rounds to
        TextView length = maker.findViewById(R.id.record_time_escaped_text);
        StandInServerTest.await(() -> {   // shown once its story plays
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return UIUtil.getInstance().toTime(sung).contentEquals(length.getText());
        });
    }

    /**
     * With 耳返 and 新版录制 (face-u) switched off in the settings, 大屏MV opens the recorder without the camera's
     * effects (RecordMvFaceUActivity, from the recording page a child-mode account gets then), which records and
     * finishes to the maker too; a take of 3 s the maker refuses to save (it saves 10 s or more).
     */
    @Test
    public void bigMvWithoutTheNewRecorderRecordsOnItsOwnScreen() throws Exception {
        PreferencesUtils.savePrefBoolean(RuntimeEnvironment.getApplication(), "record_opensl_v2", false);   // 耳返 off
        VideoUtils.setUseFaceU(false);
        PreferencesUtils.setChildModePass("1234");
        // a song without a pitch file, so no score view runs the clock on: the take is the 3 s sung
        RecordMvBaseActivity mv = recordBigMv("503", "Little Star", RecordMvFaceUActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // 完成 takes more than a second sung
        Thread.sleep(600);
        StandInServerTest.tap(mv.findViewById(R.id.record_btn_finish));
        StandInServerTest.tap(StandInServerTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mv.getString(R.string.wan_cheng)));
        StandInServerTest.await(() -> shadowOf(mv).peekNextStartedActivity() != null);
        Intent make = shadowOf(mv).getNextStartedActivity();
        assertEquals(MVMakeActivity.class.getName(), make.getComponent().getClassName());
        MVMakeActivity maker = Robolectric.buildActivity(MVMakeActivity.class, make).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog before = ShadowDialog.getLatestDialog();
        StandInServerTest.tap(maker.findViewById(R.id.record_btn_save));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(maker.getString(R.string.record_less_than_10s), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());   // no 确定 to save
    }

    /** The recorder, closed, no longer listens to the accelerometer it reads the phone's turn from. */
    @Test
    public void theClosedRecorderLetsTheAccelerometerGo() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));   // as a phone has
        Accelerometer turn = ReflectionHelpers.getField(recordBigMv("501", "Moon River", RecordMvDYActivity.class), "mAccelerometer");
        assertTrue(shadowOf(sensors).hasListener(turn));
        recorder.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(turn));
    }

    /** The MV recorder that recordBigMv opened. */
    private static ActivityController<? extends RecordMvBaseActivity> recorder;

    /**
     * Video, 大屏MV and 开始 on the recording page of song bzid, named name, open the MV recorder, of class
     * {@code screen}; it is checked for touch, and records after 开始 and its countdown, checked for touch again.
     */
    private static RecordMvBaseActivity recordBigMv(String bzid, String name, Class<? extends RecordMvBaseActivity> screen) throws Exception {
        SharedPreferencesUtil.setSimpleBoolean(RuntimeEnvironment.getApplication(), "privacy_tip", true);   // agreed on the welcome screen
        RecordFragmentActivity record = RecordTouchTest.open(bzid);
        StandInServerTest.tap(record.findViewById(R.id.record_btn_voice_video));   // video
        Thread.sleep(600);   // a tap within 500 ms (of the wall clock) of the last is dropped
        StandInServerTest.tap(record.findViewById(R.id.record_big_mv));
        Thread.sleep(600);
        StandInServerTest.tap(record.findViewById(R.id.download_button));   // 开始
        Intent in = shadowOf(record).getNextStartedActivity();
        assertEquals(screen.getName(), in.getComponent().getClassName());
        assertTrue(record.isFinishing());

        recorder = Robolectric.buildActivity(screen, in).setup();
        RecordMvBaseActivity mv = recorder.get();
        StandInServerTest.await(() -> {   // set up a moment after its screen is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return mv.findViewById(R.id.btn_start).isShown();
        });
        assertEquals(name, ((TextView) mv.findViewById(R.id.toolbar_title)).getText().toString());
        StandInServerTest.assertTouchable(mv.getWindow().getDecorView());
        StandInServerTest.tap(mv.findViewById(R.id.btn_start));
        StandInServerTest.await(() -> {   // a five-second countdown, then it records (the score view's thread also runs the clock on)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return mv.findViewById(R.id.record_btn_finish).isShown();
        });
        StandInServerTest.assertTouchable(mv.getWindow().getDecorView());
        return mv;
    }
}
