/*
 * Runs a face liveness check through the face SDK. When the SDK reports code 10000 with an image,
 * it sends that image and the certify id to one of two backend requests, chosen by the Action
 * given at construction. FaceVerify builds a UserIdentify request that may carry a checkid from
 * the GuangChang item; cancelIndentify builds a CancelIdentify request; NULL does nothing after
 * the check. Success is reported through EventBus events and, on the FaceVerify path, the optional
 * ICallBack. Construct the manager, then call startFaceVerify.
 */
package cn.symetix.gallavia.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import cn.symetix.gallavia.event.CancelRealNameAuthSuccessedEvent;
import cn.symetix.gallavia.event.FaceAuthenticEvent;

import com.chuanglan.sdk.face.api.FaceVerification;
import com.chuanglan.sdk.face.api.VerifyConfig;
import com.chuanglan.sdk.face.entity.VerifyResponse;
import com.chuanglan.sdk.face.listener.VerifyCallback;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.CancelIdentify;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FaceVerificationManager {
    public static final String TAG = FaceVerificationManager.class.getSimpleName();
    private Activity activity;
    /**
     * Read only inside the SDK response, so it picks the follow-up request at result time.
     */
    private Action action;
    private ICallBack callBack;

    public enum Action {
        cancelIndentify, FaceVerify, NULL;
    }

    /**
     * Set only by the first constructor; with the callback constructor it stays null and
     * faceVerifyResult sends a null checkid.
     */
    private GuangChang.Item item;

    public FaceVerificationManager(Activity activity, Action action, GuangChang.Item item) {
        this.action = action;
        this.activity = activity;
        this.item = item;
    }

    public FaceVerificationManager(Activity activity, Action action, ICallBack callBack) {
        this.action = action;
        this.activity = activity;
        this.callBack = callBack;
    }

    /**
     * Each call re-initializes the SDK and rebuilds its config before starting the check; the
     * result arrives later in onResponse.
     */
    public void startFaceVerify() {
        FaceVerification.setPrintConsoleEnable(false);
        FaceVerification.logInfo(false);
        FaceVerification.initWithAppId(activity, "YOUR_APP_ID");
        VerifyConfig.Builder builder = new VerifyConfig.Builder();
        builder.setUseBitmap(true); //设置认证内部默认是否使用bitmap返回;
        builder.setVerifyTimeout(15);//设置活体检测超时时间
        FaceVerification.setVerifyConfig(builder.build());
        FaceVerification.faceVerify(new VerifyCallback() {
            @Override
            public void onResponse(VerifyResponse verifyResponse) {
                ULog.d(TAG, verifyResponse.toString());
                // Both conditions must hold: a code of 10000 with a null bitmap still falls to the
                // else branch and shows the code, just as any other code does.
                if (verifyResponse.code == 10000 && verifyResponse.bitmap != null) {
                    switch (action) {
                        case NULL:
                            break;
                        case FaceVerify:
                            faceVerifyResult(verifyResponse.certifyId, verifyResponse.bitmap);
                            break;
                        case cancelIndentify:
                            cancelFaceVerifyResult(verifyResponse.certifyId, verifyResponse.bitmap);
                            break;
                        default:
                            break;
                    }

                } else {
                    ToastUtil.showLong(String.format("脸部验证错误 %d", verifyResponse.code));
                }
            }
        });
    }

    /**
     * Public entry for the cancel path; the image is sent as base64 with NO_WRAP, so the string
     * holds no line breaks.
     */
    public void cancelFaceVerifyResult(final String certifyId, byte[] bitmap) {
        CancelIdentify identify = new CancelIdentify();
        identify.setCertifyId(certifyId);
        identify.setBase64Image(Base64.encodeToString(bitmap, Base64.NO_WRAP));
        identify.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                // Uses the same errno test as onRequestFinished, so either callback shows
                // ContextError's message for any errno other than -1000.
                if (request.getErrno() != -1000) {
                    ToastUtil.showLong(ContextError.getErrorString(request.getErrno(), request.getErrObj()));
                }
            }

            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                // Only the -1000 branch looks at the result, and the event is posted only when the
                // response also reports isOk(); otherwise nothing further happens.
                if (request.getErrno() != -1000) {
                    ToastUtil.showLong(ContextError.getErrorString(request.getErrno(), request.getErrObj()));
                } else {
                    if (request instanceof CancelIdentify) {
                        if (((CancelIdentify) request).isOk()) {
                            EventBus.getDefault().post(new CancelRealNameAuthSuccessedEvent());
                        }
                    }
                }
            }
        });
        identify.cancelIdentify();
    }

    /**
     * checkid stays null unless an item with a non-empty agreement exists. The agreement must be
     * JSON: if parsing or any later step throws, the empty catch ends the method without sending
     * the request.
     */
    private void faceVerifyResult(String certifyId, byte[] bitmap) {
        String checkId = null;
        try {
            if (item != null && !TextUtils.isEmpty(item.agreement)) {
                checkId = new JSONObject(item.agreement).optString("checkid");
            }
            // certifyID,checkid,Base64Image
            UserIdentify identify = new UserIdentify();
            identify.setCertifyId(certifyId);
            identify.setCheckid(checkId);
            identify.setBase64Image(Base64.encodeToString(bitmap, Base64.NO_WRAP));
            identify.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFailed(RequestObj request) {
                    super.onRequestFailed(request);
                    if (request.getErrno() != -1000) {
                        ToastUtils.show(activity, ContextError.getErrorString(request.getErrno(), request.getErrObj()));
                    }
                }

                @Override
                public void onRequestFinished(RequestObj request) {
                    super.onRequestFinished(request);
                    if (request.getErrno() != -1000) {
                        ToastUtils.show(activity, ContextError.getErrorString(request.getErrno(), request.getErrObj()));
                    } else {
                        if (request instanceof UserIdentify) {
                            //验证成功
                            if ("ok".equals(((UserIdentify) request).getRestutStr())) {
                                // Reached only when the result string is exactly "ok". The event
                                // carries item, which is null for managers built with the callback
                                // constructor, and the callback runs after the event is posted.
                                ToastUtil.showLong("验证通过");
                                EventBus.getDefault().post(new FaceAuthenticEvent(item));
                                if (callBack != null) {
                                    callBack.onCheckSuc();
                                }
                            }
                        }
                    }
                }
            });
            identify.userVerify();
        } catch (Exception e) {

        }
    }

    /**
     * Lets a manager built with an item also get a callback; it must be set before the identify
     * request finishes to be called.
     */
    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Called only on the FaceVerify path after an "ok" result, never after a cancel.
     */
    public interface ICallBack {
        void onCheckSuc();
    }
}
