package cn.symetix.gallavia.room.game.tibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.game.tibao.widget.TiBaoLayout;
import cn.symetix.gallavia.room.gift.PlayGiftActivityTest;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialogTest;
import cn.symetix.gallavia.room.tibao.TiBaoFinishFragment;
import standin.server.GameAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The ti/bao duel as a viewer sees it: the duel's panel, a round's winner, the "bao" banner, the givers of a side. */
@RunWith(RobolectricTestRunner.class)
public class TiBaoDuelTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        GameAnswers.removeRoomGame("2001");
        GameAnswers.removeRoomGame("2004");
        StandInData.reset();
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
        GameAnswers.postAs("10003", "livegame_tbinit", "rid", "2001");
        await(() -> holds(room.getView(), TiBaoLayout.class));
        // a viewer's tap on "保" offers its gift to whom the host mic holds: in this room nobody holds it
        StandInServerTest.tap(room.getView().findViewById(R.id.ivBao));
        assertEquals(room.getString(R.string.no_host_mic_no_game), ShadowToast.getTextOfLatestToast());

        // the round ends: Lin wins it by "bao" for Mei, the singer on the mic
        GameAnswers.postAs("10003", "livegame_tbfinish", "rid", "2001", "winner", "10001", "target", "10002", "factor", "bao", "winnerscore", "20");
        await(() -> shown(room, TiBaoFinishFragment.class) != null);
        View finish = shown(room, TiBaoFinishFragment.class).getView();
        assertTrue(RoomScreensTest.shows(finish, "Lin"));
        assertTrue(RoomScreensTest.shows(finish, "20"));
        // the result shows for five seconds, then the "bao" banner names the singer it saved
        await(() -> shown(room, TiBaoAnimFragment.class) != null);
        assertTrue(RoomScreensTest.shows(shown(room, TiBaoAnimFragment.class).getView(), "BAO! Mei"));
        assertEquals(null, shown(room, TiBaoFinishFragment.class));
    }

    /** A viewer saves the singer by touch: a gift from the save button puts the viewer among the side's top givers, a row that takes a touch. */
    @Test
    public void aSaveGiftListsTheGiverOnItsSide() throws Exception {
        StandInData.reset(); // 500 coins
        StandInData.hostMic("2004", "10003"); // Bo holds the host mic: the duel's gifts go to him
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") == 1);
        try (MultiRoomMicTest.Member bo = new MultiRoomMicTest.Member("2004", "10003", "Bo")) {
            bo.send("cmd", "reqmic", "bzid", "502", "media", "audio"); // and sings
            await(() -> "10003".equals(RoomSocketStandIn.singer("2004")));
            GameAnswers.postAs("10003", "livegame_tbinit", "rid", "2004");
            await(() -> holds(room.getView(), TiBaoLayout.class));
            GameAnswers.postAs("10003", "livegame_tbnext", "rid", "2004"); // the first round starts
            StandInServerTest.tap(room.getView().findViewById(R.id.ivBao));
            AtomicReference<Dialog> panel = new AtomicReference<>();
            await(() -> { // the gift panel opens for the host mic
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                for (Dialog d : ShadowDialog.getShownDialogs())
                    if (d.isShowing() && PlayGiftActivityTest.cell(d.getWindow().getDecorView(), "Cake") != null)
                        panel.set(d);
                return panel.get() != null;
            });
            SendGiftBottomDialogTest.pick(panel.get().getWindow().getDecorView(), 1); // Cake
            StandInServerTest.tap(panel.get().findViewById(R.id.gift_send_btn));
            await(() -> { // the room hears the round again: Lin is among the save side's top givers
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return ((RecyclerView) room.getView().findViewById(R.id.baoHighestRView)).getChildCount() == 1;
            });
            panel.get().dismiss();
            StandInServerTest.assertTouchable(room.getView().findViewById(R.id.baoHighestRView));
        }
    }
}
