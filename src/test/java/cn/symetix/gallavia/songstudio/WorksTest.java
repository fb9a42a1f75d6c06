/*
 * Robolectric tests of the local works list and a work's replay. openWorks sets the shared fields:
 * it writes a 42-second silent WAV, saves it as work w1 either through the upload broadcast or,
 * for a room take, through saveLocal, and opens the works list once the work's row is there. Each
 * test must call openWorks first. The tests then tap that row to open a replay screen, reading its
 * player through reflection on mLocalMediaPlayer, or long-press the row to delete the work.
 */
package cn.symetix.gallavia.songstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.EnjoyOwnWorksActivity;
import cn.symetix.gallavia.record.LocalMediaPlayer;
import cn.symetix.gallavia.record.LocalThemeAudioShowActivity;
import cn.symetix.gallavia.record.PublishTest;
import cn.symetix.gallavia.record.RoomSongEnjoyOwnWorksActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import standin.server.StandInServer;
import standin.server.StandInServerTest;

/** The local works list and the replay of a work. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {

    /**
     * The take's file in the external cache dir; the delete test checks that it is gone
     * afterwards.
     */
    private File file;
    private Song work;
    private WorksFragmentActivity works;
    private ListView list;
    /**
     * Adapter position of the first work, which is the number of header views. Subtracting
     * getFirstVisiblePosition turns it into the index getChildAt expects.
     */
    private int row;

    /**
     * A take of 42 s saved and the works list opened on it: kept as the make page's save broadcast keeps it, or in a room
     * (saveSceneTag "1") as the room result's 保存 keeps it (RecordResultViewDialog.SaveTask).
     */
    private void openWorks(boolean inRoom) throws Exception {
        // getExternalCacheDir returns null unless external storage is present and mounted, so both
        // lines must come before the file is made.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        file = new File(app.getExternalCacheDir(), "work.m4a");
        silence(file, 42);
        work = new Song();
        work.uid = "w1";
        work.bzid = "501";
        work.name = "Moon River";
        work.fileURL = file.getPath();
        work.lyric_path = StandInServer.start() + "/files/lrc_501.lrc";
        work.setMediaType(WeiBo.MediaType.Audio);
        // A room take (saveSceneTag "1") is stored directly by saveLocal. Any other take goes
        // through the upload receiver with isSave true, as the make page's save does.
        if (inRoom) {
            work.saveSceneTag = "1";
            work.saveLocal();
        } else
            app.sendBroadcast(new Intent(UploadSongReceiver.ACTION_UPLOAD_SONG).putExtra("song", (Serializable) work).putExtra("isSave", true));
        // Runs the broadcast's receiver on the main looper, so the work is stored before the list
        // loads.
        shadowOf(Looper.getMainLooper()).idle();

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WorksFragmentActivity.launch(from);
        works = Robolectric.buildActivity(WorksFragmentActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        list = ((PullToRefreshListView) works.findViewById(R.id.public_items_listview)).getRefreshableView();
        row = list.getHeaderViewsCount();
        // Each poll advances the main looper by 50 ms. The wait ends once the adapter holds more
        // than headers plus footers, meaning at least one work row exists.
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter() != null && list.getAdapter().getCount() > row + list.getFooterViewsCount();
        });
        assertEquals("Moon River", ((Song) list.getAdapter().getItem(row)).name);
    }

    /** The take as the engine records it: silence, a WAV of 16-bit mono at 8 kHz. */
    private static void silence(File file, int seconds) throws Exception {
        // 8000 samples a second at 2 bytes each is 16000 bytes a second; for 42 s that is 672000
        // data bytes.
        int data = 16000 * seconds;
        // A 44-byte header is followed by the data. allocate zero-fills the buffer, so every
        // sample is silence.
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (36 + data). After it come a 16-byte fmt chunk,
        // PCM format 1, one channel, 8000 Hz, byte rate 16000, block align 2, 16 bits per sample,
        // then the data chunk's size.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        Files.write(file.toPath(), b.array());
    }

    /**
     * A saved work shows in the works list; tapping it opens the replay screen, which plays it with its lyric for the
     * length its file holds.
     */
    @Test
    public void savedWorkIsListedAndReplays() throws Exception {
        openWorks(false);
        StandInServerTest.assertTouchable(works.getWindow().getDecorView());
        StandInServerTest.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.song_item_layout));

        Intent replay = shadowOf(works).getNextStartedActivity();
        assertEquals(LocalThemeAudioShowActivity.class.getName(), replay.getComponent().getClassName());
        Activity show = Robolectric.buildActivity(LocalThemeAudioShowActivity.class, replay).setup().get();
        // The field is declared on EnjoyOwnWorksActivity, so it is looked up there and read from
        // the replay activity.
        Field player = EnjoyOwnWorksActivity.class.getDeclaredField("mLocalMediaPlayer");
        player.setAccessible(true);
        // Polls in 100 ms steps until the player exists and plays, and the theme filter layout has
        // built its children.
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                LocalMediaPlayer p = (LocalMediaPlayer) player.get(show);
                return p != null && p.isPlaying() && ((ViewGroup) show.findViewById(R.id.themeFilterLayout)).getChildCount() > 0;
            } catch (IllegalAccessException e) {
                return false;
            }
        });
        // 672000 bytes at 16000 bytes a second gives 42 s, shown as 00:42.
        assertEquals("00:42", ((TextView) show.findViewById(R.id.record_time_escaped_text)).getText().toString());   // the file's length
        // as a user, wait for the theme carousel's pages to lay out
        StandInServerTest.settle(show.findViewById(R.id.sv_container));
        // its controls take a finger; the play button pauses the replay
        StandInServerTest.assertTouchable(show.getWindow().getDecorView());
        StandInServerTest.tap(show.findViewById(R.id.pause_and_play));
        // The field is read again because the player is only fetched inside the earlier wait.
        assertFalse(((LocalMediaPlayer) player.get(show)).isPlaying());
    }

    /**
     * A room's take (kept by the room result's 保存) opens from its row in its own replay screen, which plays it: the play
     * button pauses and resumes it, a touch on the bar's last quarter seeks there, and 上传 opens the publish screen,
     * whose send uploads it.
     */
    @Test
    public void roomTakePlaysSeeksAndUploads() throws Exception {
        openWorks(true);
        StandInServerTest.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.song_item_layout));
        Intent replay = shadowOf(works).getNextStartedActivity();
        assertEquals(RoomSongEnjoyOwnWorksActivity.class.getName(), replay.getComponent().getClassName());
        RoomSongEnjoyOwnWorksActivity room = Robolectric.buildActivity(RoomSongEnjoyOwnWorksActivity.class, replay).setup().get();
        // Here the player is read once after setup, and the same instance is checked for the rest
        // of the test.
        Field field = EnjoyOwnWorksActivity.class.getDeclaredField("mLocalMediaPlayer");
        field.setAccessible(true);
        LocalMediaPlayer player = (LocalMediaPlayer) field.get(room);
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return player.isPlaying();
        });
        StandInServerTest.assertTouchable(room.getWindow().getDecorView());
        StandInServerTest.tap(room.findViewById(R.id.pause_and_play));
        assertFalse(player.isPlaying());
        StandInServerTest.tap(room.findViewById(R.id.pause_and_play));
        assertTrue(player.isPlaying());

        View bar = room.findViewById(R.id.record_progressbar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // This aims at three quarters of the bar's inner width. For example, width 400 with 20 px
        // padding on each side gives 20 + 360 * 3 / 4 = 290 px from the bar's left edge.
        at[0] += bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 3 / 4;
        // Vertically, the touch lands in the middle of the bar.
        at[1] += bar.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        // Both events go to the root view, so they pass through normal touch dispatch down to the
        // bar.
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Lets the seek take effect and playback continue for half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        // Three quarters of 42 s is 31.5 s. The 31–33 s window allows for the 500 ms of play after
        // the seek.
        assertTrue("at " + player.getCurrentPosition(), player.getCurrentPosition() >= 31000 && player.getCurrentPosition() < 33000);

        StandInServerTest.tap(room.findViewById(R.id.preview_btn_upload));
        // Picks the GallaVia target in the upload dialog that the upload button opens.
        StandInServerTest.tap(PublishTest.target(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "GallaVia"));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the intent queued, so getNextStartedActivity below still returns it.
            return shadowOf(room).peekNextStartedActivity() != null;
        });
        // The started intent goes through PublishTest.delivered before the publish screen is built
        // from it.
        SendMessageActivity publish = Robolectric.buildActivity(SendMessageActivity.class, PublishTest.delivered(shadowOf(room).getNextStartedActivity())).setup().get();
        StandInServerTest.tap(publish.findViewById(R.id.head_set));
        // The send on head_set ends when the publish screen marks its song as uploaded.
        StandInServerTest.await(() -> publish.uploadSong.is_upload);
    }

    /** A long press on the work's row asks to delete it; OK takes it off the works list and deletes its file. */
    @Test
    public void longPressDeletesTheWork() throws Exception {
        openWorks(false);
        View item = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.song_item_layout);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        at[0] += item.getWidth() / 2;
        at[1] += item.getHeight() / 2;
        View root = item.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // Advancing past the long-press timeout, plus 100 ms, while the finger is down lets the
        // long-press callback fire before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));   // held
        // The up event is stamped with the current uptime, after the hold, so the gesture reads as
        // a held press.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();

        // OK in the confirm dialog performs the delete.
        StandInServerTest.tap(StandInServerTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), works.getString(R.string.ok)));
        // The deleted work's uid w1 must no longer be among the stored upload songs.
        for (Song s : Channel.getUploadSongs())
            assertFalse("w1".equals(s.uid));
        assertFalse(file.exists());
    }
}
