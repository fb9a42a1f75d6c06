package cn.symetix.gallavia.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.garretra.kshare.requestobjs.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.SendMessageActivity;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** Publishing a saved work: the publish screen uploads it, in slices, and the server releases it as a post. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Test
    public void publishUploadsTheWorkAndTheServerReleasesIt() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();

        byte[] audio = new byte[150 * 1024];   // more than two slices
        new Random(7).nextBytes(audio);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "work.m4a");
        Files.write(file.toPath(), audio);
        Song work = new Song();
        work.uid = "w1";
        work.bzid = "501";
        work.name = "Moon River";
        work.fileURL = file.getPath();

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SendMessageActivity.launch(from, work, false, false, null, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        SendMessageActivity publish = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.sendmessage_edittext_edit)).setText("my new song");
        publish.findViewById(R.id.head_set).performClick();

        StandInServerTest.await(() -> postOf("my new song") != null);
        Map<String, Object> post = postOf("my new song");
        assertEquals("10001", post.get("uid"));
        assertEquals("501", post.get("bzid"));
        String path = String.valueOf(post.get("path"));
        assertArrayEquals(audio, StandInData.get().file(path.substring(path.lastIndexOf('/') + 1)));
        StandInServerTest.await(() -> publish.uploadSong.is_upload);
    }

    private static Map<String, Object> postOf(String content) {
        for (Map<String, Object> t : new java.util.ArrayList<>(StandInData.get().topics.values()))
            if (content.equals(t.get("content")))
                return t;
        return null;
    }
}
