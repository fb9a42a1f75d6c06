/*
 * Logs in through ChildModeTest, binds the media player service once, and then opens a series of
 * screens from a plain host activity, each through its own launcher or an explicit intent passed
 * to started. Each screen gets a touch check of its own and is then closed through the given view
 * with backCloses. The @After hook logs out again.
 */
package cn.symetix.gallavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.backCloses;
import static standin.server.StandInServerTest.started;
import static standin.server.StandInServerTest.tap;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garretra.kshare.childmode.ChildModeTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;
import cn.symetix.gallavia.pay.ConvertActivity;
import cn.symetix.gallavia.pay.TxAuthenticateActivity;
import cn.symetix.gallavia.pay.TxRecordActivity;
import cn.symetix.gallavia.record.getvideoframe.GetVideoFrameActivity;
import cn.symetix.gallavia.songlist.activity.AddSongToListActivity;
import cn.symetix.gallavia.zone.LocationActivity;
import cn.symetix.gallavia.zone.SimpleEditProfileActivity;
import cn.symetix.gallavia.zone.ZoneWorkActivity;
import tv.danmaku.ijk.media.MediaPlayerService;

/** Screens the app opens from a job, each opened with the intent its caller builds: a finger can use each, and its back closes it. */
@RunWith(RobolectricTestRunner.class)
public class RoutedScreensTouchTest {

    /**
     * Runs after the test even when it fails, so the login does not carry over into other tests.
     */
    @After
    public void signOut() {
        ChildModeTest.logout();
    }

    @Test
    public void walletZoneAndChatScreens() throws Exception {
        ChildModeTest.login();
        Application app = RuntimeEnvironment.getApplication(); // the works pages play through the player service
        // Registers a real MediaPlayerService's binder for this intent, so a bindService call made
        // with it receives that binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaPlayerService.class),
                new ComponentName(app, MediaPlayerService.class), Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // withdrawal: the exchange page, its records (from its "more"), the withdrawal records, the authentication steps
        Activity convert = started(() -> ConvertActivity.launche(host, 1, true));
        // The "more" menu comes up as a dialog fragment; idling commits its transaction so
        // findFragmentByTag can find it.
        tap(convert.findViewById(R.id.more_iv));
        shadowOf(Looper.getMainLooper()).idle();
        // The exchange records screen is started by tapping exchange_record_tv in that dialog; it
        // is closed first, then the exchange page under it.
        backCloses(started(() -> tap(((android.support.v4.app.FragmentActivity) convert).getSupportFragmentManager()
                .findFragmentByTag("ExchangeMoreFucDialog").getView().findViewById(R.id.exchange_record_tv))), R.id.goback_ll);
        backCloses(convert, R.id.goback_ll);
        Activity records = started(() -> TxRecordActivity.launch(host));
        // Waits for a row reading 已到账 before the touch check, so that check covers the loaded list
        // rather than an empty page.
        StandInServerTest.await(() -> StandInServerTest.withText(records.getWindow().getDecorView(), "已到账") != null);   // the withdrawal's row
        StandInServerTest.assertTouchable(records.getWindow().getDecorView());
        backCloses(records, R.id.head_exit_tv);
        Activity auth = started(() -> TxAuthenticateActivity.launche(host, "cash"));
        tap(auth.findViewById(R.id.checkbox_layout));
        assertTrue(((CheckBox) auth.findViewById(R.id.checkBox)).isChecked());
        backCloses(auth, R.id.head_back);
        // profile: the new user's editor (gender by touch, then skip), the location editor, the zone's favourites
        Activity profile = started(() -> SimpleEditProfileActivity.launch(host));
        tap(profile.findViewById(R.id.editprofile_man));
        // Tapping the man option must select it and leave the woman option unselected.
        assertTrue(profile.findViewById(R.id.editprofile_man).isSelected() && !profile.findViewById(R.id.editprofile_woman).isSelected());
        // On this editor the right-hand button is the way out.
        backCloses(profile, R.id.right_button);
        Activity location = started(() -> host.startActivity(new Intent(host, LocationActivity.class).putExtra("loc", "Beijing")));
        ((EditText) location.findViewById(R.id.et_loc)).setText("Shanghai");
        // After this screen closes, its result intent holds the edited text under the same "loc"
        // key it was opened with.
        backCloses(location, R.id.public_head_right); // 完成 hands the place back
        assertEquals("Shanghai", shadowOf(location).getResultIntent().getStringExtra("loc"));
        backCloses(started(() -> ZoneWorkActivity.launch(host)), R.id.head_back);
        backCloses(started(() -> AddSongToListActivity.launch(host, "1"), R.id.indicator), R.id.head_right);
        backCloses(started(() -> HejiContentListActivity.launche(host, "1")), R.id.head_back_bt);
        // chat: the family group's settings (both forms), a private chat's settings, the works picker of the chat's "more"
        backCloses(started(() -> GroupChatSetActivity.lancher(host, "fam_1", "Family", "ac_10003")), R.id.head_back);
        backCloses(started(() -> GroupChatSetActivity2.lancher(host, "fam_1", "Family", "ac_10003")), R.id.blank_vw);
        // Only an id and a name are set on the ChatInfo before it is handed to the settings
        // screen.
        com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo mei = new com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo();   // a room chat's settings
        mei.setId("ac_10002");
        mei.setChatName("Mei");
        backCloses(started(() -> PrivateChatSetActivity2.launche(host, mei)), R.id.blank_vw);
        backCloses(started(() -> MyZuoPinActivity.launche(host)), R.id.head_back);
        // The video path is only passed to the frame picker; no file is created at it here.
        backCloses(started(() -> GetVideoFrameActivity.launch(host, "/sdcard/work.mp4")), R.id.head_back_btn);
    }
}
