package cn.symetix.gallavia.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.SeekBar;

import com.garretra.kshare.SettingActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import standin.server.StandInServerTest;

/**
 * With 新版美颜 off in the settings (and 耳返 off, which it needs), a song is sung on the old recording page
 * (record.RecordMusicFragment) and its old make page (record.RecordMakeFragment) tunes and publishes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OldRecorderTest {

    /** The settings screen of a logged-in user. */
    private static SettingActivity settings() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static void run(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Song 503's recording page once 耳返 and then 新版美颜 are tapped off in Settings: the old one. */
    private static RecordFragmentActivity oldRecordPage() throws Exception {
        SettingActivity settings = settings();
        Checkable echo = settings.findViewById(R.id.setting_echo_btn);
        Checkable newFace = settings.findViewById(R.id.setting_faceu_btn);
        StandInServerTest.tap(settings.findViewById(R.id.setting_echo_btn_bg));
        shadowOf(Looper.getMainLooper()).idle();   // a click re-enables clicks on the next turn
        StandInServerTest.tap(settings.findViewById(R.id.setting_faceu_btn_bg));
        assertFalse(echo.isChecked() || newFace.isChecked());

        SharedPreferencesUtil.setSimpleBoolean(RuntimeEnvironment.getApplication(), "privacy_tip", true);   // agreed on the welcome screen
        RecordFragmentActivity record = RecordTouchTest.open("503");
        StandInServerTest.assertTouchable(record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getView());
        return record;
    }

    /** The take, recorded for a while and finished (完成), reaches its make page {@code makePage}, tuned once and, with {@code words}, published: listed. */
    private static void finishTunePublish(RecordFragmentActivity record, Class<?> makePage, String words) throws Exception {
        RecordTouchTest.finish(record);
        StandInServerTest.await(() -> {   // 准备回放…, until the engine's nodes have stopped
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return makePage.isInstance(record.getSupportFragmentManager().findFragmentById(R.id.hot_frag));
        });
        android.view.View make = record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getView();
        StandInServerTest.assertTouchable(make);

        // tuned once: the voice moved a step later (on the video page under its 移动 tab)
        if (make.findViewById(R.id.tv_tab_move) != null)
            StandInServerTest.tap(make.findViewById(R.id.tv_tab_move));
        SeekBar shift = make.findViewById(R.id.btn_tonging_delay_seekbar);
        int before = shift.getProgress();
        StandInServerTest.tap(make.findViewById(R.id.btn_tonging_add));
        assertEquals(before + 1, shift.getProgress());
        if (words == null)
            return;

        // 上传: the share panel's GallaVia opens the publish screen on the saved take
        StandInServerTest.tap(make.findViewById(R.id.record_btn_upload));
        run(10);
        StandInServerTest.tap(PublishTest.target(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "GallaVia"));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(record).peekNextStartedActivity() != null;
        });
        SendMessageActivity publish = Robolectric.buildActivity(SendMessageActivity.class,
                PublishTest.delivered(shadowOf(record).getNextStartedActivity())).setup().get();
        assertEquals("503", publish.uploadSong.bzid);
        ((EditText) publish.findViewById(R.id.sendmessage_edittext_edit)).setText(words);
        StandInServerTest.tap(publish.findViewById(R.id.head_set));
        StandInServerTest.await(() -> publish.uploadSong.is_upload);
        PublishTest.zoneLists(words);
    }

    @Test
    public void aSongSungOnTheOldRecorderIsTunedAndPublished() throws Exception {
        RecordFragmentActivity record = oldRecordPage();
        StandInServerTest.tap(record.findViewById(R.id.download_button));   // 开始
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(record.findViewById(R.id.record_ing_bottom).isShown());
        StandInServerTest.assertTouchable(record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getView());
        finishTunePublish(record, RecordMakeFragment.class, "sung the old way");
    }

    /**
     * 视频 on the old page records on its video engine (LocalVideoSongStudio); the take goes to the old video make page
     * and is tuned there (the host's camera writes no video, so there is no merged take to publish).
     */
    @Test
    public void aVideoTakeOnTheOldRecorderIsTuned() throws Exception {
        RecordFragmentActivity record = oldRecordPage();
        StandInServerTest.tap(record.findViewById(R.id.record_btn_voice_video));   // 视频
        StandInServerTest.tap(record.findViewById(R.id.download_button));   // 开始
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(record.findViewById(R.id.record_ing_bottom).isShown());
        finishTunePublish(record, RecordVideoMakeFragment.class, null);
    }

    /** The old video make page, rebuilt by the system without its studio, closes the recording page instead of crashing it. */
    @Test
    public void theOldVideoMakePageRebuiltClosesTheRecording() throws Exception {
        RecordFragmentActivity record = oldRecordPage();
        StandInServerTest.tap(record.findViewById(R.id.record_btn_voice_video));   // 视频
        StandInServerTest.tap(record.findViewById(R.id.download_button));   // 开始
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        RecordTouchTest.finish(record);
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return record.getSupportFragmentManager().findFragmentById(R.id.hot_frag) instanceof RecordVideoMakeFragment;
        });
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(record, saved);
        RecordFragmentActivity rebuilt = Robolectric.buildActivity(RecordFragmentActivity.class, record.getIntent()).setup(saved).get();
        assertTrue(rebuilt.isFinishing());
    }

    /** The old make page of a sung take, rebuilt by the system without its studio, closes the recording page instead of crashing it. */
    @Test
    public void theOldMakePageRebuiltClosesTheRecording() throws Exception {
        RecordFragmentActivity record = oldRecordPage();
        StandInServerTest.tap(record.findViewById(R.id.download_button));   // 开始
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        RecordTouchTest.finish(record);
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return record.getSupportFragmentManager().findFragmentById(R.id.hot_frag) instanceof RecordMakeFragment;
        });
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(record, saved);
        RecordFragmentActivity rebuilt = Robolectric.buildActivity(RecordFragmentActivity.class, record.getIntent()).setup(saved).get();
        assertTrue(rebuilt.isFinishing());
    }

    /** 新版美颜 can't be turned off while 耳返 is on: a tap leaves it on. */
    @Test
    public void newFaceStaysOnWhileEchoIsOn() throws Exception {
        SettingActivity settings = settings();
        assertTrue(((Checkable) settings.findViewById(R.id.setting_echo_btn)).isChecked());
        StandInServerTest.tap(settings.findViewById(R.id.setting_faceu_btn_bg));
        assertTrue(((Checkable) settings.findViewById(R.id.setting_faceu_btn)).isChecked());
        assertTrue(cn.symetix.gallavia.utils.VideoUtils.isUseNewFaceU());
    }
}
