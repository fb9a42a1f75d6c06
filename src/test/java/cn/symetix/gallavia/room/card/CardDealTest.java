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

/** The dealer's deal over the game socket (a test class of its own: a JVM per class, as the app's room singletons are per process). */
@RunWith(RobolectricTestRunner.class)
public class CardDealTest {

    /**
     * Runs CardGameTest's teardown on a fresh instance; that method uses only static calls, so no
     * state from this class is needed.
     */
    @After
    public void leave() {
        new CardGameTest().leave();
    }

    /** The dealer's deal gives each picked seat its cards, face down, on its player's page. */
    @Test
    public void aDealHandsEachPickedSeatItsCards() throws Exception {
        // The game has to be open, with both members on the game socket, before the dealer sends
        // anything.
        CardGameTest.startGame();
        CardDispatcherPresenter dealer = CardGameTest.dealer();
        // Hands is registered before dispatch so that no event from the deal can arrive while
        // nobody is listening.
        CardGameTest.Hands hands = new CardGameTest.Hands();
        EventBus.getDefault().register(hands);
        try {
            RoomUserStatus first = new RoomUserStatus();
            first.pos = 1;
            first.isSelected = true;
            RoomUserStatus second = new RoomUserStatus();
            second.pos = 2;
            second.isSelected = true;
            RoomUserStatus notPicked = new RoomUserStatus();
            notPicked.pos = 3;
            // Only positions 1 and 2 have isSelected set; position 3 is passed in too, so the deal
            // has to filter it out itself.
            assertTrue(dealer.dispatch(null, List.of(first, second, notPicked)));
            // Two entries in byPos means seats 1 and 2 each received a hand; byPos is a
            // ConcurrentHashMap, so polling it while events arrive is allowed.
            await(() -> hands.byPos.size() == 2);
            for (int pos : new int[]{1, 2}) {
                // One card per seat matches dealer()'s first-time settings, and isShowed false
                // means the hand is dealt face down.
                assertEquals(1, hands.byPos.get(pos).newCardItems.size());
                assertFalse(hands.byPos.get(pos).isShowed);
            }
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving Hands on the
            // process-wide default bus for any later test in this JVM.
            EventBus.getDefault().unregister(hands);
        }
    }
}
