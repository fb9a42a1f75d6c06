/*
 * Single-line text prompt with a confirm button and no phiz board or drafts. Both the IME done
 * action and the confirm button pass the text to InputListener.onComplete, and the panel closes
 * when it returns true. The setters change et_msg only once the view exists; setInputType is also
 * remembered so it applies at view creation.
 */
package cn.symetix.gallavia.input.input;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.phiz.PhizFragment;

import com.garretra.kshare.KShareApplication;

public class TextInputFragment extends InputFragment {
    private EditText et_msg;
    private TextView tv_confirm;
    private InputListener mInputListener;
    /**
     * Applied in onViewCreated, so a type set before the view exists still takes effect.
     */
    private int mInputType = InputType.TYPE_CLASS_TEXT;

    public static TextInputFragment getInstance() {
        Bundle b = new Bundle();
        b.putSerializable("mCloseMode", CLOSEMODE.CLOSE_INPUT);
        return (TextInputFragment) Fragment.instantiate(KShareApplication.getInstance(), TextInputFragment.class.getName(), b);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_msg = (EditText) view.findViewById(R.id.et_msg);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        et_msg.setInputType(mInputType);
        // Default limit of 15 characters; setInputFilter and setInputFilters replace this whole
        // array.
        et_msg.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(15){}
        });
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the done action is handled. With a listener, true closes the panel, while
                // false consumes the event so the panel stays open with its text. Without a
                // listener, or for other actions, returning false lets the system handle the
                // event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable text = et_msg.getText();
                    if (mInputListener != null) {
                        if (mInputListener.onComplete(text.toString())) {
                            TextInputFragment.this.closeInput();
                        } else {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        tv_confirm.setOnClickListener(v -> {
            Editable text = et_msg.getText();
            // Without a listener the text counts as valid and the panel closes, unlike the editor
            // path above, which does not close in that case.
            boolean isValid = true;
            if (mInputListener != null) {
                isValid = mInputListener.onComplete(text.toString());
            }
            if (isValid) TextInputFragment.this.closeInput();
        });
    }

    @Override
    protected int onGetPhizBoardHeight() {
        return 0;
    }

    @Override
    public EditText onGetEditText() {
        return et_msg;
    }

    @Override
    public View onCreateExtraView() {
        return View.inflate(getContext(), R.layout.fragment_input_number, null);
    }

    @Override
    public PhizFragment onCreatePhizFragment(PhizFragment.TYPE type) {
        return null;
    }

    @Override
    public String onGetDraftKey() {
        return null;
    }

    public interface InputListener {
        boolean onComplete(String text);
    }

    public void setInputListener(InputListener inputListener) {
        this.mInputListener = inputListener;
    }

    public void setInputType(int inputType) {
        this.mInputType = inputType;
        if (et_msg != null)
            et_msg.setInputType(inputType);
    }

    public void setText(String text, String hint) {
        // Moves the cursor to the end of the new text. Like the other setters, it does nothing
        // before onViewCreated has bound et_msg.
        if (et_msg != null) {
            et_msg.setText(text);
            et_msg.setHint(hint);
            et_msg.setSelection(et_msg.length());
        }
    }

    public void setInputFilter(int maxLength) {
        if (et_msg != null) {
            et_msg.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength){}
            });
        }
    }

    public void setInputFilters(InputFilter[] filters) {
        // Replaces every filter, including the default 15-character limit.
        if (et_msg != null) {
            et_msg.setFilters(filters);
        }
    }
}
