/*
 * Builds the two dialogs the pay screens show: a one-button alert for a result, and a progress
 * dialog that is returned so the caller can dismiss it.
 */
package cn.symetix.gallavia.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialog helpers of the pay screens: the result alert and the "paying" progress.
 */
public class BaseHelper {

    public static void showDialog(Activity context, String title, String message, int icon) {
        // A dialog cannot be shown on a missing or finishing activity, so in that case the alert
        // is dropped without a word.
        if (context == null || context.isFinishing()) {
            return;
        }
        // The OK button has no listener; pressing it only closes the alert.
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
                                              boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
