/*
 * Opens a private chat with 10003 and taps the input's "+" button, found by its drawable resource
 * rather than an id. It then waits for the MoreFuncFragment board to appear. A PNG is written to
 * the cache and its path is fed to that fragment's onActivityResult. The test passes once the
 * adapter's last message is an ImageMessageBean that was sent successfully and whose image path is
 * that file.
 */
package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.symetix.gallavia.input.phiz.MoreFuncFragment;

/** A picture picked on the chat's "+" board is sent as a picture message. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /**
     * Depth-first search of a fragment manager and the child managers of its fragments; it returns
     * the first MoreFuncFragment met, or null when none is found.
     */
    static MoreFuncFragment findMore(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MoreFuncFragment) return (MoreFuncFragment) f;
            // Only fragments that are added are searched for children.
            MoreFuncFragment in = f.isAdded() ? findMore(f.getChildFragmentManager()) : null;
            if (in != null) return in;
        }
        return null;
    }

    @Test
    public void pickedPictureIsSentAsAPictureMessage() throws Exception {
        ChatTest.loginWithIm();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageActivity2.launch(from, "10003", "Lin");
        MessageActivity2 chat = Robolectric.buildActivity(MessageActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        standin.server.StandInServerTest.keyboardOpensOnRequest(chat);
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);

        // All image views under the input are gathered. Each one whose drawable was created from
        // ic_input_add is tapped, which is how the "+" button is picked out.
        List<View> images = new ArrayList<>();
        MessagesTest.collect(chat.inputFragment.getView(), ImageView.class, images);
        for (View v : images)
            if (((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == android.R.drawable.ic_input_add)
                standin.server.StandInServerTest.tap(v);
        // Each poll advances the main looper 100 ms, letting the board's transaction and animation
        // run until findMore sees the fragment.
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the board slides up
            return findMore(chat.getSupportFragmentManager()) != null;
        });

        // Writes a real 80 by 60 ARGB PNG at quality 100, so the path handed over points at a
        // decodable image.
        File pic = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(pic.getAbsolutePath());
        // The board's onActivityResult is called directly with request code 1000, RESULT_OK and
        // the one path under keyOfEasyPhotosResultPaths, rather than through a started picker.
        findMore(chat.getSupportFragmentManager()).onActivityResult(1000, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("keyOfEasyPhotosResultPaths", paths));

        // shown is the adapter's live list, so each poll sees messages added since; it waits for
        // the last one to be an image whose status is send-success.
        List<TUIMessageBean> shown = chat.mAdapter.getDataSource();
        await(() -> !shown.isEmpty() && shown.get(shown.size() - 1) instanceof ImageMessageBean
                && shown.get(shown.size() - 1).getStatus() == TUIMessageBean.MSG_STATUS_SEND_SUCCESS);
        // The sent image element must point at exactly the absolute path that was picked.
        assertTrue(pic.getAbsolutePath().equals(((ImageMessageBean) shown.get(shown.size() - 1)).getV2TIMMessage().getImageElem().getPath()));
    }
}
