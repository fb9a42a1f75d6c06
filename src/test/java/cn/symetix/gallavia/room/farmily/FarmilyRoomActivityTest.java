package cn.symetix.gallavia.room.farmily;

import static org.junit.Assert.assertEquals;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The family list: the recommended families, and applying to join one. */
@RunWith(RobolectricTestRunner.class)
public class FarmilyRoomActivityTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    @Test
    public void theListShowsTheRecommendedFamiliesAndAnApplicationIsSent() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Activity list = Robolectric.buildActivity(FarmilyRoomActivity.class).setup().get();
        await(() -> list.findViewById(R.id.room_user_name) != null);
        assertEquals("Singers", ((TextView) list.findViewById(R.id.room_user_name)).getText().toString());
        TextView join = list.findViewById(R.id.join_join_tip_tv);
        assertEquals(list.getString(R.string.family_apply), join.getText().toString());
        StandInServerTest.tap(join);
        await(() -> list.getString(R.string.family_checking).contentEquals(
                ((TextView) list.findViewById(R.id.join_join_tip_tv)).getText()));
    }
}
