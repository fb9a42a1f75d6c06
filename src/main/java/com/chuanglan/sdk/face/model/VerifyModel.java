/*
 * Runs the face-verification flow. checkCertifyId saves the config and callback on the singleton.
 * If the config asks for a privacy protocol and no agreement is stored, it opens GuidanceActivity,
 * and faceVerifyStartAction or faceVerifyBackAction later resumes or cancels the flow; otherwise
 * it goes straight to a background check. That check reuses a cached certifyId when it is
 * non-empty, unexpired and stored for the same action model; otherwise it posts a request for a
 * new id and caches it for 15 minutes. verify moves to the main thread, where startFaceVerify
 * clears the cache and hands the id to DTFacadeBuilder, whose result is reported to the server and
 * delivered to the callback. canVerify rejects a second SDK start while one is in progress.
 */
package com.chuanglan.sdk.face.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.chuanglan.sdk.face.FaceVerifyApplication;
import com.chuanglan.sdk.face.api.VerifyConfig;
import com.chuanglan.sdk.face.async.AsyncPool;
import com.chuanglan.sdk.face.async.MainHandler;
import com.chuanglan.sdk.face.constants.BaseConstant;
import com.chuanglan.sdk.face.constants.CodeEnumConstant;
import com.chuanglan.sdk.face.constants.RequestConstant;
import com.chuanglan.sdk.face.entity.VerifyResponse;
import com.chuanglan.sdk.face.listener.PrivacyCallback;
import com.chuanglan.sdk.face.listener.VerifyCallback;
import com.chuanglan.sdk.face.manager.CallbackManager;
import com.chuanglan.sdk.face.net.NetClient;
import com.chuanglan.sdk.face.net.NetConfig;
import com.chuanglan.sdk.face.net.NetListener;
import com.chuanglan.sdk.face.net.NetParams;
import com.chuanglan.sdk.face.tools.LogTool;
import com.chuanglan.sdk.face.tools.SpTool;
import com.chuanglan.sdk.face.utils.AppStringUtils;
import com.chuanglan.sdk.face.view.GuidanceActivity;
import com.dtf.face.api.DTFacadeBuilder;
import com.dtf.face.api.DTResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 *业务逻辑处理
 */
public class VerifyModel {

    /**
     * Set by checkCertifyId and read later by the argument-free privacy actions, so it holds
     * whatever the most recent call supplied.
     */
    public VerifyConfig verifyConfig;//配置文件
    public VerifyCallback verifyCallback;//认证回调
    /**
     * Optional; the privacy actions notify it only when it is non-null.
     */
    public PrivacyCallback privacyCallback;//隐私协议交互回调

    //阿里人脸认证是否可用的标识
    public AtomicBoolean canVerify = new AtomicBoolean(true);

    public BroadcastReceiver receiver;

    /**
     * volatile is what makes the double-checked locking in getInstance work, so other threads
     * never see a partly constructed instance.
     */
    public static volatile VerifyModel instance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static VerifyModel getInstance() {
        if (instance == null) {
            synchronized (VerifyModel.class) {
                if (instance == null) {
                    instance = new VerifyModel();
                }
            }
        }
        return instance;
    }

    /**
     * 在后台线程中检测certifyId
     */
    public final void checkCertifyIdInBackground(final VerifyConfig verifyConfig, final VerifyCallback verifyCallback) {
        // Runs executeCheckCertifyId off the calling thread, so reading stored values and the
        // certifyId request do not block the caller.
        AsyncPool.newSingleThreadExecutor("verify_thread_pool").execute(new Runnable() {
            @Override
            public void run() {
                executeCheckCertifyId(verifyConfig, verifyCallback);
            }
        });

    }

    public final void startGuidanceActivity() {
        Context context = FaceVerifyApplication.getContext();
        Intent intent = new Intent(context, GuidanceActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context here may not be an Activity, and
        // starting an activity from a non-Activity context without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 开始进行人脸验证
     */
    public void checkCertifyId(VerifyConfig verifyConfig, VerifyCallback verifyCallback) {
        try {
            // Both are stored before any branch because checkPrivacy and the later privacy-page
            // actions take no arguments and read these fields.
            this.verifyConfig = verifyConfig;
            this.verifyCallback = verifyCallback;
            Context context = FaceVerifyApplication.getContext();
            // Without a context nothing can be read from storage or launched, so the flow fails at
            // once with the not-initialized code.
            if (null == context) {
                CallbackManager.certifyIdFailed(CodeEnumConstant.VERIFY_NOT_VERIRY.getCode(), CodeEnumConstant.VERIFY_NOT_VERIRY.getMsg(), CodeEnumConstant.VERIFY_NOT_VERIRY.getInnerCode(), " not initialized", verifyCallback);
                return;
            }
            if (verifyConfig.isUsePrivacyProtocol()) {
                checkPrivacy();//检测跳转隐私协议
            } else {
                checkCertifyIdInBackground(verifyConfig, verifyCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "certifyId Exception-->", e);
            CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(), CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(), CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "checkCertifyId" + e, verifyCallback);
        }
    }

    /**
     *隐私协议检测
     */
    public final void checkPrivacy() {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "VerifyModel checkPrivacy-->");
        // The stored agreement flag defaults to false, so until it has been stored as true every
        // call with the privacy protocol on opens the guidance page.
        boolean agree = SpTool.getBoolean(FaceVerifyApplication.getContext(), "cl_face_a5", false);
        if (agree) {  //同意过协议
            checkCertifyIdInBackground(verifyConfig, verifyCallback);
        } else { //没同意过
            startGuidanceActivity();
        }
    }

    /**
     * 隐私页返回操作
     */
    public void faceVerifyBackAction() {
        try {
            // Reports cancellation to the verify callback first, then tells the privacy callback
            // the page was left.
            CallbackManager.certifyIdFailed(CodeEnumConstant.CANCEL_AGREEMENT_AUTHORIZATION.getCode(),
                    CodeEnumConstant.CANCEL_AGREEMENT_AUTHORIZATION.getMsg(),
                    CodeEnumConstant.CANCEL_AGREEMENT_AUTHORIZATION.getInnerCode(),
                    BaseConstant.FACE_VERIFY_BACK_ACTION + CodeEnumConstant.CANCEL_AGREEMENT_AUTHORIZATION.getMsg(), verifyCallback);
            if (null != privacyCallback) {
                privacyCallback.onBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(),
                    "verify" + e, verifyCallback);
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "onReceive异常-->", e);
        }

    }
    public void faceVerifyStartAction() {
        try {
            // Resumes the flow with the config and callback saved by checkCertifyId, then notifies
            // the privacy callback.
            checkCertifyIdInBackground(verifyConfig, verifyCallback);
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "onReceive ececuteCheckCertifyId -->", BaseConstant.FACE_VERIFY_START_ACTION);
            if (null != privacyCallback) {
                privacyCallback.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(),
                    CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(),
                    "verify" + e, verifyCallback);
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "onReceive异常-->", e);
        }

    }

    /**
     * 同步方法执行检测人脸认证逻辑
     */
    private void executeCheckCertifyId(VerifyConfig verifyConfig, VerifyCallback verifyCallback) {
        try {
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "checkCertifyId-->", verifyConfig.toString());
            // On the cached path the id is read again from storage, and the SDK is started only
            // when a callback exists.
            if (isCertifyIdValid(verifyConfig)) {  //不需要去后台重新去去，直接启动人脸验证
                LogTool.d("PROCESS_SDK_LOGTAG<-->", "certifyIdValid-->");
                if (null != verifyCallback) {
                    String certifyId = SpTool.getString(FaceVerifyApplication.getContext(), "cl_face_a2", "");
                    verify(verifyConfig, certifyId, verifyCallback);
                }
            } else {   //重新请求后台certifyId信息
                LogTool.d("PROCESS_SDK_LOGTAG<-->", "certifyId invalid-->");
                getCertifyIdRequest(verifyConfig, verifyCallback);//获取certifyId
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "ececuteCheckCertifyId Exception-->", e);
            CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(), CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(), CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "checkCertifyId" + e, verifyCallback);
        }

    }

    /**
     * 从web服务拉去certifyId 成功后使用认证方法进入sdk
     */
    public void getCertifyIdRequest(final VerifyConfig verifyConfig, final VerifyCallback verifyCallback) {
        // Both timeouts get half of verifyTimeout by integer division, for example 10000 gives
        // 5000 and 5000, and 9999 gives 4999 and 4999.
        Map<String, Object> params = NetParams.getInstance().getCertifyIdParams(verifyConfig.getActionModel());
        String url = RequestConstant.getGetCertifyidUrl();
        NetClient netClient = new NetClient(url);
        Map<String, Object> header = new HashMap<>(1);
        header.put("Content-Type", "application/x-www-form-urlencoded");
        NetConfig netConfig = new NetConfig();
        netConfig.setConnectTimeout(verifyConfig.getVerifyTimeout() / 2);
        netConfig.setReadTimeout(verifyConfig.getVerifyTimeout() / 2);
        netClient.post(params, header, netConfig, new NetListener() {
            @Override
            public void onSuccess(int resCode, String response) {
                try {
                    LogTool.d("PROCESS_SDK_LOGTAG<-->", "getCertifyId  success-->", resCode);
                    LogTool.v("NET_INFO_SDK_LOGTAG<-->", "getCertifyId response-->", response);
                    // An empty body fails with the HTTP result code as the inner code.
                    if (!AppStringUtils.isNotEmpty(response)) {
                        CallbackManager.certifyIdFailed(CodeEnumConstant.ID_REQUEST_FAILED_CODE.getCode(), CodeEnumConstant.ID_REQUEST_FAILED_CODE.getMsg(), resCode, "getCertifyIdRequest" + response, verifyCallback);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    // Success means the server's code string equals the message of
                    // ID_REQUEST_SUCCESS_CODE. On mismatch the inner code is the server code as an
                    // int, falling back to resCode when that code is not numeric.
                    if (!CodeEnumConstant.ID_REQUEST_SUCCESS_CODE.getMsg().equals(code)) {  //请求后台certifyId失败
                        CallbackManager.certifyIdFailed(CodeEnumConstant.ID_REQUEST_FAILED_CODE.getCode(), CodeEnumConstant.ID_REQUEST_FAILED_CODE.getMsg(), jsonObject.optInt("code", resCode), "getCertifyIdRequest" + response, verifyCallback);
                        return;
                    }
                    // A success code without a data object, or with an empty certifyId below,
                    // still fails, and the inner code is parsed from the code string.
                    JSONObject responseObject = jsonObject.optJSONObject("data");
                    if (null == responseObject) {//请求后台certifyId失败，
                        CallbackManager.certifyIdFailed(CodeEnumConstant.ID_REQUEST_FAILED_CODE.getCode(), CodeEnumConstant.ID_REQUEST_FAILED_CODE.getMsg(), Integer.parseInt(code), "getCertifyIdRequest" + response, verifyCallback);
                        return;
                    }
                    String certifyId = responseObject.optString("certifyId");
                    //请求后台certifyId 失败
                    if (!AppStringUtils.isNotEmpty(certifyId)) {
                        CallbackManager.certifyIdFailed(CodeEnumConstant.ID_REQUEST_FAILED_CODE.getCode(), CodeEnumConstant.ID_REQUEST_FAILED_CODE.getMsg(), Integer.parseInt(code), "getCertifyIdRequest" + response, verifyCallback);
                        return;
                    }
                    //请求后台certifyId 成功
                    SpTool.putString(FaceVerifyApplication.getContext(), "cl_face_a2", certifyId);
                    // Stores the id, its action model and an expiry 900000 ms (15 minutes) from
                    // now, the three values isCertifyIdValid checks on the next call.
                    SpTool.putString(FaceVerifyApplication.getContext(), "cl_face_a3", verifyConfig.getActionModel());
                    SpTool.putLong(FaceVerifyApplication.getContext(), "cl_face_a4", System.currentTimeMillis() + 900000L);
                    if (null != verifyCallback) {
                        verify(verifyConfig, certifyId, verifyCallback);
                    }
                } catch (Exception e) {
                    // Malformed JSON, a non-numeric code in parseInt, or any other exception in
                    // this handler is reported with the SDK exception code.
                    CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(), CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(), CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "getCertifyIdRequest" + e, verifyCallback);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int resCode, String errorMsg) {
                // Network-level failures map to NET_REQUEST_FAIL_CODE, with the client's result
                // code as the inner code.
                CallbackManager.certifyIdFailed(CodeEnumConstant.NET_REQUEST_FAIL_CODE.getCode(), CodeEnumConstant.NET_REQUEST_FAIL_CODE.getMsg(), resCode, "getCertifyIdRequest" + errorMsg, verifyCallback);
            }
        });
    }

    /**
     * 活体检测上报
     */
    public void faceVerifyReport(String certifyId, int retStatus, VerifyResponse verifyResponse) {
        // Reports the SDK outcome to the server. Its failures go to requestFailed with a null
        // callback, and the outer catch only prints, so reporting never reaches the caller's
        // verify callback.
        try {
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "faceVerifyReportResult-->" + verifyResponse);
            // These failure defaults apply only when verifyResponse is null.
            int errorCode = CodeEnumConstant.VERIFY_FAILED_CODE.getCode();
            String errorDesc = CodeEnumConstant.VERIFY_FAILED_CODE.getMsg();
            if (null != verifyResponse) {
                errorCode = verifyResponse.code;
                errorDesc = verifyResponse.msg;
            }
            Map params = NetParams.getInstance().getFaceVerifyReportParams(certifyId, errorCode, errorDesc, retStatus);
            String url = RequestConstant.getFaceVerifyReportUrl();
            NetClient netClient = new NetClient(url);
            Map<String, Object> header = new HashMap<>(1);
            header.put("Content-Type", "application/x-www-form-urlencoded");
            NetConfig netConfig = new NetConfig();
            // Only the asynchronous flag is set, so timeouts stay at NetConfig defaults, unlike
            // the certifyId request.
            netConfig.setAsynchronousRequest(true);
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "faceVerifyReporturl-->" + url + "params-->" + params.toString());
            netClient.post(params, header, netConfig, new NetListener() {
                @Override
                public void onSuccess(int resCode, String response) {
                    try {
                        LogTool.d("PROCESS_SDK_LOGTAG<-->", "faceVerifyReportResult  success-->", resCode);
                        LogTool.v("NET_INFO_SDK_LOGTAG<-->", "faceVerifyReportResult response-->", response);
                        if (!AppStringUtils.isNotEmpty(response)) {
                            CallbackManager.requestFailed("faceVerifyReport", CodeEnumConstant.FACE_VERIFY_REPORT_FAILED_CODE.getCode(), CodeEnumConstant.FACE_VERIFY_REPORT_FAILED_CODE.getMsg(), resCode, "faceVerifyReportRequest" + response, null);
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        if (!CodeEnumConstant.ID_REQUEST_SUCCESS_CODE.getMsg().equals(code)) {  //上报失败
                            CallbackManager.requestFailed("faceVerifyReport", CodeEnumConstant.FACE_VERIFY_REPORT_FAILED_CODE.getCode(), CodeEnumConstant.FACE_VERIFY_REPORT_FAILED_CODE.getMsg(), jsonObject.optInt("code", resCode), "faceVerifyReportRequest" + response, null);
                        }
                    } catch (Exception e) {
                        CallbackManager.requestFailed("faceVerifyReport", CodeEnumConstant.SDK_EXECPTION_CODE.getCode(), CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(), CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "faceVerifyReportRequest" + e, null);
                        e.printStackTrace();
                    }

                }

                // A failed report is only logged.
                @Override
                public void onFailure(int resCode, String errorMsg) {
                    LogTool.d("PROCESS_SDK_LOGTAG<-->", "logReport  onFailure-->", resCode);
                    LogTool.v("NET_INFO_SDK_LOGTAG<-->", "logReport onFailure response-->", errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void setPrivacyCallBack(PrivacyCallback privacyCallback) {
        this.privacyCallback = privacyCallback;
    }

    /**
     * 切换到主线程进行阿里人脸认证
     */
    public void verify(final VerifyConfig verifyConfig, final String certifyId, final VerifyCallback verifyCallback) {
        // Network callbacks and the background thread can reach this point, so the SDK start is
        // posted to the main thread.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                startFaceVerify(verifyConfig, certifyId, verifyCallback);
            }
        });

    }

    /**
     * 启动阿里云认证功能
     */
    private void startFaceVerify(VerifyConfig verifyConfig, String certifyId, final VerifyCallback verifyCallback) {
        try {
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "verify-->");
            // getAndSet claims the single session slot atomically. A call that finds it already
            // false is rejected below with the repeat code, and the flag returns to true in
            // handleVerifyResult or the catch.
            if (canVerify.getAndSet(false)) { /*用户多次调用*/
                // The proxy is set before create so the SDK's traffic goes through
                // NetworkProxyModel built from this config. The cache is cleared next, so a
                // certifyId is used for one session only and the next check fetches a fresh one.
                DTFacadeBuilder.setNetworkProxy(new NetworkProxyModel(verifyConfig));/*启动人脸识别功能内容*/
                /*清除保存的certifyId信息*/
                clearCertifyCache();
                // Orientation and video are always passed; the progress color is added only when
                // non-empty.
                HashMap<String, Object> params = new HashMap<>(3);
                params.put("ext_params_key_screen_orientation", verifyConfig.getScreenOrientation());
                params.put("ext_params_key_use_video", verifyConfig.isUseVideo());
                if (AppStringUtils.isNotEmpty(verifyConfig.getFaceProgressColor())) {
                    params.put("ext_params_key_face_progress_color", verifyConfig.getFaceProgressColor());
                }
                // The lambda returns handleVerifyResult's value, which is always true.
                DTFacadeBuilder.create(FaceVerifyApplication.getContext())
                        .verify(certifyId, verifyConfig.isUseMsgBox(), params, dtResponse -> handleVerifyResult(certifyId, verifyConfig, verifyCallback, dtResponse)
                        );
            } else {
                CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_REPEAT_CODE.getCode(), CodeEnumConstant.SDK_REPEAT_CODE.getMsg(), CodeEnumConstant.SDK_REPEAT_CODE.getInnerCode(), "verify" + CodeEnumConstant.SDK_REPEAT_CODE.getMsg(), verifyCallback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Catching Throwable and resetting the flag keeps a failed start from blocking every
            // later attempt.
            canVerify.set(true);
            CallbackManager.certifyIdFailed(CodeEnumConstant.SDK_EXECPTION_CODE.getCode(), CodeEnumConstant.SDK_EXECPTION_CODE.getMsg(), CodeEnumConstant.SDK_EXECPTION_CODE.getInnerCode(), "verify" + e, verifyCallback);
        }
    }

    /**
     * 清除保存的certifyId信息
     */
    public final void clearCertifyCache() {
        SpTool.putString(FaceVerifyApplication.getContext(), "cl_face_a2", "");
        SpTool.putString(FaceVerifyApplication.getContext(), "cl_face_a3", "LIVENESS");
        SpTool.putLong(FaceVerifyApplication.getContext(), "cl_face_a4", 0L);
    }

    /**
     * 认证回调处理
     */
    private boolean handleVerifyResult(String certifyId, VerifyConfig verifyConfig, VerifyCallback verifyCallback, DTResponse dtResponse) {
        VerifyResponse verifyResponse = new VerifyResponse();
        // The result counts as success only when the SDK code equals the success inner code; a
        // null dtResponse is reported as failure with no fields filled.
        int retStatus = BaseConstant.LOCAL_RESULT_FAILED;
        if (null != dtResponse) {
            if (dtResponse.code == CodeEnumConstant.VERIFY_SUCCESS_CODE.getInnerCode()) {/*认证成功*/
                verifyResponse.code = CodeEnumConstant.VERIFY_SUCCESS_CODE.getCode();
                verifyResponse.msg = CodeEnumConstant.VERIFY_SUCCESS_CODE.getMsg();
                retStatus = BaseConstant.LOCAL_RESULT_SUCCESS;
            } else {
                verifyResponse.code = CodeEnumConstant.VERIFY_FAILED_CODE.getCode();
                verifyResponse.msg = CodeEnumConstant.VERIFY_FAILED_CODE.getMsg();
                LogTool.d("PROCESS_SDK_LOGTAG<-->", "verifyResponse -->", dtResponse.msg, dtResponse.reason);
            }
            verifyResponse.innerCode = dtResponse.code;
            verifyResponse.innerMsg = AppStringUtils.keyForValue(FaceVerifyApplication.getContext(), dtResponse.reason);
            verifyResponse.deviceToken = dtResponse.deviceToken;
            verifyResponse.certifyId = certifyId;
            verifyResponse.videoFilePath = dtResponse.videoFilePath;
            // The bitmap is copied only when the config asks for it.
            if (verifyConfig.isUseBitmap()) {
                verifyResponse.bitmap = dtResponse.bitmap;
            }
        }
        //上报活体结果
        faceVerifyReport(certifyId, retStatus, verifyResponse);
        //返回认证结果
        CallbackManager.verifyResponse(verifyResponse, verifyCallback);
        // The slot is released only after the report and the callback have been dispatched.
        canVerify.set(true);
        return true;
    }


    /**
     * 判断是否直接拉起人脸
     */
    public final boolean isCertifyIdValid(VerifyConfig verifyConfig) {
        // Valid needs all three values. Example: id stored, expiry now plus 900000 ms, same action
        // model gives true. After clearCertifyCache the id is empty, the expiry is 0 and the model
        // is LIVENESS, so this gives false and a new id is requested.
        long refreshTime = SpTool.getLong(FaceVerifyApplication.getContext(), "cl_face_a4", 0L);
        String oldActionModel = SpTool.getString(FaceVerifyApplication.getContext(), "cl_face_a3", "");
        String certifyId = SpTool.getString(FaceVerifyApplication.getContext(), "cl_face_a2", "");
        return AppStringUtils.isNotEmpty(certifyId) && System.currentTimeMillis() < refreshTime && verifyConfig.getActionModel().equals(oldActionModel);
    }
}
