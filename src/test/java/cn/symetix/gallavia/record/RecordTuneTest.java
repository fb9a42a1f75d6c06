package cn.symetix.gallavia.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretra.kshare.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment2;
import standin.server.StandInServerTest;

/** 调音 while recording: the tune pop-up opens over the recording page, and its 完成 gives the recording bar back. */
@RunWith(RobolectricTestRunner.class)
public class RecordTuneTest {

    private static PopupWindow shownPopup() {
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return latest != null && latest.isShowing() ? latest : null;
    }

    @Test
    public void theKeyIsRaisedWhileRecordingAndTheTakeIsFinished() throws Exception {
        RecordFragmentActivity record = RecordTouchTest.open("502");   // Blue Sky
        StandInServerTest.tap(record.findViewById(R.id.download_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // it records after a five-second countdown
        // echo chosen in the echo guide, and a wired headset with its mic plugged in: the pop-up's voice volume and
        // effects can be used (with echo off they are masked)
        PreferencesUtils.savePrefBoolean(record, "record_echo_new_v3", true);
        record.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1).putExtra("microphone", 1));
        View bar = record.findViewById(R.id.record_ing_bottom);
        RecordTouchTest.tapUntilTaken(record.findViewById(R.id.record_btn_tonging), () -> shownPopup() != null);
        PopupWindow tune = shownPopup();
        View pane = tune.getContentView();
        StandInServerTest.assertTouchable(pane);

        SeekBar key = pane.findViewById(R.id.audio_process_key);
        int raised = key.getProgress() + 1 - key.getMax() / 2;
        StandInServerTest.tap(pane.findViewById(R.id.btn_diao_add));
        assertEquals("升" + raised + "调", ((TextView) pane.findViewById(R.id.audio_process_key_num)).getText().toString());
        assertEquals(key.getProgress(), RecordFragmentActivity.progress);   // the key the next pop-up starts from

        StandInServerTest.tap(pane.findViewById(R.id.tonging_btn_finish));
        assertFalse(tune.isShowing());
        assertTrue(bar.isShown());
        RecordTouchTest.finish(record);
        assertTrue(record.getSupportFragmentManager().findFragmentById(R.id.hot_frag) instanceof RecordMakeFragment2);
    }
}
