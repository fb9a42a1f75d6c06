/*
 * Watches a root view's height through a global layout listener and reports each change to one
 * listener as a signed pixel offset. The constructor registers the layout listener and posts a
 * flag to the view's queue, so layouts that run before that posted task are ignored. The first
 * height measured after that becomes the baseline. Each later, different height is reported only
 * if it moved by at most a sixth of the display height, and it then becomes the new baseline.
 * clearListener unregisters the listener and drops the view, which stops all reports.
 */
package cn.symetix.gallavia.room.agora.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import cn.symetix.gallavia.utils.DisplayUtils;

public class NavigationBarHelper {

    public interface OnNavigationBarChangedListener {

        void onNavigationBarChange(int offset);
    }

    private boolean mLayoutCompleted;

    private View mRootView;

    private int mRootLayoutHeight = 0;

    private OnNavigationBarChangedListener onNavigationBarChangedListener;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mLayoutCompleted && mRootView != null) {
                onNavigationBarStatusChange();
            }
        }
    };

    public NavigationBarHelper(View rootView) {
        mRootView = rootView;
        onNavigationBarStatusChanged();
    }

    private void onNavigationBarStatusChanged() {
        mRootView.post(()-> mLayoutCompleted = true);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void onNavigationBarStatusChange() {
        int rootLayoutHeight = mRootView.getHeight();
        // A zero baseline means none has been taken yet, so the first measured height is stored
        // and nothing is reported for it.
        if (mRootLayoutHeight == 0) {
            mRootLayoutHeight = rootLayoutHeight;
        }

        if (mRootLayoutHeight != rootLayoutHeight) {
            // For example, a baseline of 1920 and a new height of 1800 give an offset of -120.
            // That is reported only on a display at least 720 tall. The baseline moves to 1800
            // either way.
            int offset = rootLayoutHeight - mRootLayoutHeight;
            if (onNavigationBarChangedListener != null
                    && Math.abs(offset) <= DisplayUtils.getDisplayHeight(mRootView.getContext()) / 6) {
                onNavigationBarChangedListener.onNavigationBarChange(offset);
            }
            mRootLayoutHeight = rootLayoutHeight;
        }
    }

    public void setOnNavigationBarChangedListener(OnNavigationBarChangedListener l) {
        onNavigationBarChangedListener = l;
    }

    public void clearListener() {
        if (mRootView != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            mRootView = null;
        }
    }
}
