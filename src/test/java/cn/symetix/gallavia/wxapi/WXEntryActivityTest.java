package cn.symetix.gallavia.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The WeChat callback screen turns WeChat's answers into the app's broadcasts and closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static WXEntryActivity answer(int type, int errCode) {
        Intent intent = new Intent().putExtra("wx_resp_type", type).putExtra("wx_resp_errcode", errCode);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    /** A cancelled sign-in goes back to the login handler as a tip without a code. */
    @Test
    public void cancelledSignInIsBroadcastWithoutACode() {
        Application app = RuntimeEnvironment.getApplication();
        WXEntryActivity activity = answer(SendAuth.TYPE, BaseResp.ErrCode.ERR_USER_CANCEL);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent login = sent.get(sent.size() - 1);
        assertEquals("weixin_login_action", login.getAction());
        assertEquals("登录微信被取消", login.getStringExtra("result_tip"));
        assertFalse(login.hasExtra("wx_code"));
        assertTrue(activity.isFinishing());
    }

    /** A share that did not go out is reported as failed, and no "shared" broadcast is sent. */
    @Test
    public void aShareNotSentIsReportedAsFailed() {
        Application app = RuntimeEnvironment.getApplication();
        WXEntryActivity activity = answer(2, BaseResp.ErrCode.ERR_SENT_FAILED);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("分享到微信失败", ShadowToast.getTextOfLatestToast());
        for (Intent i : shadowOf(app).getBroadcastIntents())
            assertFalse("share_chenggong".equals(i.getAction()));
        assertTrue(activity.isFinishing());
    }
}
