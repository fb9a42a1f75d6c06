/*
 * Assembles a dialog whose title, custom layout, message and two buttons are each added only when
 * they are set. The positive button notifies the listener and then closes the dialog only if its
 * dialog_input field holds text, so an empty entry keeps it open. The negative button notifies the
 * listener and always closes.
 */
package com.garretra.kshare.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.symetix.gallavia.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class FamilyLabelInputDialog extends MyDialogFragment {
    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager, FamilyLabelInputDialog.class);
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // Captured so the anonymous click listeners can dismiss this fragment.
        final BaseDialogFragment dialog = this;
        String title = this.getTitle();
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        int layoutID = getLayoutID();
        // A layout id of 0 or less means no custom view, so nothing is inflated.
        if (layoutID > 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layoutView = inflater.inflate(layoutID, null);
            builder.setView(layoutView);
        }
        CharSequence message = this.getMessage();
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        String positiveButtonText = getPositiveButtonText();
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, even when the dialog then stays open because the
                    // field is empty.
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(mRequestCode);
                    }
                    try {
                        // If the window has no dialog_input view, the lookup returns null and the
                        // next call throws. The catch swallows that, so the dialog stays open.
                        EditText editText = (EditText) getDialog().findViewById(R.id.dialog_input);
                        // Example: "" has length 0 and keeps the dialog open, while "a" has length
                        // 1 and dismisses it.
                        if (editText.getText().toString().length() > 0) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        String negativeButtonText = getNegativeButtonText();
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(mRequestCode);
                    }
                    // Unlike the positive button, this closes the dialog whatever the input holds.
                    dialog.dismiss();
                }
            });
        }
        return builder;
    }

}
