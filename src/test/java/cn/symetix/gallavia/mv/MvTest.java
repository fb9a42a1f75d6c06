package cn.symetix.gallavia.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.button;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.RecorderConfig;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.garretra.songstudio.StreamDescription;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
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
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordTouchTest;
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
    public void bigMvRecordingIsMadeWithAThemeAndSavedToTheWorks() throws Exception {
        SharedPreferencesUtil.setSimpleBoolean(RuntimeEnvironment.getApplication(), "privacy_tip", true);   // agreed on the welcome screen
        RecordFragmentActivity record = RecordTouchTest.open("503");
        StandInServerTest.tap(record.findViewById(R.id.record_big_mv));
        run(50, 20);
        StandInServerTest.tap(record.findViewById(R.id.record_btn_mv_topic));
        run(10, 0);
        Intent chose = shadowOf(record).getNextStartedActivity();
        assertEquals(ChoseMvThemeActivity.class.getName(), chose.getComponent().getClassName());
        ChoseMvThemeActivity chooser = Robolectric.buildActivity(ChoseMvThemeActivity.class, chose).setup().get();
        run(50, 50);
        assertTrue(chooser.findViewById(R.id.iv_clear).isShown()); // 无主题, on the theme page
        StandInServerTest.assertTouchable(chooser.getWindow().getDecorView());
        // 主题2 picked before singing (a tap downloads it, a tap on the downloaded theme picks it) and used
        ThemeClassifyFragment offered = themes(chooser);
        StandInServerTest.await(() -> {
            StandInServerTest.tap(theme(offered, 1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return chooser.findViewById(R.id.btn_start).isEnabled();
        });
        StandInServerTest.tap(chooser.findViewById(R.id.btn_start));
        assertTrue(chooser.isFinishing());
        shadowOf(record).receiveResult(chose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        StandInServerTest.tap(record.findViewById(R.id.download_button));
        run(50, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // the maker saves 10 s of singing or more
        RecordTouchTest.finish(record);
        Intent make = shadowOf(record).getNextStartedActivity();
        assertEquals(MVMakeActivity.class.getName(), make.getComponent().getClassName());
        MVMakeActivity maker = Robolectric.buildActivity(MVMakeActivity.class, make).setup().get();
        run(100, 50);
        assertFalse(maker.isFinishing());
        // its theme tab lists the themes to make the MV with
        ThemeClassifyFragment themes = themes(maker);
        assertTrue(firstList(themes.getView()).getAdapter().getItemCount() > 0);

        StandInServerTest.assertTouchable(maker.getWindow().getDecorView());

        // once the theme picked before singing plays (the story engine reports its progress), save asks to confirm, and saving starts
        StandInServerTest.await(() -> {
            StandInServerTest.tap(maker.findViewById(R.id.record_btn_save));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Dialog asked = ShadowDialog.getLatestDialog();
            return asked != null && asked.isShowing() && button(asked.getWindow().getDecorView(), maker.getString(R.string.ensure)) != null;
        });
        StandInServerTest.tap(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), maker.getString(R.string.ensure)));
        // the story renders at high speed into the encoder, the audio is saved and merged, and the works list opens with the MV;
        // a user waits for that as long as it takes: 10 s of frames, far slower on a busy machine than await's budget
        for (long end = System.currentTimeMillis() + 120_000; shadowOf(maker).peekNextStartedActivity() == null && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(maker).peekNextStartedActivity() != null);
        assertTrue(maker.isFinishing());
        WorksFragmentActivity works = Robolectric.buildActivity(WorksFragmentActivity.class, shadowOf(maker).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) works.findViewById(R.id.public_items_listview)).getRefreshableView();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        Song saved = (Song) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("mvtheme_2", saved.paramMvId);
    }

    /** The guide over the add-video button opens where it is asked to and, the guide video being downloaded, shows it. */
    @Test
    public void theAddVideoGuideShowsItsVideo() throws Exception {
        StandInServerTest.awaitConfig();
        File video = new File(com.garretra.kshare.utils.CommonUtil.getMVThemeDir(),
                cn.symetix.gallavia.utils.HttpUtil.getFileNameForKey(standin.server.StandInServer.baseUrl() + "/files/mv_guide.mp4") + ".mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[1024]);
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        MVGuideFragment guide = MVGuideFragment.newInstance(new int[] {300, 600}, MVGuideFragment.TYPE_ADD_VIDEO);
        guide.show(host.getSupportFragmentManager(), "guide");
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return guide.getView() != null && guide.getView().findViewById(R.id.mvVideoView).isShown();
        });
        assertTrue(guide.getView().findViewById(R.id.anchorView).isShown());
    }

    public static ThemeClassifyFragment themes(android.support.v4.app.FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof ThemeClassifyFragment)
                return (ThemeClassifyFragment) f;
        return null;
    }

    /** The theme at {@code at} of the category shown. */
    public static ImageView theme(ThemeClassifyFragment themes, int at) {
        for (Fragment f : themes.getChildFragmentManager().getFragments()) {
            RecyclerView list = f.getView() == null ? null : firstList(f.getView());
            if (list != null && list.getChildCount() > at && list.getGlobalVisibleRect(new Rect()))
                return list.getChildAt(at).findViewById(R.id.ivIcon);
        }
        throw new AssertionError("no theme shown");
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

    /** A saved work of one minute, and the MV-type chooser opened on it as the local works open it. */
    private VideoClassifyFragment3 openTypeChooser() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        // the recording mode without echo cancelling (the host's audio reports no output sample rate)
        RecordParams.getInstance().setRecordMod(RecorderConfig.NO_ECHO);
        File file = new File(app.getExternalCacheDir(), "work.m4a");
        Files.write(file.toPath(), new byte[1024]);
        work = new Song();
        work.uid = "w1";
        work.bzid = "501";
        work.name = "Moon River";
        work.fileURL = file.getPath();
        work.mDuration = "60000";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoClassifyFragment3.newInstance(false, work, VideoClassifyFragment3.TYPE_OLD_RECORD, from);
        VideoClassifyFragment3 chooser = Robolectric.buildActivity(VideoClassifyFragment3.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        run(10, 0);
        return chooser;
    }

    private Song work;

    /** The MV-type chooser: a camera MV of a saved work opens the MV screen to record the video before. */
    @Test
    public void videoMvOfASavedWorkOpensTheMvScreen() throws Exception {
        VideoClassifyFragment3 chooser = openTypeChooser();
        StandInServerTest.tap(chooser.findViewById(R.id.videoRecord));
        run(10, 0);
        Intent mv = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MVActivity.class.getName(), mv.getComponent().getClassName());
        assertEquals(MVActivity.TYPE.VIDEO_BEFORE, mv.getBundleExtra("data").getSerializable("type"));
        assertTrue(chooser.isFinishing());
    }

    /**
     * The MV screen after the camera recording (as the video recorder opens it) and its filter list: a free filter is selected (and kept as the last one) once its
     * files are in place; a filter locked until a song is shared says so and stays unselected.
     */
    @Test
    public void filterListSelectsAFreeFilterAndRefusesALockedOne() throws Exception {
        openTypeChooser();
        Activity recorder = Robolectric.buildActivity(Activity.class).setup().get();
        MVActivity.launch(recorder, work, work, new StreamDescription(44100, 2, 1), 0, 0, 60000);
        MVActivity mv = Robolectric.buildActivity(MVActivity.class, shadowOf(recorder).getNextStartedActivity()).setup().get();
        StandInServerTest.await(() -> {   // the themes come first, the pager a moment after
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return filters(mv) != null;
        });
        assertEquals(1, ((ViewPager) mv.findViewById(R.id.viewPager)).getCurrentItem());   // it opens on the filters
        RecyclerView list = firstList(filters(mv).getView());

        StandInServerTest.tap(filterItem(list, "10011"));   // locked until a song is shared
        assertEquals(mv.getString(R.string.share_song_unlock_filter), ShadowToast.getTextOfLatestToast());
        assertFalse(((FilterUtil.FilterClass) filterItem(list, "10011").getTag()).isSelected);

        View free = filterItem(list, "10003");
        StandInServerTest.tap(free);
        StandInServerTest.await(() -> ((FilterUtil.FilterClass) free.getTag()).isSelected);
        assertEquals("10003", ISp.BaseSp.getSp(mv, TempSp.class).getLastMvFilterId());
    }

    private static FilterListFragment filters(MVActivity mv) {
        for (Fragment f : mv.getSupportFragmentManager().getFragments())
            if (f instanceof FilterListFragment && f.getView() != null)
                return (FilterListFragment) f;
        return null;
    }

    /** The filter's square, the list scrolled down to it as a user would. */
    private static View filterItem(RecyclerView list, String filterId) {
        for (int at = 0; at < list.getAdapter().getItemCount(); at++) {
            list.scrollToPosition(at);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View square = list.getChildAt(i).findViewById(R.id.squareLayout);
                if (filterId.equals(((FilterUtil.FilterClass) square.getTag()).mFilterId))
                    return square;
            }
        }
        throw new AssertionError("no filter " + filterId + " in " + list.getChildCount() + " of " + list.getAdapter().getItemCount() + " shown, list " + list.getWidth() + "x" + list.getHeight());
    }

    /** The camera recorder of an MV opens with its screen laid out for the display and the song named. */
    @Test
    public void videoRecorderOpensLaidOutForTheSong() throws Exception {
        openTypeChooser();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoRecordActivity.launch(from, work, false);
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoRecordActivity2.class.getName(), in.getComponent().getClassName());
        VideoRecordActivity2 recorder = Robolectric.buildActivity(VideoRecordActivity2.class, in).setup().get();
        run(20, 50);
        assertEquals("Moon River", ((TextView) recorder.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
