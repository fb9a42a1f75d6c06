package standin.server;

import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.User;

@RunWith(RobolectricTestRunner.class)
public class GiftScratchTest {
    static void dump(View v, String ind) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() != View.VISIBLE ? " [hidden]" : "") + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void gift() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        awaitConfig();
        StandInServerTest.loginByPhone();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SendGiftBottomDialog d = new SendGiftBottomDialog.Builder(a).setFrom(SendGiftBottomDialog.FROM.ROOM).setRid("2004").build();
        User to = new User();
        to.mUid = "10003"; to.mNickname = "Bo";
        d.setToUser2(to);
        d.show();
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10); }
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + dlg);
        if (dlg != null) dump(dlg.getWindow().getDecorView(), "");
    }
}
