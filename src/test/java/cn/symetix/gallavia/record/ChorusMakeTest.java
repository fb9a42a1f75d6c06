package cn.symetix.gallavia.record;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.RecordMakeFragment;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import standin.server.StandInServerTest;

/** A chorus (合唱) take's make page, record/realtime/RecordMakeFragment, used by touch. */
@RunWith(RobolectricTestRunner.class)
public class ChorusMakeTest {

    /**
     * A 清唱 sung as a chorus: 完成 opens its make page; 保存 asks for the work's name (dialog_editview), and the work
     * is kept under it among the local works (本地录音), which open.
     */
    @Test
    public void aChorusTakeIsNamedAndSavedFromItsMakePage() throws Exception {
        RecordFragmentActivity record = RecordTouchTest.startChorus("11161759");
        RecordTouchTest.finish(record);
        StandInServerTest.await(() -> record.getSupportFragmentManager().findFragmentById(R.id.hot_frag) != null
                && record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getClass() == RecordMakeFragment.class);
        View make = record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getView();
        StandInServerTest.assertTouchable(make);

        StandInServerTest.tap(make.findViewById(R.id.record_btn_save));
        StandInServerTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext) != null);
        Dialog name = ShadowDialog.getLatestDialog();
        StandInServerTest.assertTouchable(name.getWindow().getDecorView());
        ((TextView) name.findViewById(R.id.dialog_edittext)).setText("Duet at dawn");
        StandInServerTest.tap(StandInServerTest.button(name.getWindow().getDecorView(), record.getString(R.string.save)));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return record.isFinishing();
        });

        WorksFragmentActivity works = Robolectric.buildActivity(WorksFragmentActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) works.findViewById(R.id.public_items_listview)).getRefreshableView();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return StandInServerTest.withText(list, "Duet at dawn") != null;
        });
        assertTrue(Channel.getUploadSongs().stream().anyMatch(s -> "Duet at dawn".equals(s.name) && s.is_invite));   // kept as a chorus
    }
}
