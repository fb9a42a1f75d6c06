package cn.symetix.gallavia.player.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.withText;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.activity.SongListListActivity;
import com.garretra.kshare.utils.CommonUtil;
import standin.server.StandInData;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** The work page's own actions: follow the singer, like (keep) the work, share it, add it to a collection, download it. */
@RunWith(RobolectricTestRunner.class)
public class WorkPageTest {

    private static WeiBo fetch(String tid) throws InterruptedException {
        WeiBo w = new WeiBo();
        w.tid = tid;
        AtomicBoolean done = new AtomicBoolean();
        w.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
        });
        w.showWeibo();
        StandInServerTest.await(done::get);
        return w;
    }

    /** Logs in, opens the page on the first of the given works and returns it once its player fragment stands. */
    public static PlayerListFragmentActivity open(String... tids) throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        return openSignedIn(tids);
    }

    /** Opens the page on the first of the given works, as the user signed in, once its player fragment stands. */
    public static PlayerListFragmentActivity openSignedIn(String... tids) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        List<WeiBo> list = new ArrayList<>();
        for (String tid : tids)
            list.add(fetch(tid));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerListFragmentActivity.launch(host, list.get(0), null, list, true, false, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return opened(shadowOf(host).getNextStartedActivity());
    }

    /** The page the intent starts, once its player fragment stands. */
    public static PlayerListFragmentActivity opened(Intent intent) throws InterruptedException {
        PlayerListFragmentActivity page = Robolectric.buildActivity(PlayerListFragmentActivity.class, intent).setup().get();
        StandInServerTest.await(() -> page.adapter.mCurrentHolder != null && page.adapter.mCurrentHolder.fragment instanceof PlayerFragment2
                && page.adapter.mCurrentHolder.fragment.getView() != null);
        return page;
    }

    /** Waits, letting the main clock run on (the page settles and enters a work on delayed posts). */
    private static void awaitTicking(java.util.function.BooleanSupplier done) throws InterruptedException {
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    public static PlayerFragment2 player(PlayerListFragmentActivity page) {
        return (PlayerFragment2) page.adapter.mCurrentHolder.fragment;
    }

    /** Opens the page's share panel (it first reads the work again) and returns the panel's view. */
    public static View sharePanel(PlayerFragment2 player) throws InterruptedException {
        StandInServerTest.tap(player.getView().findViewById(R.id.rl_forword));
        StandInServerTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    /** Following the singer from the page reaches the server, and the follow button then hides. */
    @Test
    public void followTheSinger() throws Exception {
        PlayerFragment2 player = player(open("90001"));
        // the relation read: the button shows the not-followed mark
        StandInServerTest.await(() -> player.follow_btn.getDrawable() != null
                && shadowOf(player.follow_btn.getDrawable()).getCreatedFromResId() == R.drawable.icon_status_unfollowed2);
        // the page reads the relation again once the work is refreshed, and a tap while a read is in flight is
        // dropped (RequestObj's re-entry guard): tap whenever no read is in flight until the follow goes through
        java.lang.reflect.Field relation = PlayerFragment2.class.getDeclaredField("userRelationship");
        relation.setAccessible(true);
        StandInServerTest.await(() -> {
            try {
                if (player.follow_btn.getVisibility() == View.VISIBLE
                        && ((RequestObj) relation.get(player)).mStatus != RequestObj.RequestStatus.Requesting)
                    StandInServerTest.tap(player.follow_btn);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return player.follow_btn.getVisibility() == View.GONE;
        });
    }

    /** The share panel offers the share platforms, and its "keep" item likes the work on the server. */
    @Test
    public void shareAndLikeFromThePanel() throws Exception {
        PlayerFragment2 player = player(open("90001"));
        View panel = sharePanel(player);
        assertTrue(withText(panel, panel.getContext().getString(R.string.share_wechat)) != null);
        View keep = withText(panel, "收藏");
        while (!keep.hasOnClickListeners())
            keep = (View) keep.getParent();
        StandInServerTest.tap(keep);
        StandInServerTest.await(() -> {
            try {
                return fetch("90001").isfavorited;
            } catch (InterruptedException e) {
                return false;
            }
        });
    }

    /** "Add to a collection" picks one of the user's collections, and the work then stands in it on the server. */
    @Test
    public void addTheWorkToACollection() throws Exception {
        PlayerListFragmentActivity page = open("90001");
        SongList mine = new SongList();
        mine.name = "Mine";
        AtomicBoolean made = new AtomicBoolean();
        mine.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { made.set(true); }
        });
        mine.addSongList();
        StandInServerTest.await(made::get);

        View panel = sharePanel(player(page));
        View add = withText(panel, "添加到合集");
        while (!add.hasOnClickListeners())
            add = (View) add.getParent();
        StandInServerTest.tap(add);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SongListListActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(pick.intent, 1447, new Intent().putExtra("slid", mine.slid));

        StandInServerTest.await(() -> {
            SongList read = new SongList();
            read.slid = mine.slid;
            AtomicBoolean done = new AtomicBoolean();
            read.setListener(new SimpleRequestListener() {
                @Override public void onRequestFinished(RequestObj o) { done.set(true); }
            });
            read.getSongListPrePage(true);
            try {
                StandInServerTest.await(done::get);
            } catch (InterruptedException e) {
                return false;
            }
            return read.songCollectList.tids.contains("90001");
        });
    }

    /** Swiping the page up shows the next work of the list and plays it. */
    @Test
    public void swipeToTheNextWork() throws Exception {
        PlayerListFragmentActivity page = open("90001", "90002");
        StandInServerTest.await(() -> MediaPlayerService.getInstance().isPlaying());
        PlayerRecyclerView list = page.adapter.recyclerView;
        int x = list.getWidth() / 2, h = list.getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.9f, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, h * (0.9f - 0.08f * i), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, h * 0.1f, 0));
        awaitTicking(() -> page.adapter.mCurrentPosition == 1 && page.adapter.mCurrentHolder != null
                && page.adapter.mCurrentHolder.fragment instanceof PlayerFragment2
                && "90002".equals(player(page).weibo.tid));
        StandInServerTest.await(() -> MediaPlayerService.getInstance().isPlaying()
                && player(page).weibo.getFanchangSong().baseURL.equals(MediaPlayerService.getInstance().getMediaPlayer().getDataSource()));
    }

    /** A video whose singer allows downloads is saved from the panel into the download folder. */
    @Test
    public void downloadTheVideo() throws Exception {
        Map<String, Object> work = StandInData.get().topics.get("90002");
        work.put("media", WeiBo.MEDIA_VIDEO);
        work.put("is_download", 1);
        try {
            PlayerFragment2 player = player(open("90002"));
            View panel = sharePanel(player);
            View save = withText(panel, panel.getContext().getString(R.string.save_to_album));
            while (!save.hasOnClickListeners())
                save = (View) save.getParent();
            StandInServerTest.tap(save);
            File saved = new File(CommonUtil.getDownloadVideoDir(), player.weibo.song_name + ".mp4");
            StandInServerTest.await(() -> saved.length() > 0);
        } finally {
            work.remove("media");
            work.remove("is_download");
        }
    }

    private static android.widget.GridView shownGiftGrid(View v) {
        if (v instanceof android.widget.GridView && ((android.widget.GridView) v).getChildCount() > 0)
            return (android.widget.GridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.GridView g = shownGiftGrid(((ViewGroup) v).getChildAt(i));
            if (g != null)
                return g;
        }
        return null;
    }

    /** A gift sent from the page's gift button is paid from the sender's coins. */
    @Test
    public void sendAGiftOnTheWork() throws Exception {
        PlayerFragment2 player = player(open("90001"));
        StandInServerTest.tap(player.getView().findViewById(R.id.rl_gift));
        StandInServerTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView balance = root.findViewById(R.id.gift_user_gold_num);
        StandInServerTest.await(() -> shownGiftGrid(root) != null && balance.getText().toString().matches("\\d+.*"));
        int before = Integer.parseInt(balance.getText().toString().replaceAll("\\D.*", ""));
        android.widget.GridView grid = shownGiftGrid(root);
        StandInServerTest.tap(grid.getChildAt(1)); // Cake, 10 coins
        StandInServerTest.tap(root.findViewById(R.id.gift_send_btn));
        String expected = String.valueOf(before - 10);
        StandInServerTest.await(() -> balance.getText().toString().startsWith(expected));
    }

    /**
     * A comment written from the page's comment list reaches the server and the list's count; once the list is closed
     * with Back (and the page's workspace has settled, as the screen's frames do), the page's share takes a touch again.
     */
    @Test
    public void commentOnTheWork() throws Exception {
        PlayerFragment2 player = player(open("90001"));
        StandInServerTest.tap(player.getView().findViewById(R.id.rl_comment2));
        awaitTicking(player.pvh::isFullShowingComent);
        StandInServerTest.tap(player.pvh.rcv_outter.findViewById(R.id.rl_comment));
        PlayerListFragmentActivity page = (PlayerListFragmentActivity) player.getActivity();
        StandInServerTest.await(() -> page.getSupportFragmentManager().findFragmentByTag("AudioPlayCommentDetailActivity") != null);
        View input = page.getSupportFragmentManager().findFragmentByTag("AudioPlayCommentDetailActivity").getView();
        ((TextView) input.findViewById(R.id.bar_edit_text)).setText("Encore");
        StandInServerTest.tap(input.findViewById(R.id.bar_btn_send));
        awaitTicking(() -> withText(player.pvh.rcv_outter, "2条评论") != null && withText(player.pvh.rcv_outter, "Encore") != null);
        page.onBackPressed();
        StandInServerTest.settle(player.pvh.workspace);
        sharePanel(player);
    }

    /** The work page and its comment list can be used by touch: each shown control has a size and takes a touch at its centre. */
    @Test
    public void theWorkPageCanBeUsedByTouch() throws Exception {
        PlayerFragment2 player = player(open("90001"));
        StandInServerTest.await(() -> player.follow_btn.getDrawable() != null);
        StandInServerTest.assertTouchable(player.getView());
        StandInServerTest.tap(player.getView().findViewById(R.id.rl_comment2));
        awaitTicking(player.pvh::isFullShowingComent);
        StandInServerTest.assertTouchable(player.pvh.rcv_outter);
    }
}
