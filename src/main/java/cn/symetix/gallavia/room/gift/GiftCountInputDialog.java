/*
 * Full-screen dialog where the user types how many of a gift to send, capped at the maximum given
 * to the constructor. A TextWatcher keeps count in step with the text: it rejects a leading zero
 * and clamps larger numbers to the cap. The send button passes a non-zero count to the CallBack
 * and closes the dialog. The view fields are filled by the generated ButterKnife binding, which
 * also routes both clicks to onClick.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;

public class GiftCountInputDialog extends Dialog implements View.OnClickListener {
    private Context context;
    EditText count_et;
    TextView gift_send_btn;
    private Handler handler = new Handler();
    LinearLayout rootview_ll;
    private CallBack callBack;
    /**
     * Last parsed value of the input; 0 means nothing valid was entered and blocks sending.
     */
    private int count;
    private int mMaxcount;

    public GiftCountInputDialog(Context context, int maxcount) {
        super(context, R.style.FullHeightDialog);
        this.context = context;
        this.mMaxcount = maxcount;
        // The content view must be set before ButterKnife.bind looks up views in the window;
        // count_et is null until then.
        setContentView(R.layout.dialog_gift_count_input);
        ButterKnife.bind(this);
        count_et.setHint("输入数量，最多" + maxcount);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.ChargeDialogWindowAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard opens 200 ms after creation through the main-thread Handler; context must
        // be an Activity or the cast fails.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KShareUtil.showSoftInputFromActivity((Activity) context, count_et);
            }
        }, 200);

        count_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    // A leading zero clears the field, which re-enters this method with empty text
                    // and sets count to 0.
                    if (s.toString().charAt(0) == '0') { count_et.setText(""); return; }
                    try {
                        count = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                        count = 0;
                    }
                    // With a maximum of 50, typing 75 shows a toast and replaces the text with 50.
                    // That setText runs this watcher again: count becomes 50, and the next check
                    // moves the cursor to the end.
                    if (count > mMaxcount) {
                        ToastUtil.showShort(String.format("最多可以送%s个", mMaxcount));
                        count_et.setText(String.valueOf(mMaxcount));
                    }

                    if (count == mMaxcount) {
                        count_et.setSelection(count_et.getText().length());
                    }
                } else {
                    count = 0;
                }
            }
        });
    }

    public GiftCountInputDialog setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the root layout closes the dialog without sending.
            case R.id.rootview_ll:
                dismiss();
                break;
            case R.id.gift_send_btn:
                // A count of 0 covers empty, cleared and unparsable input.
                if (count == 0) {
                    ToastUtil.showShort("请输入数量");
                    return;
                }
                if (callBack != null) {
                    callBack.onSend(count);
                }
                dismiss();
                break;
        }
    }

    public interface CallBack {
        void onSend(int count);
    }

}
