/*
 * Singleton whose init registers the app id with FaceVerifyApplication and then initializes
 * DTFacade.
 */
package com.chuanglan.sdk.face.model;

import android.content.Context;

import com.chuanglan.sdk.face.FaceVerifyApplication;
import com.chuanglan.sdk.face.api.VerifyConfig;
import com.chuanglan.sdk.face.tools.LogTool;
import com.dtf.face.api.DTFacade;

public class InitModel {
    public static volatile InitModel instance;

    public static InitModel getInstance() {
        if (instance == null) {
            synchronized (InitModel.class) {
                if (instance == null) {
                    instance = new InitModel();
                }
            }
        }
        return instance;
    }

    public void init(Context context,String appId,VerifyConfig config) {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "InitModel init-->",context,appId);
        // Order matters: if the app id step throws, DTFacade.init is skipped. Either failure is
        // only logged as a warning, so the caller gets no error.
        try {
             //初始化app id
            FaceVerifyApplication.init(context,appId);
             //初始化蚂蚁
            DTFacade.init(context, null);
        } catch (Throwable e) {
            LogTool.w("EXCEPTION_SDK_LOGTAG<-->", "init异常-->", e);
        }
    }


}
