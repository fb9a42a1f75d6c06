package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import standin.server.StandInServerTest;

/** My recent visitors and the gifts I got: fetched from the server (hall_promptmsg) and listed, each row naming its sender. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsAndGiftsTest {

    private static ListView list;

    private static ListAdapter open(Activity from, String type) throws Exception {
        SimpleMessageActivity.launch(from, true, type);
        SimpleMessageActivity page = Robolectric.buildActivity(SimpleMessageActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        list = ((PullToRefreshListView) page.findViewById(R.id.public_items_listview)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 1);
        assertEquals(View.GONE, page.findViewById(R.id.no_result_layout).getVisibility());
        StandInServerTest.assertTouchable(page.getWindow().getDecorView());
        ListAdapter a = list.getAdapter(); // the list view wraps the page's adapter with its header and footer
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    @Test
    public void recentVisitorsAndReceivedGiftsAreListed() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        // the stand-in's phone user (Lin) was visited by Mei and got a cake from Bo
        ListAdapter visitors = open(from, "recent");
        assertEquals(1, visitors.getCount());
        assertEquals("10002", ((GuangChang.Item) visitors.getItem(0)).from.mUid);
        // a visitor's row opens what the visit was about
        StandInServerTest.tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        assertEquals(GuangChangTurnActivity.class.getName(), shadowOf((Activity) list.getContext()).getNextStartedActivity().getComponent().getClassName());

        ListAdapter gifts = open(from, "gift");
        assertEquals(1, gifts.getCount());
        GuangChang.Item cake = (GuangChang.Item) gifts.getItem(0);
        assertEquals("10003", cake.from.mUid);
        assertEquals(2, cake.gid);
    }

    /** A reply to a gift, written after the app went to the background and came back, is sent: the server's answer shows
     *  (the stand-in's gift was given on no work, so it answers that there is no such work). */
    @Test
    public void aGiftIsRepliedToAfterTheAppComesBack() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleMessageActivity.launch(from, true, "gift");
        org.robolectric.android.controller.ActivityController<SimpleMessageActivity> page = Robolectric.buildActivity(SimpleMessageActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        ListView gifts = ((PullToRefreshListView) page.get().findViewById(R.id.public_items_listview)).getRefreshableView();
        await(() -> gifts.getAdapter() != null && gifts.getChildCount() > 1);
        StandInServerTest.keyboardOpensOnRequest(page.get());
        StandInServerTest.tap(gifts.getChildAt(1 - gifts.getFirstVisiblePosition()).findViewById(R.id.tv_reply));
        page.pause().stop().restart().start().resume();
        View input = ((android.support.v4.app.DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("WeiboInputWrapperFragment")).getDialog().getWindow().getDecorView();
        ((android.widget.EditText) input.findViewById(R.id.et_msg)).setText("thank you");
        StandInServerTest.tap(input.findViewById(R.id.btn_send));
        await(() -> "no such work".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
