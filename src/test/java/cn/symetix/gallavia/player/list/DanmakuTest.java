/*
 * Checks the bullet-comment strip over a work's player page, along with the gift entries and fans
 * strip shown there. openWork reads work 90001 from the server, starts PlayerListFragmentActivity
 * from a plain host activity, builds the page from the captured intent and returns its current
 * PlayerFragment2. The tests then poll with the local await, which moves the main looper's clock
 * on each time, so the page's delayed posts get to run. find and bullets read the strip from the
 * view tree and from its adapter's data. The last test only inflates an AutoPlayRecyclerView from
 * an attribute set.
 */
package cn.symetix.gallavia.player.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.requestobjs.DanMu;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftDanMu;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.danmaku.AutoPlayRecyclerView;
import cn.symetix.gallavia.danmaku.DanMuAdapter;
import cn.symetix.gallavia.danmaku.GiftDanMuHandler;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** The bullet comments over a playing work: its comments, loaded from the server, scroll over the player. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuTest {

    /** Waits, letting the page's clock run on (it shows the bullet comments a few seconds after they load). */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The check runs after the idle, so it sees whatever the posts just run have changed.
        StandInServerTest.await(() -> {
            // Idles 50 ms of virtual time per poll, so a post delayed by 3 s fires after about 60
            // polls. Without this the clock stands still and delayed posts never run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /**
     * Reads the bullet texts from the adapter's data rather than from row views, so entries not
     * yet bound to a row still count.
     */
    private static List<String> bullets(AutoPlayRecyclerView v) {
        List<String> l = new ArrayList<>();
        // A missing adapter, or one that is not a DanMuAdapter, yields an empty list. Inside await
        // this reads as "not yet" instead of throwing.
        DanMuAdapter a = v.getAdapter() instanceof DanMuAdapter ? (DanMuAdapter) v.getAdapter() : null;
        // Iterates a copy of the adapter's list, and keeps only entries of type DAN_MU; other
        // types, such as gift entries, are left out.
        for (DanMu d : a == null ? new ArrayList<DanMu>() : new ArrayList<>(a.getDataList()))
            if (d.type == DanMu.DanMuType.DAN_MU)
                l.add(d.content);
        return l;
    }

    /**
     * Depth-first and in view order: returns the first AutoPlayRecyclerView found under v, or null
     * if there is none.
     */
    private static AutoPlayRecyclerView find(View v) {
        if (v instanceof AutoPlayRecyclerView)
            return (AutoPlayRecyclerView) v;
        // For a leaf view the instanceof test fails at once, so the loop body never runs.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AutoPlayRecyclerView r = find(((ViewGroup) v).getChildAt(i));
            if (r != null)
                return r;
        }
        return null;
    }

    /** Opens the stand-in's work 90001 (by Mei, 10002) in the work list page and returns its player page. */
    private static PlayerFragment2 openWork() throws Exception {
        // Robolectric answers a bindService for MediaPlayerService with the binder of a service
        // built and created here. Without this, the page's bind to the player service would not
        // connect.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        WeiBo work = new WeiBo();
        work.tid = "90001";
        AtomicBoolean done = new AtomicBoolean();
        work.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
        });
        // Fills the WeiBo from the server. The listener sets done when the request finishes, and
        // await blocks until then.
        work.showWeibo();
        StandInServerTest.await(done::get);
        List<WeiBo> list = new ArrayList<>();
        list.add(work);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric does not start the launched activity. The intent is instead taken from the
        // host's next started activity and built by hand.
        PlayerListFragmentActivity.launch(host, work, null, list, true, false, null, null);
        // Runs anything launch posted before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerListFragmentActivity page = Robolectric.buildActivity(PlayerListFragmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The adapter sets mCurrentHolder only after setup returns, so the fragment cast must wait
        // for it.
        StandInServerTest.await(() -> page.adapter.mCurrentHolder != null);
        return (PlayerFragment2) page.adapter.mCurrentHolder.fragment;
    }

    @Test
    public void aWorksCommentsScrollOverItAsBulletComments() throws Exception {
        // The config must be loaded before the phone login.
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        PlayerFragment2 player = openWork();

        // the stand-in's comment on this work scrolls over it
        AutoPlayRecyclerView[] bullets = new AutoPlayRecyclerView[1];
        // A lambda cannot assign a local variable, so the found strip goes into a one-element
        // array. find runs again on each poll until the strip exists and holds the comment.
        await(() -> (bullets[0] = find(player.getView())) != null && bullets(bullets[0]).contains("Lovely voice"));
        assertEquals(View.VISIBLE, bullets[0].getVisibility());
        // each bullet is its words in a row of their own
        await(() -> StandInServerTest.withText(bullets[0], "Lovely voice") != null);
        View bullet = StandInServerTest.withText(bullets[0], "Lovely voice");
        // A parent with exactly one child means the text has a row of its own.
        assertEquals(1, ((ViewGroup) bullet.getParent()).getChildCount());
        // isShown needs the view and every ancestor to be visible. The non-zero size shows the row
        // has been laid out.
        assertTrue(bullet.isShown() && bullet.getWidth() > 0 && bullet.getHeight() > 0);
        StandInServerTest.assertTouchable(bullets[0]);
    }

    /** The gifts the work's singer got on it show over the work, one by one, and their sender in its fans strip. */
    @Test
    public void theGiftsTheSingerGotShowOverTheWork() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Gift flowers = new Gift();
        flowers.gid = "1";
        flowers.touser = new Gift.SimpleUser();
        flowers.touser.uid = "10002";
        flowers.fcid = "90001";
        // Buys flowers (gid 1) for user 10002 on work 90001 before the page opens, so the work's
        // gift list already holds this gift when the page reads it.
        AtomicBoolean bought = new AtomicBoolean();
        flowers.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { bought.set(true); }
        });
        flowers.buyGift();
        StandInServerTest.await(bought::get);

        PlayerFragment2 page = openWork();
        // player is private in PlayerFragment2, so it is read by reflection.
        java.lang.reflect.Field f = PlayerFragment2.class.getDeclaredField("player");
        f.setAccessible(true);
        LttPlayer3 player = (LttPlayer3) f.get(page);
        GiftDanMuHandler gifts = player.getGiftDanMuHandler();
        // Waits until both the gift list has an entry and the gift view is visible, since the list
        // can fill before the view shows.
        await(() -> gifts.getGiftDanMuList() != null && !gifts.getGiftDanMuList().gifts.isEmpty()
                && player.getGiftDanMuView().getVisibility() == View.VISIBLE);
        GiftDanMu got = gifts.getGiftDanMuList().gifts.get(0);
        assertEquals("1", got.gid);
        // The entry's uid is the sender, not the 10002 set as the recipient on touser.
        assertEquals("10001", got.uid);
        // and the work's fans strip shows the sender's face
        ViewGroup fans = page.getView().findViewById(R.id.fansContainer);
        // One gift from one sender gives exactly one face in the strip.
        await(() -> fans.getChildCount() == 1);
        assertTrue(fans.getChildAt(0).findViewById(R.id.iv_icon).isShown());
        // Lets the workspace finish its scroll before the touch check, so controls are checked at
        // rest.
        StandInServerTest.settle(page.pvh.workspace);
        StandInServerTest.assertTouchable(page.getView());
    }

    /** A bullet list whose layout names its layout manager inflates with that manager. */
    @Test
    public void aListNamingItsLayoutManagerInflates() {
        // The constructor gets only an attribute set naming the manager class, so the layout
        // manager must come from that attribute.
        AutoPlayRecyclerView list = new AutoPlayRecyclerView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layoutManager, "android.support.v7.widget.LinearLayoutManager").build());
        assertTrue(list.getLayoutManager() instanceof android.support.v7.widget.LinearLayoutManager);
    }
}
