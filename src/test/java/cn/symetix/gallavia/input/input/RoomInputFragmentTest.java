/*
 * Robolectric tests of the room's chat input in room 2004 shown by NormalLiveRoomFragment2. Each
 * test enters the room, waits for the RoomInputFragment child, lets the keyboard open on request
 * and taps the send-message button. It then drives the input: a typed line, a quick reply replaced
 * by typing, or a room emote from the board. Each sent text should then show in the room's chat.
 * Layout and animations only move as the main looper is idled in 100 ms steps inside the awaits.
 * After each test the room is left.
 */
package cn.symetix.gallavia.input.input;

import static standin.server.StandInServerTest.await;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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

    /**
     * JUnit runs this after every test, failed ones included, so each test's room is left behind.
     */
    @After
    public void leave() {
        new RoomScreensTest().leave();
    }

    /**
     * Searches only the room's direct child fragments, with no descent. It is null until the input
     * is added, hence the awaits.
     */
    private static RoomInputFragment input(Fragment room) {
        for (Fragment f : room.getChildFragmentManager().getFragments())
            if (f instanceof RoomInputFragment)
                return (RoomInputFragment) f;
        return null;
    }

    @Test
    public void aTypedLineIsSentToTheRoomAndShows() throws Exception {
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> input(room) != null);
        RoomInputFragment input = input(room);
        // Set up before the tap that asks for the keyboard, so the input can open with it.
        StandInServerTest.keyboardOpensOnRequest(room.getActivity());
        StandInServerTest.tap(room.getView().findViewById(R.id.room_sendmessage_btn));
        // the input opens with the keyboard, its text box above it
        await(input::isVisible);
        // Passes when the visible frame is shorter than the root, so the keyboard takes space, and
        // the box's bottom lies within that frame. Root 800, frame bottom 500, box at 440 with
        // height 50: 490 ≤ 500 passes.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Rect shown = new Rect();
            input.et_msg.getWindowVisibleDisplayFrame(shown);
            int[] at = new int[2];
            input.et_msg.getLocationInWindow(at);
            return shown.bottom < input.et_msg.getRootView().getHeight() && at[1] + input.et_msg.getHeight() <= shown.bottom;
        });
        input.et_msg.setText("hello from the input");
        View send = input.getView().findViewById(R.id.btn_send);
        // The send button counts only once shown and given a width, which comes after layout
        // following the text change.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return send.isShown() && send.getWidth() > 0;
        });
        StandInServerTest.tap(send);
        await(() -> RoomScreensTest.shows(room.getView(), "hello from the input"));
    }

    /** A quick reply picked under the input fills the box; typing then replaces it with what is typed. */
    @Test
    public void typingAfterAQuickReplyReplacesIt() throws Exception {
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> input(room) != null);
        RoomInputFragment input = input(room);
        StandInServerTest.keyboardOpensOnRequest(room.getActivity());
        StandInServerTest.tap(room.getView().findViewById(R.id.room_sendmessage_btn));
        // withText is called twice because it may return null before the replies appear.
        await(() -> input.isVisible() && StandInServerTest.withText(input.fiv, "Hi") != null && StandInServerTest.withText(input.fiv, "Hi").isShown());
        View reply = StandInServerTest.withText(input.fiv, "Hi");
        // The label itself may not take taps, so the climb goes to the first ancestor with a click
        // listener.
        while (!reply.hasOnClickListeners())
            reply = (View) reply.getParent();
        StandInServerTest.tap(reply);
        // The box holds the reply's full text, not its "Hi" label. Appending "a" then leaves only
        // "a", so the reply is dropped on typing.
        org.junit.Assert.assertEquals("Hi everyone", input.et_msg.getText().toString());
        input.et_msg.getText().append("a");
        org.junit.Assert.assertEquals("a", input.et_msg.getText().toString());
    }

    /**
     * Depth-first over nested child fragments; only added fragments are descended into. Returns
     * the first PhizRoomFragment, or null.
     */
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
        // Returns null until the board, its pager and a page row exist, so it can be polled in an
        // await.
        if (board == null || board.viewPager == null || board.viewPager.getChildCount() == 0)
            return null;
        RecyclerView page = board.viewPager.getChildAt(0).findViewById(R.id.rcv_weibo);
        return page == null || page.getChildCount() == 0 ? null : page.getChildAt(0);
    }

    /**
     * True only when the whole view lies inside the root's bounds. Top 760 and height 60 in an
     * 800-high root give 820 > 800, which fails.
     */
    private static boolean inWindow(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        return at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight();
    }

    @Test
    public void aRoomEmotePickedFromTheBoardIsSentAndShows() throws Exception {
        Fragment room = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> input(room) != null);
        RoomInputFragment input = input(room);
        StandInServerTest.keyboardOpensOnRequest(room.getActivity());
        StandInServerTest.tap(room.getView().findViewById(R.id.room_sendmessage_btn));
        await(input::isVisible);
        // the emoji button opens the board
        StandInServerTest.tap(input.iv_state);
        // its second tab holds the room emotes
        await(() -> emotes(input) != null && emotes(input).getView() != null);
        TabLayout tabs = input.getShowingPhizFragment().tabLayout;
        // The TabLayout's first child is its tab strip, and index 1 there is the second tab.
        View roomTab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        // the board slides up into the window
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return inWindow(roomTab);
        });
        StandInServerTest.tap(roomTab);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // the board's pager slides to the tab's page as the screen is drawn (the host draws no frames itself)
            View board = input.getView().getRootView();
            // The bitmap is the root's size, so this only runs once the root is laid out.
            board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
            View emote = firstEmote(emotes(input));
            return emote != null && inWindow(emote);
        });
        // firstEmote is asked again so the tap hits the cell present now.
        StandInServerTest.tap(firstEmote(emotes(input)));
        // the room tab shows the last six entries of the emoji table: its first is the first room emote
        String code = EmojiParser.mEmojiTexts[EmojiParser.mEmojiTexts.length - 6];
        // The box holds just the picked emote's code.
        org.junit.Assert.assertEquals(code, input.et_msg.getText().toString());
        StandInServerTest.tap(input.getView().findViewById(R.id.btn_send));
        await(() -> RoomScreensTest.shows(room.getView(), code));
    }
}
