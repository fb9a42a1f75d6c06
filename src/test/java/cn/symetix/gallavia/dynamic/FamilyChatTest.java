/*
 * Drives the family group chat and its helpers end to end in Robolectric, each test first signing
 * in through ChatTest.loginWithIm. Messages are seeded into group "fam_1" with sendAs, the chat is
 * opened from a plain host activity via FamilyGroupChatActivity2.launch, and the started intent is
 * built into the real activity. Activities started for a result are built the same way, and their
 * result is passed back by hand with receiveResult, since Robolectric does not deliver it. The
 * last test goes from the chat to GroupChatSetActivity2 and checks the saved nickname through
 * GroupInfoProvider.
 */
package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.TxImManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuigroup.model.GroupInfoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.edit.EditInputDialog;
import cn.symetix.gallavia.ui.GroupChatSetActivity2;
import standin.server.StandInServerTest;

/**
 * The family group chat: it opens with its newest message above the input bar; "@" typed on the keyboard opens the
 * member picker, the picked member is mentioned (by name) and the line is finished and sent by touch; the owner's
 * picker, whose list starts with "everyone", mentions the member found by search; in its settings,
 * my nickname in the group is saved once the server's word check passes.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyChatTest {

    /**
     * Types "@" into the chat input, picks the first member, then finishes the line and checks
     * both the shown text and the mention data on the sent message.
     */
    @Test
    public void typedAtPicksAMemberAndSendsAMention() throws Exception {
        ChatTest.loginWithIm();
        // Seeds the group history so the list has rows to lay out, with "hello family" sent last
        // so it is the newest message.
        V2TIMMessageManager.sendAs("ac_10002", V2TIMManager.getMessageManager().createTextMessage("hi"), null, "fam_1");
        V2TIMMessageManager.sendAs("ac_10001", V2TIMManager.getMessageManager().createTextMessage("hi all"), null, "fam_1");   // I'm in the chat
        for (String line : new String[]{"are you there", "we sing at nine", "room 2004", "bring a song", "hello family"})
            V2TIMMessageManager.sendAs("ac_10002", V2TIMManager.getMessageManager().createTextMessage(line), null, "fam_1");
        GroupInfo group = new GroupInfo();
        group.setId("fam_1");
        group.setGroupName("Family");
        // The owner is another user, so unlike the owner's picker below, the assertions here
        // expect the picker's first row to be Mei (ac_10002).
        group.setOwner("ac_10003");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FamilyGroupChatActivity2.launch(from, group);
        FamilyGroupChatActivity2 chat = Robolectric.buildActivity(FamilyGroupChatActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        StandInServerTest.keyboardOpensOnRequest(chat);
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);
        await(() -> StandInServerTest.withText(chat.findViewById(R.id.chat_msg_rcy), "hello family") != null);
        // getLocationInWindow fills {x, y}, so index 1 is the top edge. The newest row's bottom
        // (top plus height) must not pass below the input bar's top.
        int[] newest = new int[2], bar = new int[2];
        View line = StandInServerTest.withText(chat.findViewById(R.id.chat_msg_rcy), "hello family");
        line.getLocationInWindow(newest);
        chat.findViewById(R.id.input_fragment).getLocationInWindow(bar);
        assertTrue("the newest message is above the input bar", newest[1] + line.getHeight() <= bar[1]);

        StandInServerTest.assertTouchable((android.view.View) chat.findViewById(R.id.refresh_layout).getParent());   // the chat above its input
        StandInServerTest.assertTouchable(chat.findViewById(R.id.blank_vw));
        EditText input = chat.inputFragment.getView().findViewById(R.id.et_msg);
        StandInServerTest.tap(input);   // the keyboard opens
        input.getText().insert(0, "@");   // typed: the keyboard hides and the member picker opens
        AtomicReference<Intent> picked = new AtomicReference<>();
        // Each poll takes the next started-for-result activity, keeping only the one with request
        // code 100. Other starts are consumed and skipped.
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(chat).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 100) picked.set(next.intent);
            return picked.get() != null;
        });
        Intent pick = picked.get();
        AtUserSelectActivity picker = Robolectric.buildActivity(AtUserSelectActivity.class, pick).setup().get();
        RecyclerView members = picker.findViewById(R.id.recyclerView);
        await(() -> members.getChildCount() > 0);
        // A new counter for this wait, kept across its polls of loadsSettled.
        java.util.concurrent.atomic.AtomicInteger quiet = new java.util.concurrent.atomic.AtomicInteger();
        // the members' levels answered and the rows they redraw settled, as a finger is slower: a redrawn row replaces the old one
        await(() -> StandInServerTest.loadsSettled(com.garretra.kshare.http.KHttpRequest.class, quiet));
        // Lays out the list again so the row tapped next is the one now showing, not a replaced
        // one.
        StandInServerTest.settle(members);
        StandInServerTest.tap(members.getChildAt(0).findViewById(R.id.itemLayout));
        // Hands the picker's result code and intent to the chat under the original request intent,
        // as the system would on return.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        StandInServerTest.tap(input);   // the input stayed with the chat: the line goes on
        input.append("come sing");
        StandInServerTest.tap(chat.inputFragment.getView().findViewById(R.id.btn_send));
        List<TUIMessageBean> shown = chat.mAdapter.getDataSource();
        await(() -> {
            return !shown.isEmpty() && shown.get(shown.size() - 1).onGetDisplayString().endsWith("@Mei come sing")
                && shown.get(shown.size() - 1).getStatus() == TUIMessageBean.MSG_STATUS_SEND_SUCCESS;
        });
        // The mention is stored as a JSON array of IM user IDs, hence the quoted id.
        assertEquals("[\"ac_10002\"]", shown.get(shown.size() - 1).getV2TIMMessage().getCloudCustomData());
    }

    /**
     * Opens the picker directly as the group's owner and narrows it by search before picking.
     */
    @Test
    public void ownerSearchingAMemberMentionsThatMember() throws Exception {
        ChatTest.loginWithIm();
        V2TIMMessageManager.sendAs("ac_10002", V2TIMManager.getMessageManager().createTextMessage("hi"), null, "fam_1");   // Mei is in the group
        GroupInfo group = new GroupInfo();
        group.setId("fam_1");
        group.setGroupName("Family");
        // getTxUid gives the signed-in IM id, which makes me the owner.
        group.setOwner(TxImManager.getInstance().getTxUid());   // my group: its member list starts with "everyone"
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses request code 100, the same code the chat uses when it opens the picker.
        AtUserSelectActivity.launch(from, group, 100);
        AtUserSelectActivity picker = Robolectric.buildActivity(AtUserSelectActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView members = picker.findViewById(R.id.recyclerView);
        // More than one row: the "everyone" row plus at least Mei.
        await(() -> members.getChildCount() > 1);
        EditText search = picker.findViewById(R.id.search_edit_text);
        StandInServerTest.tap(search);
        search.getText().insert(0, "Mei");
        // The search must leave exactly one row, so the tap on child 0 below can only hit Mei.
        await(() -> members.getChildCount() == 1 && StandInServerTest.withText(members, "Mei") != null);
        java.util.concurrent.atomic.AtomicInteger quiet = new java.util.concurrent.atomic.AtomicInteger();
        await(() -> StandInServerTest.loadsSettled(com.garretra.kshare.http.KHttpRequest.class, quiet));
        StandInServerTest.settle(members);
        StandInServerTest.tap(members.getChildAt(0).findViewById(R.id.itemLayout));
        // The extra is an ArrayList, and String.valueOf prints its ids without quotes, unlike the
        // JSON at the end of the first test.
        assertEquals("[ac_10002]", String.valueOf(shadowOf(picker).getResultIntent().getStringArrayListExtra("user_id_select")));
    }

    /**
     * Sets my nickname in the group from the chat's settings, once with an accepted name and once
     * with a refused one.
     */
    @Test
    public void nicknameInTheGroupIsSavedAndASensitiveOneRefused() throws Exception {
        ChatTest.loginWithIm();
        GroupInfo group = new GroupInfo();
        group.setId("fam_1");
        group.setGroupName("Family");
        group.setOwner("ac_10003");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FamilyGroupChatActivity2.launch(from, group);
        FamilyGroupChatActivity2 chat = Robolectric.buildActivity(FamilyGroupChatActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        StandInServerTest.tap(chat.findViewById(R.id.to_seting_iv));
        GroupChatSetActivity2 settings = Robolectric.buildActivity(GroupChatSetActivity2.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        TextView nickname = settings.findViewById(R.id.chat_nickname_content_tv);
        // the server checks the name: "LinAlto" passes and is saved, one holding a word it holds as sensitive is refused
        for (String name : new String[]{"LinAlto", "赌博大王"}) {
            StandInServerTest.tap(settings.findViewById(R.id.chat_nickname_ll));
            // findFirst().get() throws if no EditInputDialog is attached, so the tap on
            // chat_nickname_ll must have shown it.
            EditInputDialog dialog = (EditInputDialog) settings.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof EditInputDialog).findFirst().get();
            EditText input = dialog.getView().findViewById(R.id.et_input);
            input.setText(name);
            // Submits the entered name; the server's answer arrives as a toast.
            StandInServerTest.tap(dialog.getView().findViewById(R.id.long_title));
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            // "修改成功" is the success toast and "含有敏感词" the refusal.
            assertEquals(name.equals("LinAlto") ? "修改成功" : "含有敏感词", ShadowToast.getTextOfLatestToast());
            // Clears the toast so the next pass waits for a new one, not the last pass's.
            ShadowToast.reset();
        }
        assertEquals("LinAlto", nickname.getText().toString());
        AtomicReference<String> saved = new AtomicReference<>();
        // The result is read just after the call, so the test relies on the callback having run by
        // then.
        new GroupInfoProvider().loadGroupInfo("fam_1", new IUIKitCallback<com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo>() {
            @Override public void onSuccess(com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo g) { saved.set(g.getMyNameInGroup()); }
        });
        assertEquals("LinAlto", saved.get());
    }
}
