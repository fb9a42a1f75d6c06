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
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.fragments.WeiBoCommentFragment;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.gallavia.djshow.DJResLikeEditActivity;
import cn.gallavia.djshow.EmojiFragment;
import cn.gallavia.djshow.GIfAndImageActivity;
import cn.gallavia.djshow.GifFragment;
import cn.gallavia.djshow.HistoryFragment;
import cn.gallavia.djshow.LikeAndHistoryHelper;
import cn.gallavia.djshow.LikeFragment;
import cn.gallavia.djshow.ResMetaInfo;
import cn.gallavia.djshow.VideoPlayActivity;
import cn.symetix.gallavia.room.agora.ui.PlayerVideoView;
import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The thread of one comment: replies to it and likes of its replies go to the stand-in and show in the list. */
@RunWith(RobolectricTestRunner.class)
public class CommentSecondFragmentTest {

    /**
     * The input's liked and recent stickers are kept by a process-wide store that reads its preferences once; the
     * tests of this class share the process, so each starts with a new store (it reads this test's empty preferences).
     */
    @Before
    public void newStickerStore() throws Exception {
        java.lang.reflect.Constructor<LikeAndHistoryHelper> make = LikeAndHistoryHelper.class.getDeclaredConstructor();
        make.setAccessible(true);
        java.lang.reflect.Field instance = LikeAndHistoryHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, make.newInstance());
    }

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

    private org.robolectric.android.controller.ActivityController<CommentSecondActivity> screen;
    private CommentSecondActivity activity;
    private RecyclerView rcv;
    private String comment;
    private DJKeyboardMainFragment input;

    /** Signs in and opens the thread of the stand-in's first comment on its first work. */
    private void openThread() throws Exception {
        openThread("10002");
    }

    /** Signs in and opens the thread of the first comment on the first work of user owner. */
    private void openThread(String owner) throws Exception {
        StandInServerTest.awaitConfig();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.garretra.kshare.KShareApplication.getInstance().initData(); // as the app does once it starts
        StandInServerTest.loginByPhone();
        String work = String.valueOf(list("user_recent_topics", "topics", "uid", owner).get(0).get("tid"));
        comment = String.valueOf(list("weibo_song_comments_asc", "posts", "id", work).get(0).get("tid"));
        WeiBo root = new WeiBo();
        root.tid = work;
        CommentSecondActivity.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(), root, comment, null, null, null, true);
        screen = Robolectric.buildActivity(CommentSecondActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        activity = screen.get();
        StandInServerTest.keyboardOpensOnRequest(activity);
        rcv = activity.findViewById(R.id.rcv);
        await(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() >= 2);
        openInput();
    }

    /**
     * Opens the thread's input bar (a fragment without a dialog, its own view), once the thread has loaded its comment,
     * and waits for the keyboard it asks for: the input's keyboard listener sees the window shrink as on a phone.
     */
    private void openInput() throws Exception {
        View bar = activity.findViewById(R.id.fl_input);
        await(bar::hasOnClickListeners);
        StandInServerTest.tap(bar);
        await(() -> {
            input = (DJKeyboardMainFragment) activity.getSupportFragmentManager().findFragmentByTag("AudioPlayCommentDetailActivity");
            return input != null && input.getView() != null;
        });
        View window = activity.getWindow().getDecorView();
        await(() -> {
            android.graphics.Rect shown = new android.graphics.Rect();
            window.getWindowVisibleDisplayFrame(shown);
            return shown.bottom < window.getHeight();
        });
    }

    private void send(String text) throws Exception {
        ((EditText) input.getView().findViewById(R.id.bar_edit_text)).setText(text);
        send();
    }

    /** Sends what the input holds; returns the reply once the stand-in keeps it. */
    private Map<String, Object> send() throws Exception {
        int before = list("weibo_song_post_reply_asc", "posts", "tid", comment).size();
        StandInServerTest.tap(input.getView().findViewById(R.id.bar_btn_send));
        await(() -> list("weibo_song_post_reply_asc", "posts", "tid", comment).size() == before + 1);
        return list("weibo_song_post_reply_asc", "posts", "tid", comment).get(before);
    }

    private static double rid(Map<String, Object> reply) {
        return ((Number) ((Map<?, ?>) ((List<?>) reply.get("media_content")).get(0)).get("rid")).doubleValue();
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
        StandInServerTest.tap(row[0].findViewById(R.id.iv_like));
        await(() -> "1".equals(String.valueOf(list("weibo_song_post_reply_asc", "posts", "tid", comment).get(0).get("like"))));
        // the row shows the new count (the row is looked up again: the list may have been bound anew)
        await(() -> "1".equals(((TextView) rowWith(rcv, "Thank you").findViewById(R.id.tv_like_count)).getText().toString()));
    }

    /** Turned sideways with its input open, the thread's screen is made anew and lists the thread again. */
    @Test
    public void theThreadStaysWhenThePhoneTurns() throws Exception {
        openThread();
        RuntimeEnvironment.setQualifiers("+land");
        activity = screen.recreate().get();
        RecyclerView turned = activity.findViewById(R.id.rcv);
        await(() -> turned.getAdapter() != null && turned.getAdapter().getItemCount() >= 2);
        await(activity.findViewById(R.id.fl_input)::hasOnClickListeners); // its comment is loaded: replies can be written
    }

    /** A sticker picked on the input's GIF page goes with the reply; the reply's picture opens in the viewer, where it is liked. */
    @Test
    public void aStickerSentWithAReplyOpensInTheViewer() throws Exception {
        openThread();
        sendSticker("Look");
        assertEquals(2.0, rid(list("weibo_song_post_reply_asc", "posts", "tid", comment).get(0)), 0);

        View[] row = new View[1];
        await(() -> (row[0] = rowWith(rcv, "Look")) != null);
        StandInServerTest.tap(row[0].findViewById(R.id.iv_res_icon));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(GIfAndImageActivity.class.getName(), viewer.getComponent().getClassName());
        GIfAndImageActivity shown = Robolectric.buildActivity(GIfAndImageActivity.class, viewer).setup().get();
        Thread.sleep(600); // the viewer drops a tap within 500 ms of the last one (DJUtils.isFastClick, wall clock)
        StandInServerTest.tap(shown.findViewById(R.id.ll_user_zan));
        await(() -> "1".equals(String.valueOf(list("weibo_song_post_reply_asc", "posts", "tid", comment).get(0).get("like"))));
    }

    /** A picture picked from the gallery for a reply (the input's picture button) is compressed, uploaded and goes with the reply. */
    @Test
    public void aGalleryPictureGoesWithAReply() throws Exception {
        openThread();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        StandInServerTest.tap(input.getView().findViewById(R.id.iv_pic));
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

    /** An emoji picked on the input's emoji page goes into the text where the cursor is, and with it into the reply. */
    @Test
    public void anEmojiPickedOnTheEmojiPageGoesIntoTheReply() throws Exception {
        openThread();
        EditText text = input.getView().findViewById(R.id.bar_edit_text);
        text.setText("Hi");
        text.setSelection(2);
        tapLater(input.getView().findViewById(R.id.iv_emotion));
        android.widget.GridView grid = (android.widget.GridView) page(input, EmojiFragment.class).getView();
        String first = (String) grid.getAdapter().getItem(0);
        await(() -> grid.isShown() && grid.getChildCount() > 0);
        StandInServerTest.tap(grid.getChildAt(0));
        assertEquals("Hi" + first, text.getText().toString());
        assertEquals("Hi" + first, send().get("content"));
    }

    /** A sticker sent with a reply is listed first on the input's history page; picked there, it goes with the next reply. */
    @Test
    public void aSentStickerIsPickedAgainOnTheHistoryPage() throws Exception {
        openThread();
        sendSticker("Look");
        openInput();
        tapLater(input.getView().findViewById(R.id.iv_history));
        RecyclerView grid = await(input, HistoryFragment.class, R.id.rv_history_container);
        assertEquals(1, grid.getAdapter().getItemCount());
        StandInServerTest.tap(grid.getChildAt(0));
        assertEquals(2.0, rid(send()), 0);
    }

    /** A sticker added to my stickers in the viewer is listed on the input's liked page after its "add" tile; picked there, it goes with a reply. */
    @Test
    public void aStickerAddedInTheViewerIsPickedOnTheLikedPage() throws Exception {
        openThread();
        sendSticker("Look");
        View[] row = new View[1];
        await(() -> (row[0] = rowWith(rcv, "Look")) != null);
        StandInServerTest.tap(row[0].findViewById(R.id.iv_res_icon));
        GIfAndImageActivity shown = Robolectric.buildActivity(GIfAndImageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        tapLater(shown.findViewById(R.id.iv_add_favorite));

        openInput();
        tapLater(input.getView().findViewById(R.id.iv_like));
        RecyclerView grid = await(input, LikeFragment.class, R.id.rv_like_container);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(-1, ((ResMetaInfo) grid.getChildAt(0).getTag()).getType());
        StandInServerTest.tap(grid.getChildAt(1));
        assertEquals(2.0, rid(send()), 0);
    }

    /** The liked page's settings open the sticker editor: a selected sticker moves to the top, then is deleted; the page shows what is left. */
    @Test
    public void likedStickersAreReorderedAndDeletedInTheEditor() throws Exception {
        openThread();
        ResMetaInfo a = new ResMetaInfo(5, "http://127.0.0.1/a.gif"), b = new ResMetaInfo(5, "http://127.0.0.1/b.gif");
        LikeAndHistoryHelper.getInstance().addLike(a);
        LikeAndHistoryHelper.getInstance().addLike(b); // b first, then a
        tapLater(input.getView().findViewById(R.id.iv_like));
        StandInServerTest.tap(page(input, LikeFragment.class).getView().findViewById(R.id.iv_res_setting));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DJResLikeEditActivity.class.getName(), next.getComponent().getClassName());
        DJResLikeEditActivity editor = Robolectric.buildActivity(DJResLikeEditActivity.class, next).setup().get();
        RecyclerView grid = editor.findViewById(R.id.rv_like_container);
        layout(grid);
        assertEquals(b, grid.getChildAt(1).getTag());
        assertTrue(!editor.findViewById(R.id.tv_top).isEnabled()); // nothing selected yet
        StandInServerTest.tap(grid.getChildAt(2)); // a
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's taps wait for the last one's posted re-enable
        StandInServerTest.tap(editor.findViewById(R.id.tv_top));
        assertEquals(List.of(a, b), LikeAndHistoryHelper.getInstance().getLikeList());

        layout(grid);
        StandInServerTest.tap(grid.getChildAt(1)); // a, now first
        shadowOf(Looper.getMainLooper()).idle();
        StandInServerTest.tap(editor.findViewById(R.id.tv_delete));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandInServerTest.tap(confirm.findViewById(R.id.button2)); // the confirm button
        assertEquals(List.of(b), LikeAndHistoryHelper.getInstance().getLikeList());
        assertEquals("5|http://127.0.0.1/b.gif|\n", com.gallavia.douyin.utils.SPUtils.get(editor, "CACHE_COMMENT_RES_LIKE", "")); // kept
        layout(grid);
        assertEquals(2, grid.getChildCount());
        assertEquals(b, grid.getChildAt(1).getTag());
        StandInServerTest.assertTouchable(editor.getWindow().getDecorView());
        StandInServerTest.tap(editor.findViewById(R.id.back));
        assertTrue(editor.isFinishing());
    }

    /** A video comment plays at the head of its thread; tapped, it opens in the comment video player, which plays its clip and closes by touch. */
    @Test
    public void aVideoCommentOpensInTheVideoPlayer() throws Exception {
        openThread("10003");
        View[] clip = new View[1];
        await(() -> {
            layout(rcv);
            clip[0] = rcv.findViewById(R.id.play_image_view);
            return clip[0] != null && clip[0].getVisibility() == View.VISIBLE;
        });
        StandInServerTest.tap(clip[0]);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, next).setup().get();
        PlayerVideoView view = player.findViewById(R.id.dj_ltt_player);
        assertTrue(view.getURL().endsWith("/files/clip_harbour.mp4"));
        await(() -> view.getMplayer().isPlaying());
        StandInServerTest.assertTouchable(player.getWindow().getDecorView());
        tapLater(player.findViewById(R.id.app_comment_video_close));
        assertTrue(player.isFinishing());
    }

    /** The older comment page of a work (WeiBoCommentFragment), pulled down, lists the work's comments. */
    @Test
    public void theOlderCommentPageListsTheCommentsOnAPull() throws Exception {
        StandInServerTest.awaitConfig();
        WeiBoList comments = new WeiBoList(WeiBoList.WeiBoListType.WeiBoReply);
        comments.tid = String.valueOf(list("user_recent_topics", "topics", "uid", "10002").get(0).get("tid"));
        WeiBoCommentFragment page = new WeiBoCommentFragment(comments, 0);
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView rows = ((PullToRefreshListView) page.getView().findViewById(R.id.weibocomment_listview)).getRefreshableView();
        page.onPullDownToRefresh();
        await(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        assertEquals("Lovely voice", ((WeiBo) rows.getItemAtPosition(rows.getHeaderViewsCount())).content);
    }

    /** Taps v as a person would, more than the input's 500 ms tap throttle (DJUtils.isFastClick, wall clock) after the last tap. */
    private static void tapLater(View v) throws InterruptedException {
        Thread.sleep(600);
        StandInServerTest.tap(v);
    }

    /** Picks the second sticker of the input's GIF page and sends it with text. */
    private void sendSticker(String text) throws Exception {
        tapLater(input.getView().findViewById(R.id.iv_gif));
        RecyclerView[] grid = new RecyclerView[1];
        await(() -> (grid[0] = gifGrid(input)) != null && grid[0].getAdapter().getItemCount() == 2);
        layout(grid[0]);
        StandInServerTest.tap(grid[0].getChildAt(1));
        send(text);
    }

    /** The input's page of the given class, once its view is shown where it stays (the board under it has opened). */
    private static android.support.v4.app.Fragment page(DJKeyboardMainFragment input, Class<?> page) throws Exception {
        android.support.v4.app.Fragment[] found = new android.support.v4.app.Fragment[1];
        int[] was = {-1, -1}, at = new int[2];
        await(() -> {
            for (android.support.v4.app.Fragment f : input.getChildFragmentManager().getFragments())
                if (page.isInstance(f) && f.getView() != null)
                    found[0] = f;
            if (found[0] == null || !found[0].getView().isShown())
                return false;
            found[0].getView().getLocationOnScreen(at);
            boolean still = java.util.Arrays.equals(at, was);
            System.arraycopy(at, 0, was, 0, 2);
            return still;
        });
        return found[0];
    }

    /** The grid of the input's page of the given class, once it lists something. */
    private static RecyclerView await(DJKeyboardMainFragment input, Class<?> page, int grid) throws Exception {
        RecyclerView[] found = new RecyclerView[1];
        await(() -> {
            for (android.support.v4.app.Fragment f : input.getChildFragmentManager().getFragments())
                if (page.isInstance(f) && f.getView() != null)
                    found[0] = f.getView().findViewById(grid);
            return found[0] != null && found[0].getVisibility() == View.VISIBLE && found[0].getAdapter().getItemCount() > 0;
        });
        layout(found[0]);
        return found[0];
    }

    private static RecyclerView gifGrid(DJKeyboardMainFragment input) {
        for (android.support.v4.app.Fragment f : input.getChildFragmentManager().getFragments())
            if (f instanceof GifFragment && f.getView() != null)
                return f.getView().findViewById(R.id.rv_gift_container);
        return null;
    }

    /** Lets the window lay v out anew (its rows stand where a finger finds them). */
    private static void layout(View v) {
        v.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
