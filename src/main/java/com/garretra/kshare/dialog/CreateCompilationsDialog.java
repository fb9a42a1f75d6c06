/*
 * Input dialog built through SimpleDialogBuilder that binds its EditText after the parent creates
 * the view. Once the activity exists, it limits the text to 40 characters, sets plain text input,
 * puts the cursor at the end and sets a hint.
 */
package com.garretra.kshare.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

public class CreateCompilationsDialog extends MyDialogFragment {
    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager, CreateCompilationsDialog.class);
    }
    /**
     * Bound in onCreateView, so it is still null when the parent's view creation runs.
     */
    EditText dialog_input;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this,view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // LengthFilter(40) blocks typing or pasting past 40 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(40)};
        dialog_input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Moves the cursor to the end of any preset text. With empty text the position is 0.
        dialog_input.setSelection(dialog_input.getText().toString().length());
        dialog_input.setFilters(filters);
        dialog_input.setHint("请输入合集名称");
    }
}
