package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garretra.kshare.requestobjs.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.symetix.gallavia.pay.ChargeTest;
import tv.danmaku.ijk.media.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class ScreensScratchTest {
    @Before
    public void player() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
    }

    static void settle() throws Exception {
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20); }
    }

    static void act(String cls, Intent i) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            settle();
            System.out.println("SCREEN OK " + cls);
        } catch (Throwable t) {
            System.out.println("SCREEN FAIL " + cls + " " + t);
            Throwable c = t; while (c.getCause() != null) c = c.getCause();
            System.out.println("  cause " + c);
            for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("cn.") || e.getClassName().startsWith("com.garretra") || e.getClassName().startsWith("tv.")) { System.out.println("   at " + e); }
        }
    }

    static void frag(String cls) {
        try {
            Fragment f = (Fragment) Class.forName(cls).getDeclaredConstructor().newInstance();
            FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            settle();
            System.out.println("SCREEN OK " + cls);
        } catch (Throwable t) {
            System.out.println("SCREEN FAIL " + cls + " " + t);
            Throwable c = t; while (c.getCause() != null) c = c.getCause();
            System.out.println("  cause " + c);
            for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("cn.") || e.getClassName().startsWith("com.garretra") || e.getClassName().startsWith("tv.")) { System.out.println("   at " + e); }
        }
    }

    @Test
    public void screens() throws Exception {
        ChargeTest.loginByPhone();
        Song s = new Song(); s.bzid = "501"; s.name = "Moon River"; s.singer = "Singer A";
        Intent si = new Intent(); si.putExtra("song", (android.os.Parcelable) s);
        String P = "cn.symetix.gallavia.";
        act(P + "accompany.SimpleAccompanyActivity", si);
        act(P + "ui.SelectSongActivity", new Intent());
        act(P + "sing.activity.SingActicity", new Intent());
        for (String a : new String[]{"player.PlaylistActivity", "songstudio.RoomSearchSongActivity", "songstudio.SearchSongActivity", "songstudio.OningFriendsActivity",
                "songstudio.SearchSingerActivity", "songstudio.WorksFragmentActivity", "songstudio.LocalSongActivity", "songstudio.DownloadedSongFragmentActivity",
                "songstudio.FamilyMicRoomActivity", "songstudio.HeChangFragmentActivity", "songstudio.MicOningFriendsActivity", "songstudio.VodCategorySingerClassActivity",
                "songlist.activity.SongListListActivity", "songlist.activity.SongListInfoActivity", "songlist.activity.AddSongToListActivity",
                "songlist.activity.SongListStudioActivity", "songlist.activity.SongListDetailActivity", "songlist.activity.NewSongListActivity",
                "main.PlayListActivity", "main.BanzouListInCategoryActivity", "main.BanzouCategoryActivity"})
            act(P + a, new Intent());
        for (String f : new String[]{"sing.fragment.SingFragment", "sing.fragment.SingGridFragment", "sing.fragment.HotSongCategoryFragment", "sing.fragment.BackSingFragment",
                "sing.fragment.SingForRoomFragment", "sing.fragment.SingGridForRoomFragment", "sing.fragment.HeJiFavoriteFragment", "sing.fragment.JxZuoPinFragment",
                "sing.fragment.SingAdFragment", "sing.fragment.RecentlyLookHeJiFragment", "sing.fragment.JxHJiFragment", "sing.fragment.MyHjFragment", "sing.fragment.JxHjCategoryFragment",
                "songlist.fragment.HeJiCategoryFragment", "songlist.fragment.DailySelfFragment", "songlist.fragment.ZuoPinFragment", "songlist.fragment.SongListFavoriteFragment",
                "songstudio.LocalSongFragment", "songstudio.DownloadedSongFragment", "songstudio.HeChangFragment", "player.PlaylistOnlineFragment", "player.PlaylistDownloadFragment"})
            frag(P + f);
    }
}
