/*
 * Drives work 90001's player page end to end. It reads the work from the server, binds
 * MediaPlayerService into Robolectric and starts the page from the captured launch intent. It then
 * waits for playback and a three-sentence lyric. Finally it sends a comment through the input
 * fragment and confirms it, first from the server's reply count and then from the page's comment
 * list.
 */
package cn.symetix.gallavia.player.list;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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

import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** Playing a work: its page plays the recording, shows the lyric, and sends a comment. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Blocks until the server answer fills the returned WeiBo. The polling loop below calls it
     * again to read fresh reply counts.
     */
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

    /** The work page plays the work, shows its lyric, and a comment typed there reaches the server and shows in its list. */
    @Test
    public void workPagePlaysShowsLyricAndComments() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Application app = RuntimeEnvironment.getApplication();
        // Makes bindService for MediaPlayerService connect to a service built here. Without it,
        // the page cannot start playback.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        WeiBo work = fetch("90001");
        List<WeiBo> list = new ArrayList<>();
        list.add(work);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerListFragmentActivity.launch(host, work, null, list, true, false, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The launch is only recorded, so the page is built from the host's next started intent.
        PlayerListFragmentActivity page = Robolectric.buildActivity(PlayerListFragmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        StandInServerTest.await(() -> page.adapter.mCurrentHolder != null);
        PlayerFragment2 player = (PlayerFragment2) page.adapter.mCurrentHolder.fragment;
        // The service singleton reports playback only once the page has bound it and started the
        // recording.
        StandInServerTest.await(() -> MediaPlayerService.getInstance().isPlaying());
        StandInServerTest.await(() -> player.lyricView.getAllSentences() != null && player.lyricView.getAllSentences().size() == 3);

        StandInServerTest.tap(player.getView().findViewById(R.id.rl_comment));
        // The input fragment is looked up by the tag "AudioPlayCommentDetailActivity", which only
        // exists once rl_comment has been tapped.
        DJKeyboardMainFragment input = (DJKeyboardMainFragment) page.getSupportFragmentManager().findFragmentByTag("AudioPlayCommentDetailActivity");
        input.bar_edit_text.setText("Lovely");
        StandInServerTest.tap(input.bar_btn_send);
        // The work read back reports "2" replies once the new comment is stored on the server. An
        // interrupted read counts as not yet.
        StandInServerTest.await(() -> { try { return "2".equals(fetch("90001").replys); } catch (InterruptedException e) { return false; } });
        // the comment count opens the page's comment list, which shows it
        StandInServerTest.tap(player.getView().findViewById(R.id.rl_comment2));
        StandInServerTest.await(() -> {
            // Advances the clock 100 ms per poll so the list's open animation and its load can
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = StandInServerTest.withText(player.pvh.rcv, "Lovely");
            return row != null && row.isShown();
        });
    }
}
