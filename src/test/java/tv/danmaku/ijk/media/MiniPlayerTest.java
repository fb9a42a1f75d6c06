/*
 * Drives the player end to end under Robolectric. StandInServerTest helpers wait for the config
 * and log in, then the test fetches two works through WeiBo.showWeibo, opens
 * PlayerListFragmentActivity with them, and waits until MediaPlayerService plays and
 * PlayListContorller holds both. After that page is torn down, a FloatIjkPlayer on a plain host
 * activity must bind to the same service instance, follow the "next" broadcast, and pause on its
 * play button. The second test makes the service unbindable, so the mini player has to react to
 * the song broadcast with no binder at all.
 */
package tv.danmaku.ijk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.playlist.PlayListContorller;
import standin.server.StandInServerTest;

/**
 * The play list follows the work playing on the work page; after the page is left, the floating mini player shows
 * that work, the service's "next" plays the next work of the play list, and its button pauses it.
 * (The stand-in gives each work the fcid of its tid.)
 */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    @Test
    public void miniPlayerShowsTheWorkPlaysTheNextAndPauses() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Application app = RuntimeEnvironment.getApplication();
        // Every bindService to this component receives the binder of one created
        // MediaPlayerService. The page and the mini player therefore reach the same live service
        // that MediaPlayerService.getInstance() returns below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        List<WeiBo> works = new ArrayList<>();
        // Each tid is fetched and awaited before the next, so works keeps this order and index 0
        // is the work the page opens with.
        for (String tid : new String[] {"90001", "90002"}) {
            WeiBo w = new WeiBo();
            w.tid = tid;
            AtomicBoolean done = new AtomicBoolean();
            w.setListener(new SimpleRequestListener() {
                @Override public void onRequestFinished(RequestObj o) { done.set(true); }
            });
            w.showWeibo();
            // showWeibo answers asynchronously; await polls until the listener has set done.
            StandInServerTest.await(done::get);
            works.add(w);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerListFragmentActivity.launch(host, works.get(0), null, works, true, false, null, null);
        // Idling the main looper runs anything launch posted before the started intent is read
        // from the host's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        // The page is built from the very intent launch started, so it receives whatever launch
        // put into it.
        ActivityController<PlayerListFragmentActivity> page = Robolectric.buildActivity(PlayerListFragmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        MediaPlayerService service = MediaPlayerService.getInstance();
        // Requiring both songs, not only playback, ensures the whole list reached the controller
        // before "next" is tried further down.
        StandInServerTest.await(() -> service.isPlaying() && PlayListContorller.getInstance().getCurrPlayWeibo() != null
                && PlayListContorller.getInstance().getCurrPlayList().mSongs.size() == 2);
        assertEquals("90001", PlayListContorller.getInstance().getCurrPlayWeibo().fcid);
        page.get().finish(); // the user leaves the work page
        // Running the page through pause, stop and destroy makes it go away completely, so
        // everything after this must come from the service and play list that outlive it.
        page.pause().stop().destroy();

        // Created only after the page is gone, so its content can come only from the service.
        FloatIjkPlayer mini = new FloatIjkPlayer(host);
        host.setContentView(mini);
        StandInServerTest.await(() -> service.getSongListener() != null); // bound to the service
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("90001", mini.songCallBack.getCurr().fcid);

        KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_PLAY_CONTROL_SONG_NEXT"));
        // Both the controller and the mini player's own callback must reach the second work, which
        // shows that the mini player is told of the change.
        StandInServerTest.await(() -> service.isPlaying() && "90002".equals(PlayListContorller.getInstance().getCurrPlayWeibo().fcid)
                && mini.songCallBack.getCurr() != null && "90002".equals(mini.songCallBack.getCurr().fcid));

        StandInServerTest.assertTouchable(host.getWindow().getDecorView());
        StandInServerTest.tap(mini.findViewById(R.id.play_button));
        // No wait here, because the tap is expected to stop playback at once.
        assertFalse(service.isPlaying());
    }

    /** A new song shows the hidden mini player before it is bound to the player service, without failing. */
    @Test
    public void newSongShowsTheMiniPlayerBeforeItIsBound() {
        Application app = RuntimeEnvironment.getApplication();
        // With the component unbindable, bindService fails and FloatIjkPlayer never gets a binder:
        // the state this test covers.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaPlayerService.class));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FloatIjkPlayer mini = new FloatIjkPlayer(host);
        host.setContentView(mini);
        // Hidden first, so VISIBLE afterwards can only result from handling the broadcast.
        mini.setVisibility(View.GONE);
        // The intent carries no extras, so any data the receiver looks for in it is absent.
        app.sendBroadcast(new Intent("floatijkplayer_set_song_message"));
        // Advances the main looper's clock by one second, running any posted or delayed work due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, mini.getVisibility());
    }
}
