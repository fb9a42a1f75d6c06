/*
 * Opens the family page for club "3001" as a signed-in user who is not a member and checks what it
 * shows. The checks cover name and head count, the group-chat refusal, the apply button changing
 * to its pending label, and the member list, also across a recreate. They also cover the honour
 * list reached from farmily_bangdan_btn and the feed read from FamilyDynamicFragment's adapter.
 * The screens load asynchronously, so each test polls with await while advancing the main looper
 * 50 ms at a time. shows is the text search all four tests share.
 */
package cn.symetix.gallavia.room.farmily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.garretra.kshare.requestobjs.WeiBo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.gallavia.blackbeauty.main.ui.RankingsTest;
import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A family's page: its name, head count and members; a user not in it can't open its group chat and applies to join. */
@RunWith(RobolectricTestRunner.class)
public class MyFarmilyFragmentActivityTest {

    @After
    public void signOut() {
        // Reset after each test so one test's changes, such as the application sent below, do not
        // carry into another.
        StandInData.reset();
    }

    /**
     * Unlike a visibility-aware search, shows also counts hidden views, matching on exact toString
     * equality; it is depth-first and stops at the first hit.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }

    @Test
    public void aNonMemberSeesTheFamilyAndApplies() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        // Club "3001" is the family the asserts below expect to be named "Singers" with two
        // members.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFarmilyFragmentActivity.class).putExtra("clubid", "3001");
        Activity page = Robolectric.buildActivity(MyFarmilyFragmentActivity.class, intent).setup().get();
        String apply = page.getString(R.string.farmily_apply);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TextView add = page.findViewById(R.id.farmily_add_btn);
            // The apply label appearing is the sign that the page has loaded the club and treats
            // the user as a non-member.
            return add != null && apply.contentEquals(add.getText());
        });
        assertEquals("Singers", ((TextView) page.findViewById(R.id.farmily_name)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.farmily_people_num)).getText().toString());

        // Both header layouts must take touches, which assertTouchable checks before the buttons
        // below are tapped.
        StandInServerTest.assertTouchable(page.findViewById(R.id.head_layout));
        StandInServerTest.assertTouchable(page.findViewById(R.id.head_layout_view));
        StandInServerTest.tap(page.findViewById(R.id.farmily_chat_btn));
        // The toast is read right after the tap with no wait, so the refusal comes without a
        // server round trip.
        assertEquals("您还没有加入此家族", ShadowToast.getTextOfLatestToast());

        StandInServerTest.tap(page.findViewById(R.id.farmily_add_btn));
        String applying = page.getString(R.string.farmily_apply_for_ing);
        // Applying goes to the server, so the label change to the pending text is awaited.
        await(() -> applying.contentEquals(((TextView) page.findViewById(R.id.farmily_add_btn)).getText()));

        StandInServerTest.tap(page.findViewById(R.id.family_member_num_ll));
        // getNextStartedActivity consumes the recorded intent, and the member list is built from
        // it with its extras.
        Intent next = shadowOf(page).getNextStartedActivity();
        Activity members = Robolectric.buildActivity(FarmilyMemberFragmentActivity.class, next).setup().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shows(members.getWindow().getDecorView(), "Mei") && shows(members.getWindow().getDecorView(), "Bo");
        });
        StandInServerTest.assertTouchable(members.getWindow().getDecorView());
    }

    /** The member list, turned with the phone, is built again and still lists the members. */
    @Test
    public void theMemberListOutlivesATurnOfThePhone() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFarmilyFragmentActivity.class).putExtra("clubid", "3001");
        Activity page = Robolectric.buildActivity(MyFarmilyFragmentActivity.class, intent).setup().get();
        await(() -> shows(page.getWindow().getDecorView(), "Singers"));
        StandInServerTest.tap(page.findViewById(R.id.family_member_num_ll));
        Intent next = shadowOf(page).getNextStartedActivity();
        // recreate() destroys and rebuilds the activity before any check, so the members found
        // must be loaded by the rebuilt screen.
        Activity members = Robolectric.buildActivity(FarmilyMemberFragmentActivity.class, next).setup().recreate().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shows(members.getWindow().getDecorView(), "Mei") && shows(members.getWindow().getDecorView(), "Bo");
        });
    }

    /** 家族榜单 lists the family's own sections: its room, its members; a row opens the member's zone, 更多 lists the members. */
    @Test
    public void theHonourListShowsTheFamilysOwnSections() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        cn.symetix.gallavia.zone.ZoneTest.player();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFarmilyFragmentActivity.class).putExtra("clubid", "3001");
        Activity page = Robolectric.buildActivity(MyFarmilyFragmentActivity.class, intent).setup().get();
        await(() -> shows(page.getWindow().getDecorView(), "Singers"));
        // started returns the activity the tap starts, already built.
        Activity honour = StandInServerTest.started(() -> StandInServerTest.tap(page.findViewById(R.id.farmily_bangdan_btn)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // it asks for its sections after 300 ms
        // entry finds the row with that text inside the tuijian_list section.
        RankingsTest.entry(honour, "Singers' room", R.id.tuijian_list);
        assertEquals(false, shows(honour.getWindow().getDecorView(), "Show room")); // no other family's room, no one else
        assertEquals(false, shows(honour.getWindow().getDecorView(), "Lin"));
        Activity zone = RankingsTest.opens(RankingsTest.entry(honour, "Mei", R.id.tuijian_vertical_list));
        await(() -> shows(zone.getWindow().getDecorView(), "Mei"));
        // get(1) takes the second vod_item_head_more, the members section's 更多; the first belongs
        // to the room section.
        Activity members = RankingsTest.opens(StandInServerTest.withId(honour.getWindow().getDecorView(), R.id.vod_item_head_more).get(1));
        await(() -> shows(members.getWindow().getDecorView(), "Bo"));
        assertEquals(false, shows(members.getWindow().getDecorView(), "Lin"));
        // The left_header back action must close the honour screen.
        StandInServerTest.backCloses(honour, R.id.left_header);
    }

    /** The feed of a family's page lists its members' works, newest first. */
    @Test
    public void theFeedListsTheMembersWorks() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFarmilyFragmentActivity.class).putExtra("clubid", "3001");
        MyFarmilyFragmentActivity page = Robolectric.buildActivity(MyFarmilyFragmentActivity.class, intent).setup().get();
        // The feed's list is only reachable through the private field mAdapterMulti, read by
        // reflection.
        Field list = FamilyDynamicFragment.class.getDeclaredField("mAdapterMulti");
        list.setAccessible(true);
        // A one-element array lets the lambda below store the list it finds.
        List<?>[] works = new List<?>[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // FamilyDynamicFragment is nested in another fragment, so the search goes through each
            // top-level fragment's child fragment manager.
            for (Fragment host : page.getSupportFragmentManager().getFragments())
                for (Fragment f : host.getChildFragmentManager().getFragments())
                    if (f instanceof FamilyDynamicFragment)
                        try {
                            works[0] = ((cn.symetix.gallavia.dynamic.MultiItemAdapter) list.get(f)).getmList();
                        } catch (IllegalAccessException e) {
                            // The lambda cannot throw a checked exception, so
                            // IllegalAccessException is wrapped as an AssertionError that fails
                            // the test.
                            throw new AssertionError(e);
                        }
            return works[0] != null && works[0].size() == 3; // with Bo's video post
        });
        // Newest first means index 0 holds the latest work and index 2 the oldest.
        assertEquals("Evening practice", ((WeiBo) works[0].get(0)).content);
        assertEquals("My first song", ((WeiBo) works[0].get(2)).content);
    }
}
