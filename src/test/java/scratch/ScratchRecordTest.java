package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garretra.kshare.requestobjs.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import standin.server.StandInServerTest;

@RunWith(RobolectricTestRunner.class)
public class ScratchRecordTest {
    @Test
    public void chain() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE);
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Song song = new Song();
        song.bzid = "501";
        song.uid = "501";
        Intent in = new Intent(app, SimpleAccompanyActivity.class);
        in.putExtra("song", (android.os.Parcelable) song);
        SimpleAccompanyActivity a = Robolectric.buildActivity(SimpleAccompanyActivity.class, in).setup().get();
        System.out.println("SCRATCH accompany opened");
        a.findViewById(cn.symetix.gallavia.R.id.tv_chang_type).performClick();
        Intent[] next = new Intent[1];
        StandInServerTest.await(() -> (next[0] = shadowOf(a).peekNextStartedActivity()) != null);
        System.out.println("SCRATCH next " + next[0]);
        RecordFragmentActivity r = Robolectric.buildActivity(RecordFragmentActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = r.getSupportFragmentManager().findFragmentById(cn.symetix.gallavia.R.id.hot_frag);
        System.out.println("SCRATCH fragment " + f);
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        cn.symetix.gallavia.record.realtime.RecordMusicFragment2 rf = (cn.symetix.gallavia.record.realtime.RecordMusicFragment2) f;
        System.out.println("SCRATCH started0 " + rf.isStarted() + " sel " + r.findViewById(cn.symetix.gallavia.R.id.download_button).isSelected());
        r.findViewById(cn.symetix.gallavia.R.id.download_button).performClick();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("SCRATCH started " + rf.isStarted());
        rf.doFinish2(true, true);
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        Fragment mk = r.getSupportFragmentManager().findFragmentById(cn.symetix.gallavia.R.id.hot_frag);
        System.out.println("SCRATCH make " + mk);
    }
}
