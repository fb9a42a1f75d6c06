package cn.symetix.gallavia.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.server.StandInServerTest.awaitConfig;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.game.fragment.LuckyDialogFragment;
import cn.symetix.gallavia.game.view.LuckyDialogViewController;
import cn.symetix.gallavia.game.view.McPkDialogViewController;
import cn.symetix.gallavia.input.input.MultiRoomMessageInputFragment;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.room.agora.ui.dialog.ChatMessageActivity;
import cn.symetix.gallavia.room.agora.ui.dialog.ChatPrivateActivity;
import cn.symetix.gallavia.room.gift.SendGiftWeiboDialog;
import cn.symetix.gallavia.room.livehall.LiveHallActivity;
import cn.symetix.gallavia.room.message.User;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The older room screens (live hall, chat screens, user cards, gift dialogs, lucky wheel) open. */
@RunWith(RobolectricTestRunner.class)
public class OlderRoomScreensTest {

    @After
    public void reset() {
        StandInData.reset();
    }

    /**
     * A chat Talk with only its id, name and summary set; both chat screens get their talks from
     * here.
     */
    private static Talk talk(String id, String name, String summary) {
        Talk talk = new Talk();
        talk.setId(id);
        talk.setName(name);
        talk.setSummary(summary);
        return talk;
    }

    @Test
    public void theOlderRoomActivitiesOpen() throws Exception {
        awaitConfig();
        LiveHallActivity hall = Robolectric.buildActivity(LiveHallActivity.class).setup().get();
        // The hall's pager has two pages: head_rb_1 moves it to page 1 and btn_hot back to page 0,
        // so checking after each tap shows that the tap itself changed the page.
        assertEquals(2, ((ViewPager) hall.findViewById(R.id.pager)).getAdapter().getCount());
        StandInServerTest.tap(hall.findViewById(R.id.head_rb_1));
        assertEquals(1, ((ViewPager) hall.findViewById(R.id.pager)).getCurrentItem());
        StandInServerTest.tap(hall.findViewById(R.id.btn_hot));
        assertEquals(0, ((ViewPager) hall.findViewById(R.id.pager)).getCurrentItem());
        StandInServerTest.assertTouchable(hall.getWindow().getDecorView());

        // The chat screen reads its talk from the "talk" extra; the talk's name is what
        // chatUserName must show.
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatMessageActivity.class)
                .putExtra("talk", talk("10002", "Mei", "hi"));
        ActivityController<ChatMessageActivity> chatScreen = Robolectric.buildActivity(ChatMessageActivity.class, chat).setup();
        assertEquals("Mei", ((TextView) chatScreen.get().findViewById(R.id.chatUserName)).getText().toString());
        // turning the phone: the screen is made anew, its input board by the framework
        ShadowLooper.idleMainLooper();
        chatScreen.recreate();
        ShadowLooper.idleMainLooper();
        // After the recreate, fl_input must again hold a MultiRoomMessageInputFragment, and the
        // talk's name must still show.
        assertTrue(chatScreen.get().getSupportFragmentManager().findFragmentById(R.id.fl_input) instanceof MultiRoomMessageInputFragment);
        assertEquals("Mei", ((TextView) chatScreen.get().findViewById(R.id.chatUserName)).getText().toString());

        ArrayList<Talk> talks = new ArrayList<>();
        talks.add(talk("10002", "Mei", "hi"));
        Bundle bundle = new Bundle();
        // The talk list goes into a Bundle under EXTRA_TALK_LIST, and the Bundle goes into the
        // intent under EXTRA_TALK_BUNDLE. With one talk in, the list shows one row.
        bundle.putSerializable(ChatPrivateActivity.EXTRA_TALK_LIST, talks);
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ChatPrivateActivity.class)
                .putExtra(ChatPrivateActivity.EXTRA_TALK_BUNDLE, bundle);
        ChatPrivateActivity privateActivity = Robolectric.buildActivity(ChatPrivateActivity.class, list).setup().get();
        assertEquals(1, ((ListView) privateActivity.findViewById(R.id.public_items_listview)).getAdapter().getCount());
    }

    /** The family page made again after a turn of the phone still gives its member list the room. */
    @Test
    public void theFamilyPageKeepsItsRoomWhenTheScreenTurns() throws Exception {
        awaitConfig();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        Room room = new Room();
        room.rid = "2004";
        // commitNow adds the fragment at once, so it exists before the recreate. The "family" tag
        // is how it is found again in the new activity.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FamilyFragment(room, new com.garretra.kshare.requestobjs.Club("1")), "family").commitNow();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        Fragment family = screen.get().getSupportFragmentManager().findFragmentByTag("family");
        // The family page's first child fragment is taken as its member list. Its head_title must
        // show the farmily_member string after the turn.
        Fragment members = family.getChildFragmentManager().getFragments().get(0);
        assertEquals(screen.get().getString(R.string.farmily_member), ((TextView) members.getView().findViewById(R.id.head_title)).getText().toString());
    }

    @Test
    public void theOlderRoomFragmentsAndDialogsShow() throws Exception {
        awaitConfig();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Room room = new Room();
        room.rid = "2004";
        User user = new User();
        user.mUid = "10002";
        user.mNickname = "Mei";

        Fragment rank = new RoomRankFragment(room);
        // Each fragment is added with commitNow, so its view is already made when getView is
        // checked on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rank).commitNow();
        assertNotNull(rank.getView());
        Fragment micers = new UserListFragment(null, room, UserListFragment.UserListType.Micer_List);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, micers).commitNow();
        assertNotNull(micers.getView());

        Fragment family = new FamilyFragment(room, new com.garretra.kshare.requestobjs.Club("1"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, family).commitNow();
        assertNotNull(family.getView());
        PeopleAdapter people = new PeopleAdapter(activity, room, false);
        // An adapter holding one user: row 0 is built with no view to reuse, under a FrameLayout
        // parent.
        people.addItem(user, true);
        assertNotNull(people.getView(0, null, new android.widget.FrameLayout(activity)));
        // These dialogs are only shown; the test checks nothing about them beyond show returning.
        new cn.symetix.gallavia.room.gift.SendGiftDialog(activity, user, "2004").show();

        new LiveUserDialog(activity, user, room).show();
        new LiveUserDialog2(activity, user, room).show();
        new SendGiftWeiboDialog(activity, new Gift()).show();

        LuckyDialogFragment lucky = LuckyDialogFragment.newInstance();
        lucky.show(activity.getSupportFragmentManager(), "lucky");
        // The dialog fragment's show is a transaction: idling the looper commits it before
        // getDialog is read.
        ShadowLooper.idleMainLooper();
        assertNotNull(lucky.getDialog());

        LuckyDialogViewController wheel = LuckyDialogViewController.newInstance(activity);
        // updateView runs before the wheel's view is checked.
        wheel.updateView();
        assertNotNull(wheel.getView());
        assertNotNull(McPkDialogViewController.newInstance(activity));

        android.widget.FrameLayout controls = new android.widget.FrameLayout(activity);
        cn.symetix.gallavia.room.test.LiveController controller = new cn.symetix.gallavia.room.test.LiveController(activity,
                controls, new android.widget.FrameLayout(activity), new android.widget.FrameLayout(activity));
        // Setting the AudioPlay type must add exactly one child to the first FrameLayout given to
        // the controller.
        controller.setControllerType(cn.symetix.gallavia.room.test.LiveController.LiveControllerType.AudioPlay);
        assertEquals(1, controls.getChildCount());
    }
}
