/*
 * Checks that a deal reaches the card hands on the room's desk and that tapping a seat's cards
 * opens that player's card page. After startGame, seats 0 and 3 are dealt through
 * CardGameTest.dealer(), and the test polls until both seats' CardPlayView holds items. It then
 * waits for seat 3's card container to be laid out, checks each visible card has a real size, and
 * taps the container. The test passes when a CardShowFragment fills card_player_container.
 */
package cn.symetix.gallavia.room.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.card.activity.CardSettingActivity;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.card.fragment.CardShowFragment;
import cn.symetix.gallavia.room.card.fragment.SelectorFragment;
import cn.symetix.gallavia.room.card.model.SettingCode;
import cn.symetix.gallavia.room.card.presenter.CardDispatcherPresenter;
import cn.symetix.gallavia.room.card.presenter.uii.CardDispatcherUII;
import cn.symetix.gallavia.room.card.view.CardPlayView;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import standin.server.GameAnswers;
import standin.server.RoomSocketStandIn;
import standin.server.StandInServerTest;

/** A seat's dealt cards open its player's card page (a test class of its own: a JVM per class). */
@RunWith(RobolectricTestRunner.class)
public class CardSeatPreviewTest {

    /**
     * Shared teardown from CardGameTest, run on a fresh instance.
     */
    @After
    public void leave() {
        new CardGameTest().leave();
    }

    /** A deal reaches each seat's hand on the desk (the first and a later seat); tapping a seat's cards opens that player's card page over the room. */
    @Test
    public void aSeatsDealtCardsOpenItsPlayersCardPage() throws Exception {
        LiveRoomAgoraFragment2 room = CardGameTest.startGame();
        RoomUserStatus first = new RoomUserStatus();
        // Positions 0 and 3 cover the first seat and a later one, so a deal that reached only seat
        // 0 would not pass.
        first.pos = 0;
        first.isSelected = true;
        RoomUserStatus seat = new RoomUserStatus();
        seat.pos = 3;
        seat.isSelected = true;
        assertTrue(CardGameTest.dealer().dispatch(null, List.of(first, seat)));
        // Each pass runs 200 ms of main-looper time, then returns false as soon as either seat
        // still lacks cards.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (int pos : new int[]{0, 3}) {
                CardPlayView hand = room.cardDesk.findChildCardPlayerByPos(pos);
                // The desk may not have a view for a position yet, and a view may not have its
                // items yet; both count as not dealt.
                if (hand == null || hand.getCardItems() == null || hand.getCardItems().isEmpty())
                    return false;
            }
            return true;
        });
        // the seat shows its dealt cards (face down: their count) at the seat's card size
        android.widget.LinearLayout cards = room.cardDesk.findChildCardPlayerByPos(3).getCardsContainer();
        // Having items does not mean the card views are laid out, so this waits until the
        // container is on screen with children.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cards.isShown() && cards.getChildCount() > 0;
        });
        // Only visible children are counted; a card with zero width or height fails with a message
        // such as "card 0 is 0x40".
        int shown = 0;
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (card.getVisibility() != View.VISIBLE)
                continue;
            shown++;
            assertTrue("card " + i + " is " + card.getWidth() + "x" + card.getHeight(), card.getWidth() > 0 && card.getHeight() > 0);
        }
        // A count above zero makes sure the size check above ran on at least one card and did not
        // pass with nothing visible.
        assertTrue(shown > 0);
        // The tap goes to the grid item at adapter position 3, the seat dealt as pos 3, on its
        // ll_card_container.
        StandInServerTest.tap(room.mGridVideoViewContainer.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_card_container));
        // Idling commits the fragment transaction the tap starts, so the child fragment manager
        // can be queried right away.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.getChildFragmentManager().findFragmentById(R.id.card_player_container) instanceof CardShowFragment);
        assertTrue(room.card_player_container.getChildCount() > 0);
    }
}
