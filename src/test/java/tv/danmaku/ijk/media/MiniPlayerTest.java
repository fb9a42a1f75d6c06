package tv.danmaku.ijk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.list.WorkPageTest;
import cn.symetix.gallavia.playlist.PlayListContorller;
import standin.server.StandInServerTest;

/** (The stand-in gives each work the fcid of its tid.) The floating mini player shows the work now playing, pauses it, and the service's "next" plays the next work of the play list. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    @Test
    public void miniPlayerShowsPausesAndPlaysTheNextWork() throws Exception {
        WorkPageTest.open("90001", "90002");
        MediaPlayerService service = MediaPlayerService.getInstance();
        StandInServerTest.await(() -> service.isPlaying() && PlayListContorller.getInstance().getCurrPlayWeibo() != null
                && PlayListContorller.getInstance().getCurrPlayList().mSongs.size() == 2);
        assertEquals("90001", PlayListContorller.getInstance().getCurrPlayWeibo().fcid);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FloatIjkPlayer mini = new FloatIjkPlayer(host);
        host.setContentView(mini);
        StandInServerTest.await(() -> service.getSongListener() != null); // bound to the service
        assertEquals(View.VISIBLE, mini.getVisibility());
        Song first = mini.songCallBack.getCurr();
        assertEquals("90001", first.fcid);

        mini.findViewById(R.id.play_button).performClick();
        assertFalse(service.isPlaying());

        KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_PLAY_CONTROL_SONG_NEXT"));
        StandInServerTest.await(() -> service.isPlaying() && "90002".equals(PlayListContorller.getInstance().getCurrPlayWeibo().fcid)
                && mini.songCallBack.getCurr() != null && "90002".equals(mini.songCallBack.getCurr().fcid));
    }
}
