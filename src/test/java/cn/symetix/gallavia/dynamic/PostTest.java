package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

/** Posting an image update: the picked picture is compressed, uploaded, and the post shows in the feed. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    @Test
    public void postedImageUpdateShowsInTheFeed() throws Exception {
        ChatTest.loginWithIm();
        postPicture("sunset walk");

        boolean found = false;
        for (WeiBoLiuBean b : FeedTest.readFeed().topics)
            found |= "sunset walk".equals(((WeiBo) b).content);
        assertTrue(found);
    }

    /** A topic typed by hand keeps its words when its closing '#' is typed. */
    @Test
    public void aTopicTypedByHandStaysInThePost() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreateImageDynamicActivity.lanche(from);
        CreateImageDynamicActivity post = Robolectric.buildActivity(CreateImageDynamicActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        EditText input = post.findViewById(R.id.etInput);
        for (char c : "#walk#".toCharArray())
            input.append(String.valueOf(c));
        assertEquals("#walk#", input.getText().toString());
    }

    /** Posts a picture update with {@code text} from the post page by touch, as the signed-in user. */
    static void postPicture(String text) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreateImageDynamicActivity.lanche(from);
        CreateImageDynamicActivity post = Robolectric.buildActivity(CreateImageDynamicActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();

        // the album hands back one picture
        File pic = new File(post.getCacheDir(), "pick.png");
        Bitmap bmp = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo("pick.png", pic.getAbsolutePath(), 0, 600, 400, pic.length(), 0, "image/png"));
        post.onActivityResult(1000, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));

        ((EditText) post.findViewById(R.id.etInput)).setText(text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the words tip tells how many of the 100 are left
        assertEquals(String.valueOf(100 - text.length()), ((TextView) post.findViewById(R.id.sendmessage_words_tips)).getText().toString());
        StandInServerTest.assertTouchable((View) post.findViewById(R.id.etInput).getParent()); // the page above the input board
        StandInServerTest.tap(post.findViewById(R.id.head_right));
        await(post::isFinishing);
    }
}
