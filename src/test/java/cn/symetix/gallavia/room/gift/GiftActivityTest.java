/*
 * Covers two cases of a user's gift wall, both signed in by phone. In the first, three of gift "1"
 * are bought for user 10003 through the request object, and the wall opened for that uid must show
 * the "x3" count, the gift's line and a row that takes a touch. In the second, the account's
 * extension marks the recent gifts as hidden: the privacy tip must show, and a pull on the list
 * must end with no refreshing label left on screen.
 */
package cn.symetix.gallavia.room.gift;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Extension;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInData;
import standin.server.StandInServerTest;

/** A user's gift wall: the gifts the user got lately, with their senders, each row taking a touch. */
@RunWith(RobolectricTestRunner.class)
public class GiftActivityTest {

    @After
    public void signOut() {
        StandInData.reset();
    }

    /**
     * Searches depth-first for a TextView whose whole text equals the given text, so "x3" does not
     * match a longer text that merely contains it.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return true;
        // The instanceof test in the loop condition lets a leaf view end the search with no cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }

    @Test
    public void aGiftBoughtForAUserShowsOnTheirWall() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Gift gift = new Gift();
        gift.gid = "1";
        gift.count = 3;
        gift.touser = new Gift.SimpleUser();
        gift.touser.uid = "10003";
        // Holds the error number from whichever callback fires, so the wait below ends on either a
        // finished or a failed buy; the wall's checks then show whether the gift landed.
        AtomicReference<Integer> done = new AtomicReference<>();
        gift.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(r.getErrno()); }
            @Override public void onRequestFailed(RequestObj r) { done.set(r.getErrno()); }
        });
        // The listener is set before the call, so an answer that arrives early is still recorded.
        gift.buyGift();
        await(() -> done.get() != null);

        // The wall is opened for the receiver, known here only by uid 10003.
        Account bo = new Account();
        bo.uid = "10003";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class).putExtra("account", bo);
        Activity wall = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
        View root = wall.getWindow().getDecorView();
        // Each poll advances the main looper by 50 ms, so the wall's list answer is delivered and
        // bound; "x3" is the count of 3 set on the gift.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shows(root, "x3");
        });
        assertTrue(shows(root, "sent Flower"));
        // the list's rows: the sender's avatar and the row open the sender's zone
        StandInServerTest.assertTouchable((View) StandInServerTest.withId(root, R.id.gift_item_layout).get(0).getParent().getParent());
    }

    /** Pulling the recent gifts of a user who hid them from others ends the pull: no spinner stays turning. */
    @Test
    public void pullingAListTheUserHidEndsThePull() throws Exception {
        awaitConfig();
        StandInServerTest.loginByPhone();
        Account bo = new Account();
        bo.uid = "10003";
        // A gift_recent_lowkey of 1 puts the account in the case where the user hid recent gifts
        // from others.
        Extension hidden = new Extension();
        hidden.gift_recent_lowkey = 1;
        bo.setExtension(hidden);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class).putExtra("account", bo);
        Activity wall = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
        View root = wall.getWindow().getDecorView();
        // The tip is read from resources, so the match follows the app's own text rather than a
        // literal.
        String tip = wall.getString(R.string.tip_privacy_forbidden);
        // The tip must be both present and visible before the pull, so the drag acts on a list
        // that has already shown the hidden state.
        await(() -> {
            View shown = StandInServerTest.withText(root, tip);
            return shown != null && shown.isShown();
        });
        // A 400-pixel drag on the list starts a pull-to-refresh.
        StandInServerTest.drag(root.findViewById(R.id.rev), 400);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The pull counts as ended when the refreshing label is either gone from the tree or
            // hidden.
            View spinner = StandInServerTest.withText(root, "正在刷新…");
            return spinner == null || !spinner.isShown();
        });
    }
}
