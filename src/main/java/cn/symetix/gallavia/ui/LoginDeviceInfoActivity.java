/*
 * Screen for login device info whose main action exits the account on all login devices. Tapping
 * the exit view requests bind info. If a phone number comes back, the user goes to phone
 * verification; otherwise a dialog offers to bind a phone. The activity listens on EventBus for
 * ExitAppEvent and, when the exit type reports all devices signed out, shows a non-cancelable
 * success dialog.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.activity.VerificationActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.ExitAppEvent;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.LoginSp;

import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.BindInfo;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginDeviceInfoActivity extends BaseFragmentActivity implements View.OnClickListener, ISimpleDialogListener {

    TextView head_title;
    private LoginSp loginSp;
    /**
     * One request object is reused for every tap, and each tap sets a fresh listener on it before
     * requesting again.
     */
    private BindInfo bindInfo = new BindInfo();

    public static void lanuch(Activity context) {
        Intent intent = new Intent(context, LoginDeviceInfoActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logindeviceinfo);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so success events are received for the
        // whole life of the screen.
        EventBus.getDefault().register(this);
        ISp.BaseSp.getSp(this, LoginSp.class).reset();
        initData();
        initHeadView();
    }

    private void initData() {
        loginSp = ISp.BaseSp.getSp(this, LoginSp.class);
        loginSp.reset();
    }

    private void initHeadView() {
        head_title.setText("登录设备信息");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.exit_all_device_tv:
                getBindInfo();
                break;
        }
    }

    private void getBindInfo() {
        bindInfo.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj reqObj) {
                // An empty or null phone means no phone is bound, so code verification is
                // impossible and the bind dialog is shown instead.
                if(!TextUtils.isEmpty(bindInfo.phone)){
                    // Opens verification in the EXIT_ALL_LOGIN_DEVICE mode with the bound phone
                    // number.
                    VerificationActivity.launch(LoginDeviceInfoActivity.this, EnterPhoneFragment.Type.EXIT_ALL_LOGIN_DEVICE, bindInfo.phone);
                }else{
                    showBindPhoneDialog();
                }
            }
        });
        bindInfo.getBindInfo();
    }

    private void showBindPhoneDialog() {
        ((MyDialogFragment) MyDialogFragment.createBuilder(this, this.getSupportFragmentManager())
                .setTitle("无法退出")
                .setMessage("您的账号未绑定手机号，无法进行验证")
                .setNegativeButtonText("暂不绑定")
                .setPositiveButtonText("去绑定")
                .show()).setISimpleDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {
                // The positive button sends the user to phone entry in bind mode; the negative
                // button closes this screen.
                EnterPhoneActivity.launch(LoginDeviceInfoActivity.this, EnterPhoneFragment.Type.BIND);
            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitApp(ExitAppEvent exitApp) {
        // Only the all-devices exit type is handled; other ExitAppEvent types are ignored here.
        if(exitApp.getExitType() == ExitAppEvent.ExitType.EXIT_ALL_DEVICD){
            Handler handler = new Handler();
            // The subscriber runs in MAIN mode, so this Handler belongs to the main thread and the
            // dialog appears there 100 ms later, not at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Non-cancelable, so the user must press the button; back presses and outside
                    // taps do not dismiss it.
                    SimpleDialogFragment.createBuilder(LoginDeviceInfoActivity.this,getSupportFragmentManager())
                            .setTitle(R.string.exit_all_login_success_title)
                            .setMessage(R.string.exit_all_login_success_tip)
                            .setPositiveButtonText(R.string.knowed)
                            .setCancelable(false)
                            .show();
                }
            },100);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }
}
