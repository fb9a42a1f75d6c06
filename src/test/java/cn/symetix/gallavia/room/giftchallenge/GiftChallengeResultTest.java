/*
 * Enters room 2005 through RoomScreensTest, waits until its socket has a member, then opens
 * GiftChallengeSettingActivity from the room and confirms it with a one-second round. It then
 * waits for the challenge panel and the result popup to appear in the room's view tree, checks
 * that each takes touches, and checks that the popup shows the failure title. leave undoes the
 * shortened round, the room and the shared data after the test.
 */
package cn.symetix.gallavia.room.giftchallenge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import standin.server.GameRoundAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A gift challenge set up in its owner's room: its round shows the challenge panel, and its end the result. */
@RunWith(RobolectricTestRunner.class)
public class GiftChallengeResultTest {

    @After
    public void leave() {
        // roundSeconds is static, so resetting it here keeps the one-second round from leaking
        // into later tests.
        GameRoundAnswers.roundSeconds = 0;
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    /**
     * Depth-first pre-order search that returns the first view of the class, or null if there is
     * none; a matching ViewGroup is returned before any of its children are searched.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aRoundWithoutEnoughGiftsEndsFailed() throws Exception {
        Activity room = RoomScreensTest.entered(RoomScreensTest.open("2005", NormalLiveRoomFragment2.class)).getActivity(); // Lin's own room
        // Waits until the room socket has a member, so challenge messages have a joined room to
        // reach.
        await(() -> RoomSocketStandIn.memberCount("2005") > 0);
        GameRoundAnswers.roundSeconds = 1;
        // launch only records the intent on the room activity, so the next two lines take it and
        // build the setting screen by hand.
        GiftChallengeSettingActivity.launch(room, "2005", null);
        Intent next = shadowOf(room).getNextStartedActivity();
        Activity set = Robolectric.buildActivity(GiftChallengeSettingActivity.class, next).setup().get();
        StandInServerTest.tap(set.findViewById(R.id.btn_confirm));
        await(set::isFinishing);
        View screen = room.getWindow().getDecorView();
        await(() -> find(screen, GiftChallengeView.class) != null);
        StandInServerTest.assertTouchable(find(screen, GiftChallengeView.class));
        // With no gifts sent during the one-second round, the wait ends on the result popup, which
        // is checked for the failure title.
        await(() -> find(screen, GiftChallengeResultPopupView.class) != null);
        StandInServerTest.assertTouchable(find(screen, GiftChallengeResultPopupView.class));
        assertTrue(RoomScreensTest.shows(find(screen, GiftChallengeResultPopupView.class),
                room.getString(R.string.gift_challenge_result_fail_title)));
    }
}
