package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.garretra.kshare.requestobjs.WeiBoLiuResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The dynamic (feed) tab: its rows come from the server, and a comment written on a row is kept there. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    static RecyclerView findList(View v) {
        if (v instanceof RecyclerView && v.getId() != View.NO_ID && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() > 0)
            return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    /** The feed as the app reads it now. */
    static WeiBoLiuResponse readFeed() throws Exception {
        WeiBoLiuResponse feed = new WeiBoLiuResponse();
        AtomicBoolean done = new AtomicBoolean();
        feed.setType(WeiBoLiuResponse.Type.All);
        feed.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj req) { done.set(true); }
            @Override public void onRequestFailed(RequestObj req) { done.set(true); }
        });
        feed.getWeiBoLiuListResult();
        await(done::get);
        return feed;
    }

    @Test
    public void feedTabListsThePostsAndACommentIsSaved() throws Exception {
        ChatTest.loginWithIm();
        playerService(); // a work still playing has its row bind the player service, as on a device
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicMessageFragment()).commitNow();
        await(() -> findList(host.getWindow().getDecorView()) != null);
        RecyclerView list = findList(host.getWindow().getDecorView());
        assertEquals(readFeed().topics.size(), list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        StandInServerTest.assertTouchable(host.getWindow().getDecorView());

        WeiBo post = (WeiBo) ((MultiItemAdapter) list.getAdapter()).getmList().get(0);
        String tid = post.tid, replys = String.valueOf(Integer.parseInt(post.replys) + 1);
        StandInServerTest.tap(list.getChildAt(0).findViewById(R.id.tv_audio_pinglun_btn));
        View input = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("AudioPlayCommentDetailActivity")).getDialog().getWindow().getDecorView();
        ((EditText) input.findViewById(R.id.bar_edit_text)).setText("nice one");
        StandInServerTest.tap(input.findViewById(R.id.bar_btn_send));

        await(() -> {
            try {
                for (WeiBoLiuBean b : readFeed().topics)
                    if (tid.equals(((WeiBo) b).tid))
                        return replys.equals(((WeiBo) b).replys);
                return false;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** A drag through the window scrolls the feed to its third post (Mei's work); a pull at its end asks for the posts below
     *  the oldest one shown (none here: the list keeps its rows, and the next pull says it is at the bottom); one at its top refreshes. */
    @Test
    public void aDragScrollsTheFeedAndAPullAtAnEndLoadsMoreOrRefreshes() throws Exception {
        ChatTest.loginWithIm();
        playerService(); // a work still playing has its row bind the player service, as on a device
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicMessageFragment()).commitNow();
        await(() -> findList(host.getWindow().getDecorView()) != null && findList(host.getWindow().getDecorView()).getChildCount() > 0);
        RecyclerView list = findList(host.getWindow().getDecorView());
        int rows = list.getAdapter().getItemCount();
        assertEquals("10002", ((WeiBo) ((MultiItemAdapter) list.getAdapter()).getmList().get(2)).uid);
        assertNull(StandInServerTest.withText(list, "Mei"));

        StandInServerTest.drag(list, -600);
        assertTrue(StandInServerTest.withText(list, "Mei").getGlobalVisibleRect(new android.graphics.Rect()));
        for (int i = 0; i < 10 && !"已经到底了".equals(ShadowToast.getTextOfLatestToast()); i++) { // to its end, then pulls
            StandInServerTest.drag(list, -600);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        }
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, list.getAdapter().getItemCount());

        java.util.Map<String, String> p = new java.util.HashMap<>(); // a new post, which the pull at the top brings in
        p.put("sig", com.garretra.kshare.Session.getCurrentAccount().mToken);
        p.put("content", "Rain on the tin roof");
        StandInData.get().answer("weibo_newNews", p, java.util.Map.of());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        StandInServerTest.drag(list, 600);
        await(() -> list.getAdapter().getItemCount() == rows + 1);
    }

    /** The feed's category tabs (from the server's tab table): turning to "作品" keeps that choice and lists the posts there. */
    @Test
    public void aFeedCategoryIsChosenAndListsThePosts() throws Exception {
        ChatTest.loginWithIm();
        playerService(); // a work still playing has its row bind the player service, as on a device
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DynamicMessageFragment tab = new DynamicMessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        await(() -> findList(host.getWindow().getDecorView()) != null);
        android.support.v4.view.ViewPager pages = tab.getView().findViewById(R.id.vp_content);
        await(() -> pages.getAdapter().getCount() == 3);
        assertEquals("作品", pages.getAdapter().getPageTitle(1));

        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WeiBoLiuResponse.Type.Friend,
                cn.symetix.gallavia.utils.sp.ISp.BaseSp.getSp(host, cn.symetix.gallavia.utils.sp.TempSp.class).getDynamicContentType());
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pages.getAdapter().instantiateItem(pages, 1);
        int posts = readFeed().topics.size();
        await(() -> page.getView() != null && findList(page.getView()) != null && findList(page.getView()).getAdapter().getItemCount() == posts);
    }

    /** A post's words show on its row, as the feed lists it after a pull. */
    @Test
    public void aPostsWordsShowOnItsRow() throws Exception {
        ChatTest.loginWithIm();
        playerService();
        java.util.Map<String, String> p = new java.util.HashMap<>();
        p.put("sig", com.garretra.kshare.Session.getCurrentAccount().mToken);
        p.put("content", "Balcony tomatoes, day 12 of the diary");
        StandInData.get().answer("weibo_newNews", p, java.util.Map.of());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicMessageFragment()).commitNow();
        await(() -> findList(host.getWindow().getDecorView()) != null && findList(host.getWindow().getDecorView()).getChildCount() > 0);
        assertNotNull(StandInServerTest.withText(findList(host.getWindow().getDecorView()).getChildAt(0), "Balcony tomatoes, day 12 of the diary"));
    }

    /** A picture post draws as a picture row: its picture at the size its resolution gives (landscape: the row's width, the picture's aspect). */
    @Test
    public void aPicturePostShowsItsPicture() throws Exception {
        ChatTest.loginWithIm();
        playerService(); // a work still playing has its row bind the player service, as on a device
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(600, 400, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        java.util.Map<String, String> p = new java.util.HashMap<>();
        p.put("sig", com.garretra.kshare.Session.getCurrentAccount().mToken);
        Object rid = ((java.util.Map<?, ?>) StandInData.get().answer("upload_image_upload", p, java.util.Map.of("file", png.toByteArray())).get("result")).get("rid");
        p.put("resid", String.valueOf(rid));
        p.put("content", "harbour");
        StandInData.get().answer("weibo_newNews", p, java.util.Map.of());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicMessageFragment()).commitNow();
        await(() -> findList(host.getWindow().getDecorView()) != null);
        RecyclerView list = findList(host.getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        WeiBo first = (WeiBo) ((MultiItemAdapter) list.getAdapter()).getmList().get(0);
        assertEquals("harbour", first.content);
        View picture = list.getChildAt(0).findViewById(R.id.dy_image_parent_cl);
        assertNotNull(picture);
        ViewGroup.LayoutParams size = picture.getLayoutParams();
        assertEquals(400.0 / 600, (double) size.height / size.width, 0.01);
    }

    /** A picture post whose size the server leaves out still lists with its words: the feed doesn't crash on it. */
    @Test
    public void aPicturePostWithNoSizeStillLists() throws Exception {
        ChatTest.loginWithIm();
        playerService();
        java.util.Map<String, String> p = new java.util.HashMap<>();
        p.put("sig", com.garretra.kshare.Session.getCurrentAccount().mToken);
        Object rid = ((java.util.Map<?, ?>) StandInData.get().answer("upload_image_upload", p, java.util.Map.of("file", new byte[]{1, 2, 3})).get("result")).get("rid");
        p.put("resid", String.valueOf(rid));
        p.put("content", "no size given");
        StandInData.get().answer("weibo_newNews", p, java.util.Map.of());
        for (java.util.Map<String, Object> t : StandInData.get().topics.values())
            if ("no size given".equals(t.get("content")))
                ((java.util.Map<?, ?>) ((java.util.List<?>) t.get("media_content")).get(0)).remove("resolution");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicMessageFragment()).commitNow();
        await(() -> findList(host.getWindow().getDecorView()) != null && findList(host.getWindow().getDecorView()).getChildCount() > 0);
        assertNotNull(StandInServerTest.withText(findList(host.getWindow().getDecorView()).getChildAt(0), "no size given"));
    }

    /** The feed's video post plays in its row: a tap on its play button refreshes the post and the row's player plays its clip. */
    @Test
    public void aVideoPostPlaysInlineOnTapOfPlay() throws Exception {
        ChatTest.loginWithIm();
        tv.danmaku.ijk.media.MediaPlayerService service = playerService();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicMessageFragment()).commitNow();
        await(() -> findList(host.getWindow().getDecorView()) != null);
        RecyclerView list = findList(host.getWindow().getDecorView());
        java.util.List<?> rows = ((MultiItemAdapter) list.getAdapter()).getmList();
        int video = 0;
        while (((WeiBo) rows.get(video)).fctype != 3)
            video++;
        list.scrollToPosition(video); // the row in view: a row scrolled away loses its player
        shadowOf(Looper.getMainLooper()).idle();
        View play = list.findViewHolderForAdapterPosition(video).itemView.findViewById(R.id.iv_dy_video_play_status);
        assertNotNull(play);
        assertEquals(View.VISIBLE, play.getVisibility());
        String clip = standin.server.StandInServer.start() + "/files/clip_harbour.mp4";

        StandInServerTest.tap(play);
        await(() -> service.isPlaying() && service.isPlaying(clip));
        assertEquals(View.GONE, play.getVisibility());
    }

    /** A work started elsewhere (the players' "set song" broadcast) has the feed draw its rows again, their faces loading anew. */
    @Test
    public void theFeedDrawsItsRowsAgainWhenAWorkStartsElsewhere() throws Exception {
        ChatTest.loginWithIm();
        playerService();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DynamicMessageFragment()).commitNow();
        await(() -> findList(host.getWindow().getDecorView()) != null && findList(host.getWindow().getDecorView()).getChildCount() > 0);
        RecyclerView list = findList(host.getWindow().getDecorView());
        java.util.List<?> rows = ((MultiItemAdapter) list.getAdapter()).getmList();
        int video = 0;
        while (((WeiBo) rows.get(video)).fctype != 3)
            video++;
        list.scrollToPosition(video);
        shadowOf(Looper.getMainLooper()).idle();
        host.sendBroadcast(new android.content.Intent("floatijkplayer_set_song_message"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list.findViewHolderForAdapterPosition(video));
    }

    /** The player service the rows' video views bind, as a device would start it. */
    private static tv.danmaku.ijk.media.MediaPlayerService playerService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        tv.danmaku.ijk.media.MediaPlayerService service = Robolectric.buildService(tv.danmaku.ijk.media.MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, tv.danmaku.ijk.media.MediaPlayerService.class),
                service.onBind(new android.content.Intent()));
        return service;
    }
}
