/*
 * A full-screen dialog fragment with a toolbar, one text field and a right-hand action that hands
 * the typed text to a listener. Its behaviour comes from the public fields, and newInstance
 * attaches the argument bundle that a Params builder fills. The view is inflated and bound in
 * createView. onViewCreated then sets up the toolbar, the action, the hint, the initial text and
 * an optional length counter, and at the end it opens the soft keyboard once the UI is idle. The
 * action closes the dialog only when the listener returns true, and close hides the keyboard
 * before dismissing.
 */
package cn.gallavia.blackbeauty.common.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseDialogFragment;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.refactor.utils.LooperUtils;

import com.garretra.kshare.utils.KShareUtil;

import java.io.Serializable;

public class SimpleEditTextDialog extends BaseDialogFragment {
    public static final String TAG = "SimpleEditTextDialog";

    Button btnClear;
    TextView rightAction;
    Toolbar toolbar;
    EditText edit;
    TextView inputTips;
    /**
     * Maximum text length; zero or less means no length filter and a hidden counter.
     */
    public int max;
    /**
     * Passed back unchanged to onEditSaved together with the typed text.
     */
    public int id;
    /**
     * When empty, onViewCreated builds the hint from title instead.
     */
    public String hint;
    public String title;
    public String initText;
    /**
     * When null, onViewCreated replaces it with the save string.
     */
    public String rightText;
    public boolean checkInput;

    /**
     * Taken in onCreate from the host context when that context implements the interface; if it
     * stays null, the right action never closes the dialog.
     */
    private OnEditSavedListener onEditSavedListener;

    /**
     * A null params yields a fragment with no arguments set.
     */
    public static SimpleEditTextDialog newInstance(Params params) {
        final SimpleEditTextDialog fragment = new SimpleEditTextDialog();
        if (params != null) {
            fragment.setArguments(params.arguments);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.LeftRightDialog);

        // Fills the listener only when none is set yet, so one assigned earlier is kept.
        if (onEditSavedListener == null && getContext() instanceof OnEditSavedListener) {
            onEditSavedListener = (OnEditSavedListener)getContext();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_edittext_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the dialog window to full screen and clears the window background so only the
        // layout's own drawing shows.
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(getDialog()!=null){
            Window window = getDialog().getWindow();
            if(window == null) return;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // A dim amount of 1.0 fully darkens whatever is behind the dialog.
            layoutParams.dimAmount = 1.0f;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast assumes the host is an AppCompatActivity, because the toolbar is installed as
        // its support action bar.
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            try {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        TextView toolbar_title = ((TextView) view.findViewById(R.id.toolbar_title));
        toolbar_title.setText(title);

        ((Toolbar) view.findViewById(com.gallavia.douyin.R.id.toolbar)).setNavigationIcon(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_back, R.drawable.btn_back));
        ((Toolbar) view.findViewById(com.gallavia.douyin.R.id.toolbar)).setNavigationOnClickListener(v -> close());

        // Fallback is set before use, so the action always shows text.
        if (rightText == null) {
            rightText = getString(R.string.save);
        }
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setText(rightText);
        // Closes only when a listener exists and returns true; a false return leaves the dialog
        // open with the text intact.
        rightAction.setOnClickListener(v -> {
            boolean ret = false;
            if (onEditSavedListener != null) {
                ret = onEditSavedListener.onEditSaved(id, edit.getText().toString());
            }
            if (ret) close();
        });
        btnClear.setOnClickListener(v -> edit.setText(""));

        // With title "Name" and no hint, the hint becomes "请输入Name".
        if (TextUtils.isEmpty(hint)) {
            edit.setHint(String.format("请输入" + title));
        } else {
            edit.setHint(hint);
        }

        if (!TextUtils.isEmpty(initText)) {
            edit.setText(initText);
            // Puts the cursor after the initial text, so typing appends to it.
            edit.setSelection(initText.length());
        } else {
            edit.setText("");
        }

        if (max > 0) {
            // LengthFilter stops input beyond max characters, so the remaining count never goes
            // below zero.
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(max)};
            edit.setFilters(filters);
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Refreshes the remaining-count label on every edit.
                    updateInputTips();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // Runs once so the counter matches the initial text before any typing, and hides the label
        // when there is no limit.
        updateInputTips();

        // Deferred until the UI is idle so the keyboard opens after the field is shown.
        LooperUtils.delayRunWhenUiIdle(() -> KShareUtil.showSoftInput(getContext(), edit));
    }

    private void close() {
        // Hides the keyboard while edit is still attached, then dismisses.
        KShareUtil.hideSoftInputFromWindow(getContext(), edit);
        dismiss();
    }

    private void updateInputTips() {
        if (max > 0) {
            inputTips.setVisibility(View.VISIBLE);
            String cur = edit.getText().toString();
            // With max 20 and text "hello", this shows "15/20".
            inputTips.setText(String.format("%d/%d", max - cur.length(), max));
        } else {
            inputTips.setVisibility(View.GONE);
        }
    }

    /**
     * Serializable so a listener can be stored in a Bundle by Params.
     */
    public interface OnEditSavedListener extends Serializable {
        boolean onEditSaved(int id, String edit);
    }

    /**
     * Builder whose setters each store one value under a fixed key in arguments and return this
     * for chaining.
     */
    public static class Params {
        public Bundle arguments = new Bundle();

        public SimpleEditTextDialog.Params title(String title) {
            arguments.putString("title", title);
            return this;
        }

        public SimpleEditTextDialog.Params maxNum(int max) {
            arguments.putInt("max", max);
            return this;
        }

        public SimpleEditTextDialog.Params inputHint(String hint) {
            arguments.putString("hint", hint);
            return this;
        }

        public SimpleEditTextDialog.Params initText(String initText) {
            arguments.putString("initText", initText);
            return this;
        }

        public SimpleEditTextDialog.Params initRightText(String rightText) {
            arguments.putString("rightText", rightText);
            return this;
        }

        public SimpleEditTextDialog.Params initRightListener(OnEditSavedListener listener) {
            arguments.putSerializable("onEditSavedListener", listener);
            return this;
        }

        public SimpleEditTextDialog.Params id(int id) {
            arguments.putInt("id", id);
            return this;
        }

    }
}
