package cn.gallavia.blackbeauty.player.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.WeiBo;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.gallavia.djshow.GIfAndImageActivity;
import cn.gallavia.djshow.GifFragment;
import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The thread of one comment: replies to it and likes of its replies go to the stand-in and show in the list. */
@RunWith(RobolectricTestRunner.class)
public class CommentSecondFragmentTest {

    @After
    public void signOut() {
        Session.getSharedSession().deleteAccount();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key, String name, Object... args) {
        Map<String, String> params = new java.util.HashMap<>();
        for (int i = 0; i < args.length; i += 2)
            params.put((String) args[i], String.valueOf(args[i + 1]));
        return (List<Map<String, Object>>) ((Map<String, Object>) StandInData.get().answer(key, params, Map.of()).get("result")).get(name);
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    private CommentSecondActivity activity;
    private RecyclerView rcv;
    private String comment;
    private DJKeyboardMainFragment input;

    /** Signs in and opens the thread of the stand-in's first comment on its first work. */
    private void openThread() throws Exception {
        StandInServerTest.awaitConfig();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.garretra.kshare.KShareApplication.getInstance().initData(); // as the app does once it starts
        StandInServerTest.loginByPhone();
        String work = String.valueOf(list("user_recent_topics", "topics", "uid", "10002").get(0).get("tid"));
        comment = String.valueOf(list("weibo_song_comments_asc", "posts", "id", work).get(0).get("tid"));
        WeiBo root = new WeiBo();
        root.tid = work;
        CommentSecondActivity.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(), root, comment, null, null, null, true);
        activity = Robolectric.buildActivity(CommentSecondActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        rcv = activity.findViewById(R.id.rcv);
        await(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() >= 2);
        // the thread's input bar (a fragment without a dialog, its own view), once the thread has loaded its comment
        await(() -> {
            activity.findViewById(R.id.fl_input).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            input = (DJKeyboardMainFragment) activity.getSupportFragmentManager().findFragmentByTag("AudioPlayCommentDetailActivity");
            return input != null && input.getView() != null;
        });
    }

    private void send(String text) throws Exception {
        ((EditText) input.getView().findViewById(R.id.bar_edit_text)).setText(text);
        input.getView().findViewById(R.id.bar_btn_send).performClick();
        await(() -> list("weibo_song_post_reply_asc", "posts", "tid", comment).size() == 1);
    }

    /** A reply written in the thread's input is kept with the comment and listed; a like of it is counted. */
    @Test
    public void replyToACommentThenLikeTheReply() throws Exception {
        openThread();
        send("Thank you");
        Map<String, Object> reply = list("weibo_song_post_reply_asc", "posts", "tid", comment).get(0);
        assertEquals("Thank you", reply.get("content"));
        assertEquals("10001", reply.get("uid"));

        // the list reloads and shows the reply; its like goes to the stand-in
        View[] row = new View[1];
        await(() -> (row[0] = rowWith(rcv, "Thank you")) != null);
        row[0].findViewById(R.id.iv_like).performClick();
        await(() -> "1".equals(String.valueOf(list("weibo_song_post_reply_asc", "posts", "tid", comment).get(0).get("like"))));
        // the row shows the new count (the row is looked up again: the list may have been bound anew)
        await(() -> "1".equals(((TextView) rowWith(rcv, "Thank you").findViewById(R.id.tv_like_count)).getText().toString()));
    }

    /** A sticker picked on the input's GIF page goes with the reply; the reply's picture opens in the viewer, where it is liked. */
    @Test
    public void aStickerSentWithAReplyOpensInTheViewer() throws Exception {
        openThread();
        Thread.sleep(600); // the input drops a tap within 500 ms of the last one (DJUtils.isFastClick, wall clock)
        input.getView().findViewById(R.id.iv_gif).performClick();
        RecyclerView[] grid = new RecyclerView[1];
        await(() -> (grid[0] = gifGrid(input)) != null && grid[0].getAdapter().getItemCount() == 2);
        layout(grid[0]);
        grid[0].getChildAt(1).performClick();
        send("Look");
        assertEquals(2.0, ((Number) ((Map<?, ?>) ((List<?>) list("weibo_song_post_reply_asc", "posts", "tid", comment)
                .get(0).get("media_content")).get(0)).get("rid")).doubleValue(), 0);

        View[] row = new View[1];
        await(() -> (row[0] = rowWith(rcv, "Look")) != null);
        row[0].findViewById(R.id.iv_res_icon).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(GIfAndImageActivity.class.getName(), viewer.getComponent().getClassName());
        GIfAndImageActivity shown = Robolectric.buildActivity(GIfAndImageActivity.class, viewer).setup().get();
        Thread.sleep(600); // the viewer drops a tap within 500 ms of the last one (DJUtils.isFastClick, wall clock)
        shown.findViewById(R.id.ll_user_zan).performClick();
        await(() -> "1".equals(String.valueOf(list("weibo_song_post_reply_asc", "posts", "tid", comment).get(0).get("like"))));
    }

    /** A picture picked from the gallery for a reply (the input's picture button) is compressed, uploaded and goes with the reply. */
    @Test
    public void aGalleryPictureGoesWithAReply() throws Exception {
        openThread();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        input.getView().findViewById(R.id.iv_pic).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the gallery
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        java.io.File pic = new java.io.File(activity.getCacheDir(), "beach.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pic)));
        await(() -> ((RecyclerView) input.getView().findViewById(R.id.rv_pic_and_video)).getAdapter().getItemCount() == 1);
        send("Beach");
        Map<?, ?> media = (Map<?, ?>) ((List<?>) list("weibo_song_post_reply_asc", "posts", "tid", comment).get(0).get("media_content")).get(0);
        assertEquals("image", media.get("type"));
        assertTrue(String.valueOf(media.get("url")).contains("/files/upload_"));
    }

    private static RecyclerView gifGrid(DJKeyboardMainFragment input) {
        for (android.support.v4.app.Fragment f : input.getChildFragmentManager().getFragments())
            if (f instanceof GifFragment && f.getView() != null)
                return f.getView().findViewById(R.id.rv_gift_container);
        return null;
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    private static View rowWith(RecyclerView rcv, String content) {
        layout(rcv);
        for (int i = 0; i < rcv.getChildCount(); i++) {
            View row = rcv.getChildAt(i);
            if (row.findViewById(R.id.iv_like) != null && hasText(row, content))
                return row;
        }
        return null;
    }

    private static boolean hasText(View v, String content) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(content))
            return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), content))
                    return true;
        return false;
    }
}
