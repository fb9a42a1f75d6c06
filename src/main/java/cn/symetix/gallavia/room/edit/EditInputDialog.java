/*
 * Single-line text editor dialog used for room name, announcement and password, family name and
 * notice, and group name and nickname; the type integer in its arguments picks which. newInstance
 * packs type, title, initial content and maximum length, and onCreate unpacks them. onViewCreated
 * sets the hint and key handling per type, installs a length filter, a newline filter and a live
 * counter, and wires back and save. Save passes the type and text to the inherited
 * mOnEditOperationListener, so one caller can handle every type.
 */
package cn.symetix.gallavia.room.edit;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;

import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

/**
 * 输入框Dialog，支持房间名、公告、房间密码、家族名称与公告、群名称与群昵称
 */
public class EditInputDialog extends BaseEditDialogFragment {

    public static final String TAG = "EditInputDialog";
    public static final String BUNDLE_TITLE = "title";
    public static final String BUNDLE_MAX_LENGTH = "max_length";
    public static final String BUNDLE_TYPE = "type";
    public static final String BUNDLE_CONTENT = "content";

    // 输入类型
    public static final int TYPE_INPUT_NONE = 0;
    public static final int TYPE_INPUT_NAME = 1;
    public static final int TYPE_INPUT_ANNOUNCEMENT = 2;
    public static final int TYPE_INPUT_PASSWORD = 3;
    public static final int TYPE_INUPUT_FAMILY_NAME = 4;
    public static final int TYPE_INUPUT_FAMILY_ANNOUN = 5;
    public static final int TYPE_INUPUT_GROUP_NAME = 6;
    public static final int TYPE_INUPUT_GROP_NICKNAME = 7;

    /**
     * Stays TYPE_INPUT_NONE when no arguments were given; no hint case matches then, and the
     * empty-text check on save lets anything through.
     */
    private int mInputType = TYPE_INPUT_NONE;
    private String mTitle;
    private String mContent;
    private int mMaxLength;
    /**
     * etInput and textNumLimit are not assigned in this class; onViewCreated uses them, so the
     * bind step in createView must fill them first.
     */
    EditText etInput;
    TextView textNumLimit;

    public static EditInputDialog newInstance(int type, String title, String content, int maxLength) {
        EditInputDialog dialog = new EditInputDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_TYPE, type);
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putString(BUNDLE_CONTENT, content);
        bundle.putInt(BUNDLE_MAX_LENGTH, maxLength);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mInputType = getArguments().getInt(BUNDLE_TYPE);
            mTitle = getArguments().getString(BUNDLE_TITLE);
            mContent = getArguments().getString(BUNDLE_CONTENT);
            mMaxLength = getArguments().getInt(BUNDLE_MAX_LENGTH);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_edit_input, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.head_title)).setText(mTitle);

        // Back hides the keyboard before dismissing, and skips the hide when the fragment is
        // detached.
        view.findViewById(R.id.back).setOnClickListener(v -> {
            if(getActivity() != null){
                KShareUtil.hideSoftInputFromWindow(getActivity(), etInput);
            }
            dismiss();
        });

        TextView tvSave = (TextView) view.findViewById(R.id.long_title);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(getResources().getString(R.string.save));
        tvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Empty text is rejected only for the name and password types; every other type,
                // announcements included, can be saved empty.
                if (TextUtils.isEmpty(etInput.getText().toString())) {
                    if (mInputType == TYPE_INPUT_NAME) {
                        Toaster.showShortToast(getResources().getString(R.string.please_input_room_name));
                        return;
                    } else if (mInputType == TYPE_INPUT_PASSWORD) {
                        Toaster.showShortToast(getResources().getString(R.string.please_set_room_password));
                        return;
                    }
                }

                // The callback runs before the keyboard is hidden and the dialog dismissed; with
                // no listener the input goes nowhere, but the dialog still closes.
                if (mOnEditOperationListener != null) {
                    mOnEditOperationListener.onGetInput(mInputType, etInput.getText().toString());
                }
                if(getActivity() != null){
                    KShareUtil.hideSoftInputFromWindow(getActivity(), etInput);
                }
                dismiss();
            }
        });

        // Once installed below, both filters apply to typed and pasted text; the length filter
        // caps input at mMaxLength characters.
        InputFilter[] filters = { new InputFilter.LengthFilter(mMaxLength) , new EditFliter()};
        switch (mInputType) {
            case TYPE_INPUT_NAME:
                etInput.setHint(getResources().getString(R.string.please_input_room_name));
                break;
            case TYPE_INPUT_ANNOUNCEMENT:
                etInput.setHint(getResources().getString(R.string.please_add_room_announcement));
                break;
            case TYPE_INPUT_PASSWORD:
                // The numeric input type brings up the number keyboard, and the digits key
                // listener rejects any other character.
                etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                etInput.setKeyListener(DigitsKeyListener.getInstance("0123456789")); // 仅允许数字
                etInput.setHint(getResources().getString(R.string.please_set_room_password));
                break;
            case TYPE_INUPUT_FAMILY_NAME:  // 族名称
                etInput.setHint(getResources().getString(R.string.family_name_input_tip));
                break;
            case TYPE_INUPUT_FAMILY_ANNOUN:  // 族公告
                etInput.setHint(getResources().getString(R.string.family_notice_input_tip));
                break;
            case TYPE_INUPUT_GROUP_NAME: // 群名称
                etInput.setHint(getResources().getString(R.string.input_chat_group_name_tip));
                break;
            case TYPE_INUPUT_GROP_NICKNAME: // 群昵称
                etInput.setHint(getResources().getString(R.string.input_chat_chat_nickname_tip));
                break;
        }
        // Content is set before the filters and watcher are installed, so the initial text passes
        // through neither. mContent must be non-null, since its length is read for the cursor and
        // the counter.
        etInput.setText(mContent);
        etInput.setSelection(mContent.length());
        etInput.setFilters(filters);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims anything past the maximum: with max 20 and 23 characters, positions 20 to
                // 22 are deleted and the counter reads 20/20. The delete re-enters this method
                // once, and that pass finds the length within range.
                if (s.length() > mMaxLength) {
                    s.delete(mMaxLength, s.length());
                }
                showTextNumLimit(s.length());
            }
        });

        // Requesting focus puts the cursor in the field as soon as the dialog opens.
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();

        textNumLimit.setVisibility(View.VISIBLE);
        showTextNumLimit(mContent.length());
    }

    /**
     * Formats the counter as current/maximum, e.g. 5/20.
     */
    private void showTextNumLimit(int length){
        textNumLimit.setText(length + "/" + mMaxLength);
    }

    /**
     * 群名称、群昵称中去掉换行符的过滤器
     */
    public class EditFliter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the group name and nickname types strip line breaks, so inserted "ab\ncd"
            // becomes "abcd". For other types, or text without a newline, the source is returned
            // unchanged and the edit is kept as typed.
            if(mInputType == TYPE_INUPUT_GROUP_NAME || mInputType == TYPE_INUPUT_GROP_NICKNAME){
                if(source.toString().contains("\n")){
                    return source.toString().replaceAll("\n", "");
                }
            }
            return source;
        }
    };
}
