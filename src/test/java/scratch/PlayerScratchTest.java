package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.requestobjs.WeiBo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.symetix.gallavia.pay.ChargeTest;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class PlayerScratchTest {
    @Before
    public void player() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void play() throws Exception {
        ChargeTest.loginByPhone();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WeiBo wb = new WeiBo();
        wb.tid = "90001";
        PlayerFragmentActivity.launch(host, wb);
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        for (int i = 0; i < 200 && next[0] == null; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10); next[0] = shadowOf(host).getNextStartedActivity(); if (next[0] == null) next[0] = shadowOf(app).getNextStartedActivity(); }
        System.out.println("STARTED " + next[0]);
        Activity a = Robolectric.buildActivity(cn.symetix.gallavia.player.list.PlayerListFragmentActivity.class, next[0]).setup().get();
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20); }
        dump(a.getWindow().getDecorView(), "");
    }
}
