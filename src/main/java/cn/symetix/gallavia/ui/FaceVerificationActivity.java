/*
 * Collects a real name and ID number, runs a face liveness check through the face SDK once the
 * user-agreement box is ticked, and sends the captured image to the server for identity
 * verification. A tap on the verify button goes through check(), then the empty-field checks, then
 * into the SDK's faceVerify callback. A successful callback hands off to checkFaceVerifyResult,
 * which builds a UserIdentify request. Its listener records the outcome through AuthCheck. On a
 * positive identity it posts a FaceAuthenticEvent, sets result code 100 and closes the screen.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.FaceAuthenticEvent;
import cn.symetix.gallavia.utils.AuthCheck;

import com.chuanglan.sdk.face.api.FaceVerification;
import com.chuanglan.sdk.face.api.VerifyConfig;
import com.chuanglan.sdk.face.entity.VerifyResponse;
import com.chuanglan.sdk.face.listener.VerifyCallback;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 人脸认证
 */
public class FaceVerificationActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "FaceActivity";
    private View acRulerLayout;    // 用户须知布局
    private View checkRulerTips;  // 确认用户须知 未勾选提示 布局

    /**
     * Set just before finish() on a successful identity; only callers that used one of the
     * startActivityForResult launch overloads receive it.
     */
    public static final int FaceVerifyOkResultCode = 100;

    /**
     * Passed under "data" only by the Context launch overload and null otherwise. Its agreement
     * JSON supplies the checkid sent with the request, and it is carried in the FaceAuthenticEvent
     * posted on success.
     */
    private GuangChang.Item item;

    /**
     * Passed to AuthCheck.updateFaceAuth; this default is overwritten in onCreate by the "from"
     * extra, which getStringExtra returns as null if the launcher put none.
     */
    private String from = UserIdentify.FROM_CREATE_ROOM;

    // 真实姓名
    private EditText etUserName;

    // 身份证号
    private EditText etUserId;

    /**
     * Starts the screen for result with request code 0.
     */
    public static void launch(Activity activity, String from){
        Intent intent = new Intent(activity, FaceVerificationActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, 0);
    }

    public static void launch(Activity activity, String from, int requestCode){
        Intent intent = new Intent(activity, FaceVerificationActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses startActivity, so the result code set on success never comes back to this caller; the
     * item travels as the serializable "data" extra read in onCreate.
     */
    public static void launch(Context context, String from, GuangChang.Item item){
        Intent intent = new Intent(context, FaceVerificationActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("data", item);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_verification);
        setTitle(R.string.title_face_verification);
        from = getIntent().getStringExtra("from");
        item = (GuangChang.Item) getIntent().getSerializableExtra("data");
        initView();
    }

    /**
     * Routes all clickable views to onClick and caches the views that check() and faceVerify()
     * read; focus starts on the name field.
     */
    private void initView() {
        findViewById(R.id.clean_input_name).setOnClickListener(this);
        findViewById(R.id.clean_input_number).setOnClickListener(this);
        findViewById(R.id.ll_face_verify).setOnClickListener(this);
        findViewById(R.id.tv_tip_agreement).setOnClickListener(this);
        findViewById(R.id.tv_tip_privacy).setOnClickListener(this);
        findViewById(R.id.checkbox_layout).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // The root layout is clickable so a tap on empty space reaches onClick and hides the soft
        // keyboard.
        findViewById(R.id.content_ll).setOnClickListener(this);

        acRulerLayout = findViewById(R.id.ac_ruler_layout);
        checkRulerTips = findViewById(R.id.check_ruler_tips);
        etUserName = (EditText) findViewById(R.id.et_input_name);
        etUserId = (EditText) findViewById(R.id.et_input_number);
        etUserName.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.checkbox_layout:
                   // The row around the checkbox forwards taps to the checkbox itself, so the
                   // whole row toggles it the same way a direct tap does.
                   findViewById(R.id.checkBox).performClick();
                break;
            case R.id.clean_input_name:
                cleanInputName();
                break;
            case R.id.clean_input_number:
                cleanInputId();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_face_verify:
                  faceVerify();
                break;
            case R.id.tv_tip_agreement:
                // Opens the agreement page with its configured URL and a bundled HTML asset path;
                // the privacy case below does the same with its own key and asset.
                SettingAboutActivity.launch(this ,
                        getString(R.string.setting_default_agreement),
                        UrlConfig.getConfigUrl("common_acallow"),
                        false ,
                        "file:///android_asset/html/agreement.html");
                break;
            case R.id.tv_tip_privacy:
                SettingAboutActivity.launch(this ,
                        getString(R.string.setting_privacy_tip),
                        UrlConfig.getConfigUrl("common_privacy"),
                        false ,
                        "file:///android_asset/html/privacy.html");
                break;
            // 点击屏幕空白处时,收起软键盘
            case R.id.content_ll:
                KShareUtil.hideSoftInputFromActivity(this);
                break;
            default:
                break;
        }
    }

    private void cleanInputName() {
        if (etUserName != null){
            etUserName.setText("");
        }
    }

    private void cleanInputId(){
        if (etUserId != null){
            etUserId.setText("");
        }
    }

    /**
     * The agreement check runs first, so an unticked box shows its tip even when both fields are
     * empty; the ID number is then checked before the name. Both values are trimmed, so input of
     * only spaces counts as empty.
     */
    private void faceVerify() {
        if (!check()){
            return;
        }

        final String userId = etUserId.getText().toString().trim();
        final String userName = etUserName.getText().toString().trim();

        if (TextUtils.isEmpty(userId)) {
            ToastUtils.show(this, String.format("请输入身份证"));
            return;
        }

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(this, String.format("请输入姓名"));
            return;
        }

        //关闭控制台日志输出
        FaceVerification.setPrintConsoleEnable(false);
        //关闭本地日志记录
        FaceVerification.logInfo(false);
        //初始化appId
        FaceVerification.initWithAppId(this, "YOUR_APP_ID");
        //生成活体配置对象
        VerifyConfig.Builder builder = new VerifyConfig.Builder();
        //活体检测成功时返回bitmap
        builder.setUseBitmap(true);
        //活体检测超时时间
        builder.setVerifyTimeout(15);
        // The built config is installed before faceVerify is called, so the bitmap and timeout
        // settings apply to this run.
        FaceVerification.setVerifyConfig(builder.build());
        //启动活体检测
        FaceVerification.faceVerify(new VerifyCallback() {
            @Override
            public void onResponse(VerifyResponse response) {
                ULog.d(TAG, response.toString());
                // Only code 10000 with a non-null bitmap goes on to server verification. Any other
                // outcome, including 10000 without a bitmap, shows the code in a toast and leaves
                // the screen open for another try.
                if(response.code == 10000 && response.bitmap != null) {
                    //把bitmap传给服务端校验
                    checkFaceVerifyResult(userId, userName,
                            response.certifyId,response.bitmap);
                } else{
                    //显示错误码
                    ToastUtils.show(FaceVerificationActivity.this,
                            String.format("脸部验证错误 %d" , response.code));
                }
            }
        });

    }

    /**
     * The response parameter is the SDK's bitmap field as a byte array, which is Base64-encoded
     * into the request below.
     */
    private void checkFaceVerifyResult(String userId, String userName,
                                       String certifyId, byte[] response) {
        String checkId = null;
        try {
            // With no item, an empty agreement, a JSON parse failure or no "checkid" key, the
            // request gets a null or empty checkid; optString gives an empty string for a missing
            // key.
            if (item != null && !TextUtils.isEmpty(item.agreement)){
                JSONObject obj = new JSONObject(item.agreement);
                checkId = obj.optString("checkid");
            }
        }catch (Exception e){

        }

        UserIdentify id = new UserIdentify();
        id.setId(userId);
        id.setName(userName);
        id.setCertifyId(certifyId);

        // 将认证返回图片  转base64 便于 服务端解析
        id.setBase64Image(Base64.encodeToString(response, Base64.NO_WRAP));
        id.setCheckid(checkId);
        id.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                // An errno of -1000 produces no toast here; any other errno is turned into a
                // message by ContextError.
                if (obj.getErrno() != -1000) {
                    ToastUtils.show(FaceVerificationActivity.this, ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                }
            }

            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Only errno -1000 leads on to reading the identify result; any other errno is
                // toasted. A negative identity records false in AuthCheck and keeps the screen
                // open with no message.
                if (obj.getErrno() != -1000) {
                    ToastUtils.show(FaceVerificationActivity.this, ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                } else if (obj instanceof UserIdentify) {
                    if (((UserIdentify) obj).isIdentifyOk()) {
                        AuthCheck.updateFaceAuth(FaceVerificationActivity.this, from, true);

                        ToastUtil.showLong("实名通过");

                        // Posted before finishing, so subscribers receive the item, which may be
                        // null, while this screen is still alive.
                        EventBus.getDefault().post(new FaceAuthenticEvent(item));

                        // Result code 100 reaches only startActivityForResult callers; finish()
                        // then closes the screen.
                        setResult(FaceVerifyOkResultCode);
                        finish();
                    } else {
                        AuthCheck.updateFaceAuth(FaceVerificationActivity.this, from, false);
                    }
                }

            }
        });
        // Sends the request; the outcome arrives through the listener set above.
        id.identity();
    }

    // -----------   check  -------------//

    Disposable mDelay = null;

    /**
     * 显示勾选提示信息
     */
    private void showCheckTips() {

        // Disposes any pending hide timer so a repeated tap restarts the three-second window;
        // otherwise an earlier timer would hide the newly shown tip too soon.
        if (mDelay != null && !mDelay.isDisposed()) {
            mDelay.dispose();
            mDelay = null;
        }
        Animation alphaIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        checkRulerTips.setAnimation(alphaIn);
        checkRulerTips.setVisibility(View.VISIBLE);

        // The timer result is observed on the main thread, where the tip's visibility and
        // animation are changed.
        mDelay = Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // 3s 后自动隐藏提示
                        if (checkRulerTips != null) {
                            Animation alphaOut = AnimationUtils.loadAnimation(KShareApplication.getInstance(), R.anim.alpha_out);
                            checkRulerTips.setAnimation(alphaOut);
                            checkRulerTips.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns false after shaking the agreement row and showing the tip when the checkbox is
     * unticked, and true otherwise.
     */
    private boolean check() {
        // 如果没有勾选用户须知
        if (!((CheckBox)findViewById(R.id.checkBox)).isChecked()) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            acRulerLayout.startAnimation(shake);

            // 显示用户提示信息
            showCheckTips();
            return false;
        }
        return true;
    }

}
