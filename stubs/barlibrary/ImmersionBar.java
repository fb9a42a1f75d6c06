// Stand-in for ImmersionBar 2.x (barlibrary, not served on Maven Central): only what the app calls.
package barlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helper: collects colour, font shade, hiding and fitting, and init() applies them to
 * the window of an activity or of a dialog fragment through the window's flags and system UI flags.
 */
public class ImmersionBar {

    private Activity mActivity;
    private Window mWindow;
    private DialogFragment mDialogFragment;
    private BarParams mBarParams = new BarParams();
    private boolean mKeyboardEnable;

    private ImmersionBar(Activity activity, Window window) {
        mActivity = activity;
        mWindow = window;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, activity.getWindow());
    }

    public static ImmersionBar with(DialogFragment dialogFragment) {
        return with(dialogFragment.getActivity(), dialogFragment);
    }

    /** The dialog's own window once it exists, else the activity's. */
    public static ImmersionBar with(Activity activity, DialogFragment dialogFragment) {
        ImmersionBar bar = new ImmersionBar(activity, activity.getWindow());
        bar.mDialogFragment = dialogFragment;
        return bar;
    }

    public ImmersionBar statusBarColor(int statusBarColorRes) {
        mBarParams.statusBarColor = ContextCompat.getColor(mActivity, statusBarColorRes);
        return this;
    }

    /** The status bar colour itself (ARGB), not a resource. */
    public ImmersionBar statusBarColorInt(int statusBarColor) {
        mBarParams.statusBarColor = statusBarColor;
        return this;
    }

    /** Whether the window shrinks (adjustResize) so that the soft keyboard doesn't cover the input. */
    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        mBarParams.darkFont = isDarkFont;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mBarParams.fits = fits;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        mBarParams.barHide = barHide;
        return this;
    }

    /** Whether the content is laid out under the status bar (the default). */
    public ImmersionBar isSetFlaglayoutFullScreen(boolean layoutFullScreen) {
        mBarParams.layoutFullScreen = layoutFullScreen;
        return this;
    }

    /** Changes the font shade of a bar that is already set up and applies it. */
    public void switchBarDark(boolean isDarkFont) {
        mBarParams.darkFont = isDarkFont;
        init();
    }

    public BarParams getBarParams() {
        return mBarParams;
    }

    public void init() {
        Window window = mWindow;
        if (mDialogFragment != null && mDialogFragment.getDialog() != null) {
            window = mDialogFragment.getDialog().getWindow();
        }
        if (window == null) {
            return;
        }
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        if (mBarParams.layoutFullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(mBarParams.statusBarColor);
        if (mBarParams.darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        switch (mBarParams.barHide) {
            case FLAG_HIDE_STATUS_BAR:
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
            case FLAG_HIDE_NAVIGATION_BAR:
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
            case FLAG_HIDE_BAR:
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
            default:
                break;
        }
        if (mKeyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(flags);
        ViewGroup content = decor.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(mBarParams.fits);
        }
    }

    public void destroy() {
        mDialogFragment = null;
        mWindow = null;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
