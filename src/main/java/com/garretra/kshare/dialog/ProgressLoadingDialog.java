/*
 * Loading dialog that shows a progress bar and a text line on the dialog_progress_loading layout.
 * The constructor fills the text, and setTitle replaces it later.
 */
package com.garretra.kshare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;

public class ProgressLoadingDialog extends Dialog {

    private ProgressBar bar;
    private TextView date;

    public ProgressLoadingDialog(Context context, String data) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_progress_loading);
        // The title id belongs to the org.dortevel.fastapi resource class. The layout must contain a
        // view with that id, or setText throws.
        date = (TextView) findViewById(org.dortevel.fastapi.R.id.title);
        bar = (ProgressBar) findViewById(R.id.dialog_progress);
        date.setText(data);
        // Sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN, because both bits are in the
        // mask but only the first is in the flags.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * An overload, not an override of Dialog.setTitle(CharSequence), so only String arguments
     * reach it. It looks the view up again and does not use the field.
     */
    public void setTitle(String data) {
        TextView date = (TextView) findViewById(org.dortevel.fastapi.R.id.title);
        date.setText(data);
    }
}
