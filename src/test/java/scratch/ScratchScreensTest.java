package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.garretra.kshare.requestobjs.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.StandInServerTest;

@RunWith(RobolectricTestRunner.class)
public class ScratchScreensTest {
    static final String[] ACTS = {
        "cn.symetix.gallavia.climax.activity.SearchClimaxActivity",
        "cn.symetix.gallavia.mv.ChoseMvThemeActivity", "cn.symetix.gallavia.mv.MVActivity", "cn.symetix.gallavia.mv.MVMakeActivity",
        "cn.symetix.gallavia.mv.RecordMvDYActivity", "cn.symetix.gallavia.mv.RecordMvFaceUActivity", "cn.symetix.gallavia.mv.VideoClassifyFragment3",
        "cn.symetix.gallavia.mv.VideoRecordActivity", "cn.symetix.gallavia.mv.VideoRecordActivity2", "cn.symetix.gallavia.mv.AppActivity",
        "cn.symetix.gallavia.record.EnjoyOwnWorksActivity", "cn.symetix.gallavia.record.LocalThemeAudioShowActivity",
        "cn.symetix.gallavia.record.LocalThemeVideoShowActivity", "cn.symetix.gallavia.record.ReplaceOrAddVideoThemeActivity",
        "cn.symetix.gallavia.record.RoomSongEnjoyOwnWorksActivity", "cn.symetix.gallavia.record.getvideoframe.GetVideoFrameActivity",
        "cn.symetix.gallavia.songstudio.WorksFragmentActivity", "cn.symetix.gallavia.songstudio.DownloadedSongFragmentActivity",
        "cn.symetix.gallavia.songstudio.HeChangFragmentActivity", "cn.symetix.gallavia.songstudio.VodCategorySingerClassActivity",
    };

    @Test
    public void screens() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE);
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        for (String n : ACTS) {
            try {
                Song song = new Song();
                song.bzid = "501"; song.uid = "501"; song.name = "Moon River";
                Intent in = new Intent(app, Class.forName(n));
                in.putExtra("song", (java.io.Serializable) song);
                Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(n), in).setup().get();
                for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
                System.out.println("SCREEN OK " + n);
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                System.out.println("SCREEN FAIL " + n + " : " + c);
                for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("cn.") || e.getClassName().startsWith("com.g")) { System.out.println("SCREEN   at " + e); break; }
            }
        }
    }
}
