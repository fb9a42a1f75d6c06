/*
 * Base activity that applies the current theme from ThemeUtils, styles the status bar through
 * ImmersionBar, and makes sure application data is initialized. It remembers the theme id it was
 * built with and recreates itself on resume when the current id differs, so a theme switch made
 * elsewhere shows when the user returns.
 */
package cn.symetix.gallavia.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import barlibrary.BarParams;
import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ULog;

public abstract class BaseSwipeBackActivity extends BaseActivity {
    /**
     * Static, and overwritten in onCreate with the simple class name of the most recently created
     * subclass, so all instances share that last value.
     */
    public static String TAG = "BaseSwipeBackActivity";

    protected ImmersionBar mImmersionBar;

    /**
     * 记录上次主题的id，在onResume方法里判定当前主题id和上次的是否相等，
     * 若不：Activity重新recreate；相：不做处理
     */
    private int mLastThemeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //任意界面加载前调用获取当前主题类型的方法
        mLastThemeId = ThemeUtils.getInstance().getCurrentThemeId();
        // Applied right after super.onCreate, so a subclass must call super before setting its
        // content view for the theme to take effect.
        setTheme(mLastThemeId);

        if (isInitImmersionBar()) {
            initImmersionBar();
        }
        TAG = getClass().getSimpleName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        if (!KShareApplication.getInstance().isInitData) {
            KShareApplication.getInstance().initData();
        }
    }

    @Override
    public int getValueOfColorAttr(int attr, int defValue) {
        // defValue is a color resource id; it is resolved to a color and passed as the fallback
        // when the attribute is not found.
        return AttrsUtils.getValueOfColorAttr(this, attr, getResources().getColor(defValue));
    }

    @Override
    public boolean isLightTheme() {
        return ThemeUtils.getInstance().isLightTheme();
    }

    @Override
    public boolean supportThemeChange() {
        return true;
    }

    protected boolean isInitImmersionBar() {
        return true;
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(isLightTheme());
        mImmersionBar.init();
    }

    public BarParams getBarParams() {
        // Needs initImmersionBar to have run; if isInitImmersionBar returns false, mImmersionBar
        // is null here.
        return mImmersionBar.getBarParams();
    }

    public int getStatusBarHeight() {
        return ImmersionBar.getStatusBarHeight(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //当切换主题后，记录下当前id发生变化与未发生变化作处理
        if (mLastThemeId != ThemeUtils.getInstance().getCurrentThemeId()) {
            recreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ULog.i(TAG, "onDestroy");

        if(mImmersionBar!=null)
        {
            mImmersionBar.destroy();
        }
    }
}
