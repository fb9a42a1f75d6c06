package cn.symetix.gallavia.room.farmily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;
import static standin.server.StandInServerTest.withText;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomUsersTest;
import standin.server.GameAnswers;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A family's owner answers its applications and puts a member out on its lists, and dissolves it; the server keeps each. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRemovalTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    /** The screen's view showing {@code text} once it shows (a frame at a time, as a screen draws). */
    private static View shown(Activity screen, String text) throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return withText(screen.getWindow().getDecorView(), text) != null;
        });
        return withText(screen.getWindow().getDecorView(), text);
    }

    /** The list row (item_layout) of the user named {@code name}. */
    private static View row(Activity list, String name) throws InterruptedException {
        View v = shown(list, name);
        while (v.getId() != R.id.item_layout)
            v = (View) v.getParent();
        return v;
    }

    /** Lin's family page, Lin signed in; Lin made Night Owls (on another device), and Mei and Bo applied to join it. */
    private static Activity linsFamilyWithTwoApplications() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        String fid = String.valueOf(((Map<?, ?>) GameAnswers.postAs("10001", "family_add_family", "name", "Night Owls").get("result")).get("fid"));
        GameAnswers.postAs("10002", "family_add_apply", "fid", fid);
        GameAnswers.postAs("10003", "family_add_apply", "fid", fid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFarmilyFragmentActivity.class).putExtra("clubid", fid);
        Activity page = Robolectric.buildActivity(MyFarmilyFragmentActivity.class, intent).setup().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TextView name = page.findViewById(R.id.farmily_name);
            return name != null && "Night Owls".contentEquals(name.getText());
        });
        return page;
    }

    /** Accepted, refused and put out: the member and application lists, read again, show neither Bo nor Mei. */
    @Test
    public void aRefusedApplicationAndARemovedMemberAreGoneFromTheLists() throws Exception {
        Activity page = linsFamilyWithTwoApplications();
        Activity members = StandInServerTest.started(() -> StandInServerTest.tap(page.findViewById(R.id.family_member_num_ll)));
        shown(members, "Lin");
        Activity applications = StandInServerTest.started(() -> StandInServerTest.tap(members.findViewById(R.id.head_back_right_action)));
        TextView agree = row(applications, "Mei").findViewById(R.id.mic_process_btn);
        row(applications, "Bo");
        StandInServerTest.assertTouchable(applications.getWindow().getDecorView());

        StandInServerTest.tap(agree); // Mei is taken in
        await(() -> applications.getString(R.string.has_agree).contentEquals(agree.getText()));
        StandInServerTest.tap(row(applications, "Bo")); // Bo is refused
        RoomUsersTest.pick(applications.getString(R.string.farmily_no_add_text));
        TextView bo = row(applications, "Bo").findViewById(R.id.mic_process_btn);
        await(() -> applications.getString(R.string.has_refuse).contentEquals(bo.getText()));
        applications.finish();

        // the members, read again as Mei came in: the owner and Mei; Mei is put out from her row's menu
        TextView title = members.findViewById(R.id.head_title);
        StandInServerTest.tap(row(members, "Mei").findViewById(R.id.more_action_iv));
        RoomUsersTest.pick(members.getString(R.string.farmily_kick_out));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return (members.getString(R.string.farmily_member) + " 1人").contentEquals(title.getText())
                    && withText(members.getWindow().getDecorView(), "Mei") == null;
        });

        // the applications, read again: none waits
        Activity again = StandInServerTest.started(() -> StandInServerTest.tap(members.findViewById(R.id.head_back_right_action)));
        shown(again, again.getString(R.string.farmily_member_apply_for) + " 0人");
        assertNull(withText(again.getWindow().getDecorView(), "Bo"));
        assertNull(withText(again.getWindow().getDecorView(), "Mei"));
    }

    /** The owner dissolves the family from its settings: the server no longer knows it. */
    @Test
    public void aDissolvedFamilyIsGone() throws Exception {
        Activity page = linsFamilyWithTwoApplications();
        Activity settings = StandInServerTest.started(() -> StandInServerTest.tap(page.findViewById(R.id.buttons)));
        StandInServerTest.tap(settings.findViewById(R.id.dissolve_family_rl));
        RoomUsersTest.pick(settings.getString(R.string.farmily_delete_item));
        await(settings::isFinishing);

        Club read = new Club(Club.ClubType.Info);
        read.mId = ((Club) settings.getIntent().getSerializableExtra("club")).mId;
        read.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
        AtomicReference<Boolean> found = new AtomicReference<>();
        read.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { found.set(true); }
            @Override public void onRequestFailed(RequestObj o) { found.set(false); }
        });
        read.refresh();
        await(() -> found.get() != null);
        assertEquals(false, found.get());
    }
}
