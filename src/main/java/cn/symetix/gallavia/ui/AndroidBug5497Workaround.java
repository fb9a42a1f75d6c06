package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Works around Android bug 5497: in a full-screen window the soft keyboard doesn't resize the
 * content, so a web page's input would stay under the keyboard. The content is resized to the
 * visible part of the window, and the listener learns when the keyboard shows and hides.
 */
public class AndroidBug5497Workaround {

    public interface KeyboardListener {
        void onShow();

        void onHide();
    }

    /** A height change of more than a quarter of the window is taken for the keyboard. */
    private static final int KEYBOARD_RATIO = 4;

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private final KeyboardListener mListener;
    private int usableHeightPrevious;
    private boolean keyboardShown;

    public static void assistActivity(Activity activity, KeyboardListener listener) {
        if (activity == null) {
            return;
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        new AndroidBug5497Workaround(content.getChildAt(0), listener);
    }

    private AndroidBug5497Workaround(View childOfContent, KeyboardListener listener) {
        mChildOfContent = childOfContent;
        mListener = listener;
        frameLayoutParams = mChildOfContent.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams() : null;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow == usableHeightPrevious || frameLayoutParams == null) {
            return;
        }
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        boolean shown = heightDifference > usableHeightSansKeyboard / KEYBOARD_RATIO;
        frameLayoutParams.height = shown ? usableHeightSansKeyboard - heightDifference : FrameLayout.LayoutParams.MATCH_PARENT;
        mChildOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (mListener != null) {
                if (shown) {
                    mListener.onShow();
                } else {
                    mListener.onHide();
                }
            }
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
