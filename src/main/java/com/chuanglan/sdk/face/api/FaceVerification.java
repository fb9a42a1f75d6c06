/*
 * Static entry points for the host app: most calls forward to the FaceVerifyManager singleton, the
 * two logging switches write static flags in LogConstant, and getVersion reads RequestConstant.
 * The privacy callback is stored in VerifyModel through the manager. faceVerify falls back to a
 * default VerifyConfig when setVerifyConfig was never called.
 */
package com.chuanglan.sdk.face.api;

import android.content.Context;

import com.chuanglan.sdk.face.constants.LogConstant;
import com.chuanglan.sdk.face.constants.RequestConstant;
import com.chuanglan.sdk.face.listener.PrivacyCallback;
import com.chuanglan.sdk.face.listener.VerifyCallback;
import com.chuanglan.sdk.face.manager.FaceVerifyManager;

public class FaceVerification {
    /**
     * 刷脸进行
     * @param verifyCallback  接口回调结果
     */
    public static void faceVerify(VerifyCallback verifyCallback){
        FaceVerifyManager.getInstance().faceVerify(verifyCallback);
    }

    /**
     * 获取设备元信息
     */
    public static String getMetaInfos(Context context){
        // The manager passes null as the second argument of DTFacade.getMetaInfo.
        return  FaceVerifyManager.getInstance().getMetaInfos(context);
    }

    /**
     * 使用app id初始化
     */
    public static void initWithAppId(Context context,String appId){
        FaceVerifyManager.getInstance().init(context,appId);
    }

    /**
     * 调式模式开关,控制台打印日志
     * @param isDebug  true 调试模式，线上环境false
     */
    public static void setPrintConsoleEnable(Boolean isDebug) {
        LogConstant.IS_DEBUGGABLE = isDebug;
    }

    /**
     * @deprecated 调式模式开关
     * @param isDebug  true 调试模式，线上环境false
     */
    @Deprecated
    public static void logInfo(Boolean isDebug) {
        // Sets the request debug flag, not the console flag that setPrintConsoleEnable changes.
        LogConstant.IS_REQUEST_DEBUGGABLE = isDebug;
    }

    /**
     * 设置隐私协议授权回调
     * @param privacyCallback  授权后回调
     */
    public static void onPrivaceCallback(PrivacyCallback privacyCallback){
        FaceVerifyManager.getInstance().onPrivaceCallback(privacyCallback);
    }

    /**
     * 设置刷脸配置
     * @param verifyConfig 初始化配置内容
     */
    public static void setVerifyConfig(VerifyConfig verifyConfig){
        FaceVerifyManager.getInstance().setVerifyConfig(verifyConfig);
    }

    /**
     * @return  当前sdk版本
     */
    public static String getVersion(){
        return RequestConstant.SDK_VERSION;
    }


}
