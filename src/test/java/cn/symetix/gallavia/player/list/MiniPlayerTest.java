package cn.symetix.gallavia.player.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garretra.kshare.KShareApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.playlist.PlayListContorller;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.FloatIjkPlayer;
import tv.danmaku.ijk.media.MediaPlayerService;

/** The floating mini player: it shows the playing work of the play list, pauses it, and "next" plays the next work. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    @Test
    public void miniPlayerShowsPausesAndPlaysTheNextWork() throws Exception {
        WorkPageTest.open("90001", "90002");
        MediaPlayerService service = MediaPlayerService.getInstance();
        StandInServerTest.await(() -> service.isPlaying());
        assertEquals("90001", PlayListContorller.getInstance().getCurrPlayWeibo().tid);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FloatIjkPlayer mini = new FloatIjkPlayer(host);
        host.setContentView(mini);
        assertEquals(View.VISIBLE, mini.findViewById(R.id.ll_content).getVisibility());
        StandInServerTest.await(() -> service.getSongListener() != null); // bound to the service

        mini.findViewById(R.id.play_button).performClick();
        assertFalse(service.isPlaying());

        KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_PLAY_CONTROL_SONG_NEXT"));
        StandInServerTest.await(() -> service.isPlaying() && "90002".equals(PlayListContorller.getInstance().getCurrPlayWeibo().tid));
    }
}
