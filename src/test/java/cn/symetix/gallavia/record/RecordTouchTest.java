package cn.symetix.gallavia.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment2;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import standin.server.StandInServerTest;

/**
 * The recording page and the make page can be used by touch: each shown control has a size and takes a touch, and a
 * recording is paused, resumed and finished by touch.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTouchTest {

    /** The recorder of song bzid, opened by 演唱 on its accompaniment page. */
    public static RecordFragmentActivity open(String bzid) throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Song song = new Song();
        song.bzid = song.uid = bzid;
        SimpleAccompanyActivity page = Robolectric.buildActivity(SimpleAccompanyActivity.class,
                new Intent(app, SimpleAccompanyActivity.class).putExtra("song", (Parcelable) song)).setup().get();
        StandInServerTest.tap(page.findViewById(R.id.tv_chang_type));
        StandInServerTest.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        RecordFragmentActivity record = Robolectric.buildActivity(RecordFragmentActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // "开始" is enabled a second on
            return record.findViewById(R.id.download_button).isEnabled() && record.findViewById(R.id.download_button).hasOnClickListeners();
        });
        return record;
    }

    /** Song {@code bzid} sung as a chorus (合唱, offered once the privacy tip is agreed) from its recording page: the page, recording. */
    static RecordFragmentActivity startChorus(String bzid) throws Exception {
        SharedPreferencesUtil.setSimpleBoolean(RuntimeEnvironment.getApplication(), "privacy_tip", true);
        RecordFragmentActivity record = open(bzid);
        View chorus = record.findViewById(R.id.record_btn_hechang);
        tapUntilTaken(chorus, chorus::isSelected);
        RecordMusicFragment2 recorder = (RecordMusicFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        View countDown = record.findViewById(R.id.record_count_down);
        tapUntilTaken(record.findViewById(R.id.download_button), () -> countDown.isShown() || recorder.isStarted());
        return record;
    }

    @Test
    public void recordingAndMakePagesTakeTouches() throws Exception {
        RecordFragmentActivity record = open("501");
        RecordMusicFragment2 recorder = (RecordMusicFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        StandInServerTest.assertTouchable(recorder.getView());
        StandInServerTest.tap(record.findViewById(R.id.download_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // it records after a five-second countdown
        StandInServerTest.assertTouchable(recorder.getView());   // recording

        // the countdown ran on the looper's clock, so 开始 was taken less than 500 ms (of the wall clock) ago
        TextView pause = record.findViewById(R.id.record_btn_stop);
        TextView status = record.findViewById(R.id.record_status);
        tapUntilTaken(pause, () -> "暂停中".contentEquals(status.getText()));
        View countDown = record.findViewById(R.id.record_count_down);   // a video recording resumes after a countdown
        tapUntilTaken(pause, () -> countDown.isShown() || "暂停".contentEquals(pause.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("暂停", pause.getText().toString());
        finish(record);
        StandInServerTest.assertTouchable(((RecordMakeFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag)).getView());
    }

    /** 清唱: 完成 asks for the work's name (bb_qingchang_dialog), and the make page saves the work under it. */
    @Test
    public void aCappellaIsNamedWhenFinished() throws Exception {
        RecordFragmentActivity record = open("11161759");
        StandInServerTest.tap(record.findViewById(R.id.download_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        StandInServerTest.tap(record.findViewById(R.id.record_btn_finish));
        StandInServerTest.tap(StandInServerTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), record.getString(R.string.wan_cheng)));
        StandInServerTest.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button) != null);
        Dialog name = ShadowDialog.getLatestDialog();
        StandInServerTest.assertTouchable(name.getWindow().getDecorView());
        ((TextView) name.findViewById(R.id.dialog_edittext)).setText("Morning hum");
        StandInServerTest.tap(name.findViewById(R.id.dialog_positive_button));
        StandInServerTest.await(() -> record.getSupportFragmentManager().findFragmentById(R.id.hot_frag) instanceof RecordMakeFragment2);
        StandInServerTest.tap(record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getView().findViewById(R.id.record_btn_save));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Channel.getUploadSongs().stream().anyMatch(s -> "11161759".equals(s.bzid) && !s.istmpsaved && "Morning hum".equals(s.name));
        });
    }

    /** 片段 opens the lyric part picker over the recorder (InterceptLyricFragment), and its 返回 closes it. */
    @Test
    public void excerptPickerOpensOverTheRecorder() throws Exception {
        RecordFragmentActivity record = open("501");
        StandInServerTest.tap(record.findViewById(R.id.record_btn_song_fragment));
        Fragment picker = record.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(picker instanceof InterceptLyricFragment);
        StandInServerTest.assertTouchable(picker.getView());
        StandInServerTest.tap(picker.getView().findViewById(R.id.at_layout_back));
        assertNull(record.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
    }

    /**
     * Taps v until the tap is taken, as a user taps again: the recorder drops a tap within 500 ms (of the wall clock)
     * of the last one it took.
     */
    static void tapUntilTaken(View v, BooleanSupplier taken) throws InterruptedException {
        for (int i = 0; i < 100 && !taken.getAsBoolean(); i++, Thread.sleep(20))
            StandInServerTest.tap(v);
        assertTrue(taken.getAsBoolean());
    }

    /**
     * Taps 完成 once a started recording has run a second past its five-second countdown (完成 needs more than a
     * second played) and confirms: the recording stops and its make page (or the MV maker) opens.
     */
    public static void finish(RecordFragmentActivity record) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        StandInServerTest.tap(record.findViewById(R.id.record_btn_finish));
        StandInServerTest.tap(StandInServerTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), record.getString(R.string.wan_cheng)));
        StandInServerTest.await(() -> record.isFinishing() || !(record.getSupportFragmentManager().findFragmentById(R.id.hot_frag) instanceof RecordMusicFragment2));
    }
}
