/*
 * Nothing is watched until start() hangs this listener on the activity's content view, and nothing
 * is reported after close() removes it and drops the observer. Each layout pass measures the
 * keyboard as the part of the root view below the visible frame. The observer is told only on a
 * change: show versus hide, or a new keyboard height while it shows.
 */
package cn.symetix.gallavia.input;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity window's visible frame between {@link #start()} and {@link #close()} and tells its
 * observer when the soft keyboard shows (with its height and the visible height) or hides.
 */
public class KeyboardProvider implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboarObserver {
        void onKeyboardShow(int keyboardHeight, int visibleHeight);

        void onKeyboardHide();
    }

    private final Activity activity;
    private View contentView;
    private KeyboarObserver observer;
    private boolean showing;
    private int lastHeight;

    public KeyboardProvider(Activity activity) {
        this.activity = activity;
    }

    public void setKeyboardObserver(KeyboarObserver observer) {
        this.observer = observer;
    }

    public void start() {
        // A second start() while already attached does nothing, so the listener is never added
        // twice.
        if (activity == null || contentView != null) return;
        contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void close() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            contentView = null;
        }
        observer = null;
    }

    @Override
    public void onGlobalLayout() {
        if (contentView == null) return;
        View root = contentView.getRootView();
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        // Example: root 2000 px high, visible frame ending at 1200 gives 800 px; 800 > 2000 / 4 =
        // 500, so the keyboard counts as showing.
        int keyboardHeight = root.getHeight() - visible.bottom;
        boolean nowShowing = keyboardHeight > root.getHeight() / 4;
        // Repeated hides and unchanged heights are dropped; a resize while showing is reported
        // again as a show.
        if (nowShowing == showing && (!nowShowing || keyboardHeight == lastHeight)) return;
        showing = nowShowing;
        // The state is updated even with no observer, so an observer set later hears only the next
        // change.
        lastHeight = keyboardHeight;
        if (observer == null) return;
        if (nowShowing) {
            observer.onKeyboardShow(keyboardHeight, visible.height());
        } else {
            observer.onKeyboardHide();
        }
    }
}
