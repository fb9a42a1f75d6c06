package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.UserList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;

/** User lists: picking a user from the people I follow hands the user back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

    @Test
    public void pickedUserIsHandedBack() throws Exception {
        ChatTest.loginWithIm();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserList friends = new UserList(UserList.UserListType.FRIENDS);
        friends.isStartForResult = true;
        SimpleUserListActivity.launchActivityForResult(from, friends);
        SimpleUserListActivity list = Robolectric.buildActivity(SimpleUserListActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        ListView rows = list.findViewById(R.id.firends_listview);
        await(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            return rows.getChildCount() > 1;
        });
        int row = 0; // past the section titles
        while (!"10003".equals(((Account) rows.getAdapter().getItem(row)).uid)) row++;
        rows.performItemClick(rows.getChildAt(row), row, row);
        assertEquals(SimpleUserListActivity.requestCode, shadowOf(list).getResultCode());
        assertEquals("10003", ((Account) shadowOf(list).getResultIntent().getSerializableExtra("account")).uid);
    }
}
