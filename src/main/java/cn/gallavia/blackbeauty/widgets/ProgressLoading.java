/*
 * A loading dialog that shows nothing but a spinning progress bar on a transparent window, which
 * neither back nor an outside tap dismisses; it is built through create, and showLoading and
 * hideLoading can be called repeatedly without showing or dismissing twice.
 */
package cn.gallavia.blackbeauty.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The loading indicator of MVP screens: a non-cancelable dialog with a spinning progress bar.
 */
public class ProgressLoading extends Dialog {

    private ProgressLoading(Context context) {
        super(context);
        // Android requires window features to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            // A transparent window background leaves the spinner alone on screen, without the
            // dialog's frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static ProgressLoading create(Context context) {
        return new ProgressLoading(context);
    }

    public void showLoading() {
        if (!isShowing()) {
            show();
        }
    }

    public void hideLoading() {
        if (isShowing()) {
            dismiss();
        }
    }
}
