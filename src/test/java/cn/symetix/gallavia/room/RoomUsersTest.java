package cn.symetix.gallavia.room;

import static org.junit.Assert.assertTrue;
import static standin.server.StandInServerTest.await;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;

/** The users of a room: its audience list and the user card with its actions. */
@RunWith(RobolectricTestRunner.class)
public class RoomUsersTest {

    @After
    public void leave() {
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    @Test
    public void followFromTheUserCardIsSeenByTheNextRead() throws Exception {
        Fragment screen = RoomScreensTest.open("2004", NormalLiveRoomFragment2.class);
        User user = new User();
        user.mUid = "10002";
        user.mNickname = "Mei";
        LiveDialogUtil.showUserDialog(screen.getActivity(), user, LiveRoomShareObject.getInstance().getRoom());
        AtomicReference<TextView> follow = new AtomicReference<>();
        await(() -> {
            Fragment card = screen.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG);
            if (card != null && card.getView() != null)
                follow.set(card.getView().findViewById(R.id.follow_btn));
            // the card has read the relation: not followed yet
            return follow.get() != null && follow.get().getText().toString().equals(screen.getString(R.string.do_follow));
        });
        follow.get().performClick();
        await(() -> !follow.get().getText().toString().equals(screen.getString(R.string.do_follow)));

        UserRelationship read = new UserRelationship();
        AtomicReference<Boolean> done = new AtomicReference<>();
        read.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(true); }
            @Override public void onRequestFailed(RequestObj r) { done.set(false); }
        });
        read.getRelationShipWithMe("10002");
        await(() -> done.get() != null);
        assertTrue(read.isFollow);
    }

    /** The room's people count opens its user lists; the audience shows who is in the room. */
    @Test
    public void thePeopleCountOpensTheAudienceList() throws Exception {
        Fragment screen = RoomScreensTest.open("2004", NormalLiveRoomFragment2.class);
        await(() -> RoomSocketStandIn.memberCount("2004") == 1);
        screen.getView().findViewById(R.id.room_people_num).performClick();
        await(() -> {
            Fragment lists = screen.getChildFragmentManager().findFragmentByTag("TableUserListFragment");
            return lists != null && lists.getView() != null && RoomScreensTest.shows(lists.getView(), "Lin");
        });
    }
}
