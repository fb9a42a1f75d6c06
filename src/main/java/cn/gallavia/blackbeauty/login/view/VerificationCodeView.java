/*
 * Verification code entry with six boxes, or four after set4Key. One EditText takes the input.
 * Each change moves its characters into the codes list and empties the field, so the boxes
 * tv_code1 to tv_code6 show the list in order. The delete key removes the last entry. After every
 * change showCode redraws the boxes, and once the list reaches the active length, the callback
 * receives the joined code.
 */
package cn.gallavia.blackbeauty.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 验证码输入控件
 */
public class VerificationCodeView extends RelativeLayout {
    private EditText et_code;  //用于输入的EditText
    private TextView tv_code1, tv_code2, tv_code3, tv_code4, tv_code5, tv_code6;
    private CallBack callBack;
    /**
     * Switches the limit from 6 to 4. afterTextChanged and callBack both read it, so set4Key
     * belongs before input starts.
     */
    private boolean _4key = false;
    private Context context;
    private InputMethodManager imm;

    /**
     * One character per entry; its size is the number of filled boxes, and afterTextChanged never
     * takes it past the active limit.
     */
    private List<String> codes = new ArrayList<>(); //验证码输入的字符

    /**
     * Hides the parent containers of boxes 5 and 6 rather than the boxes themselves.
     */
    public void set4Key() {
        /**
         * 设置是否是四个验证码
         */
        ((View) tv_code5.getParent()).setVisibility(View.GONE);
        ((View) tv_code6.getParent()).setVisibility(View.GONE);
        _4key = true;
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView();
    }

    public VerificationCodeView(Context context) {
        super(context);
        this.context = context;
        loadView();
    }

    /**
     * imm is fetched first for showSoftInput; then phone_code is inflated into this layout before
     * views and listeners are wired.
     */
    private void loadView() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.phone_code, this);
        initView(view);
        initEvent();
    }

    private void initView(View view) {
        /**
         * 初始化验证码输入框
         */
        tv_code1 = (TextView) view.findViewById(R.id.tv_code1);
        tv_code2 = (TextView) view.findViewById(R.id.tv_code2);
        tv_code3 = (TextView) view.findViewById(R.id.tv_code3);
        tv_code4 = (TextView) view.findViewById(R.id.tv_code4);
        tv_code5 = (TextView) view.findViewById(R.id.tv_code5);
        tv_code6 = (TextView) view.findViewById(R.id.tv_code6);
        et_code = (EditText) view.findViewById(R.id.et_code);
        // Focus goes to et_code, the only field that receives typed input.
        et_code.requestFocus();
        et_code.setLongClickable(true);
    }

    private void initEvent() {
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                /**
                 * 添加字符到TextView
                 */
                if (editable == null || editable.length() <= 0) {
                    return;
                }
                // Clearing the field calls afterTextChanged again with empty text, which the early
                // return above absorbs. Each new keystroke then arrives on its own.
                et_code.setText("");

                int maxSize;

                if (_4key) {
                    maxSize = 4;
                } else {
                    maxSize = 6;
                }

                // Once the list is full, further input is dropped; the field has already been
                // cleared above.
                if (codes.size() >= maxSize) {
                    return;
                }

                // trim drops surrounding whitespace, so pasting " 123456 " in six-box mode still
                // fills all six boxes.
                String tmp = editable.toString().trim();

                // A full paste replaces any digits already entered. Only the first maxSize
                // characters are kept, one entry per character.
                if (tmp.length() >= maxSize) {
                    // For example, with entries 1,2 and a paste of "987654321" in six-box mode,
                    // the list becomes 9,8,7,6,5,4.
                    codes = new ArrayList<>();
                    for (int i = 0; i < maxSize; i++) {
                        codes.add(String.valueOf(tmp.charAt(i)));
                    }
                } else {
                    // Shorter input is added one entry per character, up to maxSize. So
                    // codes.size() counts digits.
                    for (int i = 0; i < tmp.length() && codes.size() < maxSize; i++) {
                        // For example, with entries 1,2,3 and input "4567" in six-box mode, 4,5,6
                        // are added and 7 is dropped.
                        codes.add(String.valueOf(tmp.charAt(i)));
                    }
                }

                showCode();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        et_code.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete is consumed only on key-down and only while entries exist, so one press
                // removes one entry. With an empty list it returns false and the EditText handles
                // the key itself.
                if (codes != null && codes.size() > 0 && keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //监听删除键的点击事件
                    if (codes.size() > 0) {
                        //删除
                        codes.remove(codes.size() - 1);
                        showCode();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void showCode() {
        // Boxes past codes.size() get an empty string, so a shorter list blanks the trailing
        // boxes; with two entries, boxes 1 and 2 show them and boxes 3 to 6 are cleared.
        String code1 = codes.size() >= 1 ? codes.get(0) : "";
        String code2 = codes.size() >= 2 ? codes.get(1) : "";
        String code3 = codes.size() >= 3 ? codes.get(2) : "";
        String code4 = codes.size() >= 4 ? codes.get(3) : "";
        String code5 = codes.size() >= 5 ? codes.get(4) : "";
        String code6 = codes.size() >= 6 ? codes.get(5) : "";

        tv_code1.setText(code1);
        tv_code2.setText(code2);
        tv_code3.setText(code3);
        tv_code4.setText(code4);
        tv_code5.setText(code5);
        tv_code6.setText(code6);
        // Runs after every redraw, so the callback fires again whenever the list returns to full
        // length, for example after a delete and a re-entry.
        callBack();
    }

    /**
     * Resets boxes and list without calling the callback. The setText("") call reaches the
     * watcher, which returns early on empty text.
     */
    public void clear() {
        tv_code1.setText("");
        tv_code2.setText("");
        tv_code3.setText("");
        tv_code4.setText("");
        tv_code5.setText("");
        tv_code6.setText("");
        codes.clear();
        et_code.setText("");
    }

    private void callBack() {
        //内容改变时回调
        if (callBack == null) {
            return;
        }
        int maxSize;
        if (_4key) {
            maxSize = 4;
        } else {
            maxSize = 6;
        }

        // Exact match only: in six-box mode, four entries do not fire the callback.
        if (codes.size() == maxSize) {
            callBack.onSucess(getPhoneCode());
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void showSoftInput() {
        if (imm != null && et_code != null) {
            // The request is posted on et_code with a 300 ms delay; when imm or et_code is null
            // nothing is posted.
            et_code.postDelayed(new Runnable() {
                public void run() {
                    imm.showSoftInput(et_code, 0);
                }
            }, 300);
        }
    }

    /**
     * Joins the entries in order; the result is an empty string when nothing has been entered.
     */
    public String getPhoneCode() {
        StringBuilder builder = new StringBuilder();
        for (String code : codes) {
            builder.append(code);
        }
        return builder.toString();
    }

    public void passMode(boolean passMode) {
        // True gives each box a text-password input type; false sets it to 0, the same as
        // TYPE_NULL.
        tv_code1.setInputType(passMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
        tv_code2.setInputType(passMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
        tv_code3.setInputType(passMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
        tv_code4.setInputType(passMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
        tv_code5.setInputType(passMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
        tv_code6.setInputType(passMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_NULL);
    }

    /**
     * onSucess gets the joined code each time the list reaches the active length.
     */
    public interface CallBack {
        void onSucess(String code);
    }
}
