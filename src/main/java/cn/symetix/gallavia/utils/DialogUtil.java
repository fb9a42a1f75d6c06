/*
 * Static helpers for the app's dialogs: a borderless popup that closes on any tap, an entry into
 * the recording screen, a single-field text editor, and one shared progress dialog. The
 * showRecordDialog and showLoadingDialog overloads each fill in defaults and pass through to one
 * full version. The loading dialog lives in a static field, so only one is tracked at a time: a
 * new show replaces the old one, and hideLoadingDialog closes whichever is current. Call the
 * loading helpers from a thread with a Looper, because a Handler is built there.
 */
package cn.symetix.gallavia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.RecordFragmentActivity;

import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.widget.MMAlert;

public class DialogUtil {
    /**
     * The loading dialog currently tracked; each showLoadingDialog replaces it, and
     * hideLoadingDialog clears it only while it is showing.
     */
    private static ProgressDialog mProgressDialog;

    public static interface EditTextDialogEnd {
        public void onTextOk(String content);
    }

    public static Dialog showMyAlertDialog(Activity ctx, View content, DialogInterface.OnCancelListener listner) {
        final Dialog dialog = new Dialog(ctx);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        dialog.setContentView(content);
        // An outside tap cancels the dialog, and so does a tap on the content view (set below), so
        // the listener passed in hears every way the popup closes.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(listner);
        if (dialog.isShowing()) {
            dialog.cancel();
        } else {
            content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
        return dialog;
    }

    public static void showRecordDialog(Song song, Activity ctx) {
        // Defaults are isSave true, isTuTuan false, no climax segment and no WeiBo.
        showRecordDialog(song, ctx, true, false);
    }

    public static void showRecordDialog(Song song, Activity ctx, boolean isSave) {
        showRecordDialog(song, ctx, isSave, false, null);
    }

    public static void showRecordDialog(Song song, Activity ctx, boolean isSave, boolean isTuTuan) {
        showRecordDialog(song, ctx, isSave, isTuTuan, null);
    }

    public static void showRecordDialog(Song song, Activity ctx, boolean isSave, boolean isTuTuan,
                                        ClimaxSegment select) {
        showRecordDialog(song, ctx, isSave, isTuTuan, select, null);
    }

    public static void showRecordDialog(Song song, Activity ctx, boolean isSave, boolean isTuTuan,
                                        ClimaxSegment select, final WeiBo weibo) {
        KShareUtil.hideSoftInputFromActivity(ctx);
        try {
            // The recording screen gets a clone, not the caller's Song; if cloning fails the stack
            // trace is printed and nothing launches.
            Song s = (Song) song.clone();
            // For an invite, fcid and userId are copied onto the clone from the source again
            // before launch.
            if (song.is_invite) {
                s.fcid = song.fcid;
                s.userId = song.userId;
            }

            RecordFragmentActivity.launch(ctx, s, isSave, isTuTuan, select, weibo);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public static void showEditTextDialog(Activity ctx, String title, TextView oriText,
                                          final int maxLenght, final EditTextDialogEnd editTextDialogEnd) {
        // -1 leaves the input type from the layout untouched.
        showEditTextDialog(ctx, title, oriText, maxLenght, editTextDialogEnd, -1);
    }

    public static void showEditTextDialog(Activity ctx, String title, TextView oriText,
                                          final int maxLenght, final EditTextDialogEnd editTextDialogEnd, int inputType) {
        InputFilter[] filters = {
                new InputFilter.LengthFilter(maxLenght)
        };

        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View view = inflater.inflate(R.layout.dialog_editview, null);
        final EditText et = (EditText) view.findViewById(R.id.dialog_edittext);

        // Only positive values override the layout's input type, so -1 or 0 keep it.
        if (inputType > 0)
            et.setInputType(inputType);
        et.setText(oriText.getText());
        et.setSelection(oriText.getText().length());
        // This replaces any filters set by the layout, so maxLenght is the only cap; for example,
        // 20 stops typing at 20 characters.
        et.setFilters(filters);
        KShareUtil.showSoftInput(ctx);
        MMAlert.showViewDialog(ctx,
                title,
                view,
                R.string.save,
                R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // Button id 102 delivers the edited text to the callback, or writes it back into
                // oriText when no callback is given; 101 only hides the keyboard; any other id
                // does nothing here.
                if (whichButton == 102) {
                    if (editTextDialogEnd != null)
                        editTextDialogEnd.onTextOk(et.getText().toString());
                    else
                        oriText.setText(et.getText());
                    KShareUtil.hideSoftInputFromWindow(ctx, view);
                } else if (whichButton == 101) {
                    KShareUtil.hideSoftInputFromWindow(ctx, view);
                }
            }
        });
    }

    public static ProgressDialog showLoadingDialog(Context ctx) {
        return showLoadingDialog(ctx, "请稍后...");
    }

    public static ProgressDialog showLoadingDialog(Context ctx, long timeout) {
        return showLoadingDialog(ctx, "请稍后...", timeout);
    }

    public static ProgressDialog showLoadingDialog(Context ctx, String msg, long timeout) {
        if (ctx == null)
            return null;

        try {
            // Dismissing the previous dialog first keeps a single loading dialog on screen.
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            mProgressDialog = null;
            mProgressDialog = new ProgressDialog(ctx);
            mProgressDialog.setCancelable(false);
            // With a positive timeout the dialog starts non-cancelable and becomes cancelable, not
            // dismissed, after that many milliseconds, so 20000 lets the user back out after 20 s;
            // zero or negative keeps it non-cancelable. The local copy makes the delayed task act
            // on this dialog even if the field is replaced later.
            if (timeout > 0) {
                final ProgressDialog dialog = mProgressDialog;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dialog.setCancelable(true);
                    }
                }, timeout);
            }

            mProgressDialog.setMessage(msg);
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        } catch (Exception e) {
        }

        // Any failure while building or showing the dialog is swallowed, so a caller may get back
        // a dialog that is not on screen; with a null ctx it gets null.
        return mProgressDialog;
    }

    public static ProgressDialog showLoadingDialog(Context ctx, String msg) {
        // The default timeout is 20000 ms before the dialog can be cancelled.
        return showLoadingDialog(ctx, msg, 20000);
    }

    public static ProgressDialog showLoadingDialogForever(Context ctx, String msg) {
        // -1 skips the timeout, so the dialog never becomes cancelable and must be closed with
        // hideLoadingDialog.
        return showLoadingDialog(ctx, msg, -1);
    }

    public static void hideLoadingDialog() {
        try {
            // The field is cleared only when the dialog was showing; a dialog that never showed
            // stays referenced until the next show replaces it.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {

        }
    }

}
