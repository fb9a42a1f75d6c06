package cn.symetix.gallavia.room;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.withText;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageActivity3;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.agora.MultiRoomMicTest;
import cn.symetix.gallavia.room.agora.ui.dialog.ChatPrivateDialog;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.RoomScreensTest;
import cn.symetix.gallavia.room.fullshow.FullLiveUserListFragment;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import standin.server.RoomSocketStandIn;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/** The users of a room: its audience list and the user card with its actions. */
@RunWith(RobolectricTestRunner.class)
public class RoomUsersTest {

    private Socket other;

    @After
    public void leave() throws IOException {
        if (other != null)
            other.close();
        new RoomScreensTest().leave();
        StandInData.reset();
    }

    /** Mei (10002) joins the room's socket as a second member, with the given commands after the join. */
    private void meiJoins(String rid, String... commands) throws Exception {
        int before = RoomSocketStandIn.memberCount(rid);
        String[] at = RoomSocketStandIn.start().split(":");
        other = new Socket(at[0], Integer.parseInt(at[1]));
        StringBuilder lines = new StringBuilder("cmd=join&uid=10002&name=Mei&room=" + rid + "\n");
        for (String c : commands)
            lines.append(c).append("&uid=10002\n");
        other.getOutputStream().write(lines.toString().getBytes(StandardCharsets.UTF_8));
        other.getOutputStream().flush();
        await(() -> RoomSocketStandIn.memberCount(rid) == before + 1);
    }

    /** Opens Mei's user card as the room does and returns its view once it has read the relation. */
    private static View card(Fragment screen) throws Exception {
        User user = new User();
        user.mUid = "10002";
        user.mNickname = "Mei";
        LiveDialogUtil.showUserDialog(screen.getActivity(), user, LiveRoomShareObject.getInstance().getRoom());
        return shownCard(screen);
    }

    /**
     * Mei's user card once it shows in the room screen and has read the relation and then the black list (its
     * relation object drops a follow sent while a read is on its way, as a user waits for the card to load).
     */
    private static View shownCard(Fragment screen) throws Exception {
        AtomicReference<Fragment> card = new AtomicReference<>();
        java.lang.reflect.Field relation = UserInfoDialog.class.getDeclaredField("userRelationship");
        relation.setAccessible(true);
        await(() -> {
            card.set(screen.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG));
            try {
                return card.get() != null && card.get().getView() != null && ((TextView) card.get().getView().findViewById(R.id.follow_btn))
                        .getText().toString().equals(screen.getString(R.string.do_follow))
                        && ((RequestObj) relation.get(card.get())).getStatus() != RequestObj.RequestStatus.Requesting;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        return card.get().getView();
    }

    /** Picks the item (row or button) showing {@code text} in the latest dialog (a title of the same words is passed over). */
    public static void pick(String text) throws Exception {
        AtomicReference<View> found = new AtomicReference<>();
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            found.set(d == null ? null : item(d.getWindow().getDecorView(), text));
            return found.get() != null;
        });
        StandInServerTest.tap(found.get());
    }

    /** The row or the clicked view under v that shows {@code text}, or null. */
    private static View item(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View at = v;
            while (at.getParent() instanceof View && !(at.getParent() instanceof ListView) && !at.hasOnClickListeners())
                at = (View) at.getParent();
            if (at.hasOnClickListeners() || at.getParent() instanceof ListView)
                return at;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = item(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void theCardsGiftButtonOpensTheGiftPanelAimedAtTheUser() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        StandInServerTest.tap(card(screen).findViewById(R.id.dynamicRightBtn));
        java.lang.reflect.Field f = cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment.class.getDeclaredField("mSendGiftBottomDialog");
        f.setAccessible(true);
        await(() -> {
            SendGiftBottomDialog panel;
            try {
                panel = (SendGiftBottomDialog) f.get(screen);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return panel != null && panel.isShowing() && panel.getToUser() != null && "10002".equals(panel.getToUser().mUid);
        });
    }

    /** A private message needs the room's phone check first: an unchecked user is sent to it. */
    @Test
    public void theCardsPrivateMessageAsksAnUncheckedUserForThePhoneCheck() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        StandInServerTest.tap(card(screen).findViewById(R.id.sms_talk_btn));
        awaitStarted(EnterPhoneActivity.class);
    }

    /** The owner kicks a user from the card's menu: the user is put out of the room socket. */
    @Test
    public void theOwnerKicksAUserOutOfTheRoom() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2005", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2005") == 1);
        meiJoins("2005");
        StandInServerTest.tap(card(screen).findViewById(R.id.more_btn));
        pick(screen.getString(R.string.kick_out));
        pick(screen.getString(R.string.ensure));
        await(() -> RoomSocketStandIn.memberCount("2005") == 1);
    }

    /** A plain member's menu on another member's card offers no kick (only the owner and admins may). */
    @Test
    public void aPlainMembersMenuOffersNoKick() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        StandInServerTest.tap(card(screen).findViewById(R.id.more_btn));
        AtomicReference<View> menu = new AtomicReference<>();
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && withText(d.getWindow().getDecorView(), screen.getString(R.string.shielding)) != null)
                menu.set(d.getWindow().getDecorView());
            return menu.get() != null;
        });
        assertFalse(withText(menu.get(), screen.getString(R.string.kick_out)) != null);
    }

    /** The owner names a user admin from the card's menu; the room then counts the user as one. */
    @Test
    public void theOwnerMakesAUserAdmin() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2005", NormalLiveRoomFragment2.class));
        StandInServerTest.tap(card(screen).findViewById(R.id.more_btn));
        pick(screen.getString(R.string.add_vice));
        await(() -> RoomUtils.isViceUser(LiveRoomShareObject.getInstance().getRoom(), "10002"));
    }

    /** Tapping a user's line in the room chat addresses the next message to the user: the input shows "@name". */
    @Test
    public void tappingAChatLineAddressesTheUser() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") == 1);
        meiJoins("2004");
        ListView chat = screen.getView().findViewById(R.id.public_items_listview);
        AtomicReference<View> line = new AtomicReference<>();
        await(() -> {
            for (int i = 0; i < chat.getChildCount(); i++)
                if (RoomScreensTest.shows(chat.getChildAt(i), "Mei"))
                    line.set(chat.getChildAt(i));
            return line.get() != null;
        });
        int at = chat.getPositionForView(line.get());
        StandInServerTest.tap(line.get());
        await(() -> hint(screen.getActivity().getWindow().getDecorView(), "@Mei"));
    }

    private static boolean hint(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getHint() != null && ((TextView) v).getHint().toString().startsWith(text))
            return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (hint(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }

    /** The mic list shows who queues for the mic (live_getmics). */
    @Test
    public void theMicListShowsTheQueuedUsers() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") == 1);
        // Bo sings, so Mei's request queues
        cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member bo = new cn.symetix.gallavia.room.agora.MultiRoomMicTest.Member("2004", "10003", "Bo");
        bo.send("cmd", "reqmic", "bzid", "502", "media", "audio");
        await(() -> "10003".equals(RoomSocketStandIn.singer("2004")));
        meiJoins("2004", "cmd=reqmic");
        await(() -> RoomSocketStandIn.micQueue("2004") == 1);
        // the user has passed the room's phone check (what the check posts on success)
        org.greenrobot.eventbus.EventBus.getDefault().post(new cn.symetix.gallavia.event.AuthPhoneSucEvent());
        StandInServerTest.tap(screen.getView().findViewById(R.id.room_mic_layout));
        AtomicReference<View> list = new AtomicReference<>();
        await(() -> {
            for (Fragment f : screen.getChildFragmentManager().getFragments())
                if (f instanceof FullLiveUserListFragment && f.getView() != null && RoomScreensTest.shows(f.getView(), "Mei"))
                    list.set(f.getView());
            return list.get() != null;
        });
        StandInServerTest.assertTouchable(list.get());
        bo.close();
    }

    /** The VIP tab of the user lists shows the room's VIPs among its members. */
    @Test
    public void theVipTabShowsTheRoomsVips() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") == 1);
        meiJoins("2004");
        StandInServerTest.tap(screen.getView().findViewById(R.id.room_people_num));
        AtomicReference<ViewPager> pager = new AtomicReference<>();
        await(() -> {
            Fragment lists = screen.getChildFragmentManager().findFragmentByTag("TableUserListFragment");
            if (lists != null && lists.getView() != null)
                pager.set(lists.getView().findViewById(R.id.pager));
            return pager.get() != null;
        });
        pager.get().setCurrentItem(0);
        Fragment vip = ((android.support.v4.app.FragmentPagerAdapter) pager.get().getAdapter()).getItem(0);
        await(() -> vip.getView() != null && RoomScreensTest.shows(vip.getView(), "Mei"));
        // Lin is in the room but no VIP of it
        assertFalse(RoomScreensTest.shows(vip.getView(), "Lin"));
    }

    /**
     * From the audience list a user opens a member's card, follows them (the next read sees it) and starts a private
     * chat (phone confirmed), which closes the card and opens her chat, where a typed line reaches her, all by touch; the
     * list and the card take touches.
     */
    @Test
    public void aMembersCardFromTheAudienceFollowsAndStartsAPrivateChat() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") == 1);
        meiJoins("2004");
        StandInServerTest.tap(screen.getView().findViewById(R.id.room_people_num));
        View row = meiInTheAudience(screen);
        View lists = screen.getChildFragmentManager().findFragmentByTag("TableUserListFragment").getView();
        StandInServerTest.settle(lists.findViewById(R.id.indicator));
        // the title bar and the audience page (the pager's other pages lie beside the window)
        StandInServerTest.assertTouchable((View) lists.findViewById(R.id.old_title_center).getParent());
        ViewPager pager = lists.findViewById(R.id.pager);
        StandInServerTest.assertTouchable(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView());
        StandInServerTest.tap(row);
        pick("查看用户资料"); // the row's menu
        View card = shownCard(screen);
        StandInServerTest.assertTouchable(card);
        TextView follow = card.findViewById(R.id.follow_btn);
        StandInServerTest.tap(follow);
        await(() -> !follow.getText().toString().equals(screen.getString(R.string.do_follow)));

        UserRelationship read = new UserRelationship();
        AtomicReference<Boolean> done = new AtomicReference<>();
        read.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj r) { done.set(true); }
            @Override public void onRequestFailed(RequestObj r) { done.set(false); }
        });
        read.getRelationShipWithMe("10002");
        await(() -> done.get() != null);
        assertTrue(read.isFollow);

        // the user has passed the room's phone check (what the check posts on success)
        org.greenrobot.eventbus.EventBus.getDefault().post(new cn.symetix.gallavia.event.AuthPhoneSucEvent());
        StandInServerTest.tap(card.findViewById(R.id.sms_talk_btn));
        MessageActivity3 chat = chatWithMei();
        assertTrue(screen.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG) == null);

        // a line typed in the chat, with the keyboard open, reaches Mei
        StandInServerTest.keyboardOpensOnRequest(chat);
        EditText field = chat.findViewById(R.id.et_msg);
        StandInServerTest.tap(field);
        field.setText("see you at nine");
        StandInServerTest.tap(chat.findViewById(R.id.btn_send));
        await(() -> withText(chat.findViewById(R.id.chat_msg_rcy), "see you at nine") != null);
        AtomicReference<List<V2TIMMessage>> got = new AtomicReference<>();
        V2TIMManager.getInstance().login("ac_10002", "sig", null);
        V2TIMManager.getMessageManager().getC2CHistoryMessageList("ac_10001", 20, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override public void onSuccess(List<V2TIMMessage> l) { got.set(l); }
            @Override public void onError(int code, String desc) {}
        });
        V2TIMManager.getInstance().login("ac_10001", "sig", null); // back to the app's user (the IM stand-in outlives the test)
        assertTrue(got.get().stream().anyMatch(m -> "ac_10001".equals(m.getSender()) && m.getCustomElem() != null
                && new String(m.getCustomElem().getData()).contains("\"see you at nine\"")));
    }

    /**
     * The room's 私聊 (phone check passed) lists the user's conversations with Mei's "Hello"; her row opens her chat, which
     * shows it, and its settings, all by touch.
     */
    @Test
    public void theRoomsPrivateChatsListMeisConversationAndOpenIt() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        org.greenrobot.eventbus.EventBus.getDefault().post(new cn.symetix.gallavia.event.AuthPhoneSucEvent());
        StandInServerTest.tap(screen.getView().findViewById(R.id.room_private_message_btn));
        AtomicReference<View> row = new AtomicReference<>();
        await(() -> {
            Fragment chats = screen.getChildFragmentManager().findFragmentByTag(ChatPrivateDialog.TAG);
            row.set(chats == null || chats.getView() == null ? null : withText(chats.getView(), "Hello"));
            return row.get() != null && row.get().isShown();
        });
        StandInServerTest.assertTouchable(row.get().getRootView());
        while (!row.get().hasOnClickListeners())
            row.set((View) row.get().getParent());
        StandInServerTest.tap(row.get());
        MessageActivity3 chat = chatWithMei();
        // its settings open over it, and the blank area above them closes them
        StandInServerTest.backCloses(StandInServerTest.started(() -> StandInServerTest.tap(chat.findViewById(R.id.to_seting_iv))), R.id.blank_vw);
    }

    /** Waits until the app has started that screen (the started screens before it are passed over). */
    private static Intent awaitStarted(Class<?> screen) throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && screen.getName().equals(next.getComponent().getClassName()))
                started.set(next);
            return started.get() != null;
        });
        return started.get();
    }

    /** Sets up the private chat with Mei that the app has started, once it shows her "Hello"; the chat takes touches. */
    private static MessageActivity3 chatWithMei() throws Exception {
        MessageActivity3 chat = Robolectric.buildActivity(MessageActivity3.class, awaitStarted(MessageActivity3.class)).setup().get();
        await(() -> withText(chat.findViewById(R.id.chat_msg_rcy), "Hello") != null);
        StandInServerTest.assertTouchable(chat.findViewById(R.id.content_ll));
        return chat;
    }

    /** Mei's row in the room's audience list, once it shows. */
    private static View meiInTheAudience(Fragment screen) throws Exception {
        AtomicReference<View> row = new AtomicReference<>();
        await(() -> {
            Fragment lists = screen.getChildFragmentManager().findFragmentByTag("TableUserListFragment");
            for (View v : lists == null || lists.getView() == null ? java.util.List.<View>of() : StandInServerTest.withId(lists.getView(), R.id.item_layout))
                if (v.isShown() && RoomScreensTest.shows(v, "Mei"))
                    row.set(v);
            return row.get() != null;
        });
        return row.get();
    }

    /** A seated member's card opens from the seat in the multi room; the user follows them and closes it, by touch. */
    @Test
    public void aSeatedMembersCardInTheMultiRoomFollowsByTouch() throws Exception {
        LiveRoomAgoraFragment2 room = (LiveRoomAgoraFragment2) RoomScreensTest.entered(RoomScreensTest.open("2003", LiveRoomAgoraFragment2.class));
        // the room sets out its seats once it has read its channel (live_agoraio) after the join: a seat taken before is lost
        await(() -> room.mGridVideoViewContainer.getAdapter() != null);
        try (MultiRoomMicTest.Member mei = new MultiRoomMicTest.Member("2003", "10002", "Mei")) {
            // Mei asks for the mic, is agreed and takes her seat
            mei.send("cmd", "x_reqmic", "media", "audio");
            mei.send("cmd", "x_confirm", "destuid", "10002", "ack", "accept");
            await(() -> mei.find("openmic") != null);
            mei.send("cmd", "media", "media", "audio");
            AtomicReference<View> seat = new AtomicReference<>();
            await(() -> {
                for (int i = 0; i < room.mGridVideoViewContainer.getAdapter().getItemCount(); i++)
                    if (room.mGridVideoViewContainer.getItem(i).isUpMic() && "10002".equals(room.mGridVideoViewContainer.getItem(i).getUser().mUid)
                            && room.mGridVideoViewContainer.findViewHolderForAdapterPosition(i) != null)
                        seat.set(room.mGridVideoViewContainer.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.video_view_container));
                return seat.get() != null;
            });
            StandInServerTest.tap(seat.get());
            long tapped = System.currentTimeMillis();
            View card = shownCard(room);
            StandInServerTest.assertTouchable(card);
            TextView follow = card.findViewById(R.id.follow_btn);
            StandInServerTest.tap(follow);
            await(() -> !follow.getText().toString().equals(room.getString(R.string.do_follow)));
            StandInServerTest.tap(card.findViewById(R.id.close_btn));
            await(() -> room.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG) == null);

            // her card again: its private chat, once the phone check has passed, opens a chat with her
            org.greenrobot.eventbus.EventBus.getDefault().post(new cn.symetix.gallavia.event.AuthPhoneSucEvent());
            Thread.sleep(Math.max(0, tapped + 1000 - System.currentTimeMillis())); // a seat takes no second tap within 1 s (NoDoubleClickListener)
            StandInServerTest.tap(seat.get());
            await(() -> room.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG) != null
                    && room.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG).getView() != null);
            StandInServerTest.tap(room.getChildFragmentManager().findFragmentByTag(UserInfoDialog.TAG).getView().findViewById(R.id.sms_talk_btn));
            awaitStarted(MessageActivity3.class);
        }
    }

    /** The room's people count opens its user lists; the audience shows who is in the room. */
    @Test
    public void thePeopleCountOpensTheAudienceList() throws Exception {
        Fragment screen = RoomScreensTest.entered(RoomScreensTest.open("2004", NormalLiveRoomFragment2.class));
        await(() -> RoomSocketStandIn.memberCount("2004") == 1);
        StandInServerTest.tap(screen.getView().findViewById(R.id.room_people_num));
        await(() -> {
            Fragment lists = screen.getChildFragmentManager().findFragmentByTag("TableUserListFragment");
            return lists != null && lists.getView() != null && RoomScreensTest.shows(lists.getView(), "Lin");
        });
        // the lists' title bar and tab strip (their pages' rows are the lists' own layouts)
        View lists = screen.getChildFragmentManager().findFragmentByTag("TableUserListFragment").getView();
        StandInServerTest.settle(lists.findViewById(R.id.indicator));
        StandInServerTest.assertTouchable(lists.findViewById(R.id.indicator));
        StandInServerTest.assertTouchable((View) lists.findViewById(R.id.old_title_back_btn).getParent());
        StandInServerTest.tap(lists.findViewById(R.id.old_title_back_btn));
        await(() -> !screen.getChildFragmentManager().findFragmentByTag("TableUserListFragment").isAdded());
    }
}
