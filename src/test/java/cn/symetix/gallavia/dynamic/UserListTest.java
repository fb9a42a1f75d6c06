/*
 * Robolectric tests of SimpleUserListActivity in two modes. In the first, a friends list is
 * launched for result; tapping the row for uid 10003 should set the activity's result code and an
 * "account" extra. In the second, 10003 is blocked through UserRelationship and the signed-in
 * user's blacklist is opened. Tapping the row and the dialog's first entry should then drop the
 * user from the adapter. Rows are tapped through the visible children, so adapter positions are
 * first converted to child indexes.
 */
package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.widget.ListView;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserRelationship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

/** User lists: picking a user from the people I follow hands the user back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

    @Test
    public void pickedUserIsHandedBack() throws Exception {
        ChatTest.loginWithIm();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserList friends = new UserList(UserList.UserListType.FRIENDS);
        // This is set before launch; the result asserts below depend on the page running in its
        // for-result mode.
        friends.isStartForResult = true;
        SimpleUserListActivity.launchActivityForResult(from, friends);
        SimpleUserListActivity list = Robolectric.buildActivity(SimpleUserListActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        ListView rows = list.findViewById(R.id.firends_listview);
        // More than one laid-out child means the adapter has data rows, not only the first child.
        await(() -> rows.getChildCount() > 1);
        StandInServerTest.assertTouchable(list.getWindow().getDecorView());
        int row = 0; // past the section titles
        while (!"10003".equals(((Account) rows.getAdapter().getItem(row)).uid)) row++;
        // ListView children hold only the visible rows, so the adapter position is shifted by the
        // first visible one. Position 5 with first visible 2 is child 3.
        StandInServerTest.tap(rows.getChildAt(row - rows.getFirstVisiblePosition()));
        assertEquals(SimpleUserListActivity.requestCode, shadowOf(list).getResultCode());
        assertEquals("10003", ((Account) shadowOf(list).getResultIntent().getSerializableExtra("account")).uid);
    }

    /**
     * Returns the adapter position of the first Account with the uid, or -1. Items that are not
     * Accounts, such as titles, are skipped. The blacklist test uses it both to find the row and
     * to confirm its removal.
     */
    private static int rowOf(ListView rows, String uid) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (rows.getAdapter().getItem(i) instanceof Account && uid.equals(((Account) rows.getAdapter().getItem(i)).uid))
                return i;
        return -1;
    }

    /** My blacklist, opened as my page's menu opens it, lists the user I blocked; "unblock" drops the user from it. */
    @Test
    public void blacklistListsTheBlockedUserAndUnblocks() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        UserRelationship block = new UserRelationship();
        AtomicBoolean blocked = new AtomicBoolean();
        // The flag is set when the block request finishes. The await below uses it so the block is
        // stored before the blacklist is fetched.
        block.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj o) { blocked.set(true); }
        });
        block.addBlack("10003");
        await(blocked::get);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserList list = new UserList(UserList.UserListType.BlackList);
        // 10001 is the phone login's uid, so this opens the signed-in user's own blacklist.
        list.uid = "10001";
        list.mTitle = "黑名单";
        SimpleUserListActivity.launch(false, from, list);
        SimpleUserListActivity page = Robolectric.buildActivity(SimpleUserListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ListView rows = page.findViewById(R.id.firends_listview);
        // Waits until the row is in the adapter and also laid out as a child. Otherwise getChildAt
        // below could return null.
        await(() -> rowOf(rows, "10003") >= 0 && rows.getChildCount() > rowOf(rows, "10003") - rows.getFirstVisiblePosition());
        int row = rowOf(rows, "10003");
        StandInServerTest.tap(rows.getChildAt(row - rows.getFirstVisiblePosition()));
        // The row tap opens a dialog, and its list is reached through ImageViewerTest.firstList.
        ListView menu = ImageViewerTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        StandInServerTest.tap(menu.getChildAt(0)); // unblock
        // Removal is only seen once the adapter no longer holds the row, so this polls instead of
        // asserting at once.
        await(() -> rowOf(rows, "10003") < 0);
    }
}
