/*
 * Dims the Activity behind the popup while it shows. Each show call first shows the popup and then
 * sets the Activity window's alpha to MASK_ALPHA. The dismiss listener installed in the
 * constructor sets the alpha back to 1. A listener the caller sets is kept aside and runs after
 * that restore.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow that dims the screen behind it while it shows (a mask) and lifts the dim when it
 * is dismissed.
 */
public class MaskPopupWindow extends PopupWindow {
    private static final float MASK_ALPHA = 0.6f;

    private final Activity activity;
    private OnDismissListener outerDismissListener;

    public MaskPopupWindow(Context context, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // Unwraps the context layer by layer until it reaches an Activity; if none is found the
        // result is null, and every setMask call then does nothing, so the popup shows undimmed.
        this.activity = findActivity(context);
        // Registered through super because the override below only stores the listener; this one
        // must stay in place or the dim would never be lifted.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setMask(1f);
                if (outerDismissListener != null) {
                    outerDismissListener.onDismiss();
                }
            }
        });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.outerDismissListener = onDismissListener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setMask(MASK_ALPHA);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        setMask(MASK_ALPHA);
    }

    private void setMask(float alpha) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The alpha applies to the Activity's whole window; the popup has its own window and stays
        // fully opaque, so 0.6 reads as a dim behind it.
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
}
