package cn.symetix.gallavia.input.input;

import static standin.server.StandInServerTest.await;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.input.phiz.PhizRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import standin.server.StandInServerTest;

/** The room's chat input: a typed line goes to the room and shows in its chat. */
@RunWith(RobolectricTestRunner.class)
public class RoomInputFragmentTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
    }

    private static RoomInputFragment input(Fragment room) {
        for (Fragment f : room.getChildFragmentManager().getFragments())
            if (f instanceof RoomInputFragment)
                return (RoomInputFragment) f;
        return null;
    }

    @Test
    public void aTypedLineIsSentToTheRoomAndShows() throws Exception {
        Fragment room = RoomScreensTest.open("2004", NormalLiveRoomFragment2.class);
        await(() -> input(room) != null);
        RoomInputFragment input = input(room);
        StandInServerTest.tap(room.getView().findViewById(R.id.room_sendmessage_btn));
        // the input opens with its emoji board ready
        await(input::isVisible);
        input.et_msg.setText("hello from the input");
        input.getView().findViewById(R.id.btn_send).performClick();
        await(() -> RoomScreensTest.shows(room.getView(), "hello from the input"));
    }

    private static PhizRoomFragment emotes(Fragment parent) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (f instanceof PhizRoomFragment)
                return (PhizRoomFragment) f;
            PhizRoomFragment inner = f.isAdded() ? emotes(f) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** The first emote cell of the room tab's board, once the board is laid out with its pages. */
    private static View firstEmote(PhizRoomFragment board) {
        if (board == null || board.viewPager == null || board.viewPager.getChildCount() == 0)
            return null;
        RecyclerView page = board.viewPager.getChildAt(0).findViewById(R.id.rcv_weibo);
        return page == null || page.getChildCount() == 0 ? null : page.getChildAt(0);
    }

    @Test
    public void aRoomEmotePickedFromTheBoardIsSentAndShows() throws Exception {
        Fragment room = RoomScreensTest.open("2004", NormalLiveRoomFragment2.class);
        await(() -> input(room) != null);
        RoomInputFragment input = input(room);
        StandInServerTest.tap(room.getView().findViewById(R.id.room_sendmessage_btn));
        await(input::isVisible);
        // the emoji button opens the board
        input.iv_state.performClick();
        // its second tab holds the room emotes
        await(() -> emotes(input) != null && emotes(input).getView() != null);
        input.getShowingPhizFragment().tabLayout.getTabAt(1).select();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return firstEmote(emotes(input)) != null;
        });
        firstEmote(emotes(input)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the room tab shows the last six entries of the emoji table: its first is the first room emote
        String code = EmojiParser.mEmojiTexts[EmojiParser.mEmojiTexts.length - 6];
        org.junit.Assert.assertEquals(code, input.et_msg.getText().toString());
        input.getView().findViewById(R.id.btn_send).performClick();
        await(() -> RoomScreensTest.shows(room.getView(), code));
    }
}
