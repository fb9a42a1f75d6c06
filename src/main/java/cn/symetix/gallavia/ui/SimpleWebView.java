/*
 * Opens an activity that hosts one web fragment and handles several EventBus events while it is
 * alive. Callers fill a SimpleWebViewParams bundle (title, URL with theme and window query
 * parameters added, flags) and call launch, which puts the bundle into the intent under "bundle".
 * onCreate reads the bundle back, creates the fragment, passes the bundle to init and pushes the
 * fragment into the container made by onCreateFragContainer. A static weak reference to the newest
 * instance lets isURL check the page being shown. Subclasses change where the fragment goes by
 * overriding onCreateFragContainer and onPushFrag together.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.bean.WebUrlBean;
import cn.symetix.gallavia.event.FinishAllFullScreenWebPage;
import cn.symetix.gallavia.event.WebCopyUrlEvent;
import cn.symetix.gallavia.event.WebFinishEvent;
import cn.symetix.gallavia.event.WebRefresh;
import cn.symetix.gallavia.event.WebStartPaperEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleWebView extends BaseFragmentActivity {
    public final static String REPLACE_HEAD_URL = "http://";
    public final static String GALLAVIA_HEAD_URL = "gallavia://";
    /**
     * Holds the most recently created instance weakly, so this static field does not keep a
     * finished activity alive. Only that same instance clears it, in onDestroy.
     */
    private static WeakReference<SimpleWebView> s_ref;
    /**
     * View id given to the FrameLayout container and used as the push target in onPushFrag, so the
     * two must keep the same value.
     */
    private int SETTING_ID = 1;
    /**
     * Set only on a fresh creation that has a "bundle" extra. It stays null after a system
     * recreation or when no params were given, so refresh and copyUrl check it first.
     */
    protected SimpleWebViewFragment mFrag;
    public static final int REQUEST_CODE_GOTO_LOGIN = 102;

    public static String appendParam(String url, String key, String value) {
        StringBuilder sb = new StringBuilder();
        String str = key + "=" + value;
        if(!url.contains("?")){
            sb.append(url).append("?");
        } else {
            sb.append(url).append("&");
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * A null context does nothing. Null params start the activity without a "bundle" extra, and
     * then onCreate creates no fragment.
     */
    public static void launch(Context ct, SimpleWebViewParams params) {
        if (ct == null) {
            return;
        }
        Intent intent = new Intent(ct, SimpleWebView.class);
        if (params != null) {
            intent.putExtra("bundle", params.arguments);
        }
        ct.startActivity(intent);
    }

    public static void launch(Context ct, String title, String url) {
        launch(ct, new SimpleWebViewParams().title(title).url(url));
    }

    public static void launch(Context ct, String title, String url, boolean isRefresh) {
        launch(ct, new SimpleWebViewParams().title(title).url(url).isRefresh(isRefresh));
    }

    public static void launch(Context ct, String title, String url, boolean isRefresh, boolean showTitle) {
        launch(ct, new SimpleWebViewParams().title(title).url(url).isRefresh(isRefresh).showTitle(showTitle));
    }

    public static boolean isURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        SimpleWebView w = s_ref == null ? null : s_ref.get();
        if (w == null || w.isFinishing() || w.mFrag == null){
            return false;
        }

        try {
            int i = url.indexOf('?');
            if(i >= 0) {
                url = url.substring(0, i);
            }
            return w.mFrag.url.indexOf(url) >= 0;
        } catch (Exception e) { }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces any earlier instance, so isURL looks at the most recently created page.
        s_ref = new WeakReference<SimpleWebView>(this);
        EventBus.getDefault().register(this);
        ViewGroup view = onCreateFragContainer();
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A fragment is built only on first creation. After recreation mFrag is left null.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra("bundle")) {
                Bundle b = getIntent().getBundleExtra("bundle");
                mFrag = onCreateWebFragment(b);
                AndroidBug5497Workaround.assistActivity(this,mFrag);
                // The fragment's init receives the same bundle that came in the intent, before the
                // fragment is pushed into the container.
                mFrag.init(b);

                onPushFrag(mFrag);
            }
        }
    }

    /**
     * A "classname" entry, set by fragClassName, chooses a SimpleWebViewFragment subclass, which
     * Fragment.instantiate creates through its no-argument constructor. Without that entry the
     * plain fragment is used. A class that is not a SimpleWebViewFragment fails the cast.
     */
    protected SimpleWebViewFragment onCreateWebFragment(Bundle b) {
        if (b.containsKey("classname")) {
            String cs = b.getString("classname");
            return (SimpleWebViewFragment) Fragment.instantiate(this, cs);
        } else {
            return new SimpleWebViewFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it still points to this instance, so destroying
        // an older instance does not drop a newer one's reference.
        if (s_ref != null && s_ref.get() == this) s_ref = null;
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebFinishEvent(WebFinishEvent event) {
        // Only the activity whose hashCode matches the value carried by the event finishes. Other
        // open instances ignore it.
        if (hashCode() == event.mAcyhashcode)
            finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishAllFullScreenWebPage(FinishAllFullScreenWebPage event) {
        // Every registered instance finishes, unlike the targeted WebFinishEvent.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(WebRefresh event) {
        if(mFrag != null) {
            mFrag.refreshData();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebStartPagerEvent(WebStartPaperEvent event) {

        // When nav_bg is "0" the code calls switchBarDark(true). Any other value, even null, gives
        // false. Without the key, the light-theme setting decides. mImmersionBar comes from the
        // base activity and is checked for null in each branch.
        Map<String, String> map = event.getUrlParams();
        if (map != null && map.containsKey("nav_bg") ){
            String nav_bg = map.get("nav_bg");
            if ("0".equals(nav_bg)) {
                if (mImmersionBar != null){
                    mImmersionBar.switchBarDark(true);
                }
            } else {
                if (mImmersionBar != null){
                    mImmersionBar.switchBarDark(false);
                }
            }
        } else {
            if (mImmersionBar != null){
                mImmersionBar.switchBarDark(ThemeUtils.getInstance().isLightTheme());
            }
        }

    }

    /**
     * A FrameLayout tagged with SETTING_ID so onPushFrag can place the fragment in it.
     * setKeepScreenOn keeps the display on while the layout is shown.
     */
    protected ViewGroup onCreateFragContainer() {
        FrameLayout fl = new FrameLayout(this);
        fl.setId(SETTING_ID);
        fl.setKeepScreenOn(true);
        return fl;
    }

    protected void onPushFrag(Fragment f) {
        KShareUtil.push(this, f, SETTING_ID);
    }

    /**
     * Fluent builder in which each setter writes one key into arguments. launch copies this Bundle
     * into the intent, and onCreate hands it to the fragment.
     */
    public static class SimpleWebViewParams {
        public Bundle arguments = new Bundle();

        public SimpleWebViewParams title(String title) {
            arguments.putString("title", title);
            return this;
        }

        public SimpleWebViewParams fragClassName(String cs) {
            arguments.putString("classname", cs);
            return this;
        }

        public SimpleWebViewParams url(String url) {
            if (TextUtils.isEmpty(url))
                return this;
            url = appendParam(url, "bg", ThemeUtils.getInstance().isLightTheme()?"white":"black");
            url = appendParam(url, "type", "full_window");
            arguments.putString("url", url);
            return this;
        }

        /**
         * Rewrites the url of each bean in the caller's list, adding bg but not type, then stores
         * the list as a Serializable. A null or empty list stores nothing.
         */
        public SimpleWebViewParams urls(ArrayList<WebUrlBean> beans) {
            if (beans == null || beans.size() == 0)
                return this;
            for(WebUrlBean bean:beans){
                String url = bean.getUrl();
                url = SimpleWebView.appendParam(url, "bg", ThemeUtils.getInstance().isLightTheme() ? "white" : "black");
                bean.setUrl(url);
            }
            arguments.putSerializable("urls", beans);
            return this;
        }

        public SimpleWebViewParams isRefresh(boolean isRefresh) {
            arguments.putBoolean("isRefresh", isRefresh);
            return this;
        }

        public SimpleWebViewParams showTitle(boolean show) {
            arguments.putBoolean("showTitle", show);
            return this;
        }

        public SimpleWebViewParams shareInfo(OnekeyShare.WebPageShareInfo info) {
            arguments.putSerializable("shareInfo", info);
            return this;
        }
        public SimpleWebViewParams isMustShow(boolean mustShow) {
            arguments.putBoolean("isMustShow", mustShow);
            return this;
        }
        public SimpleWebViewParams isSetBottomMargin(boolean isSetMargin) {
            arguments.putBoolean("isSetBottomMargin", isSetMargin);
            return this;
        }

        public SimpleWebViewParams titleTransparent(boolean isTransparent) {
            arguments.putBoolean("titleTransparent", isTransparent);
            return this;
        }

        public SimpleWebViewParams existStatusBar(boolean isExistStatusBar){
            arguments.putBoolean("existStatusBar", isExistStatusBar);
            return this;
        }

        public SimpleWebViewParams directFragment(boolean directFragment){
            arguments.putBoolean("directFragment", directFragment);
            return this;
        }

        public SimpleWebViewParams hasVScrollBar(boolean hasVScrollBar){
            arguments.putBoolean("hasVScrollBar", hasVScrollBar);
            return this;
        }

        public SimpleWebViewParams scrollType(ProgressWebView.ScrollType scrollType){
            arguments.putSerializable("scrollType", scrollType);
            return this;
        }

        public SimpleWebViewParams setScreenOrientation(int screenOrientation){
            arguments.putInt("orientation", screenOrientation);
            return this;
        }
        public SimpleWebViewParams setIsShowHeadRight(boolean isShowHeadRight){
            arguments.putBoolean("isShowHeadRight", isShowHeadRight);
            return this;
        }

    }

    public static boolean enterNew(Activity activity, String URL) {
        if (!TextUtils.isEmpty(URL) &&
                (URL.indexOf(GALLAVIA_HEAD_URL) == 0 || URL.indexOf("aichangliveshow://") == 0)) {
            URL = URL.replaceFirst(GALLAVIA_HEAD_URL, REPLACE_HEAD_URL);
            GuangChang.Item item = URLUtils.parseUrlToItem(URL);
            if (item == null || !UIUtils.GuangChangItemEntry(activity, item, true)) {
                Map<String, String> param = URLUtils.URLRequest(URL);
                String rid = param.get("roomid");
                if (TextUtils.isEmpty(rid)) {
                    rid = param.get("rid");
                }
                if (!TextUtils.isEmpty(rid)) {
                    Room room = new Room();
                    room.rid = rid;
                    LiveRoomShareObject.launch(activity, room);
                    ULog.d("WelcomeActivity", "rid = " + rid);
                    activity.finish();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards to the fragment, and does nothing while no fragment exists.
     */
    public void copyUrl() {
        if(mFrag != null){
            mFrag.copyUrl();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCopyUrlEvent(WebCopyUrlEvent event) {
        // Every open instance that has a fragment calls that fragment's copyUrl when this event is
        // posted.
        copyUrl();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        // Only type 116 is handled. Its data goes to the fragment's onGallaViaCallback, and any
        // exception there, including one from a null mFrag, is logged rather than thrown.
        switch (event.type) {
            case 116:
                try {
                    mFrag.onGallaViaCallback(event.data);
                } catch (Exception e) {
                    ULog.e("BaseFragmentActivity", e);
                }
                break;
        }
    }

}
