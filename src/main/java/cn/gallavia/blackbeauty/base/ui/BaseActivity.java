/*
 * Base activity that applies the current theme on create and recreates itself on resume if the
 * theme id has changed. It registers itself with ActivityTaskManager on create and unregisters on
 * destroy. Each start processes clipboard content, and each resume refreshes the status bar
 * holder, optional IM login and the floating room view. On Android 8.0 it drops orientation
 * requests from translucent or floating windows. Subclasses opt out of theming by overriding
 * supportThemeChange, and opt into IM setup by calling setRunInitTxSdk before onResume.
 */
package cn.gallavia.blackbeauty.base.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.gallavia.blackbeauty.utils.ActivityTaskManager;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.ShortLinkManager;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.blackbeauty.utils.UiUtils;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.requestobjs.TxImManager;

public abstract class BaseActivity extends AppCompatActivity {
	
	private static final String ROOM_TAG = "";
	
	/**
	 * 判断音乐驿站是否正在清理资源
	 */
	private static boolean is_cleaning = false;

	private final String TAG=BaseActivity.class.getSimpleName();
    /**
     * 上次的主题id
     */
    private int mLastThemeId = -1;

    /**
     * 是否是recreate重建
     */
    private boolean isRecreate = false;

    /**
     * Checked in every onResume, so once set, the IM init and login runs on each resume, not only
     * the first.
     */
    private boolean runInitTxSdk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 修复android 8.0上禁止屏幕方向+Theme.translucent导致crash问题
         */
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Handled before super.onCreate. Later orientation requests on the same version are
            // dropped by the setRequestedOrientation override.
            if (UiUtils.isTranslucentOrFloating(this)) {
                UiUtils.fixOrientation(this);
            }
        }
    	
        super.onCreate(savedInstanceState);

        isRecreate = false;
        if(supportThemeChange()){
            // Recording the id lets onResume detect a theme switch made while this activity was
            // away. For example, a stored 5 against a current 7 triggers recreate.
            mLastThemeId = getThemeId();
            setTheme(mLastThemeId);
        }
    	
    	// Every instance is registered, themed or not, so getTopAct and isTopAct can find it;
    	// onDestroy removes it again.
    	addActivity(this);
    }
    
    protected int getThemeId() {
        return ThemeUtils.getInstance().getCurrentThemeId();
    }

    /**
     * 获取主题中定义的颜色attr
     * @param attr
     * @param defColorRes 默认颜色Res
     * @return
     */
    public int getValueOfColorAttr(int attr, int defColorRes) {
        return AttrsUtils.getValueOfColorAttr(this, attr, getResources().getColor(defColorRes));
    }

    /**
     * 获取主题中定义的图片attr
     * @param attr
     * @return
     */
    public Drawable getValueOfDrawableAttr(int attr) {
        return AttrsUtils.getValueOfDrawableAttr(this, attr);
    }

    /**
     * 获取主题中定义resource attr
     * @param attr
     * @param defId 默认Id资源
     * @return
     */
    public int getValueOfResourceIdAttr(int attr, int defId) {
        return AttrsUtils.getValueOfResourceIdAttr(this, attr, defId);
    }

    /**
     * 是否为浅色主题，用来判断沉浸式状态栏上的icon是图片
     * @return
     */
    public boolean isLightTheme() {
        return ThemeUtils.getInstance().isLightTheme();
    }

    /**
     * 使用TxImManager.getInstance().initTxSdkAndLogin(this)来初始化和登录腾讯IM sdk，默认false
     * @param run
     */
    public void setRunInitTxSdk(boolean run) {
        runInitTxSdk = run;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume, since the decor view can change height across recreations.
        DisplayUtils.setStatusBarHolderViewHeight(this, getWindow().getDecorView());

        // 检查主题
        if (supportThemeChange() && mLastThemeId != getThemeId()) {
            // isRecreate marks this instance as the one being torn down, and the new instance
            // starts with false again. The rest of onResume still runs on this instance after
            // recreate is requested.
            isRecreate = true;
            recreate();
        }

        if (runInitTxSdk) TxImManager.getInstance().initTxSdkAndLogin(this);

        RoomFloatManager.show(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // Clipboard content goes to ShortLinkManager on every start, including returns from the
        // background.
        ShortLinkManager.getInstance().processClipContent(this, true);
    }

    public boolean isRecreate() {
        return isRecreate;
    }

    /**
     * 屏蔽8.0禁止屏幕导致android.app.Activity.convertToTranslucent异常
     * @param requestedOrientation
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26, requests from translucent or floating activities are ignored silently, so the
        // requested orientation has no effect there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (UiUtils.isTranslucentOrFloating(this)) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the activity stays in the task list until the framework
        // teardown is done.
        removeActivity();
    }

    public static boolean isTopAct(Object topObj) {
        return ActivityTaskManager.getInstance().isTopAct(topObj);
    }

    public static Activity getTopAct(){
        Activity top = ActivityTaskManager.getInstance().getTopActivity();

        return top;
    }

    /**
     * 把act放到act列表的最前面，这样getTopAct的时候，返回的永远是顶部的Activity
     * @param act 需要放置的Activity
     */
    public static void moveToTop(Activity act){
    	ActivityTaskManager.getInstance().moveToTop(act);
    }
    
    public void addActivity(Activity act) {
    	ActivityTaskManager.getInstance().putActivity(act);
    }
    
    public void removeActivity() {
    	ActivityTaskManager.getInstance().removeActivity(this);
    }

    /**
     * 是否支持界面随主题变化而变化
     *
     * @return 默认支持
     */
    public boolean supportThemeChange() { return true; }
}
