package cn.symetix.gallavia.object;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.gallavia.blackbeauty.utils.ActivityTaskManager;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;

/**
 * The app's side of the web pages, exposed to their scripts as window.jsObject: who is signed in,
 * and opening an in-app link (gallavia://…) the way a tapped link opens, through the item router.
 */
public class JSObject {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The signed-in user's id, empty when nobody is signed in. */
    @JavascriptInterface
    public String getUid() {
        Account account = Session.getCurrentAccount();
        return account == null || account.isAnonymous() ? "" : account.uid;
    }

    /** Whether a user is signed in. */
    @JavascriptInterface
    public boolean isLogin() {
        return !TextUtils.isEmpty(getUid());
    }

    /**
     * Opens an in-app link from the top screen; answers false for a link the router doesn't read.
     */
    @JavascriptInterface
    public boolean openUrl(final String url) {
        final GuangChang.Item item = URLUtils.parseUrlToItem(url);
        if (item == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity top = ActivityTaskManager.getInstance().getTopActivity();
                if (top != null && !top.isFinishing()) {
                    UIUtils.GuangChangItemEntry(top, item, true);
                }
            }
        });
        return true;
    }
}
