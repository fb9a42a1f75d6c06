/*
 * Collects an SMS code and submits a withdrawal. getInstance packs access type, phone and amount
 * into the arguments, and onCreate reads them back. Tapping the code view requests a "withdrawal"
 * code with the current account token, stores the returned result and starts a 60-second countdown
 * on that view. Tapping the second button sends the typed code, the result's smssid, the access
 * type and the amount through WithDrawApplyObj.appletTx. On success it posts a TxSuccessEvent and
 * dismisses. The countdown subscription is disposed on dismiss and when the view is destroyed.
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

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;
import cn.gallavia.blackbeauty.login.api.LoginApi;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.TxSuccessEvent;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WithDrawApplyObj;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuicore.util.SoftKeyBoardUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleObservable;

public class TxVerifyCodeDialog extends DialogFragment {
    private static final String param_access_type = "access_type";
    private static final String param_phone = "phone";
    private static final String param_money = "money";

    private final String TAG=TxVerifyCodeDialog.class.getSimpleName();

    private String phone;
    private String access_type;
    private String money;

    /**
     * Set only from a response with a non-empty smssid; requestTx does nothing while it is null,
     * so a code must be requested first.
     */
    private VerifiCodeResult mVerifiCodeResult;

    EditText dialog_input;
    TextView verifycode_tv;
    TextView phone_tv;
    /**
     * Seconds left in the countdown. Any value above zero blocks new code requests; the failure
     * callback resets it to 0.
     */
    private int time;

    /**
     * Holds the countdown subscription so a new request, dismiss or view destruction can stop it.
     */
    private Disposable disposable;

    /**
     * Builds the dialog through arguments so that the values are restored with the fragment.
     */
    public static TxVerifyCodeDialog getInstance(String access_type,String phone,String money) {
        TxVerifyCodeDialog txVerifyCodeDialog = new TxVerifyCodeDialog();
        Bundle bundle = new Bundle();
        bundle.putString(param_access_type, access_type);
        bundle.putString(param_phone, phone);
        bundle.putString(param_money, money);
        txVerifyCodeDialog.setArguments(bundle);
        return txVerifyCodeDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.MyDialogStyle);

        final Bundle bundle = getArguments();
        // Arguments exist only when the dialog is built through getInstance; otherwise the three
        // fields stay null.
        if (null != bundle) {
            access_type = bundle.getString(param_access_type);
            phone = bundle.getString(param_phone);
            money = bundle.getString(param_money);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tx_verify_code, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        phone_tv.setText(CommonUtil.getHintPhone(phone));
    }

    /**
     * Called through the generated binding: button1 closes, button2 submits, and the code view
     * requests an SMS.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                dismiss();
                break;
            case R.id.button2:
                requestTx();
                break;
            case R.id.verifycode_tv://获取验证码
                requestVerifyCode();
                break;
        }
    }

    private void requestTx() {
        final String smc=dialog_input.getText().toString();
        // An empty code or a missing code result returns silently, with no message to the user.
        if (TextUtils.isEmpty(smc)) {
            return;
        }
        if (mVerifiCodeResult == null) {
            return;
        }
        WithDrawApplyObj applyObj=new WithDrawApplyObj();
        applyObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj finishedRequest) {
                super.onRequestFinished(finishedRequest);
                // Only errno -1000 counts as success here; any other value returns and leaves the
                // dialog open.
                if (finishedRequest.getErrno()!=-1000){
                    return;
                }
                // Hides the keyboard before dismissing so it does not stay over the host screen.
                SoftKeyBoardUtil.hideKeyBoard(getActivity().getWindow());
                EventBus.getDefault().post(new TxSuccessEvent(access_type,mVerifiCodeResult.getSmssid(),smc));
                dismiss();
            }

            @Override
            public void onRequestFailed(RequestObj failedRequest) {
                super.onRequestFailed(failedRequest);

                // A failure toast is shown only when the request carries an error object.
                if (null != failedRequest.getErrObj()) {
                    Toaster.showLongAtCenter(getActivity(), failedRequest.getErrObj().mErrorMsg);
                }
            }
        });
        applyObj.appletTx(access_type,money,mVerifiCodeResult.getSmssid(),smc);
    }

    private void requestVerifyCode() {
        // Ignores taps while a countdown runs or a request is in flight, because time is set to 60
        // before the call returns.
        if (time > 0) {
            return;
        }
        // Stops any earlier interval so two subscriptions never decrement the same counter.
        if (null!=disposable&&!disposable.isDisposed()){
            disposable.dispose();
        }
        time = 60;
        API.get(getActivity(), LoginApi.class)
                .verifiCode("",
                        "withdrawal",
                        Session.getCurrentAccount().mToken)
                .success(new SimpleObservable.Success<VerifiCodeResult>() {
                    @Override
                    public void onSuccess(VerifiCodeResult verifiCodeResult) {
                        // A response without an smssid keeps the previous result rather than
                        // overwriting it.
                        if (null != verifiCodeResult && !TextUtils.isEmpty(verifiCodeResult.getSmssid())) {
                            mVerifiCodeResult = verifiCodeResult;
                        }
                        // No countdown is started once the view is gone, since each tick writes to
                        // verifycode_tv.
                        if (getView() == null) {
                            return;
                        }
                        // Ticks once per second and delivers on the main thread for the label
                        // updates. Example: from 60, the first tick shows "59s", and the sixtieth
                        // tick reaches 0, restores the label and disposes the subscription.
                        disposable = Observable.interval(1, TimeUnit.SECONDS)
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
                        // Resetting to zero lets the user tap for a new code straight after a
                        // failed request.
                        time = 0;
                        ULog.d(TAG, "error msg:" + error.getMsg());
                        if (error != null && !TextUtils.isEmpty(error.getMsg()))
                            Toaster.showLongToast(error.getMsg());
                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the countdown so no tick writes to the label after the dialog closes.
        if (null!=disposable&&!disposable.isDisposed()){
            disposable.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposed before super tears down the view, so a pending tick cannot reach a released
        // TextView.
        if (null!=disposable&&!disposable.isDisposed()){
            disposable.dispose();
        }
        super.onDestroyView();
    }
}
