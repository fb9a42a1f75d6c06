package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.symetix.gallavia.R;
import standin.server.StandInServerTest;

/**
 * The family group chat: "@" typed on the keyboard opens the member picker, the picked member is mentioned (by name)
 * and the line is finished and sent by touch.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyChatTest {

    @Test
    public void typedAtPicksAMemberAndSendsAMention() throws Exception {
        ChatTest.loginWithIm();
        V2TIMMessageManager.sendAs("ac_10002", V2TIMManager.getMessageManager().createTextMessage("hello family"), null, "fam_1");
        GroupInfo group = new GroupInfo();
        group.setId("fam_1");
        group.setGroupName("Family");
        group.setOwner("ac_10003");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FamilyGroupChatActivity2.launch(from, group);
        FamilyGroupChatActivity2 chat = Robolectric.buildActivity(FamilyGroupChatActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        StandInServerTest.keyboardOpensOnRequest(chat);
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);

        StandInServerTest.assertTouchable((android.view.View) chat.findViewById(R.id.refresh_layout).getParent());   // the chat above its input
        StandInServerTest.assertTouchable(chat.findViewById(R.id.blank_vw));
        EditText input = chat.inputFragment.getView().findViewById(R.id.et_msg);
        StandInServerTest.tap(input);   // the keyboard opens
        input.getText().insert(0, "@");   // typed: the keyboard hides and the member picker opens
        AtomicReference<Intent> picked = new AtomicReference<>();
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(chat).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 100) picked.set(next.intent);
            return picked.get() != null;
        });
        Intent pick = picked.get();
        AtUserSelectActivity picker = Robolectric.buildActivity(AtUserSelectActivity.class, pick).setup().get();
        RecyclerView members = picker.findViewById(R.id.recyclerView);
        await(() -> members.getChildCount() > 0);
        StandInServerTest.tap(members.getChildAt(0).findViewById(R.id.itemLayout));
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        StandInServerTest.tap(input);   // the input stayed with the chat: the line goes on
        input.append("come sing");
        StandInServerTest.tap(chat.inputFragment.getView().findViewById(R.id.btn_send));
        List<TUIMessageBean> shown = chat.mAdapter.getDataSource();
        await(() -> {
            return !shown.isEmpty() && shown.get(shown.size() - 1).onGetDisplayString().endsWith("@Mei come sing")
                && shown.get(shown.size() - 1).getStatus() == TUIMessageBean.MSG_STATUS_SEND_SUCCESS;
        });
        assertEquals("[\"ac_10002\"]", shown.get(shown.size() - 1).getV2TIMMessage().getCloudCustomData());
    }
}
