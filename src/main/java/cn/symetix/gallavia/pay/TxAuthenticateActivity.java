/*
 * Runs a multi-step setup flow that must be completed before withdrawal access is opened. Each
 * Step's index picks which child of step_content_fl is visible, and mStack records the visited
 * steps so back navigation can re-show the previous one. The flow starts with an agreement
 * countdown, then binds WeChat and checks identity, binds a phone by one-key or SMS login, and
 * finally gets storage permission. It then reports success to the server and opens
 * ChargeCashActivity. The drawInfoObj fetched in onCreate and the userIdentify refetched on every
 * onResume decide, through getRealNextStep, which later steps can be skipped. The next buttons
 * keep their progress in view tags (BindCashWxObj, VerifiCodeResult, ClPhoneObj), which click
 * handlers and setBackColor read back later.
 */
package cn.symetix.gallavia.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.bean.LoginResult;
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;
import cn.gallavia.blackbeauty.login.api.LoginApi;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.TxWxAndPhoneAuthDialog;
import cn.symetix.gallavia.interfaces.CheckExternalListener;
import cn.symetix.gallavia.login.onekey.ConfigUtils;
import cn.symetix.gallavia.manager.FaceVerificationManager;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.FaceVerificationActivity;
import cn.symetix.gallavia.ui.SettingAboutActivity;
import cn.symetix.gallavia.ui.UnRegisterLoginTipActivity;
import cn.symetix.gallavia.widget.SimpleDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.BindCashWxObj;
import com.garretra.kshare.requestobjs.ClPhoneObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UpDataGuidReqObj;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.requestobjs.WithDrawInfoObj;
import com.garretra.kshare.thirdblog.ThirdLoginHandler;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleObservable;

import rx.functions.Action1;

/**
 * All step panels live in one layout. Each step's views are bound next to the method that drives
 * them, and that method installs their listeners only when the step is entered going forward.
 */
public class TxAuthenticateActivity extends BaseFragmentActivity {

    @BindView(R.id.content_tv)
    TextView content_tv;

    /**
     * Container whose child at position i belongs to the Step whose mIndex is i. moveToState makes
     * exactly that child visible and hides every other one.
     */
    @BindView(R.id.step_content_fl)
    FrameLayout step_content_fl;

    @BindView(R.id.head_back)
    View head_back;

    @BindView(R.id.head_title)
    TextView head_title;

    /**
     * Comes from the launching intent. The value "fenbei" selects the fenbei notice and the fenbei
     * charge launch; any other value, including null, takes the cash branch. It is also sent as-is
     * to doWithdrawalOpenAccess.
     */
    private String access_type;

    /**
     * Shared state filled by requestWithDrawalInfo. getRealNextStep and the step handlers read its
     * wx_withdrawal, identity and phone fields to decide which steps still need user action.
     */
    private WithDrawInfoObj drawInfoObj = new WithDrawInfoObj();

    /**
     * Replaced by a new instance on each onResume. Step two's click handlers dereference it, which
     * relies on onResume having already run before any click can arrive.
     */
    private UserIdentify userIdentify;

    /**
     * Steps in the order they were first entered. moveToState pushes a step only if it is not
     * already present, and onClick pops the top to go back.
     */
    private Stack<Step> mStack = new Stack<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_authenticate);
        ButterKnife.bind(this);
        // Reads the intent before initData, because requestWithDrawalInfo's callback branches on
        // access_type.
        getIntentData();
        initTitle();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so identity state is refreshed after returning from
        // FaceVerificationActivity, which step two launches.
        requestNeedRealNameAuth();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        access_type = intent.getStringExtra("access_type");
    }

    private void initTitle() {
        head_title.setText("");
    }

    private void initData() {
        requestWithDrawalInfo();
        // Enters step one going forward, so its countdown and listeners start, and one_step
        // becomes the bottom of mStack.
        moveToState(Step.one_step, false);
    }

    /**
     * mIndex is the child position in step_content_fl. Null has index -1, which matches no child,
     * and getRealNextStep returns it to mean no further step needs user action. For example,
     * three_step has mIndex 2, so the third child is shown.
     */
    enum  Step {
        Null(-1), one_step(0), two_step(1), three_step(2), four_step(3), ensure_step(4);

        private int mIndex = 0;

        Step(int index) {
            this.mIndex = index;
        }
    }

    /**
     * Opens the flow with the given access type stored as the "access_type" extra, which
     * getIntentData reads back.
     */
    public static void launche(Activity activity, String accessType) {
        Intent intent = new Intent(activity, TxAuthenticateActivity.class);
        intent.putExtra("access_type", accessType);
        activity.startActivity(intent);
    }

    /**
     * Pops the current step, then either finishes when nothing is left or re-shows the new top
     * with isBack true. With isBack true every step method returns early, so listeners, timers and
     * dialogs are not created again. For example, a stack of one, two, three becomes one, two, and
     * step two's panel is shown.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.head_back) {
            mStack.pop();
            if(mStack.empty()) {
                finish();
            } else {
                moveToState(mStack.peek(), true);
            }
        }
    }

    /**
     * Resolves the requested step to the first one that still needs user input and shows it. It
     * returns false when nothing is left, and callers then call reportAuthSuc instead.
     */
    private boolean moveToState(Step step) {
        Step realStep = getRealNextStep(step);
        if(realStep == Step.Null)
            return false;

        moveToState(realStep, false);
        return true;
    }

    /**
     * Walks forward recursively from the requested step. Two is kept if the WeChat binding or the
     * identity is missing, otherwise three is checked. Three is kept if the phone is empty,
     * otherwise four is checked. Four is kept if WRITE_EXTERNAL_STORAGE is not granted, otherwise
     * the result is Null. Any other input returns Null. Example: WeChat and identity present,
     * phone present and permission granted gives Null for an input of two.
     */
    private Step getRealNextStep(Step step) {
        Step realStep = Step.Null;
        if(step == Step.two_step) {
            if(drawInfoObj.getWx_withdrawal() == null || drawInfoObj.getIdentity() == null) {
                realStep = Step.two_step;
            } else {
                realStep = getRealNextStep(Step.three_step);
            }
        } else if(step == Step.three_step) {
            if(TextUtils.isEmpty(drawInfoObj.getPhone())) {
                realStep = Step.three_step;
            }  else {
                realStep = getRealNextStep(Step.four_step);
            }
        }  else if(step == Step.four_step) {
            // Checks the permission against the application context, so the result does not depend
            // on this activity's state.
            if(!RequestPermissionUtils.hasPermission(KShareApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                realStep = Step.four_step;
            }
        }
        return realStep;
    }

    /**
     * Shows the panel for the step, runs its logic and records it in mStack. A step of Null has
     * index -1, which hides every child, and it has no case in the switch.
     */
    public void moveToState(Step step, boolean isBack) {
        int index = step.mIndex;
        int childCount = step_content_fl.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if(index == i) {
                step_content_fl.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                step_content_fl.getChildAt(i).setVisibility(View.GONE);
            }
        }

        switch (step) {
            case one_step:
                stepOneLogic(isBack);
                break;
            case two_step:
                stepTwoLogic(isBack);
                break;
            case three_step:
                stepThreeLogic(isBack);
                break;
            case four_step:
                stepFourLogic(isBack);
                break;
            case ensure_step:
                stepEnsureLogic(isBack);
                break;
        }

        // Pushing after the step logic has run, and only when the step is absent, keeps re-entered
        // steps from appearing twice in the back history.
        if(!mStack.contains(step)) {
            mStack.push(step);
        }
    }

    @BindView(R.id.finish_photo_step_iv)
    ImageView finish_photo_step_iv;
    @BindView(R.id.finish_name_tv)
    TextView finish_name_tv;
    @BindView(R.id.finish_phone_tv)
    TextView finish_phone_tv;
    @BindView(R.id.finish_step_next_tv)
    View finish_step_next_tv;

    /**
     * Fills the confirmation panel from drawInfoObj and needs getWx_withdrawal to be non-null,
     * since it is dereferenced directly. A click runs face verification, and reportAuthSuc is
     * called only from the success callback.
     */
    public void stepEnsureLogic(boolean isBack) {
        if(isBack)
            return;

        finish_name_tv.setText(drawInfoObj.getWx_withdrawal().getNickname());
        finish_phone_tv.setText(CommonUtil.getHintPhone(drawInfoObj.getPhone()));
        Glide.with(this)
                .load(drawInfoObj.getWx_withdrawal().getFace())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(14))))
                .into(finish_photo_step_iv);

        finish_step_next_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                FaceVerificationManager manager = new FaceVerificationManager(TxAuthenticateActivity.this, FaceVerificationManager.Action.FaceVerify, new FaceVerificationManager.ICallBack() {
                    @Override
                    public void onCheckSuc() {
                        reportAuthSuc();
                    }
                });
                manager.startFaceVerify();
            }
        });
    }

    @BindView(R.id.high_sys_tip_ll)
    View high_sys_tip_ll;

    @BindView(R.id.step_four_next_tv)
    TextView step_four_next_tv;

    /**
     * On API levels above Q it shows the extra tip panel. On Q and below the click asks for
     * WRITE_EXTERNAL_STORAGE at runtime; above Q it goes through Session's manage-storage request.
     * In either case a grant swaps the button over to reporting success.
     */
    public void stepFourLogic(boolean isBack) {
        if(isBack)
            return;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            high_sys_tip_ll.setVisibility(View.VISIBLE);
        }

        // Picks the label using the same SDK split that the click handler uses below.
        step_four_next_tv.setText(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? "" : "");
        step_four_next_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    AcTedRxPermission.with(TxAuthenticateActivity.this)
                            .setRationaleTitle(R.string.permission_title)
                            .setRationaleConfirmText(R.string.permission_confirm)
                            .setRationaleMessage(R.string.permission_storage_message)
                            .setDeniedMessage("\u65e0\u8bbf\u95ee\u8bbe\u5907\u5b58\u50a8\u6743\u9650\uff0c\u8bf7\u5728\u3010\u8bbe\u7f6e\u3011\u4e2d\u5f00\u542f")
                            .setGotoSettingButtonText("")
                            .setDeniedCloseButtonText("")
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request()
                            .subscribe(new Action1<TedPermissionResult>() {
                                @Override
                                public void call(TedPermissionResult permissionResult) {
                                    if (permissionResult.isGranted()) {
                                        // Initialises session storage before the button is
                                        // swapped, so later steps see an initialised store.
                                        Session.getSharedSession().whenHasSDCheckAndInitRObjAndProgress();

                                        hasPermissionGoWxTx();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                // Errors from the permission stream are consumed here, so the
                                // button keeps its request-permission behaviour.
                                @Override
                                public void call(Throwable throwable) {
                                }
                            });
                } else {
                    // Above Q, storage access is requested through Session. A denial does nothing,
                    // so the button can be tapped again.
                    Session.getSharedSession().gotoReqManagerStorage(TxAuthenticateActivity.this, new CheckExternalListener() {
                        @Override
                        public void onPermissionGranted(boolean granted) {
                            if (granted) {
                                // Updates the guid after the grant and before the button switches
                                // to its final action.
                                new UpDataGuidReqObj().updataGuid();
                                hasPermissionGoWxTx();
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {

                        }
                    });

                }
            }
        });
    }

    /**
     * Replaces both the label and the click listener, so the next tap reports success directly
     * instead of asking for permission again.
     */
    private void hasPermissionGoWxTx() {
        step_four_next_tv.setText("\u5df2\u6388\u6743,\u70b9\u51fb\u5f00\u901a");
        step_four_next_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                reportAuthSuc();
            }
        });
    }

    @BindView(R.id.identity_info_ll)
    View identity_info_ll;

    @BindView(R.id.identity_name_tv)
    TextView identity_name_tv;

    @BindView(R.id.identity_id_tv)
    TextView identity_id_tv;

    @BindView(R.id.icon_go_auth_iv)
    ImageView icon_go_auth_iv;

    @BindView(R.id.name_auth_tv)
    TextView name_auth_tv;

    @BindView(R.id.name_auth_txt)
    TextView name_auth_txt;

    @BindView(R.id.wx_photo_iv)
    ImageView wx_photo_iv;

    @BindView(R.id.wx_name_tv)
    TextView wx_name_tv;

    @BindView(R.id.identity_auth_rl)
    View identity_auth_rl;

    @BindView(R.id.wx_info_rl)
    View wx_info_rl;

    @BindView(R.id.right_arrows_iv)
    View right_arrows_iv;

    @BindView(R.id.step_two_next_tv)
    TextView step_two_next_tv;

    /**
     * Binds a phone in one of two modes: the one-key layout or the manual SMS layout. Each toggle
     * switches which layout is visible and then calls setBackColor. step_three_next_tv's tag
     * carries a VerifiCodeResult in manual mode or a ClPhoneObj in one-key mode, and the next
     * handler reads it back.
     */
    private void stepThreeLogic(boolean isBack) {
        if(isBack)
            return;

        // Tapping the panel background hides the soft keyboard.
        three_step_layout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                KShareUtil.hideSoftInputFromActivity(TxAuthenticateActivity.this);
            }
        });

        change_phone_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                layoutOneKeyLogin.setVisibility(View.GONE);
                layoutPhoneLogin.setVisibility(View.VISIBLE);

                setBackColor(Step.three_step);
            }
        });

        phone_tv_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Starts the carrier one-key flow; its result arrives later in the listeners set
                // up inside oneKeyLogin.
                oneKeyLogin();
            }
        });

        change_onekey_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                layoutOneKeyLogin.setVisibility(View.VISIBLE);
                layoutPhoneLogin.setVisibility(View.GONE);

                setBackColor(Step.three_step);
            }
        });

        // Clears only the phone field; the code field and the button tag are left unchanged.
        clean_input.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                auth_phone.setText("");
            }
        });

        get_verify_code_tv.setOnClickListener(new NoDoubleClickListener() {

            // Seconds left in the resend countdown for this listener instance. A positive value
            // blocks another request.
            long balanceTime = 0;
            @Override
            protected void onNoDoubleClick(View v) {
                // The phone must be non-empty and pass CommonUtil.isValidPhone before any timer or
                // request starts.
                if(TextUtils.isEmpty(auth_phone.getText().toString())) {
                    ToastUtil.showShort("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
                    return;
                }

                if(!CommonUtil.isValidPhone(auth_phone.getText().toString())) {
                    ToastUtil.showShort("\u624b\u673a\u53f7\u8f93\u5165\u4e0d\u6b63\u786e");
                    return;
                }

                if(balanceTime > 0)
                    return;

                // Stops any earlier countdown before replacing the field, so two timers never
                // write the label.
                if(verifyTimeDble != null && !verifyTimeDble.isDisposed()) {
                    verifyTimeDble.dispose();
                }

                // interval emits 0, 1, 2 and so on, once per second, so balanceTime goes 60, 59
                // and down to 0. When aLong reaches 60 the countdown stops and the label is reset,
                // about 61 seconds after the tap.
                verifyTimeDble = Observable.interval(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                balanceTime = 60 - aLong;
                                if(balanceTime == 0) {
                                    verifyTimeDble.dispose();
                                    get_verify_code_tv.setText("");
                                } else {
                                    get_verify_code_tv.setText(String.format("",balanceTime));
                                }
                            }
                        });

                // Sends the phone and the current millisecond timestamp as a query string, encoded
                // by QueryEnCode.base64_encode_xor.
                API.get(TxAuthenticateActivity.this, LoginApi.class)
                        .verifiCode(QueryEnCode.base64_encode_xor(String.format("phone=%s&ts=%d", auth_phone.getText(), System.currentTimeMillis()), ""))
                        .success(new SimpleObservable.Success<VerifiCodeResult>() {
                            @Override
                            public void onSuccess(VerifiCodeResult result) {
                                if(result == null)
                                    return;

                                // Storing the result as the tag is what setBackColor needs to
                                // enable the next button in manual mode, and it also supplies the
                                // smssid used when binding.
                                step_three_next_tv.setTag(result);
                                setBackColor(Step.three_step);
                            }
                        }).faild(new SimpleObservable.Faild() {
                            @Override
                            public void onFaild(org.dortevel.fastapi.model.Error error) {
                                Toaster.showLongToast(error.getMsg());
                            }
                        });
            }
        });

        // If the server already reports a phone, the binding is skipped and step four is shown
        // directly. Otherwise phone, code and sid come from the tag: the typed phone, typed code
        // and smssid for a VerifiCodeResult, or the one-key values for a ClPhoneObj. Any other
        // tag, including no tag, makes the tap do nothing.
        step_three_next_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if(!TextUtils.isEmpty(drawInfoObj.getPhone())) {
                    moveToState(Step.four_step, false);
                    return;
                }
                Object tag = step_three_next_tv.getTag();
                String phone = "";
                String code = "";
                String sid = "";
                if(tag instanceof VerifiCodeResult) {
                    VerifiCodeResult verifyCodeResult = (VerifiCodeResult)tag;
                    if(verifyCodeResult == null)
                        return;

                    phone = auth_phone.getText().toString();
                    if(TextUtils.isEmpty(phone)) {
                        ToastUtil.showShort("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
                        return;
                    }

                    if(!CommonUtil.isValidPhone(auth_phone.getText().toString())) {
                        ToastUtil.showShort("\u624b\u673a\u53f7\u8f93\u5165\u4e0d\u6b63\u786e");
                        return;
                    }

                    // Checks only that the SMS code field is non-empty before using its text.
                    String etCode = auth_code.getText().toString();
                    if(TextUtils.isEmpty(etCode)) {
                        ToastUtil.showShort("");
                        return;
                    }

                    sid = verifyCodeResult.getSmssid();
                    code = etCode;
                } else if(tag instanceof ClPhoneObj) {
                    ClPhoneObj clObj = (ClPhoneObj)tag;
                    phone = clObj.getPhone();
                    code = clObj.getCode();
                    sid = clObj.getSid();
                } else {
                    return;
                }
                // The open token is built from the phone and the current time in milliseconds, so
                // it differs on every attempt.
                String open_token = CommonUtil.getOpenToken(phone, String.valueOf(System.currentTimeMillis()));
                API.get(TxAuthenticateActivity.this, LoginApi.class)
                        .bindPhone(open_token, phone, sid, code)
                        .success(new SimpleObservable.Success<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult result) {
                                // After binding, step four is resolved. If storage is already
                                // granted the result is Null and success is reported at once;
                                // otherwise step four is shown with a confirmation toast.
                                if(!moveToState(Step.four_step)) {
                                    reportAuthSuc();
                                } else {
                                    Toaster.showLongToast(getString(R.string.login_bind_phone_success));
                                }
                            }
                        }).faild(new SimpleObservable.Faild() {
                            @Override
                            public void onFaild(org.dortevel.fastapi.model.Error error) {
                                Toaster.showLongToast(error.getMsg());
                            }
                        });
            }
        });

        // Prefetches the carrier number when step three is entered. With code 1022 the one-key
        // layout is shown unless the user already switched to manual entry. Any other code clicks
        // change_phone_tv to fall back to manual entry.
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                Log.e("VVV", code + "" + "   result==" + result);
                if (code == 1022) {
                    if (layoutPhoneLogin.getVisibility() == View.GONE) {
                        layoutOneKeyLogin.setVisibility(View.VISIBLE);
                    }
                } else {
                    //获取号码失败，显示其他登录方式界面
                    change_phone_tv.performClick();
                }
            }
        });
    }

    @BindView(R.id.checkbox_layout)
    View checkbox_layout;
    /**
     * Shows TxWxAndPhoneAuthDialog each time the step is entered going forward, then wires WeChat
     * binding, identity verification and the next button. The next button becomes usable once
     * WeChat is bound, from the tag or from drawInfoObj, and identity is either not needed or
     * already present.
     */
    private void stepTwoLogic(boolean isBack) {
        if(isBack)
            return;

        TxWxAndPhoneAuthDialog dialog = new TxWxAndPhoneAuthDialog();
        dialog.show(getSupportFragmentManager(), TxWxAndPhoneAuthDialog.class.getSimpleName());

        wx_info_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                IWXAPI msgApi = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "", true);
                msgApi.registerApp("");
                if (!msgApi.isWXAppInstalled()) {// 没安装微信 不启动授权
                    SimpleDialogFragment.createBuilder(TxAuthenticateActivity.this, getSupportFragmentManager())
                            .setMessage("")
                            .setPositiveButtonText(R.string.knowed)
                            .show();
                    return;
                }

                BindCashWxObj bindCashWxObj = new BindCashWxObj();
                // The handler reports through the activity-level requestListener. bindCashWxObj
                // gets its own listener below, before doLoginByThird starts the flow.
                ThirdLoginHandler handler = new ThirdLoginHandler(TxAuthenticateActivity.this, bindCashWxObj, requestListener, ThirdLoginHandler.CASHWX_BIND);
                bindCashWxObj.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj request) {
                        super.onRequestFinished(request);

                        // Only errno -1000 goes on to update the UI, the same value the other
                        // listeners in this activity require.
                        if (request.getErrno() != -1000)
                            return;

                        // 绑定账户
                        wx_name_tv.setText(bindCashWxObj.getCashWxName());
                        ULog.d("BaseFragmentActivity", "1 face:" + bindCashWxObj.getCashWxPhoto());
                        Glide.with(TxAuthenticateActivity.this)
                                .load(bindCashWxObj.getCashWxPhoto())
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(14))))
                                .into(wx_photo_iv);
                        wx_photo_iv.setVisibility(View.VISIBLE);
                        // The tag records the new binding, so the next button and
                        // requestNeedRealNameAuth both treat WeChat as bound.
                        step_two_next_tv.setTag(request);
                        // Disables the row and hides its arrow, so a bound account cannot be
                        // rebound from this screen.
                        wx_info_rl.setEnabled(false);
                        right_arrows_iv.setVisibility(View.GONE);
                        // Enables the next button only when identity is not required or the server
                        // already has it.
                        if(!userIdentify.isNeedIdentity() || drawInfoObj.getIdentity() != null) {
                            step_two_next_tv.setEnabled(true);
                            step_two_next_tv.setBackgroundResource(R.drawable.bb_big_accent_btn_bg);
                        }
                    }
                    @Override
                    public void onRequestFailed(RequestObj request) {
                        super.onRequestFailed(request);
                        if (request.getErrObj() != null) {
                            SimpleDialogFragment.createBuilder(TxAuthenticateActivity.this, getSupportFragmentManager())
                                    .setMessage(request.getErrObj().mErrorMsg)
                                    .setPositiveButtonText(R.string.knowed)
                                    .show();
                        }
                    }
                });

                handler.doLoginByThird(3);
            }
        });

        identity_auth_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The verification result is picked up when this activity resumes and
                // requestNeedRealNameAuth runs again.
                FaceVerificationActivity.launch(TxAuthenticateActivity.this, UserIdentify.FROM_CONFIG);
            }
        });

        step_two_next_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The tag is null when no binding happened in this visit; the check then falls
                // back to an existing binding in drawInfoObj.
                BindCashWxObj bindCashWxObj = (BindCashWxObj)step_two_next_tv.getTag();
                if(bindCashWxObj == null && drawInfoObj.getWx_withdrawal() == null)
                    return;

                if(userIdentify.isNeedIdentity() && drawInfoObj.getIdentity() == null)
                    return;

                // Resolves from step three; false means no later step needs input, so success is
                // reported instead.
                if(!moveToState(Step.three_step)) {
                    reportAuthSuc();
                }
            }
        });

        // Computed once, when the step is entered, from the current drawInfoObj and permission
        // state. If no phone step is needed, the listener is replaced so a tap first runs face
        // verification and then shows step four or reports success. Example: phone present and
        // storage not granted gives four_step.
        Step nextStep = getRealNextStep(Step.three_step);
        if(nextStep == Step.four_step || nextStep == Step.Null) {
            step_two_next_tv.setText("");
            step_two_next_tv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    FaceVerificationManager manager = new FaceVerificationManager(TxAuthenticateActivity.this, FaceVerificationManager.Action.FaceVerify, new FaceVerificationManager.ICallBack() {
                        @Override
                        public void onCheckSuc() {
                            if(nextStep == Step.four_step) {
                                moveToState(Step.four_step, false);
                            } else if(nextStep == Step.Null) {
                                reportAuthSuc();
                            }
                        }
                    });
                    manager.startFaceVerify();
                }
            });
        }
    }

    @BindView(R.id.step_one_next_tv)
    TextView step_one_next_tv;

    private Disposable timeDisposable;

    @BindView(R.id.checkBox)
    CheckBox checkBox;

    /**
     * Holds the next button for ten seconds, then requires the agreement checkbox before moving to
     * step two.
     */
    private void stepOneLogic(boolean isBack) {
        if(isBack)
            return;

        // Disposes any earlier timer so only one countdown writes the label.
        if (timeDisposable != null && !timeDisposable.isDisposed()) {
            timeDisposable.dispose();
        }
        timeDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    // Decremented before each display, so ticks show 9 down to 0. On the tenth
                    // tick the label is reset, the timer is disposed and the accent background is
                    // applied.
                    int time = 10;
                    @Override
                    public void accept(Long aLong) throws Exception {
                        step_one_next_tv.setText(String.format("",--time));
                        if(time == 0) {
                            step_one_next_tv.setText("");
                            timeDisposable.dispose();
                            step_one_next_tv.setBackgroundResource(R.drawable.bb_big_accent_btn_bg);
                        }
                    }
                });

        step_one_next_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Taps are ignored while the countdown is still running.
                if(timeDisposable != null && !timeDisposable.isDisposed())
                    return;

                if(!check()) {
                    return;
                }
                // Hides the agreement row once it has been accepted.
                acRulerLayout.setVisibility(View.GONE);

                moveToState(Step.two_step, false);
            }
        });

        checkbox_layout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only ever checks the box; tapping the row never unchecks it.
                checkBox.setChecked(true);
            }
        });

        // LinkMovementMethod is what lets the ClickableSpans receive taps, and the transparent
        // highlight removes the pressed tint.
        privacy_tip.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_tip.setHighlightColor(Color.TRANSPARENT);
        privacy_tip.setText(setSchemeSkip());
    }

    /**
     * Appends each string in order and spans exactly its own characters with a SchemeClidk that
     * carries the list position. That position later selects which agreement opens: 0 or 1.
     */
    private SpannableStringBuilder setSchemeSkip() {
        List<String> strList = new ArrayList<String>() {{
            add("");
            add("\u300a\u5408\u4f5c\u4f19\u4f34\u534f\u8bae\u300b");
        }};

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        for (int i = 0 ; i < strList.size(); i++) {
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(strList.get(i));
            spannableStringBuilder.setSpan(new SchemeClidk(i),start, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        spannableStringBuilder.append("");
        return spannableStringBuilder;
    }

    /**
     * Opens the agreement for its position. For 0 it uses the server's withdrawal contract, or the
     * bundled asset when that is absent. For 1 it opens the server's contract only if one was
     * supplied; otherwise the tap has no effect.
     */
    private class SchemeClidk extends ClickableSpan {

        private int index;

        /**
         * @param index 数组角标
         */
        public SchemeClidk(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View widget) {
            ULog.d("BaseFragmentActivity", "index:"+index);
            if(index == 0) {
                if(drawInfoObj.getWithdrawal_contract() != null) {
                    SettingAboutActivity.launch(TxAuthenticateActivity.this,
                            drawInfoObj.getWithdrawal_contract().getTitle(),
                            drawInfoObj.getWithdrawal_contract().getUrl(),
                            false,
                            "file:///android_asset/html/tx_service_agreement.html");
                } else {
                    SettingAboutActivity.launch(TxAuthenticateActivity.this,
                            "",
                            "file:///android_asset/html/tx_service_agreement.html",
                            false,
                            "file:///android_asset/html/tx_service_agreement.html");
                }
            } else if(index == 1) {
                if(drawInfoObj.getYzh_contract() != null) {
                    SettingAboutActivity.launch(TxAuthenticateActivity.this,
                            drawInfoObj.getYzh_contract().getTitle(),
                            drawInfoObj.getYzh_contract().getUrl(),
                            false,
                            "file:///android_asset/html/privacy.html");
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in the accent colour with no underline, overriding the default link
            // style set by the superclass.
            ds.setColor(KShareApplication.getInstance().getResources().getColor(R.color.bb_accent));
            ds.setUnderlineText(false);
        }
    }


    /**
     * Reads the checkbox state and, when it is unchecked, shakes the agreement row and returns
     * false so the caller stops.
     */
    private boolean check() {
        boolean isTagType = ((CheckBox) findViewById(R.id.checkBox)).isChecked();
        if (!isTagType) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            acRulerLayout.startAnimation(shake);
            return false;
        }
        return true;
    }

    /**
     * Bound to the same id as checkbox_layout, so both fields refer to one view.
     */
    @BindView(R.id.checkbox_layout)
    View acRulerLayout;

    /**
     * Sets up and opens the carrier one-key authorisation page. loginTv is passed into the theme
     * config and is faded in or out by the action listener. A login status of 1000 exchanges the
     * result for phone data via ClPhoneObj. Other outcomes, except 1011, fall back to manual
     * entry.
     */
    private void oneKeyLogin() {
        TextView loginTv = new TextView(this);
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getCConfig2(getApplicationContext(), null, loginTv), null);
        // 设置一键登录页面点击事件监听器，实现管理事件或者手势事件进行的相应动画。
        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {
            @Override
            public void ActionListner(int eventType, int code, final String msg) {
                // Each matching event cancels the pending hide timer before starting a new
                // three-second one, so repeated events extend how long loginTv stays visible.
                if (eventType == 3 && code == 0) {
                    if (mDelay != null && !mDelay.isDisposed()) {
                        mDelay.dispose();
                        mDelay = null;
                    }
                    //显示二次弹窗动画
                    Animation alphaIn = AnimationUtils.loadAnimation(TxAuthenticateActivity.this, R.anim.alpha_in);
                    loginTv.setAnimation(alphaIn);
                    loginTv.setVisibility(View.VISIBLE);
                    mDelay = Observable.timer(3, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    if (loginTv != null) {
                                        //隐藏二次弹窗动画
                                        Animation alphaOut = AnimationUtils.loadAnimation(KShareApplication.getInstance(), R.anim.alpha_out);
                                        loginTv.setAnimation(alphaOut);
                                        loginTv.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
            }
        });

        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                ULog.d("BaseFragmentActivity", "getOpenLoginAuthStatus code:" + code + " result:" + result);
                // Any status other than 1000 when opening the page switches to manual phone entry.
                if (code != 1000) {
                    change_phone_tv.performClick();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                ULog.d("BaseFragmentActivity", "getOneKeyLoginStatus code:" + code + " result:" + result);
                if (code == 1000) {
                    ClPhoneObj clPhoneObj = new ClPhoneObj();
                    clPhoneObj.setListener(new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj request) {
                            super.onRequestFinished(request);
                            phone_tv.setText(CommonUtil.getHintPhone(clPhoneObj.getPhone()));
                            // The tag marks one-key data as ready, and setBackColor then enables
                            // the next button while the one-key layout is showing.
                            step_three_next_tv.setTag(request);
                            setBackColor(Step.three_step);
                        }
                    });
                    clPhoneObj.requestClPhone(result);

                } else if (code != 1011) {
                    change_phone_tv.performClick();
                    ToastUtils.show(TxAuthenticateActivity.this, "\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u901a\u8fc7\u8f93\u5165\u624b\u673a\u53f7\u7ed1\u5b9a");
                }
            }
        });
        // Opens the tapped privacy link. The last argument is a bundled asset picked by an exact
        // match on the name, and null for any other name.
        OneKeyLoginManager.getInstance().setPrivacyOnClickListener((url, name) -> {
            ULog.d("BaseFragmentActivity", "name:" + name + "  url:" + url);
            SettingAboutActivity.launch(TxAuthenticateActivity.this,
                    name,
                    url,
                    false,
                    "\u7528\u6237\u670d\u52a1\u534f\u8bae".equals(name) ? "file:///android_asset/html/agreement.html" :
                            "\u7528\u6237\u9690\u79c1\u653f\u7b56".equals(name) ? "file:///android_asset/html/privacy.html" :
                                    null);
        });
    }

    @BindView(R.id.auth_phone)
    EditText auth_phone;

    @BindView(R.id.auth_code)
    EditText auth_code;

    @BindView(R.id.clean_input)
    View clean_input;

    @BindView(R.id.three_step_layout)
    View three_step_layout;

    @BindView(R.id.phone_tv_rl)
    View phone_tv_rl;

    @BindView(R.id.phone_tv)
    TextView phone_tv;

    @BindView(R.id.layoutOneKeyLogin)
    View layoutOneKeyLogin;

    @BindView(R.id.layoutPhoneLogin)
    View layoutPhoneLogin;

    @BindView(R.id.change_phone_tv)
    View change_phone_tv;

    @BindView(R.id.step_three_next_tv)
    TextView step_three_next_tv;

    @BindView(R.id.get_verify_code_tv)
    TextView get_verify_code_tv;

    @BindView(R.id.change_onekey_tv)
    TextView change_onekey_tv;

    @BindView(R.id.privacy_tip)
    TextView privacy_tip;

    /**
     * The SMS resend countdown. It is disposed when a new one starts and in onDestroy.
     */
    private Disposable verifyTimeDble;

    /**
     * Pending timer that hides loginTv; it is cancelled and replaced on each matching action
     * event.
     */
    private Disposable mDelay = null;

    /**
     * While mStack has entries, the back key is routed through head_back's click so it walks back
     * one step instead of closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode && !mStack.isEmpty()) {
            head_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts a new identity query. On errno -1000, and when identity is not needed, the identity
     * row is locked and shows the name and certify id. The step-two next button is enabled if
     * WeChat is bound either in this visit or on the server.
     */
    private void requestNeedRealNameAuth() {
        userIdentify = new UserIdentify();
        userIdentify.setFrom(UserIdentify.FROM_CONFIG);
        userIdentify.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);

                if (request.getErrno() != -1000) {
                    return;
                }

                if(!userIdentify.isNeedIdentity()) {
                    icon_go_auth_iv.setVisibility(View.GONE);
                    name_auth_tv.setText("");
                    identity_auth_rl.setEnabled(false);
                    identity_info_ll.setVisibility(View.VISIBLE);
                    identity_name_tv.setText(userIdentify.getName());
                    identity_id_tv.setText(userIdentify.getCertifyId());

                    if(step_two_next_tv.getTag() instanceof BindCashWxObj || drawInfoObj.getWx_withdrawal() != null) {
                        step_two_next_tv.setEnabled(true);
                        step_two_next_tv.setBackgroundResource(R.drawable.bb_big_accent_btn_bg);
                    }
                }
            }
        });
        userIdentify.identifyInfo();
    }

    /**
     * Given to ThirdLoginHandler. Every finished request is cast to Account, and the handling is
     * chosen by API key. Failed requests with errno 33 open UnRegisterLoginTipActivity; any other
     * failure shows its error text.
     */
    private SimpleRequestListener requestListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj request) {
            Account account = (Account) request;
            switch (request.getAPIKey()) {
                case APIKey_Exchange:
                    if (account.getErrno() == -10) {
                        Toaster.showLongAtCenter(TxAuthenticateActivity.this, ContextError.getErrorString(-10));

                    } else if (account.getErrno() == -1000) {
                        if (account.passwordMd5 != null) {
                            Toaster.showLongAtCenter(TxAuthenticateActivity.this, "");
                        }
                    }
                    break;
                case APIKEY_USER_REGISTER_CL:
                case APIKey_Login:
                    if (account.getErrno() == -1000) {
                        break;
                    }
                    Toaster.showLongAtCenter(TxAuthenticateActivity.this, ContextError.getErrorString(request.getErrno(), request.getErrObj()));

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            if (request.getErrno() == 33) {
                UnRegisterLoginTipActivity.launche(TxAuthenticateActivity.this, request.getErrObj().getResult());
            } else {
                Toaster.showLongAtCenter(TxAuthenticateActivity.this, ContextError.getErrorString(request.getErrno(), request.getErrObj()));
            }
        }

    };

    /**
     * Fetches withdrawal info and applies it to several panels at once. It fills the notice for
     * the access type, locks the WeChat and identity rows that are already present, and enables
     * the step-two and step-three buttons when their data is complete. If an error message is
     * present, it shows a dialog.
     */
    private void requestWithDrawalInfo() {
        drawInfoObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);

                if("fenbei".equals(access_type)) {
                    if (drawInfoObj.getFenbei() != null) {
                        content_tv.setText(drawInfoObj.getFenbei().getNotice());
                    }
                } else {
                    if (drawInfoObj.getCash() != null) {
                        content_tv.setText(drawInfoObj.getCash().getNotice());
                    }
                }

                if(drawInfoObj.getWx_withdrawal() != null) {
                    wx_info_rl.setEnabled(false);
                    wx_name_tv.setText(drawInfoObj.getWx_withdrawal().getNickname());
                    ULog.d("BaseFragmentActivity", "2 face:" + drawInfoObj.getWx_withdrawal().getFace());
                    Glide.with(TxAuthenticateActivity.this)
                            .load(drawInfoObj.getWx_withdrawal().getFace())
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(14))))
                            .into(wx_photo_iv);
                    wx_photo_iv.setVisibility(View.VISIBLE);
                    right_arrows_iv.setVisibility(View.GONE);
                }

                if(drawInfoObj.getIdentity() != null) {
                    icon_go_auth_iv.setVisibility(View.GONE);
                    name_auth_tv.setText("");
                    identity_auth_rl.setEnabled(false);
                    identity_info_ll.setVisibility(View.VISIBLE);
                    identity_name_tv.setText(drawInfoObj.getIdentity().getName());
                    identity_id_tv.setText(drawInfoObj.getIdentity().getIdnumber());
                }

                if(drawInfoObj.getWx_withdrawal() != null && drawInfoObj.getIdentity() != null) {
                    step_two_next_tv.setEnabled(true);
                    step_two_next_tv.setBackgroundResource(R.drawable.bb_big_accent_btn_bg);
                }

                // With a phone already on record the next button is enabled, and its handler skips
                // binding and goes straight to step four.
                if(!TextUtils.isEmpty(drawInfoObj.getPhone())) {
                    phone_tv.setText(drawInfoObj.getPhone());
                    change_phone_tv.setVisibility(View.GONE);
                    step_three_next_tv.setEnabled(true);
                    step_three_next_tv.setBackgroundResource(R.drawable.bb_big_accent_btn_bg);
                }

                // The dialog cannot be dismissed by tapping outside it, and its button finishes
                // the activity, so the flow cannot continue past a reported error.
                if(!TextUtils.isEmpty(drawInfoObj.getError_message())) {
                    SimpleDialog sdl = new SimpleDialog.Builder(TxAuthenticateActivity.this)
                            .setContent(drawInfoObj.getError_message())
                            .setCanceledOnTouchOutside(false)
                            .setButton2("", (dialog, content) -> finish())
                            .create();
                    sdl.show();
                }
            }
        });
        drawInfoObj.getWithdrawalInfo();
    }

    /**
     * Uses a separate WithDrawInfoObj so that drawInfoObj's listener is not replaced. On errno
     * -1000 it passes the returned alert message to skipCharge; on failure it shows a toast only
     * if the error message is non-empty.
     */
    public void reportAuthSuc() {

        WithDrawInfoObj reportObj = new WithDrawInfoObj();
        reportObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                if (request.getErrno() != -1000)
                    return;

                skipCharge(reportObj.getResult_alert_msg());

            }
            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                if(request.getErrObj() != null && !TextUtils.isEmpty(request.getErrObj().mErrorMsg)) {
                    ToastUtil.showLong(request.getErrObj().mErrorMsg);
                }
            }
        });

        reportObj.doWithdrawalOpenAccess(access_type);
    }

    /**
     * Opens ChargeCashActivity with arguments that depend on access_type; only the non-fenbei call
     * passes alertMsg. It then finishes, so back does not return to this flow.
     */
    public void skipCharge(String alertMsg) {
        if("fenbei".equals(access_type)) {
            ChargeCashActivity.launch(this, 0, 0, 1);
        } else {
            ChargeCashActivity.launch(this, 0, 1, 1, alertMsg);
        }

        finish();
    }

    /**
     * Acts only for three_step. The next button is enabled only when the tag matches the visible
     * mode: a ClPhoneObj for one-key or a VerifiCodeResult for manual entry. Otherwise it is
     * disabled with the themed background. Example: an SMS code was fetched, then the user
     * switched to one-key, so the button is disabled.
     */
    private void setBackColor(Step step) {
        if (step == Step.three_step) {
            if (layoutOneKeyLogin.getVisibility() == View.VISIBLE) {
                if(step_three_next_tv.getTag() instanceof ClPhoneObj) {
                    step_three_next_tv.setEnabled(true);
                    step_three_next_tv.setBackgroundResource(R.drawable.bb_big_accent_btn_bg);
                } else {
                    step_three_next_tv.setEnabled(false);
                    step_three_next_tv.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(TxAuthenticateActivity.this, R.attr.shape_auth_no_click_state_bg, R.drawable.wb_shape_auth_no_click_state_bg));
                }
            } else if (layoutPhoneLogin.getVisibility() == View.VISIBLE) {
                if(step_three_next_tv.getTag() instanceof VerifiCodeResult) {
                    step_three_next_tv.setEnabled(true);
                    step_three_next_tv.setBackgroundResource(R.drawable.bb_big_accent_btn_bg);
                } else {
                    step_three_next_tv.setEnabled(false);
                    step_three_next_tv.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(TxAuthenticateActivity.this, R.attr.shape_auth_no_click_state_bg, R.drawable.wb_shape_auth_no_click_state_bg));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdowns so their ticks do not update views after the activity is destroyed.
        if (timeDisposable != null && !timeDisposable.isDisposed()) {
            timeDisposable.dispose();
        }

        if(verifyTimeDble != null && !verifyTimeDble.isDisposed()) {
            verifyTimeDble.dispose();
        }
    }
}
