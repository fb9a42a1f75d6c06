package cn.symetix.gallavia.room.game.tibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.server.StandInServerTest.await;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.game.tibao.widget.TiBaoLayout;
import cn.symetix.gallavia.room.tibao.TiBaoFinishFragment;
import standin.server.GameAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInServerTest;

/** The ti/bao duel as a viewer of a show room sees it: the duel's panel, a round's winner, the "bao" banner. */
@RunWith(RobolectricTestRunner.class)
public class TiBaoDuelTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        GameAnswers.removeRoomGame("2001");
    }

    private static boolean holds(View v, Class<?> type) {
        if (type.isInstance(v))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (holds(((ViewGroup) v).getChildAt(i), type))
                    return true;
        return false;
    }

    private static <T extends Fragment> T shown(Fragment room, Class<T> type) {
        for (Fragment f : room.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null)
                return type.cast(f);
        return null;
    }

    @Test
    public void aBaoWinShowsTheWinnerThenTheBanner() throws Exception {
        GameAnswers.onMic("2001", "10002", "501");
        FullShowLiveRoomFragment2 room = (FullShowLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2001", FullShowLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2001") == 1);
        // the host (Bo, on his own phone) starts the duel: the room shows its panel
        GameAnswers.postAs("10003", "tb_init", "rid", "2001");
        await(() -> holds(room.getView(), TiBaoLayout.class));
        // a viewer's tap on "保" offers its gift to whom the host mic holds: in this room nobody holds it
        StandInServerTest.tap(room.getView().findViewById(R.id.ivBao));
        assertEquals(room.getString(R.string.no_host_mic_no_game), ShadowToast.getTextOfLatestToast());

        // the round ends: Lin wins it by "bao" for Mei, the singer on the mic
        GameAnswers.postAs("10003", "tb_finish", "rid", "2001", "winner", "10001", "target", "10002", "factor", "bao", "winnerscore", "20");
        await(() -> shown(room, TiBaoFinishFragment.class) != null);
        View finish = shown(room, TiBaoFinishFragment.class).getView();
        assertTrue(RoomScreensTest.shows(finish, "Lin"));
        assertTrue(RoomScreensTest.shows(finish, "20"));
        // the result shows for five seconds, then the "bao" banner names the singer it saved
        await(() -> shown(room, TiBaoAnimFragment.class) != null);
        assertTrue(RoomScreensTest.shows(shown(room, TiBaoAnimFragment.class).getView(), "BAO! Mei"));
        assertEquals(null, shown(room, TiBaoFinishFragment.class));
    }
}
