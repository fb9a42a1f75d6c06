/*
 * Checks that a family owner's edits reach the server and come back on a fresh read. myFamily
 * signs in, creates "Night Owls" with Club.addClub and stores it as the session account's mClub.
 * Each test then drives one screen: the notice, the join-review picker or a member's label. read
 * fetches the club again by id, and the test compares that copy with the screen. run is the shared
 * wait around every request, and shown finds visible text in a view tree.
 */
package cn.symetix.gallavia.room.farmily;

import static org.junit.Assert.assertEquals;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A family's owner edits its notice and settings; the server keeps them and the next read shows them. */
@RunWith(RobolectricTestRunner.class)
public class FamilySettingsTest {

    @After
    public void signOut() {
        // Resetting after each test keeps the family one test creates from reaching another,
        // whatever order JUnit picks.
        StandInData.reset();
    }

    /** Runs a family request and waits for its answer. */
    private static Club run(Club club, Runnable call) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // The listener is attached before call.run so an answer that arrives quickly is not
        // missed.
        club.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { done.set(true); }
            // Failure also sets done, so run returns on either outcome and leaves the verdict to
            // the caller's asserts.
            @Override public void onRequestFailed(RequestObj o) { done.set(true); }
        });
        call.run();
        await(done::get);
        return club;
    }

    /** The signed-in user's own new family, as the app keeps it once created. */
    private static Club myFamily() throws InterruptedException {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Club mine = new Club();
        mine.mName = "Night Owls";
        // The tests use mine.mId and mine.rid later, reading them from this object after addClub
        // has been answered.
        run(mine, mine::addClub);
        // The notice screen below is built with no intent extras, so the family it edits comes
        // from the session account's mClub.
        Session.getCurrentAccount().mClub = mine;
        return mine;
    }

    private static Club read(String fid) throws InterruptedException {
        // A new Info-typed Club on each read means the values compared come from the server's
        // answer, not from the locally held mine.
        Club c = new Club(Club.ClubType.Info);
        c.mId = fid;
        return run(c, c::refresh);
    }

    @Test
    public void theNoticeSavedOnItsScreenIsSeenOnTheNextRead() throws Exception {
        Club mine = myFamily();
        // No intent is passed; the screen finds the family through the session set in myFamily.
        FarmilyNoticeActivity notice = Robolectric.buildActivity(FarmilyNoticeActivity.class).setup().get();
        StandInServerTest.assertTouchable(notice.getWindow().getDecorView());
        EditText text = notice.findViewById(R.id.et_notice_text);
        assertEquals("欢迎来到Night Owls!", text.getText().toString()); // no notice yet
        text.setText("Sing on Fridays");
        StandInServerTest.tap(notice.findViewById(R.id.header_right_btn));
        // The session copy updates first, and only then is the server asked, so the assert below
        // checks what was kept rather than what was typed.
        await(() -> "Sing on Fridays".equals(Session.getCurrentAccount().mClub.welcome));
        assertEquals("Sing on Fridays", read(mine.mId).welcome);
    }

    /** The join review set off in the settings' picker is kept by the server and shown on the screen. */
    @Test
    public void theJoinReviewTurnedOffIsKept() throws Exception {
        Club mine = myFamily();
        // A bare Activity serves as launcher so that launch's startActivity is recorded by its
        // shadow and can be replayed.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FamilyclubSetEditActivity.launch(from, mine);
        Intent next = shadowOf(from).getNextStartedActivity();
        FamilyclubSetEditActivity set = Robolectric.buildActivity(FamilyclubSetEditActivity.class, next).setup().get();
        TextView state = set.findViewById(R.id.check_state_tv);
        assertEquals("开启", state.getText().toString()); // joins are reviewed at first
        StandInServerTest.tap(set.findViewById(R.id.family_check_layout));
        // The tap shows the picker as a DialogFragment, and idling lets it attach before the
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = null;
        // rows is taken from whichever DialogFragment is attached; if none is found it stays null
        // and the tap below fails.
        for (Fragment f : set.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment)
                rows = ((DialogFragment) f).getDialog().findViewById(R.id.recyclerView);
        // Index 1 is the second row of the picker.
        StandInServerTest.tap(rows.getChildAt(1).findViewById(R.id.root)); // "no review"
        await(() -> "不开启".contentEquals(state.getText()));
        // After review is turned off, the server's noaudit field reads "1".
        assertEquals("1", read(mine.mId).noaudit);
    }

    /** The TextView under v showing {@code text}, or null. */
    private static TextView shown(View v, String text) {
        // Only a view that is shown and whose text equals text counts; the search is depth-first
        // and returns the first match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
            return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A label the owner picks for a member on the label screen is set, and the member list shows it. */
    @Test
    public void aLabelSetForAMemberShowsInTheMemberList() throws Exception {
        Club mine = myFamily();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The label screen is opened for user "10001" in the family's room, with the final flag
        // false.
        SetMemberLabelActivity.launche(from, "10001", mine.rid, false);
        SetMemberLabelActivity labels = Robolectric.buildActivity(SetMemberLabelActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = labels.getWindow().getDecorView();
        await(() -> {
            // Each poll advances the main looper 50 ms, so posted loading work runs between
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shown(root, "Lead") != null;
        });
        StandInServerTest.assertTouchable(root);
        TextView lead = shown(root, "Lead");
        assertEquals(false, lead.isSelected());
        // The tap goes to the label's parent, the clickable cell, not the TextView itself.
        StandInServerTest.tap(((View) lead.getParent()));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Lead is found again on each poll, because the list may redraw and replace the view
            // that was tapped.
            TextView l = shown(root, "Lead");
            return l != null && l.isSelected();
        });

        // The same launcher Activity records the member list's start intent, which the next line
        // replays.
        FarmilyMemberFragmentActivity.launch(from, mine, FamilyMemberListFragment.UserListType.Farmily_Member_list);
        Activity members = Robolectric.buildActivity(FarmilyMemberFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shown(members.getWindow().getDecorView(), "Lead") != null;
        });
        // the family page's star shows the labelled member with the label
        Intent family = new Intent(from, MyFarmilyFragmentActivity.class).putExtra("clubid", mine.mId);
        Activity page = Robolectric.buildActivity(MyFarmilyFragmentActivity.class, family).setup().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TextView star = page.findViewById(R.id.family_star_tag);
            // The star must be shown as well as carry "Lead"; a hidden star with the right text
            // does not pass.
            return star != null && star.isShown() && "Lead".contentEquals(star.getText());
        });
    }
}
