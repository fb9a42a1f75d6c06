/*
 * Singleton that holds the current VerifyConfig and forwards work. init hands the app id to
 * InitModel. faceVerify and preFaceVerify both go through startVerify, which makes sure a config
 * exists before asking VerifyModel to check the certify id; preFaceVerify passes a null callback.
 * The manager can also close GuidanceActivity through that activity's static weak reference.
 */
package com.chuanglan.sdk.face.manager;

import android.content.Context;
import android.os.Build;

import com.chuanglan.sdk.face.api.VerifyConfig;
import com.chuanglan.sdk.face.listener.PrivacyCallback;
import com.chuanglan.sdk.face.listener.VerifyCallback;
import com.chuanglan.sdk.face.model.InitModel;
import com.chuanglan.sdk.face.model.VerifyModel;
import com.chuanglan.sdk.face.tools.LogTool;
import com.chuanglan.sdk.face.view.GuidanceActivity;
import com.dtf.face.api.DTFacade;

import java.lang.ref.WeakReference;

public class FaceVerifyManager {

    // sdk单例
    public volatile static FaceVerifyManager instance;

    /**
     * Stays null until setVerifyConfig or the first startVerify, so init may pass null on to
     * InitModel.
     */
    public VerifyConfig config;


    public static FaceVerifyManager getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing an instance
        // before it is fully built.
        if (instance == null) {
            synchronized (FaceVerifyManager.class) {
                if (instance == null) {
                    instance = new FaceVerifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context,String appId) {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "init-->", context,appId);
        InitModel.getInstance().init(context,appId,config);
    }

    /**
     * 刷脸
     */
    public void faceVerify(VerifyCallback verifyCallbacks) {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "faceverify-->");
        startVerify(verifyCallbacks);
    }

    /**
     * 预刷脸
     */
    public void preFaceVerify() {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "preFaceVerify-->");
        startVerify(null);
    }

    /**
     * 开始刷脸
     */
    public final void startVerify(VerifyCallback verifyCallbacks) {
        // A default config is built lazily, so faceVerify works even if setVerifyConfig was never
        // called.
        if (config == null) {
            config = new VerifyConfig.Builder().build();
        }
        VerifyModel.getInstance().checkCertifyId(config, verifyCallbacks);
    }


    /**
     * finish GuidanceActivity
     */
    public void finishAndRemoveTaskGuidanceActivity() {
        try {
            WeakReference<GuidanceActivity> weakReference = GuidanceActivity.weakReference;
            // The activity may already have been collected, so both the reference and its target
            // are checked.
            if (weakReference != null && weakReference.get() != null) {
                LogTool.d("PROCESS_SDK_LOGTAG<-->", "finish GuidanceActivity -->");
                // finishAndRemoveTask exists from API 21; older devices only finish the activity,
                // and its task stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    GuidanceActivity.weakReference.get().finishAndRemoveTask();
                    LogTool.d("PROCESS_SDK_LOGTAG<-->", "finishAndRemoveTask-->");
                } else {
                    GuidanceActivity.weakReference.get().finish();
                    LogTool.d("PROCESS_SDK_LOGTAG<-->", "finish-->");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onPrivaceCallback(PrivacyCallback privacyCallback) {
        try {
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "onPrivaceCallback-->");
            // Exceptions are printed and swallowed, so a failed registration leaves the previous
            // privacy callback in place without telling the caller.
            VerifyModel.getInstance().setPrivacyCallBack(privacyCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置刷脸配置
     */
    public void setVerifyConfig(VerifyConfig config) {
        this.config = config;
        // Passing null resets to a default config rather than clearing it, so config is non-null
        // after this call.
        if (this.config == null) {
            this.config = new VerifyConfig.Builder().build();
        }
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "setconfig-->", this.config.toString());
    }


    public String getMetaInfos(Context context){

        return  DTFacade.getMetaInfo(context,null);
    }
}
