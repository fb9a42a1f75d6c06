/*
 * Reacts to request results on behalf of a PlayerActivity, handling only weibo reply requests and
 * ignoring other API keys. On success it logs an analytics event, shows a toast and schedules a
 * delayed refresh. On failure it toasts the error text that ContextError builds from the request's
 * error number and error object.
 */
package cn.symetix.gallavia.player;

import android.os.Handler;

import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;
import com.umeng.analytics.MobclickAgent;

class PlayerActivity$15 extends SimpleRequestListener {
    final PlayerActivity activity;

    PlayerActivity$15(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFinished(RequestObj rObj) {
        super.onRequestFinished(rObj);
        // The success path is skipped once the activity is finishing, so no toast or delayed
        // refresh is aimed at a closing screen.
        if (!this.activity.isActivityFinishing()) {
            switch (rObj.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    MobclickAgent.onEvent(this.activity, "ReplySuccessedInPlayer");
                    Toaster.showLong(this.activity, "评论成功");
                    // new Handler() binds to the calling thread's Looper, so the refresh runs on
                    // that thread after 2000 ms.
                    new Handler().postDelayed(PlayerActivity$15$$Lambda$1.lambdaFactory$(this), 2000);
                    return;
                default:
                    return;
            }
        }
    }

    // Refreshes the post info and loads the newest comments after a successful reply
    final void _lambda$onRequestFinished$0() {
        this.activity.showWeiBoInfo();
        this.activity.commentList.getNew();
    }

    @Override
    public void onRequestFailed(RequestObj rObj) {
        switch (rObj.getAPIKey()) {
            case APIKey_Weibo_Reply:
                Toaster.showLong(this.activity, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
                return;
            default:
                return;
        }
    }
}
