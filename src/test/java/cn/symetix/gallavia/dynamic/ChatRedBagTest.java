package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.app.AppOpsManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.phiz.MoreFuncFragment;
import cn.symetix.gallavia.room.gift.RedBagListFragmentTest;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/**
 * A red bag in the family group chat: set up from the "+" board, paid, sent into the chat as a red bag message, and opened
 * from its card once its words are replied in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRedBagTest {

    @Test
    public void aRedBagSetUpInTheFamilyChatIsCreatedAndShownInIt() throws Exception {
        StandInData.reset(); // 500 coins
        ChatTest.loginWithIm();
        GroupInfo group = new GroupInfo();
        group.setId("fam_1");
        group.setGroupName("Family");
        group.setOwner("ac_10003");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FamilyGroupChatActivity.launch(from, group);
        FamilyGroupChatActivity chat = Robolectric.buildActivity(FamilyGroupChatActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        StandInServerTest.keyboardOpensOnRequest(chat);
        await(() -> chat.inputFragment != null && chat.inputFragment.getView() != null);

        await(() -> chat.inputFragment.getView().isShown());
        StandInServerTest.tap(more(chat.inputFragment.getView()));
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the board slides up
            View board = moreBoard(chat.getSupportFragmentManager());
            return board != null && board.findViewById(R.id.red_bag_ll).getGlobalVisibleRect(new android.graphics.Rect());
        });
        View redBag = moreBoard(chat.getSupportFragmentManager()).findViewById(R.id.red_bag_ll);
        assertEquals(View.VISIBLE, redBag.getVisibility()); // a group chat offers red bags
        StandInServerTest.tap(redBag);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.red_bag_people_num) != null);
        android.app.Dialog setUp = ShadowDialog.getLatestDialog();
        StandInServerTest.assertTouchable(setUp.getWindow().getDecorView());
        StandInServerTest.tap(setUp.findViewById(R.id.tv_submit));
        await(() -> !setUp.isShowing());
        List<TUIMessageBean> shown = chat.mAdapter.getDataSource();
        String bagText = chat.getString(R.string.red_bag);
        await(() -> !shown.isEmpty() && bagText.equals(shown.get(shown.size() - 1).getExtra())
                && shown.get(shown.size() - 1).getStatus() == TUIMessageBean.MSG_STATUS_SEND_SUCCESS);

        // its card in the chat (with all-files access granted) opens the bag, and its open takes a share
        ShadowAppOpsManager ops = shadowOf(chat.getSystemService(AppOpsManager.class));
        ops.setMode("android:manage_external_storage", chat.getApplicationInfo().uid, chat.getPackageName(), AppOpsManager.MODE_ALLOWED);
        await(() -> StandInServerTest.withText(chat.findViewById(R.id.chat_msg_rcy), "开启红包") != null);
        StandInServerTest.assertTouchable(chat.findViewById(R.id.chat_msg_rcy));
        View card = StandInServerTest.withText(chat.findViewById(R.id.chat_msg_rcy), "开启红包");
        while (card.getId() != R.id.red_bag_content) card = (View) card.getParent();
        StandInServerTest.tap(card);
        // the bag asks its words (the set-up's first): a tap replies them in the chat, then the bag opens
        StandInServerTest.tap(RedBagListFragmentTest.bagAsking(chat, R.string.red_bag_rule_one).findViewById(R.id.red_bag_center_btn));
        await(() -> StandInServerTest.withText(chat.findViewById(R.id.chat_msg_rcy), "Good luck") != null);
        View bag = RedBagListFragmentTest.bagAsking(chat, R.string.open_red_bag);
        StandInServerTest.tap(bag.findViewById(R.id.red_bag_center_btn));
        TextView got = bag.findViewById(R.id.have_red_bag_value);
        await(() -> got.isShown() && "50".contentEquals(got.getText()));
    }

    /** The "+" board's view, once its fragment has one. */
    private static View moreBoard(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MoreFuncFragment && f.getView() != null)
                return f.getView();
            View v = f.isAdded() ? moreBoard(f.getChildFragmentManager()) : null;
            if (v != null)
                return v;
        }
        return null;
    }

    private static View more(View v) {
        if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            if (d != null && shadowOf(d).getCreatedFromResId() == android.R.drawable.ic_input_add)
                return v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View m = more(((ViewGroup) v).getChildAt(i));
                if (m != null)
                    return m;
            }
        return null;
    }
}
