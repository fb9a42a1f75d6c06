package cn.symetix.gallavia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.requestobjs.WeiBo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.pay.ChargeTest;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.ui.ShareSendActivity;
import standin.server.StandInServerTest;

/** The share panel of a work: its targets, WeChat not sending, and a forward posted through ShareSendActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharePanelOffersItsTargetsAndAForwardIsPosted() throws Exception {
        ChargeTest.loginByPhone();
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeiBo weibo = new WeiBo();
        weibo.tid = "90001";
        weibo.uid = "10002";
        weibo.fctype = 3;
        OnekeyShare share = new OnekeyShare(weibo, activity);
        share.show();
        StandInServerTest.await(share::isShowing);

        List<String> targets = new ArrayList<>();
        // The targets are gathered by enum name, so containsAll checks that the four expected
        // targets are present in any order, with others allowed.
        for (Platform p : grid(share).platformList)
            targets.add(p.getType().name());
        assertTrue(targets.containsAll(List.of("GallaVia", "WeChat", "WeChatMoments", "PrivateMessage")));

        // no WeChat here: the share is not sent
        Application app = RuntimeEnvironment.getApplication();
        // Sharing to WeChat while it is absent must show the toast, and no broadcast with the
        // share_chenggong action may be sent.
        share.share(new Platform("WeChat"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("请安装微信，再分享"));
        for (Intent i : shadowOf(app).getBroadcastIntents())
            assertFalse("share_chenggong".equals(i.getAction()));

        // forwarding inside the app opens the forward screen, whose send posts it
        share.share(new Platform("gallavia"));
        // This work has fctype 3 and its in-app forward opens ShareSendActivity. The second work
        // below is built without fctype and opens SendMessageActivity instead.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareSendActivity.class.getName(), next.getComponent().getClassName());
        ShareSendActivity send = Robolectric.buildActivity(ShareSendActivity.class, next).setup().get();
        StandInServerTest.assertTouchable((View) send.findViewById(R.id.head_layout_back).getParent());   // its title bar
        StandInServerTest.assertTouchable((View) send.findViewById(R.id.ll_reply).getParent().getParent());   // the page above the input board
        // its reply switch (on for a forward) turns by its row and by itself; on, the forward also comments on the post
        StandInServerTest.tap(send.findViewById(R.id.ll_reply));
        // Tapping the row flips the switch from its forward default of on to off. Tapping the
        // switch itself turns it back on, so the forward also replies.
        assertFalse(send.sb_reply.isChecked());
        StandInServerTest.tap(send.sb_reply);
        assertTrue(send.sb_reply.isChecked());
        StandInServerTest.tap(send.findViewById(R.id.btn_confirm_send));
        StandInServerTest.await(() -> ShadowToast.showedToast("发布到爱唱成功"));
        // With the reply on, the post is stored as a topic replying to tid 90001 with type both.
        assertTrue(standin.server.StandInData.get().topics.values().stream()
                .anyMatch(t -> "90001".equals(t.get("replyto_tid")) && "both".equals(t.get("type"))));
        // A fresh ShareSendActivity is built from the same intent to check that its back button
        // closes it.
        StandInServerTest.backCloses(Robolectric.buildActivity(ShareSendActivity.class, next).setup().get(), R.id.head_layout_back);

        // a song work's forward opens the publish screen in forward mode; its send posts the forward and closes it
        ShadowToast.reset();
        WeiBo song = new WeiBo();
        song.tid = "90001";
        song.uid = "10002";
        OnekeyShare songShare = new OnekeyShare(song, activity);
        songShare.show();
        songShare.share(new Platform("gallavia"));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), next.getComponent().getClassName());
        SendMessageActivity forward = Robolectric.buildActivity(SendMessageActivity.class, next).setup().get();
        StandInServerTest.assertTouchable((android.view.View) forward.findViewById(R.id.ll_reply).getParent().getParent());   // the page above the input board
        ((android.widget.EditText) forward.findViewById(R.id.sendmessage_edittext_edit)).setText("Hear this");
        StandInServerTest.tap(forward.findViewById(R.id.head_set));
        StandInServerTest.await(() -> ShadowToast.showedToast("发布到爱唱成功"));
        // The screen closes after a delay, so two seconds of the looper clock are run before
        // checking that it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));   // it closes a moment on
        assertTrue(forward.isFinishing());
    }

    /** Sharing a work by private message: the friend picker, then the preview dialog with its words and buttons. */
    @Test
    public void privateMessageSharePicksAFriendAndPreviews() throws Exception {
        ChargeTest.loginByPhone();
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeiBo weibo = new WeiBo();
        weibo.tid = "90001";
        weibo.uid = "10002";
        weibo.song_name = "Moon River";
        PMShareActivity picker = (PMShareActivity) StandInServerTest.started(
                () -> new OnekeyShare(weibo, activity).share(new Platform("PrivateMessage")), R.id.recyclerView);
        StandInServerTest.await(() -> StandInServerTest.withText(picker.findViewById(R.id.recyclerView), "Bo") != null);
        StandInServerTest.assertTouchable(picker.getWindow().getDecorView());
        View bo = StandInServerTest.withText(picker.findViewById(R.id.recyclerView), "Bo");
        while (bo.getId() != R.id.itemLayout) bo = (View) bo.getParent();
        StandInServerTest.tap(bo);
        StandInServerTest.tap(picker.findViewById(R.id.btnShare));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the share button's fragment transaction run, and the preview is then found
        // by its tag.
        PMShareDialogFragment preview = (PMShareDialogFragment) picker.getSupportFragmentManager().findFragmentByTag("PMShareDialogFragment");
        View card = preview.getDialog().getWindow().getDecorView();
        assertTrue(StandInServerTest.withText(card, "Moon River").isShown());
        StandInServerTest.assertTouchable(card);
        StandInServerTest.tap(card.findViewById(R.id.cancel));
        // After cancel the dialog may be gone or merely hidden, and either passes.
        assertFalse(preview.getDialog() != null && preview.getDialog().isShowing());
    }

    private static PlatformGridView grid(OnekeyShare share) throws Exception {
        // mDialog is private to OnekeyShare, so it is read by reflection to reach the dialog's
        // window and view tree.
        Field f = OnekeyShare.class.getDeclaredField("mDialog");
        f.setAccessible(true);
        return find(((android.app.Dialog) f.get(share)).getWindow().getDecorView());
    }

    /**
     * Depth-first search: it returns the view itself if it is the grid, otherwise the first match
     * among the children in order, or null when the subtree holds none.
     */
    private static PlatformGridView find(View v) {
        if (v instanceof PlatformGridView)
            return (PlatformGridView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PlatformGridView g = find(((ViewGroup) v).getChildAt(i));
                if (g != null)
                    return g;
            }
        return null;
    }
}
