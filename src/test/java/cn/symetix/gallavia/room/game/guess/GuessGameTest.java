package cn.symetix.gallavia.room.game.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.server.StandInServerTest.await;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import standin.server.GameAnswers;
import standin.server.StandInServerTest;

/** A running guessing game in a show room: the singer starts it, a viewer bets on an answer, the singer's stop settles it. */
@RunWith(RobolectricTestRunner.class)
public class GuessGameTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        GameAnswers.removeRoomGame("2001");
    }

    private static <T extends Fragment> T shown(Fragment room, Class<T> type) {
        for (Fragment f : room.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.isVisible())
                return type.cast(f);
        return null;
    }

    /** The guess panel's lines: the title, one button an answer (answer, coins on it, odds, ✓ the winner) ... */
    private static View line(Fragment panel, int i) {
        return ((ViewGroup) ((ViewGroup) panel.getView()).getChildAt(0)).getChildAt(i);
    }

    private static String text(Fragment panel, int i) {
        return ((TextView) line(panel, i)).getText().toString();
    }

    @Test
    public void aViewerBetsOnAnAnswerAndTheStopSettlesIt() throws Exception {
        GameAnswers.onMic("2001", "10002", "501");
        FullShowLiveRoomFragment2 room = (FullShowLiveRoomFragment2) RoomScreensTest.entered(RoomScreensTest.open("2001", FullShowLiveRoomFragment2.class));
        await(() -> {
            LiveObject mic = room.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            return mic != null && mic.getUser() != null && "10002".equals(mic.getUser().mUid);
        });
        // the singer on the mic (Mei, on her own phone) starts a guess: the room gets it over the socket
        GameAnswers.postAs("10002", "livegame_jcstart", "rid", "2001", "title", "Who wins?", "options", "[\"Anna\",\"Ben\"]", "duration", "60");
        RoomFloatGameViewContainer games = room.getView().findViewById(R.id.float_game_icon_container);
        await(() -> games.getGuessView() != null);
        StandInServerTest.tap(games.getGuessView());
        await(() -> shown(room, GuessFragment.class) != null);
        GuessFragment panel = shown(room, GuessFragment.class);
        assertTrue(text(panel, 1), text(panel, 1).startsWith("Anna  0"));

        // a bet of one entry gift (1 coin) on "Anna"
        StandInServerTest.tap(line(panel, 1));
        await(() -> shown(room, GuessBetFragment.class) != null);
        GuessBetFragment bet = shown(room, GuessBetFragment.class);
        ViewGroup form = (ViewGroup) bet.getView();
        StandInServerTest.tap(form.getChildAt(form.getChildCount() - 1));
        await(() -> !bet.isAdded() && text(panel, 1).startsWith("Anna  1"));
        assertEquals(499, GameAnswers.coins("10001"));

        // the singer stops it: the floating guess goes, the panel marks the winner
        GameAnswers.postAs("10002", "livegame_jcstop", "rid", "2001");
        await(() -> games.getGuessView() == null && text(panel, 1).endsWith("✓"));
        assertTrue(text(panel, 2), !text(panel, 2).endsWith("✓"));
    }
}
