package cn.symetix.gallavia.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garretra.kshare.widget.PullToRefreshListView;
import com.huantansheng.easyphotos.EasyPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.MVActivity;
import cn.symetix.gallavia.mv.MvTest;
import cn.symetix.gallavia.mv.VideoClassifyFragment3;
import cn.symetix.gallavia.mv.VideoRecordActivity2;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import standin.server.StandInServerTest;

/** A take saved on the make page, replayed from 本地录音 (the works list) over its theme: uploaded, or given an MV. */
@RunWith(RobolectricTestRunner.class)
public class LocalTakeUploadTest {

    /** Records and saves Little Star (a take as long as it was sung), and opens its row in the works list: the replay screen, once its theme plays. */
    private static LocalThemeAudioShowActivity openSavedTake() throws Exception {
        WorksFragmentActivity works = PublishTest.saved(PublishTest.record());
        ListView list = ((PullToRefreshListView) works.findViewById(R.id.public_items_listview)).getRefreshableView();
        int row = list.getHeaderViewsCount();
        StandInServerTest.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.song_item_layout));
        Intent replay = shadowOf(works).getNextStartedActivity();
        LocalThemeAudioShowActivity show = Robolectric.buildActivity(LocalThemeAudioShowActivity.class, replay).setup().get();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ThemeManager.get().getPlayingTheme() != null;
        });
        return show;
    }

    /**
     * Once the theme plays, 上传 and the share panel's GallaVia save the take over its theme and open the publish
     * screen; published, the work is in the stand-in and Lin's zone lists it.
     */
    @Test
    public void savedTakeIsUploadedFromLocalWorks() throws Exception {
        LocalThemeAudioShowActivity show = openSavedTake();
        StandInServerTest.assertTouchable(show.getWindow().getDecorView());
        StandInServerTest.tap(show.findViewById(R.id.preview_btn_upload));
        StandInServerTest.tap(PublishTest.target(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "GallaVia"));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(show).peekNextStartedActivity() != null;
        });
        SendMessageActivity publish = Robolectric.buildActivity(SendMessageActivity.class, PublishTest.delivered(shadowOf(show).getNextStartedActivity())).setup().get();
        ((EditText) publish.findViewById(R.id.sendmessage_edittext_edit)).setText("little star, saved");
        StandInServerTest.tap(publish.findViewById(R.id.head_set));
        StandInServerTest.await(() -> publish.uploadSong.is_upload);
        PublishTest.zoneLists("little star, saved");
    }

    /**
     * Add MV shows at the top of the replay, where a finger reaches it, and opens the MV chooser. 本地视频 with a video
     * picked opens the take over that video (ReplaceOrAddVideoThemeActivity); 视频录制 opens the MV screen, whose start,
     * once a theme is picked, opens the camera recorder (VideoRecordActivity2). Both take a finger. Started, the
     * recorder films over the take (some 18 s) and ends when the take does, handing what it filmed on to the MV screen.
     */
    @Test
    public void addMvOpensTheTakeOverALocalVideoAndTheCameraRecorder() throws Exception {
        LocalThemeAudioShowActivity show = openSavedTake();
        View add = show.findViewById(R.id.tv_addvideo);
        int[] at = new int[2];
        add.getLocationInWindow(at);
        assertTrue("Add MV at y " + at[1], at[1] >= 0);
        StandInServerTest.tap(add);
        VideoClassifyFragment3 chooser = Robolectric.buildActivity(VideoClassifyFragment3.class, shadowOf(show).getNextStartedActivity()).setup().get();

        StandInServerTest.tap(chooser.findViewById(R.id.local_video_rl));
        StandInServerTest.await(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        Intent album = shadowOf(chooser).getNextStartedActivity();
        File clip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[1024]);
        shadowOf(chooser).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(EasyPhotos.RESULT_PATHS, new ArrayList<>(Collections.singletonList(clip.getPath()))));
        Intent over = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ReplaceOrAddVideoThemeActivity.class.getName(), over.getComponent().getClassName());
        Activity replace = Robolectric.buildActivity(ReplaceOrAddVideoThemeActivity.class, over).setup().get();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ViewGroup) replace.findViewById(R.id.themeFilterLayout)).getChildCount() > 0;
        });
        StandInServerTest.assertTouchable(replace.getWindow().getDecorView());

        StandInServerTest.tap(chooser.findViewById(R.id.videoRecord));
        MVActivity mv = Robolectric.buildActivity(MVActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return MvTest.themes(mv) != null;
        });
        StandInServerTest.await(() -> {   // a tap downloads the theme, a tap on the downloaded theme picks it
            StandInServerTest.tap(MvTest.theme(MvTest.themes(mv), 1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return mv.findViewById(R.id.btn_start).isEnabled();
        });
        StandInServerTest.tap(mv.findViewById(R.id.btn_start));
        StandInServerTest.await(() -> shadowOf(mv).peekNextStartedActivity() != null);
        VideoRecordActivity2 recorder = Robolectric.buildActivity(VideoRecordActivity2.class, shadowOf(mv).getNextStartedActivity()).setup().get();
        StandInServerTest.await(() -> {   // the recorder lays out its controls once its camera is set up
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return recorder.findViewById(R.id.btn_start).isShown();
        });
        StandInServerTest.assertTouchable(recorder.getWindow().getDecorView());

        StandInServerTest.tap(recorder.findViewById(R.id.btn_start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));   // the count-down (5 s), then 10 s filmed
        assertNull("ended 10 s in", shadowOf(recorder).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // past the take's end
        StandInServerTest.await(() -> shadowOf(recorder).peekNextStartedActivity() != null);   // the end, from the engine's event thread
        assertEquals(MVActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
    }
}
