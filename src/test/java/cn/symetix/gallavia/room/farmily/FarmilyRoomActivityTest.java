package cn.symetix.gallavia.room.farmily;

import static org.junit.Assert.assertEquals;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The family list: the recommended families, applying to join one, and a pull that refreshes the list. */
@RunWith(RobolectricTestRunner.class)
public class FarmilyRoomActivityTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    @Test
    public void theListShowsTheRecommendedFamiliesAnApplicationIsSentAndAPullRefreshes() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Activity list = Robolectric.buildActivity(FarmilyRoomActivity.class).setup().get();
        await(() -> list.findViewById(R.id.room_user_name) != null);
        assertEquals("Singers", ((TextView) list.findViewById(R.id.room_user_name)).getText().toString());
        assertEquals("成员2", ((TextView) list.findViewById(R.id.room_tv_user_num)).getText().toString()); // Mei and Bo
        TextView join = list.findViewById(R.id.join_join_tip_tv);
        assertEquals(list.getString(R.string.family_apply), join.getText().toString());
        StandInServerTest.tap(join);
        await(() -> list.getString(R.string.family_checking).contentEquals(
                ((TextView) list.findViewById(R.id.join_join_tip_tv)).getText()));

        // a pull-up at the list's end loads nothing (the square has no more to load); a family Bo makes afterwards comes in by a pull-down
        View families = list.findViewById(R.id.recycler_view);
        StandInServerTest.drag(families, -600);
        StandInData data = StandInData.get();
        Object bo = data.answer("user_login", Map.of("username", "bo", "password", "e10adc3949ba59abbe56e057f20f883e"), Map.of()).get("sig");
        data.answer("family_add_family", Map.of("sig", String.valueOf(bo), "name", "Night Owls"), Map.of());
        StandInServerTest.drag(families, 600);
        await(() -> StandInServerTest.withText(families, "Night Owls") != null);
    }

    /** Turned with the phone, the family list screen shows its list again. */
    @Test
    public void theListTurnsWithThePhone() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        org.robolectric.android.controller.ActivityController<FarmilyRoomActivity> screen = Robolectric.buildActivity(FarmilyRoomActivity.class).setup();
        screen.recreate();
        android.support.v4.app.Fragment list = screen.get().getSupportFragmentManager().findFragmentByTag("ZoneFarmilyFragment");
        await(() -> list.getView() != null && list.getView().isShown());
    }
}
