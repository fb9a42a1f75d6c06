/*
 * Walks the user through up to two setup screens stacked as children of step_content_fl: step one
 * shows real-name verification status and step two requests storage access. The launch extra names
 * the first step. moveToState shows the matching child, runs that step's setup and records it on
 * mStack, and the header back button or the Back key pops the stack to return to the previous step
 * or close. The identity status is fetched again on every resume, so returning from
 * FaceVerificationActivity refreshes step one. Storage access uses a settings-page flow on API
 * level 30 and later and a runtime permission prompt below that.
 */
package cn.symetix.gallavia.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.CheckExternalListener;
import cn.symetix.gallavia.mv.NoDoubleClickListener;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UpDataGuidReqObj;
import com.garretra.kshare.requestobjs.UserIdentify;

import java.util.List;
import java.util.Stack;

import rx.functions.Action1;

public class DoAuthorizationActivity extends BaseFragmentActivity {

    /**
     * Intent extra carrying a Step name, "one_step" or "two_step", which getIntentData compares
     * with Step.name().
     */
    private final static String param_step = "param_step";
    FrameLayout step_content_fl;

    TextView head_title;

    TextView step_two_next_tv;

    LinearLayout identity_info_ll;

    TextView step_one_next_tv;

    View name_auth_rl;

    TextView identity_name_tv;

    TextView identity_id_tv;

    TextView go_auth_tv;

    View head_back;

    private UserIdentify userIdentify = new UserIdentify();

    /**
     * mIndex is the position of the child in step_content_fl that the step shows; Null maps to -1,
     * which matches no child.
     */
    public enum Step {
        Null(-1), one_step(0), two_step(1);
        private int mIndex = 0;
        private Step(int index) {
            this.mIndex = index;
        }
    }

    /**
     * Steps visited, with the most recent on top; moveToState pushes a step only if it is absent,
     * so each step appears at most once.
     */
    private Stack<Step> mStack = new Stack<>();

    public static void launch(Activity context, String step){
        Intent intent = new Intent(context, DoAuthorizationActivity.class);
        intent.putExtra(param_step, step);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_authorization);
        ButterKnife.bind(this);
        initTitle();
        getIntentData();
    }

    private void getIntentData() {
        String step = getIntent().getStringExtra(param_step);
        // Any other value, including a missing extra, closes the activity before a step is shown.
        if (Step.one_step.name().equals(step)) {
            moveToState(Step.one_step, false);
        } else if (Step.two_step.name().equals(step)) {
            moveToState(Step.two_step, false);
        } else {
            finish();
        }
    }

    private void initTitle() {
        head_title.setText("完善信息");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh identity query runs on each resume, so the step-one view reflects verification
        // done in FaceVerificationActivity.
        initRealNameVertify();
    }

    /**
     * Pops the current step. For example, with [one_step, two_step] the pop leaves one_step on
     * top, which is shown again with restoring=true so its listeners are not set up a second time.
     * When the pop empties the stack, the activity finishes.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.head_back){
            mStack.pop();
            if(mStack.empty()) {
                finish();
                return;
            }
            moveToState(mStack.peek(), true);
        }
    }

    /**
     * Shows the child whose position equals the step's index and hides every other child, then
     * runs the step's setup and records the step. restoring is true only on the back path, where
     * the step's listeners already exist.
     */
    public void moveToState(Step steps, boolean restoring) {
        int index = steps.mIndex;
        int count = step_content_fl.getChildCount();
        for(int i = 0; i < count; i++) {
            if(index == i) {
                step_content_fl.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                step_content_fl.getChildAt(i).setVisibility(View.GONE);
            }
        }

        switch (steps) {
            case one_step:
                stepOneLogic(restoring);
                break;
            case two_step:
                stepTwoLogic(restoring);
                break;
        }

        if(!mStack.contains(steps)) {
            mStack.push(steps);
        }
    }

    /**
     * The button text and action depend on API level. Above 29, the user is sent to the storage
     * management screen through Session; below that, a runtime WRITE_EXTERNAL_STORAGE request is
     * made. On grant, either path switches the button to a finishing action, while a denial leaves
     * it unchanged so it can be tapped again.
     */
    public void stepTwoLogic(boolean restoring) {
        if (restoring) {
            return;
        }
        step_two_next_tv.setText(Build.VERSION.SDK_INT > 29 ? "去设置" : "确定");
        step_two_next_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (Build.VERSION.SDK_INT > 29){
                    Session.getSharedSession().gotoReqManagerStorage(DoAuthorizationActivity.this, new CheckExternalListener() {
                        @Override
                        public void onPermissionGranted(boolean granted) {
                            if (granted) {
                                // On grant, an UpDataGuidReqObj updataGuid call is made first, and
                                // then the button switches to its finishing state.
                                new UpDataGuidReqObj().updataGuid();
                                showAccessGranted();
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedList) {
                        }
                    });
                }
                else {
                emitReqStoragePermission();
            }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void emitReqStoragePermission() {
        // The rationale, denial message and settings-button texts are set on the builder. Only a
        // granted result acts: it calls Session's whenHasSDCheckAndInitRObjAndProgress and then
        // switches the button.
        AcTedRxPermission.Builder builder = AcTedRxPermission.with(this);
        builder.setRationaleTitle(R.string.permission_title)
               .setRationaleConfirmText(R.string.permission_confirm)
               .setRationaleMessage(R.string.permission_storage_message)
               .setDeniedMessage("无访问设备存储权限，请在【设置】中开启")
               .setGotoSettingButtonText("设置")
               .setDeniedCloseButtonText("关闭")
               .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
               .request()
               .subscribe(new Action1<TedPermissionResult>() {
                    @Override
                    public void call(TedPermissionResult result) {
                        if (result.isGranted()) {
                            Session.getSharedSession().whenHasSDCheckAndInitRObjAndProgress();
                            showAccessGranted();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Replaces the step-two click listener so the next tap closes the activity.
     */
    private void showAccessGranted() {
        step_two_next_tv.setText("完成");
        step_two_next_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    private void stepOneLogic(boolean restoring) {
        if (restoring){
            return;
        }
        // Permission is checked once when step one is set up, not on each click. The result picks
        // both the button text and whether Next finishes the activity or moves to step two.
        final boolean hasPermission = RequestPermissionUtils.hasPermission(KShareApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        name_auth_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                FaceVerificationActivity.launch(DoAuthorizationActivity.this, UserIdentify.FROM_CONFIG);
            }
        });

        step_one_next_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (hasPermission) {
                    finish();
                } else {
                    moveToState(Step.two_step, false);
                }

            }
        });

        step_one_next_tv.setText(hasPermission ? "完成" : "下一步");
    }

    /**
     * Replaces userIdentify with a new request object each time and sends it; the listener acts
     * only on errno -1000. When no verification is needed, it shows the stored name and certify
     * id, disables the verification row and enables the step-one button. Otherwise it re-enables
     * the row and hides the info block.
     */
    public void initRealNameVertify() {
        userIdentify = new UserIdentify();
        userIdentify.setFrom(UserIdentify.FROM_CONFIG);
        userIdentify.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj req) {
                super.onRequestFinished(req);
                switch(req.getErrno()) {
                    case -1000:
                        if (!userIdentify.isNeedIdentity()) {
                            name_auth_rl.setEnabled(false);
                            identity_info_ll.setVisibility(View.VISIBLE);
                            identity_name_tv.setText(userIdentify.getName());
                            identity_id_tv.setText(userIdentify.getCertifyId());
                            go_auth_tv.setText("已认证");
                            step_one_next_tv.setBackgroundResource(R.drawable.bb_big_accent_btn_bg);
                            step_one_next_tv.setEnabled(true);
                        } else {
                            name_auth_rl.setEnabled(true);
                            identity_info_ll.setVisibility(View.GONE);
                            go_auth_tv.setText("去认证");
                        }
                        break;
                }
            }
        });

        userIdentify.identifyInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While any step is on the stack, Back is routed through head_back, so the key pops steps
        // the same way as the header button; with an empty stack the default Back handling
        // applies.
        if (KeyEvent.KEYCODE_BACK == keyCode &&
                !mStack.isEmpty()) {
            head_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
