package cn.symetix.gallavia.input.phiz.game;

import static standin.server.StandInServerTest.await;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import standin.server.StandInServerTest;

/** A game emote (the dice) picked from the room input's game board is thrown on the server and its result shows in the chat. */
@RunWith(RobolectricTestRunner.class)
public class RoomGameEmoteTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f))
                return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    @Test
    public void aThrownDiceShowsItsResultInTheChat() throws Exception {
        // the karaoke room offers the dice on its input's game board
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        // the room's input opens and its game button shows the game board
        await(() -> find(room.getChildFragmentManager(), RoomInputFragment.class) != null);
        StandInServerTest.keyboardOpensOnRequest(room.getActivity());
        StandInServerTest.tap(room.getView().findViewById(R.id.room_sendmessage_btn));
        RoomInputFragment input = find(room.getChildFragmentManager(), RoomInputFragment.class);
        await(input::isVisible);
        StandInServerTest.tap((View) input.getView().findViewById(R.id.iv_state_game).getParent());
        await(() -> find(room.getChildFragmentManager(), PhizRoomGameFragment.class) != null);
        PhizRoomGameFragment board = find(room.getChildFragmentManager(), PhizRoomGameFragment.class);
        await(() -> board.rcv != null && board.rcv.getChildCount() > 0);
        View dice = board.rcv.getChildAt(0).findViewById(R.id.iv_icon);
        // the board slides up into the window
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int[] at = new int[2];
            dice.getLocationInWindow(at);
            return dice.isShown() && at[1] + dice.getHeight() <= dice.getRootView().getHeight();
        });
        // the first tap downloads the dice's pictures, the next one throws it
        StandInServerTest.tap(dice);
        await(() -> RoomGameHelper.gameDir("骰子").list() != null && RoomGameHelper.gameDir("骰子").list().length > 0);
        StandInServerTest.tap(dice);
        // the dice goes into the input as "[骰子]"; sent, the server throws it and the chat shows "[骰子:<face>]"
        await(() -> input.et_msg.getText().toString().contains("[骰子]"));
        StandInServerTest.tap(input.getView().findViewById(R.id.btn_send));
        await(() -> RoomScreensTest.shows(room.getView(), "[骰子:"));
    }
}
