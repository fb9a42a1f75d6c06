/*
 * Grants coarse location, starts RegionSelectActivity and waits until its list holds three regions
 * and the located city reads 广东省. It then taps the first row and checks that the most recent
 * broadcast carries the region-select action with 北京 in its "region" extra, and that the screen
 * finishes.
 */
package cn.symetix.gallavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

@RunWith(RobolectricTestRunner.class)
public class RegionSelectActivityTest {

    /** The screen lists the server's regions and locates the user; a tapped region is sent by its short code. */
    @Test
    public void listsRegionsAndSendsTheTappedOnesCode() throws Exception {
        StandInServerTest.awaitConfig();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup, so the permission is already held when the activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        RegionSelectActivity screen = Robolectric.buildActivity(RegionSelectActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TextView city = screen.findViewById(R.id.tv_city);
        // One condition waits for both the list and the city, so neither assertion depends on
        // which of them is filled first.
        StandInServerTest.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && "广东省".contentEquals(city.getText()));

        // Idling lets the RecyclerView lay out its rows, so findViewHolderForAdapterPosition(0)
        // finds a holder rather than null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StandInServerTest.tap(list.findViewHolderForAdapterPosition(0).itemView);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last recorded broadcast is taken because earlier broadcasts may also be in the list.
        Intent result = sent.get(sent.size() - 1);
        assertEquals("BROADCAST_REGION_SELECT_RESULT", result.getAction());
        assertEquals("北京", result.getStringExtra("region"));
        assertTrue(screen.isFinishing());
    }
}
