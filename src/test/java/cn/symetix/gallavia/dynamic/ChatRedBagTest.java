package cn.symetix.gallavia.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.garretra.kshare.Session;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.phiz.MoreFuncFragment;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.gift.RedBagListFragmentTest;
import standin.server.StandInData;
import standin.server.StandInServerTest;

/**
 * The family group chat from the family page: Mei's line reaches Bo, a member who hasn't written there; a red bag she sets up
 * from the "+" board, pays and sends into the chat is opened by Bo from its card once he has replied its words in the chat
 * (and followed her).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRedBagTest {

    @Test
    public void aLineAndARedBagInTheFamilyChatReachAMemberWhoHasNotWritten() throws Exception {
        StandInData.reset(); // Mei has 300 coins
        ChatTest.loginWithIm("13800000002"); // Mei, owner of the Singers
        ActivityController<FamilyGroupChatActivity> mei = familyChat();
        FamilyGroupChatActivity chat = mei.get();
        StandInServerTest.keyboardOpensOnRequest(chat);
        EditText input = chat.inputFragment.getView().findViewById(R.id.et_msg);
        StandInServerTest.tap(input);
        input.append("choir warm-up moved to 19:45 on Friday");
        StandInServerTest.tap(chat.inputFragment.getView().findViewById(R.id.btn_send));
        List<TUIMessageBean> shown = chat.mAdapter.getDataSource();
        await(() -> !shown.isEmpty() && "choir warm-up moved to 19:45 on Friday".equals(shown.get(shown.size() - 1).onGetDisplayString())
                && shown.get(shown.size() - 1).getStatus() == TUIMessageBean.MSG_STATUS_SEND_SUCCESS);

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
        assertEquals(0, chat.getSupportFragmentManager().getBackStackEntryCount()); // and left nothing for back to undo
        String bagText = chat.getString(R.string.red_bag);
        await(() -> bagText.equals(shown.get(shown.size() - 1).getExtra())
                && shown.get(shown.size() - 1).getStatus() == TUIMessageBean.MSG_STATUS_SEND_SUCCESS);
        StandInServerTest.tap(chat.findViewById(R.id.back_iv)); // she leaves the chat by its back arrow
        assertTrue(chat.isFinishing());
        mei.pause().stop().destroy();

        // Bo, on his family page's chat: Mei's line, and the bag's card (with all-files access granted) opening the bag
        Session.getSharedSession().deleteAccount();
        ChatTest.loginWithIm("13800000003");
        FamilyGroupChatActivity bo = familyChat().get();
        await(() -> StandInServerTest.withText(bo.findViewById(R.id.chat_msg_rcy), "choir warm-up moved to 19:45 on Friday") != null);
        ShadowAppOpsManager ops = shadowOf(bo.getSystemService(AppOpsManager.class));
        ops.setMode("android:manage_external_storage", bo.getApplicationInfo().uid, bo.getPackageName(), AppOpsManager.MODE_ALLOWED);
        await(() -> StandInServerTest.withText(bo.findViewById(R.id.chat_msg_rcy), "开启红包") != null);
        StandInServerTest.assertTouchable(bo.findViewById(R.id.chat_msg_rcy));
        View card = StandInServerTest.withText(bo.findViewById(R.id.chat_msg_rcy), "开启红包");
        while (card.getId() != R.id.red_bag_content) card = (View) card.getParent();
        StandInServerTest.tap(card);
        // the bag asks its words (the set-up's first): a tap replies them in the chat; then its follow of Mei, and it opens
        StandInServerTest.tap(RedBagListFragmentTest.bagAsking(bo, R.string.red_bag_rule_one).findViewById(R.id.red_bag_center_btn));
        await(() -> StandInServerTest.withText(bo.findViewById(R.id.chat_msg_rcy), "Good luck") != null);
        StandInServerTest.tap(RedBagListFragmentTest.bagAsking(bo, R.string.do_follow).findViewById(R.id.red_bag_center_btn)); // a chat's bag asks a follow of its sender
        View bag = RedBagListFragmentTest.bagAsking(bo, R.string.open_red_bag);
        StandInServerTest.tap(bag.findViewById(R.id.red_bag_center_btn));
        TextView got = bag.findViewById(R.id.have_red_bag_value);
        await(() -> got.isShown() && "50".contentEquals(got.getText()));
    }

    /** The signed-in member's family page (the Singers, 3001) and, by a tap on its 家族群信息, the family's group chat. */
    private static ActivityController<FamilyGroupChatActivity> familyChat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFarmilyFragmentActivity.class).putExtra("clubid", "3001");
        Activity page = Robolectric.buildActivity(MyFarmilyFragmentActivity.class, intent).setup().get();
        await(() -> { // the page knows the user a member once its tabs are set
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter() != null;
        });
        StandInServerTest.tap(page.findViewById(R.id.farmily_chat_btn));
        ActivityController<FamilyGroupChatActivity> chat = Robolectric.buildActivity(FamilyGroupChatActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        await(() -> chat.get().inputFragment != null && chat.get().inputFragment.getView() != null && chat.get().inputFragment.getView().isShown());
        return chat;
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
