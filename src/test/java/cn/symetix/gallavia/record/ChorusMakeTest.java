/*
 * Drives chorus takes through touch under Robolectric: RecordTouchTest starts and finishes a
 * chorus on RecordFragmentActivity, and each test then waits for the hot_frag container to hold
 * the make page, RecordMakeFragment. The first test saves the take under a typed name and finds it
 * in the works list and in Channel.getUploadSongs(). The second publishes an invitation through
 * the publish helper, switches to a second account, joins from the work page, records and
 * publishes a part, then walks the chorus list and the friends tab of HeChangFragmentActivity.
 * Screens started by an activity are built from its next started intent, and most waits idle the
 * main looper in their own condition so that posted work runs.
 */
package cn.symetix.gallavia.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.player.list.WorkPageTest;
import cn.symetix.gallavia.record.realtime.RecordMakeFragment;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.songstudio.HeChangFragmentActivity;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import standin.server.StandInServerTest;

/** A chorus (合唱) take's make page, record/realtime/RecordMakeFragment, used by touch, and a published invitation joined. */
@RunWith(RobolectricTestRunner.class)
public class ChorusMakeTest {

    /**
     * A 清唱 sung as a chorus: 完成 opens its make page; 保存 asks for the work's name (dialog_editview), and the work
     * is kept under it among the local works (本地录音), which open.
     */
    @Test
    public void aChorusTakeIsNamedAndSavedFromItsMakePage() throws Exception {
        RecordFragmentActivity record = RecordTouchTest.startChorus("11161759");
        RecordTouchTest.finish(record);
        // The null check guards the class check, since hot_frag can be empty while the recorder
        // gives way to the make page; the class must be exactly RecordMakeFragment, not a
        // subclass.
        StandInServerTest.await(() -> record.getSupportFragmentManager().findFragmentById(R.id.hot_frag) != null
                && record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getClass() == RecordMakeFragment.class);
        View make = record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getView();
        StandInServerTest.assertTouchable(make);

        StandInServerTest.tap(make.findViewById(R.id.record_btn_save));
        // The latest dialog counts only once it holds dialog_edittext, so any earlier dialog is
        // not mistaken for the naming dialog.
        StandInServerTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext) != null);
        Dialog name = ShadowDialog.getLatestDialog();
        StandInServerTest.assertTouchable(name.getWindow().getDecorView());
        ((TextView) name.findViewById(R.id.dialog_edittext)).setText("Duet at dawn");
        // The button is found by its text, the app's R.string.save, inside the dialog's decor
        // view.
        StandInServerTest.tap(StandInServerTest.button(name.getWindow().getDecorView(), record.getString(R.string.save)));
        // Each poll advances the main looper 100 ms; saving ends the recording screen, and the
        // intent it started next is the one that opens the works list below.
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return record.isFinishing();
        });

        WorksFragmentActivity works = Robolectric.buildActivity(WorksFragmentActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) works.findViewById(R.id.public_items_listview)).getRefreshableView();
        // The list fills after setup, so the row with the typed name is polled for rather than
        // read at once.
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return StandInServerTest.withText(list, "Duet at dawn") != null;
        });
        // is_invite separates a chorus invitation from a plain take with the same name.
        assertTrue(Channel.getUploadSongs().stream().anyMatch(s -> "Duet at dawn".equals(s.name) && s.is_invite));   // kept as a chorus
    }

    /**
     * Lin publishes Little Star sung as 合唱 (an invitation); Mei finds it: its page offers 加入合唱 and its 合唱 bar.
     * She records her part from it, sung over Lin's recording, and publishes, and her chorus is listed under the invitation
     * (its 合唱 bar), whose page goes back, opens Lin's zone and joins again. The chorus screen's friends tab (好友合唱) lists the invitation, and its row opens it.
     */
    @Test
    public void aPublishedInvitationIsJoinedAndItsChorusListed() throws Exception {
        RecordFragmentActivity record = RecordTouchTest.startChorus("503");
        RecordTouchTest.finish(record);
        // The returned publish screen's uploadSong carries the tid that names the invitation and
        // the fileURL that the part is later compared against.
        Song lin = publish(record, "Sing with me").uploadSong;
        // The uid is read now, because the session's current account changes on the next lines.
        String invitation = lin.tid, linUid = Session.getCurrentAccount().uid;

        Session.getSharedSession().deleteAccount();   // Lin signs out, and Mei signs in
        StandInServerTest.loginByPhone("13800000002");
        PlayerListFragmentActivity page = WorkPageTest.openSignedIn(invitation);
        View bar = WorkPageTest.player(page).getView().findViewById(R.id.ll_hechang_parent);
        StandInServerTest.await(bar::isShown);
        StandInServerTest.await(() -> StandInServerTest.withText(page.getWindow().getDecorView(), "加入合唱") != null);
        // The label's parent is the clickable row; checking its id as rl_iwant_sing makes sure the
        // tap lands on the join control and not on some other text.
        View join = (View) StandInServerTest.withText(page.getWindow().getDecorView(), "加入合唱").getParent();
        assertEquals(R.id.rl_iwant_sing, join.getId());
        StandInServerTest.tap(join);
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        RecordFragmentActivity part = Robolectric.buildActivity(RecordFragmentActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Taps on 开始 before it is enabled and has a listener would do nothing, so both are
        // awaited.
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return part.findViewById(R.id.download_button).isEnabled() && part.findViewById(R.id.download_button).hasOnClickListeners();
        });
        RecordMusicFragment2 recorder = (RecordMusicFragment2) part.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        View countDown = part.findViewById(R.id.record_count_down);
        // The tap is repeated until the countdown shows or recording has started, since a tap too
        // soon after the last is dropped.
        RecordTouchTest.tapUntilTaken(part.findViewById(R.id.download_button), () -> countDown.isShown() || recorder.isStarted());
        // Byte equality of the two files shows the part is recorded over Lin's uploaded audio, not
        // over a plain accompaniment.
        assertArrayEquals(Files.readAllBytes(Paths.get(lin.fileURL)), Files.readAllBytes(Paths.get(recorder.getSong().fileURL)));   // sung over Lin's part
        // The recorder fragment leaving hot_frag marks the take's end; nothing taps 完成 here.
        StandInServerTest.await(() -> {   // Lin's part is short: the take ends with it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !(part.getSupportFragmentManager().findFragmentById(R.id.hot_frag) instanceof RecordMusicFragment2);
        });
        publish(part, "My part");   // typed into an emptied box: the box begins a part's words with its partner, Lin

        // The work page's workspace is settled first, so bar is back on screen and takes the tap.
        StandInServerTest.settle(StandInServerTest.withId(page.getWindow().getDecorView(), R.id.workspace).get(0));   // the page's snap back, as it runs on screen
        StandInServerTest.tap(bar);
        StandInServerTest.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        WeiBoListSimpleActivity choruses = Robolectric.buildActivity(WeiBoListSimpleActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) choruses.findViewById(R.id.public_items_listview)).getRefreshableView();
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return StandInServerTest.withText(list, "@Lin My part") != null;
        });
        View mine = (View) StandInServerTest.withText(list, "@Lin My part").getParent();
        // Climbs from the text view to the list's direct child, so mine is the whole row and the
        // lookups below search only that row.
        while (mine.getParent() != list)
            mine = (View) mine.getParent();
        assertEquals("Little Star", ((TextView) mine.findViewById(R.id.weibo_song_name)).getText().toString());
        // getCreatedFromResId tells which drawable resource the type icon was loaded from.
        assertEquals(R.drawable.weibo_type_audio_hechang, shadowOf(((ImageView) mine.findViewById(R.id.weibo_song_type)).getDrawable()).getCreatedFromResId());   // its 合唱 mark
        StandInServerTest.await(choruses.findViewById(R.id.song_item_layout)::isShown);   // the invitation's row over its parts
        StandInServerTest.assertTouchable(choruses.getWindow().getDecorView());
        StandInServerTest.tap(mine);
        TextView title = WorkPageTest.player(WorkPageTest.opened(shadowOf(choruses).getNextStartedActivity())).getView().findViewById(R.id.head_title);
        // Polled because the part's page fills its title after it opens.
        StandInServerTest.await(() -> title.getText().toString().startsWith("Little Star - @Lin发起的合唱"));   // her part's page, titled with the chorus Lin started
        StandInServerTest.tap(choruses.findViewById(R.id.song_item_image));
        // The avatar opens a screen whose "account" extra is Lin's account, matched by the uid
        // saved before sign-out.
        assertEquals(linUid, ((Account) shadowOf(choruses).getNextStartedActivity().getSerializableExtra("account")).uid);   // Lin's zone
        StandInServerTest.tap(StandInServerTest.withText(choruses.getWindow().getDecorView(), "加入合唱"));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(choruses).peekNextStartedActivity() != null;
        });
        // The song handed to the recorder carries the fcid that the chorus list was opened with,
        // so joining again sings to the same invitation.
        assertEquals(choruses.getIntent().getStringExtra("fcid"), ((Song) shadowOf(choruses).getNextStartedActivity().getSerializableExtra("song")).fcid);   // sung to the invitation
        StandInServerTest.tap(choruses.findViewById(R.id.head_back));
        assertTrue(choruses.isFinishing());

        HeChangFragmentActivity screen = Robolectric.buildActivity(HeChangFragmentActivity.class).setup().get();
        // The first fragment of the chorus screen is the friends tab, whose pull-to-refresh
        // wrapper holds the actual ListView.
        ListView friends = ((PullToRefreshListView) screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.public_items_listview)).getRefreshableView();
        // A one-slot array lets the lambda hand out the row it finds.
        View[] row = {null};
        StandInServerTest.await(() -> {
            // Child i of the list shows adapter position getFirstVisiblePosition() + i; instanceof
            // skips items that are not WeiBo, and the row matches when its tid is the
            // invitation's.
            for (int i = 0; i < friends.getChildCount(); i++)
                if (friends.getItemAtPosition(friends.getFirstVisiblePosition() + i) instanceof WeiBo
                        && invitation.equals(((WeiBo) friends.getItemAtPosition(friends.getFirstVisiblePosition() + i)).tid))
                    row[0] = friends.getChildAt(i);
            return row[0] != null;
        });
        assertTrue(StandInServerTest.withText(row[0], "Sing with me") != null);   // a work's row, not a reply's ("回复: …")
        StandInServerTest.tap(row[0]);
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        assertEquals(PlayerListFragmentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** 发布 on a chorus take's make page, then the share panel's GallaVia: the publish screen, once it has sent the work under that text. */
    private static SendMessageActivity publish(RecordFragmentActivity record, String text) throws Exception {
        // Waits for the make page; for the joined part this is also where the finished take lands.
        StandInServerTest.await(() -> record.getSupportFragmentManager().findFragmentById(R.id.hot_frag) instanceof RecordMakeFragment);
        // The upload button opens a share panel, whose GallaVia target is awaited in the newest
        // dialog.
        StandInServerTest.tap(record.getSupportFragmentManager().findFragmentById(R.id.hot_frag).getView().findViewById(R.id.record_btn_upload));
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ShadowDialog.getLatestDialog() != null && PublishTest.target(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "GallaVia") != null;
        });
        StandInServerTest.tap(PublishTest.target(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "GallaVia"));
        // Tapping GallaVia starts the publish screen a little later, so the started intent is
        // polled for.
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(record).peekNextStartedActivity() != null;
        });
        Application app = RuntimeEnvironment.getApplication();   // the publish screen binds the message center (a work page bound the player before)
        // Registers a real MessageCenter binder for its intent, so the publish screen's
        // bindService connects to a running service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MessageCenter.class), new ComponentName(app, MessageCenter.class),
                Robolectric.buildService(MessageCenter.class).create().get().onBind(new Intent()));
        // The intent passes through PublishTest.delivered before it builds the publish screen.
        SendMessageActivity publish = Robolectric.buildActivity(SendMessageActivity.class, PublishTest.delivered(shadowOf(record).getNextStartedActivity())).setup().get();
        ((EditText) publish.findViewById(R.id.sendmessage_edittext_edit)).setText("");
        ((EditText) publish.findViewById(R.id.sendmessage_edittext_edit)).setText(text);
        // head_set sends the work; uploadSong.is_upload turning true marks it as sent.
        StandInServerTest.tap(publish.findViewById(R.id.head_set));
        StandInServerTest.await(() -> publish.uploadSong.is_upload);
        return publish;
    }
}
