/*
 * Shows a message with two buttons, with the text and a phone number passed through the fragment
 * arguments. The second button either offers to bind a phone number when none was given or opens
 * CloseFenBeiVerifyCodeDialog for that number. Either button closes this dialog afterwards.
 */
package cn.symetix.gallavia.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.SimpleDialog;

public class CloseFenBeiDialog extends DialogFragment {

    /**
     * Values go into the arguments bundle so the fragment framework keeps them when it recreates
     * the fragment.
     */
    public static CloseFenBeiDialog getInstance(String content, String phone){
        CloseFenBeiDialog dialog = new CloseFenBeiDialog();

        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("phone", phone);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Applies the app's dialog style before the dialog window is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_close_fenbei, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        // Without arguments the content view keeps the layout's own text.
        if (bundle != null) {
            String content = bundle.getString("content");
            contentTv.setText(content);
        }

    }


    @BindView(R.id.content)
    TextView contentTv;

    @BindView(R.id.button2)
    TextView button2;

    /**
     * button1 has no branch of its own and only reaches the dismissal at the end.
     */
    @OnClick({R.id.button1, R.id.button2})
    public void onClick(View view) {
        if (view.getId() == R.id.button2) {

            // Assumes the dialog was created through getInstance, so the arguments bundle exists.
            String phone = getArguments().getString("phone");

            // A null or empty phone means no number is bound; confirming launches the phone entry
            // screen in bind mode.
            if (TextUtils.isEmpty(phone)) {
                new SimpleDialog.Builder(getActivity())
                        .setContent("未绑定手机号，前去绑定？")
                        .setContentGravity(Gravity.CENTER)
                        .setButton1("取消", new SimpleDialog.OnButtonClick() {
                            @Override
                            public void OnButtonClick(Dialog dialog, View view) {
                                dialog.dismiss();
                            }
                        })
                        .setButton2("确定", new SimpleDialog.OnButtonClick() {
                            @Override
                            public void OnButtonClick(Dialog dialog, View view) {
                                EnterPhoneActivity.launch(dialog.getContext(), EnterPhoneFragment.Type.BIND);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

            } else {
                // Shown on this fragment's manager before this dialog dismisses itself below.
                CloseFenBeiVerifyCodeDialog.getInstance(phone).show(getFragmentManager(), CloseFenBeiVerifyCodeDialog.class.getSimpleName());
            }
        }
        // Runs for both buttons and after either branch; the state-loss variant lets the dismissal
        // go ahead even after the activity has saved its state.
        dismissAllowingStateLoss();
    }
}
