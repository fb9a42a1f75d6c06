package cn.symetix.gallavia.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MultiItemAdapterForZone;
import cn.symetix.gallavia.player.list.WorkPageTest;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.zone.MyZoneFragmentNew2;
import cn.symetix.gallavia.zone.ZoneActivity;
import standin.server.StandInServerTest;
import tv.danmaku.ijk.media.MediaPlayerService;

/** Publishing a recorded work: saved, then published from the works list; the server releases it and the user's zone lists it. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    private static void run(int times, long stepMillis) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(20);
        }
    }

    /** As the platform hands an intent to the activity it starts: its extras written out and read back. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Records Little Star (503) from its accompaniment page for 16 s and finishes: the recording page, now showing the make page. */
    static RecordFragmentActivity record() throws Exception {
        SharedPreferencesUtil.setSimpleBoolean(RuntimeEnvironment.getApplication(), "privacy_tip", true);   // agreed on the welcome screen
        RecordFragmentActivity record = RecordTouchTest.open("503");
        StandInServerTest.tap(record.findViewById(R.id.download_button));
        run(50, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // sung on: an MV is added to a take of 10 s or more
        RecordTouchTest.finish(record);
        return record;
    }

    /** Published, the take (sung some 18 s) is in the user's zone, and its work page plays the take for its length, not the song's 3-minute accompaniment. */
    @Test
    public void publishUploadsTheRecordedWorkAndTheZoneListsIt() throws Exception {
        RecordFragmentActivity record = record();
        // the works list: the row's button opens the share panel, whose GallaVia target opens the publish screen
        WorksFragmentActivity works = saved(record);
        ListView list = ((PullToRefreshListView) works.findViewById(R.id.public_items_listview)).getRefreshableView();
        int row = list.getHeaderViewsCount();
        StandInServerTest.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.song_item_btn));
        run(10, 50);
        StandInServerTest.tap(target(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "GallaVia"));
        SendMessageActivity publish = Robolectric.buildActivity(SendMessageActivity.class, delivered(shadowOf(works).getNextStartedActivity())).setup().get();
        ((EditText) publish.findViewById(R.id.sendmessage_edittext_edit)).setText("my new song");
        StandInServerTest.tap(publish.findViewById(R.id.head_set));
        StandInServerTest.await(() -> publish.uploadSong.is_upload);

        // the user's zone lists it, under the title typed
        zoneLists("my new song");
        TextView length = WorkPageTest.player(WorkPageTest.open(publish.uploadSong.tid)).getView().findViewById(R.id.app_video_endTime);
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "00:18".equals(length.getText().toString());
        });
    }

    /** 保存 on the make page: the works list (本地录音) it opens, once the saved take is listed. */
    static WorksFragmentActivity saved(RecordFragmentActivity record) throws Exception {
        StandInServerTest.tap(record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getView().findViewById(R.id.record_btn_save));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(record).peekNextStartedActivity() != null;
        });
        WorksFragmentActivity works = Robolectric.buildActivity(WorksFragmentActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) works.findViewById(R.id.public_items_listview)).getRefreshableView();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        return works;
    }

    /**
     * Lin's zone (uid 10001), opened with the app's player service bound, a second after the page before it: the zone's
     * tabs take one tab read a second app-wide (MyZoneTabsFloatView.isFastTabClick), so a zone opened sooner after a
     * work page's zone tab has read its works reads none.
     */
    public static ZoneActivity myZone() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        Account me = new Account();
        me.uid = "10001";
        return Robolectric.buildActivity(ZoneActivity.class, new Intent().putExtra("account", me)).setup().get();
    }

    /** Lin's zone (uid 10001) lists a work posted under that text. */
    static void zoneLists(String content) throws Exception {
        ZoneActivity zone = myZone();
        MyZoneFragmentNew2 mine = null;
        for (Object f : zone.getSupportFragmentManager().getFragments())
            if (f instanceof MyZoneFragmentNew2)
                mine = (MyZoneFragmentNew2) f;
        Field adapter = MyZoneFragmentNew2.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        MultiItemAdapterForZone rows = (MultiItemAdapterForZone) adapter.get(mine);
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Object w : rows.getmList())
                if (w instanceof WeiBo && content.equals(((WeiBo) w).content))
                    return true;
            return false;
        });
    }

    /** Publish on the make page, once its theme plays: the work is made with the theme and the publish screen opens on it. */
    @Test
    public void publishFromTheMakePageOpensThePublishScreen() throws Exception {
        RecordFragmentActivity record = record();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ThemeManager.get().getPlayingTheme() != null;
        });
        StandInServerTest.tap(record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getView().findViewById(R.id.record_btn_upload));
        run(10, 50);
        StandInServerTest.tap(target(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "GallaVia"));
        run(100, 100);
        SendMessageActivity publish = Robolectric.buildActivity(SendMessageActivity.class, delivered(shadowOf(record).getNextStartedActivity())).setup().get();
        assertEquals("503", publish.uploadSong.bzid);
        StandInServerTest.assertTouchable((View) publish.findViewById(R.id.head_set).getParent());   // the title bar
        StandInServerTest.assertTouchable((View) publish.findViewById(R.id.rl_private).getParent().getParent());   // the page above the input board
        StandInServerTest.tap(publish.findViewById(R.id.head_set));
        StandInServerTest.await(() -> publish.uploadSong.is_upload);
    }

    /** The share panel's target of that type (or the view of that text). */
    public static View target(View v, String type) {
        if (v.getTag() instanceof Platform && type.equals(((Platform) v.getTag()).getType().name())
                || v instanceof TextView && type.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = target(((ViewGroup) v).getChildAt(i), type);
                if (t != null)
                    return t;
            }
        return null;
    }
}
