/*
 * Checks that deleting a user from a room's mic whitelist takes effect. addMei puts user 10002 on
 * room 2005's list through UserRelationship.addWhite. The test then opens WhiteListAcitivity,
 * finds the row showing "Mei", taps its delete button and then OK in the confirm dialog, and waits
 * for the row to disappear. A final checkWhiteWithMe request confirms the server no longer has her
 * listed. find is the helper that locates the confirm dialog's OK by its text.
 */
package cn.symetix.gallavia.room.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The mic whitelist of a room's settings: a user the owner added is listed, and deleting takes the user off. */
@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    /** Adds Mei to the whitelist as the people search's add button does, and returns whether she is on it. */
    private static boolean addMei(String rid) throws Exception {
        UserRelationship add = new UserRelationship();
        // done has three states: null while the request is pending, true when it finished, false
        // when it failed. The await therefore ends on either outcome.
        AtomicReference<Boolean> done = new AtomicReference<>();
        add.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(true); }
            @Override public void onRequestFailed(RequestObj r) { done.set(false); }
        });
        add.addWhite("10002", rid);
        await(() -> done.get() != null);
        // The result is the flag the request left on the object, not done, so a failed request
        // returns whatever isAddedWhiteList already held.
        return add.isAddedWhiteList;
    }

    @Test
    public void theOwnerDeletesAListedUser() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        // Mei has to be on the list before the screen opens, or no row would show her.
        assertEquals(true, addMei("2005"));
        Room room = new Room();
        room.rid = "2005";
        // The screen is launched from a throwaway activity, and the intent it starts is then built
        // into the real WhiteListAcitivity.
        WhiteListAcitivity.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(), room);
        WhiteListAcitivity screen = Robolectric.buildActivity(WhiteListAcitivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.public_items_listview)).getRefreshableView();
        AtomicReference<View> delete = new AtomicReference<>();
        // Each pass idles the main looper and scans the ListView's current child views. The last
        // row showing "Mei" supplies the delete button.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++)
                if (RoomScreensTest.shows(list.getChildAt(i), "Mei"))
                    delete.set(list.getChildAt(i).findViewById(R.id.useritem_add_or_del_btn));
            return delete.get() != null;
        });
        StandInServerTest.assertTouchable(screen.getWindow().getDecorView()); // its title bar and rows
        StandInServerTest.tap(delete.get());
        // The latest dialog is the confirmation the delete tap opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        View ok = find(confirm.getWindow().getDecorView(), screen.getString(R.string.ok));
        StandInServerTest.tap(ok);
        // The row has to vanish from the list once the delete is confirmed.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !RoomScreensTest.shows(list, "Mei");
        });
        // the next read of the whitelist has no Mei: adding her again puts her on it anew
        UserRelationship check = new UserRelationship();
        AtomicReference<Boolean> done = new AtomicReference<>();
        check.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(true); }
            @Override public void onRequestFailed(RequestObj r) { done.set(false); }
        });
        // Starting the flag at true means the false asserted below must come from the server's
        // answer, not from a default.
        check.isAddedWhiteList = true;
        check.checkWhiteWithMe("10002", "2005");
        await(() -> done.get() != null);
        assertEquals(false, check.isAddedWhiteList);
    }

    /**
     * Depth-first search that returns only a leaf view showing the text, the first one met in
     * child order. It returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (RoomScreensTest.shows(v, text) && !(v instanceof android.view.ViewGroup))
            return v;
        // The instanceof check in the loop condition makes leaves skip the loop, so getChildCount
        // is only called on a ViewGroup.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null)
                return f;
        }
        return null;
    }
}
