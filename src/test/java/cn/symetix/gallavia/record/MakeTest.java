package cn.symetix.gallavia.record;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment2;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import standin.server.StandInServerTest;

/** The make (tune and save) page after a recording. */
@RunWith(RobolectricTestRunner.class)
public class MakeTest {

    private static void run(int times, long stepMillis) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(20);
        }
    }

    private RecordFragmentActivity record;
    private org.robolectric.android.controller.ActivityController<RecordFragmentActivity> recordController;

    /** A saved work of bzid among the local works (the make page keeps a recording presaved until then). */
    private static boolean hasSavedWork(String bzid) {
        for (Song s : Channel.getUploadSongs())
            if (bzid.equals(s.bzid) && !s.istmpsaved)
                return true;
        return false;
    }

    /** Records song bzid from its accompaniment page and finishes: the make page it opens. */
    private RecordMakeFragment2 recordAndFinish(String bzid) throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        SharedPreferencesUtil.setSimpleBoolean(app, "privacy_tip", true);   // agreed on the welcome screen
        Song song = new Song();
        song.bzid = bzid;
        song.uid = bzid;
        SimpleAccompanyActivity page = Robolectric.buildActivity(SimpleAccompanyActivity.class,
                new Intent(app, SimpleAccompanyActivity.class).putExtra("song", (Parcelable) song)).setup().get();
        StandInServerTest.tap(page.findViewById(R.id.tv_chang_type));
        StandInServerTest.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        recordController = Robolectric.buildActivity(RecordFragmentActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        record = recordController.get();
        run(50, 20);   // "开始" is enabled a second after the page opens
        StandInServerTest.tap(record.findViewById(R.id.download_button));
        run(50, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // sung 12 s with finish's 6: all three lines (the segment dialog offers what was sung)
        RecordTouchTest.finish(record);
        return (RecordMakeFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
    }

    /**
     * A song without a pitch file is recorded unscored; save on the make page mixes it, the save
     * broadcast keeps it among the local works, and the works list opens.
     */
    @Test
    public void saveKeepsTheWorkAndOpensTheWorksList() throws Exception {
        RecordMakeFragment2 make = recordAndFinish("503");

        StandInServerTest.tap(make.getView().findViewById(R.id.record_btn_save));
        run(100, 100);

        assertTrue(record.isFinishing());
        assertTrue(hasSavedWork("503"));
        Intent works = shadowOf(record).getNextStartedActivity();
        assertEquals(WorksFragmentActivity.class.getName(), works.getComponent().getClassName());
    }

    /**
     * A scored song that scored 0 (sung silently): save prompts a retry (分数太低了) and keeps nothing; its 重唱, confirmed,
     * opens a new recording of the song, whose accompaniment is already downloaded: none is downloaded again.
     */
    @Test
    public void zeroScoreOfAScoredSongPromptsARetryThatRecordsAgainWithoutADownload() throws Exception {
        RecordMakeFragment2 make = recordAndFinish("501");
        StandInServerTest.tap(make.getView().findViewById(R.id.record_btn_save));
        run(20, 100);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(record.isFinishing());
        assertFalse(hasSavedWork("501"));

        File accompaniment = new File(CommonUtil.getSongsDir() + "501");
        long downloaded = accompaniment.lastModified();
        StandInServerTest.tap(StandInServerTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), record.getString(R.string.rerecord_item)));
        run(5, 100);
        StandInServerTest.tap(StandInServerTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), record.getString(R.string.ok)));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return record.getSupportFragmentManager().findFragmentById(R.id.hot_frag) instanceof RecordMusicFragment2
                    && record.findViewById(R.id.download_button).isEnabled();
        });
        run(20, 100);
        assertEquals(downloaded, accompaniment.lastModified());
    }

    /**
     * The tuning pages of the make page: the music bar shows the accompaniment's level, an effect
     * is selected, and the page keeps both as the tuning the next make page starts with.
     */
    @Test
    public void tuningSetsTheMixAndIsKeptForTheNextWork() throws Exception {
        RecordMakeFragment2 make = recordAndFinish("503");
        StandInServerTest.tap(((ViewGroup) make.indicator.getChildAt(0)).getChildAt(1));   // the volume page's tab
        StandInServerTest.settle(make.btm_pager);
        View page = make.btm_pager;
        SeekBar music = page.findViewById(R.id.audio_process_music);
        music.setProgress(music.getMax() * 40 / 100);
        assertEquals("40%", ((TextView) page.findViewById(R.id.audio_process_music_num)).getText().toString());
        StandInServerTest.tap(((ViewGroup) make.indicator.getChildAt(0)).getChildAt(2));   // the effects page's tab
        StandInServerTest.settle(make.btm_pager);
        ViewGroup effects = page.findViewById(R.id.effect_content_layout);
        View effect = effects.getChildAt(2);
        StandInServerTest.tap(effect);
        int effectId = (Integer) effect.getTag();
        assertTrue(effect.isSelected());

        recordController.pause().stop().destroy();
        Integer[] kept = SharedPreferencesUtil.getToningSetting(RuntimeEnvironment.getApplication());
        assertEquals(music.getProgress(), (int) kept[1]);
        assertEquals(effectId, (int) kept[2]);
    }

    /** Turning the phone rebuilds the screen: the make page comes back on the same work. */
    @Test
    public void theMakePageComesBackWhenTheScreenIsRebuilt() throws Exception {
        String title = ((TextView) recordAndFinish("503").getView().findViewById(R.id.header_tv_subject)).getText().toString();
        recordController.recreate();
        record = recordController.get();
        run(5, 0);
        RecordMakeFragment2 make = (RecordMakeFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        assertEquals(title, ((TextView) make.getView().findViewById(R.id.header_tv_subject)).getText().toString());
        recordController.pause().stop().destroy();
    }

    /**
     * Segment re-sing: on the make page's segment dialog the bottom arrow is dragged two lines down;
     * start opens the recorder again on the three chosen lines, and the segment is recorded.
     */
    @Test
    public void segmentReSingRecordsTheChosenLines() throws Exception {
        RecordMakeFragment2 make = recordAndFinish("503");
        StandInServerTest.tap(make.getView().findViewById(R.id.btn_pianduan));
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));   // a phone's layout pass (the tests' screen)
        decor.layout(0, 0, 720, 1280);
        run(5, 0);   // the dialog places its selection (the first line)
        StandInServerTest.assertTouchable(decor);
        ViewGroup range = decor.findViewById(R.id.ll_intercept_song);
        View arrow = range.getChildAt(range.getChildCount() - 1).findViewById(R.id.tv_bottom);   // the range's own (rows reuse the id)
        int row = arrow.getResources().getDimensionPixelSize(R.dimen.bb_intercept_lyric_item);
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100 + 2 * row, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100 + 2 * row, 0));

        StandInServerTest.tap(decor.findViewById(R.id.btn_start));
        run(20, 0);
        RecordMusicFragment2 again = (RecordMusicFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        assertEquals(0, again.replace_seg.beginLine);
        assertEquals(2, again.replace_seg.endLine);
        run(20, 100);   // the segment's recording starts on its own
        assertTrue(again.isStarted());
        recordController.pause().stop().destroy();   // left: its recording's sampler stops (ticking on after the test, it found no app and ended the JVM)
    }
}
