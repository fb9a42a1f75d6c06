/*
 * Shows a full-screen dialog for typing a top-up amount. The constructor binds views, fills the
 * window, opens the keyboard after 200 ms and wires the listeners. A text watcher rewrites the
 * input to the parsed whole number, reports it to the callback and updates the confirm button
 * label. Confirm hands a positive amount to the callback and closes. Tapping outside the content
 * or on the close icon hides the keyboard and dismisses.
 */
package cn.symetix.gallavia.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.KShareUtil;

public class ChargeInputDialog extends Dialog {
    @BindView(R.id.dialog) public View dialog;
    @BindView(R.id.rl_container) public View rl_container;
    @BindView(R.id.iv_close) public ImageView iv_close;
    @BindView(R.id.et_money) public EditText et_money;
    @BindView(R.id.aibiValue) public TextView aibiValue;
    @BindView(R.id.tv_present) public TextView tv_present;
    @BindView(R.id.btn_confirm) public Button btn_confirm;
    ChargeCallBack mCallback;

    /**
     * Created on the constructing thread, so the delayed keyboard call runs on that thread's
     * looper.
     */
    Handler handler = new Handler();
    public ChargeInputDialog(@NonNull final Context context) {
        super(context, R.style.FullHeightDialog);
        this.setContentView(R.layout.dialog_charge_input);
        ButterKnife.bind(this);

        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setWindowAnimations(R.style.ChargeDialogWindowAnim);

        // The context must be an Activity, or the cast inside the runnable fails.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                KShareUtil.showSoftInputFromActivity((Activity) context, et_money);
            }
        }, 200);

        initListener();
    }

    private void initListener() {
        // A tap on the outer area, outside the content, closes the dialog.
        dialog.setOnClickListener(v -> {
            close();
        });
        // The listener makes the container clickable, so taps on its empty space are consumed and
        // do not reach the outer view that closes the dialog.
        rl_container.setOnClickListener(v -> {
            // block click
        });
        iv_close.setOnClickListener(v -> {
            close();
        });
        // Does nothing when there is no callback or when the amount is 0 or less. The int cast
        // loses nothing, because getMoney returns an int.
        btn_confirm.setOnClickListener(v -> {
            if (mCallback != null) {
                long money = getMoney(et_money.getText().toString());
                if (money > 0) {
                    mCallback.onMoneyConfirm((int) money);
                    close();
                }
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {
            // Text written by the previous pass. replace() below fires afterTextChanged again, and
            // this value stops that second pass.
            String lastNumber;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The re-entrant call sees its own output and returns early.
                if (editable.toString().equals(lastNumber)) {
                    return;
                }

                // For example, "007" becomes 7 and is rewritten as "7". Empty text, letters, or a
                // number too large for an int parse to 0 and clear the field.
                long money = getMoney(editable.toString());
                String temp = "";
                if (money != 0) {
                    temp = "" + money;
                }
                lastNumber = temp;
                et_money.getText().replace(0, editable.length(), temp);

                if (mCallback != null) {
                    // The returned present text is not used here.
                    mCallback.getPresentTextByMoney((int) money);
                }

                if (money > 0) {
                    btn_confirm.setText("确认充值￥" + money);
                } else {
                    btn_confirm.setText("请输入金额");
                }
            }
        });
    }

    /**
     * Gives 0 for anything parseInt rejects: null, empty text, non-digits, or values outside the
     * int range. A leading minus sign parses as a negative number.
     */
    public static int getMoney(String numstr) {
        int num = 0;
        try {
            num = Integer.parseInt(numstr);
        } catch (Exception e) {

        }
        return num;
    }

    public interface ChargeCallBack {
        String getPresentTextByMoney(int money);
        void onMoneyConfirm(int money);
    }

    public void setCallback(ChargeCallBack callback) {
        this.mCallback = callback;
    }

    public void close() {
        // The keyboard is hidden while the view still has its window, before the dialog is
        // dismissed.
        KShareUtil.hideSoftInputFromWindow(getContext(), et_money);
        this.dismiss();
    }
}
