package cn.symetix.gallavia.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.requestobjs.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import standin.server.StandInServerTest;

/** Making an MV: picked on the recording page, recorded, then made on the MV page with its themes. */
@RunWith(RobolectricTestRunner.class)
public class MvTest {

    private static void run(int times, long stepMillis) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(20);
        }
    }

    @Test
    public void bigMvRecordingOpensTheThemePickerAndThenTheMvMaker() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Song song = new Song();
        song.bzid = "503";
        song.uid = "503";
        SimpleAccompanyActivity page = Robolectric.buildActivity(SimpleAccompanyActivity.class,
                new Intent(app, SimpleAccompanyActivity.class).putExtra("song", (Parcelable) song)).setup().get();
        page.findViewById(R.id.tv_chang_type).performClick();
        StandInServerTest.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        RecordFragmentActivity record = Robolectric.buildActivity(RecordFragmentActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        RecordMusicFragment2 recorder = (RecordMusicFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        run(50, 0);
        record.findViewById(R.id.record_big_mv).performClick();
        run(50, 0);
        record.findViewById(R.id.record_btn_mv_topic).performClick();
        run(10, 0);
        Intent chose = shadowOf(record).getNextStartedActivity();
        assertEquals(ChoseMvThemeActivity.class.getName(), chose.getComponent().getClassName());
        Robolectric.buildActivity(ChoseMvThemeActivity.class, chose).setup();
        run(50, 50);

        record.findViewById(R.id.download_button).performClick();
        run(50, 0);
        recorder.doFinish2(true, true);
        run(100, 0);
        Intent make = shadowOf(record).getNextStartedActivity();
        assertEquals(MVMakeActivity.class.getName(), make.getComponent().getClassName());
        MVMakeActivity maker = Robolectric.buildActivity(MVMakeActivity.class, make).setup().get();
        run(100, 50);
        assertFalse(maker.isFinishing());
        // its theme tab lists the themes to make the MV with
        ThemeClassifyFragment themes = null;
        for (Fragment f : maker.getSupportFragmentManager().getFragments())
            if (f instanceof ThemeClassifyFragment)
                themes = (ThemeClassifyFragment) f;
        assertTrue(firstList(themes.getView()).getAdapter().getItemCount() > 0);
    }

    private static RecyclerView firstList(View v) {
        if (v instanceof RecyclerView)
            return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = firstList(((ViewGroup) v).getChildAt(i));
                if (r != null)
                    return r;
            }
        return null;
    }
}
