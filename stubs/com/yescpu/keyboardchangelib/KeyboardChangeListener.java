// Stand-in for keyboardchangelib (com.yescpu, no published artifact): only what the app calls.
package com.yescpu.keyboardchangelib;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Watches the window's visible frame and reports when the soft keyboard opens or closes. */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private View mContentView;
    private KeyboardListener mListener;
    private boolean mShowing;
    private int mLastHeight;

    public static KeyboardChangeListener create(Activity activity) {
        return new KeyboardChangeListener(activity);
    }

    public KeyboardChangeListener(Activity activity) {
        if (activity == null) {
            return;
        }
        mContentView = activity.findViewById(android.R.id.content);
        if (mContentView != null) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyboardListener(KeyboardListener listener) {
        mListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        if (mContentView == null) {
            return;
        }
        View root = mContentView.getRootView();
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int keyboardHeight = root.getHeight() - visible.bottom;
        boolean showing = keyboardHeight > root.getHeight() / 4;
        if (showing != mShowing || (showing && keyboardHeight != mLastHeight)) {
            mShowing = showing;
            mLastHeight = keyboardHeight;
            if (mListener != null) {
                mListener.onKeyboardChange(showing, showing ? keyboardHeight : 0);
            }
        }
    }

    public void destroy() {
        if (mContentView != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mContentView = null;
        }
    }
}
