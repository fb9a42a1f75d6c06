/*
 * Asks for an SMS code before closing the "fenbei" access. Tapping verifycode_tv requests a code
 * and starts a 60-second countdown on that label; tapping button2 sends the entered code together
 * with the smssid from that request. On a finished request with an OK result a CloseFenBei event
 * is posted on EventBus. The fields time, disposable and mVerifiCodeResult are shared between the
 * request, the countdown and the teardown methods.
 */
package cn.symetix.gallavia.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;
import cn.gallavia.blackbeauty.login.api.LoginApi;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.CloseFenBei;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WithDrawInfoObj;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleObservable;

public class CloseFenBeiVerifyCodeDialog extends DialogFragment {

    private final String TAG = CloseFenBeiVerifyCodeDialog.class.getSimpleName();
    private static final String param_phone = "phone";

    private String phone;
    /**
     * Set only when a code request returns a non-empty smssid; until then closeTx does nothing.
     */
    private VerifiCodeResult mVerifiCodeResult;

    public static CloseFenBeiVerifyCodeDialog getInstance(String phone) {
        CloseFenBeiVerifyCodeDialog dialog = new CloseFenBeiVerifyCodeDialog();
        Bundle bundle = new Bundle();
        bundle.putString(param_phone, phone);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogStyle);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString(param_phone);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tx_verify_code, null);
        return view;
    }

    @BindView(R.id.dialog_input)
    EditText dialog_input;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        phone_tv.setText(CommonUtil.getHintPhone(phone));
    }

    @OnClick({R.id.button1, R.id.button2, R.id.verifycode_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                // dismiss is overridden below to also stop the countdown.
                dismiss();
                break;
            case R.id.button2:
                closeTx();
                break;
            case R.id.verifycode_tv:
                requestVerifyCode();
                break;
        }
    }

    /**
     * Returns silently when no code was typed or no smssid has been received yet.
     */
    private void closeTx() {
        String code = dialog_input.getText().toString();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (mVerifiCodeResult == null) {
            return;
        }

        WithDrawInfoObj obj = new WithDrawInfoObj();
        obj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                // Any errno other than -1000 returns without dismissing, so the dialog stays open.
                if (request.getErrno() != -1000) {
                    return;
                }

                // With errno -1000 the dialog closes whether or not the result is OK; only an OK
                // result posts the event.
                if (obj.isResultOk()) {
                    EventBus.getDefault().post(new CloseFenBei());
                }
                dismiss();
            }

            // The error toast is shown only while the activity is alive; the dialog stays open for
            // another attempt.
            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                if (obj.getErrObj() != null) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Toaster.showLong(getActivity(), obj.getErrObj().mErrorMsg);
                    }
                }
            }
        });
        obj.closeAccess("fenbei", mVerifiCodeResult.getSmssid(), code);
    }


    @BindView(R.id.phone_tv)
    TextView phone_tv;

    @BindView(R.id.verifycode_tv)
    TextView verifycode_tv;

    /**
     * Seconds left on the countdown; while above 0, new code requests are ignored.
     */
    private int time;
    private Disposable disposable;

    private void requestVerifyCode() {
        if (time > 0) {
            return;
        }
        /* 如果之前订阅了 则 取消了 */
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Set before the network call, so repeated taps while the request is pending are ignored
        // too.
        time = 60;

        API.get(getActivity(), LoginApi.class)
                .verifiCode("", "close_withdrawal", Session.getCurrentAccount().mToken)
                .success(new SimpleObservable.Success<VerifiCodeResult>() {
                    @Override
                    public void onSuccess(VerifiCodeResult result) {

                        // A response without an smssid keeps any earlier result.
                        if (result != null && !TextUtils.isEmpty(result.getSmssid())) {
                            mVerifiCodeResult = result;
                        }

                        if (getView() == null) {
                            return;
                        }

                        // Ticks once a second on the main thread; starting from 60 the label shows
                        // "59s" through "1s", and on the 60th tick it gets its original text back
                        // and the subscription ends.
                        disposable = Observable
                                .interval(1, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        time--;
                                        if (time == 0) {
                                            verifycode_tv.setText("获取验证码");
                                            disposable.dispose();
                                        } else {
                                            verifycode_tv.setText(String.format("%ds", time));
                                        }
                                    }
                                });
                        Toaster.showLongToast("已发送手机验证码到手机");
                    }
                })
                .faild(new SimpleObservable.Faild() {
                    @Override
                    public void onFaild(org.dortevel.fastapi.model.Error error) {
                        // Resetting to 0 lets the user request a code again right away.
                        time = 0;
                        ULog.d(TAG, "error msg:" + (error != null ? error.getMsg() : null));
                        if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                            Toaster.showLongToast(error.getMsg());
                        }
                    }
                });
    }

    /**
     * Stops the countdown so no tick updates the label after the dialog is closed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Also stops the countdown on teardown paths that do not go through dismiss, before the views
     * are released.
     */
    @Override
    public void onDestroyView() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

}
