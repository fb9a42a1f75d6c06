package com.chuanglan.sdk.face.net;

import android.os.Build;

import com.chuanglan.sdk.face.FaceVerifyApplication;
import com.chuanglan.sdk.face.constants.RequestConstant;
import com.dtf.face.api.DTFacade;

import java.util.LinkedHashMap;
import java.util.Map;

/** Form fields of the verification's server requests. */
public class NetParams {
    private static final NetParams INSTANCE = new NetParams();

    public static NetParams getInstance() {
        return INSTANCE;
    }

    private Map<String, Object> base() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appId", FaceVerifyApplication.getAppId());
        m.put("sdkVersion", RequestConstant.SDK_VERSION);
        m.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        m.put("osVersion", Build.VERSION.RELEASE);
        m.put("timestamp", System.currentTimeMillis());
        return m;
    }

    /** Asks for a certify id for the action model, with the engine's device meta info. */
    public Map<String, Object> getCertifyIdParams(String actionModel) {
        Map<String, Object> m = base();
        m.put("actionModel", actionModel);
        m.put("metaInfo", DTFacade.getMetaInfo(FaceVerifyApplication.getContext(), null));
        return m;
    }

    /** Reports the local result of the liveness check of a certify id. */
    public Map<String, Object> getFaceVerifyReportParams(String certifyId, int errorCode, String errorDesc, int retStatus) {
        Map<String, Object> m = base();
        m.put("certifyId", certifyId);
        m.put("errorCode", errorCode);
        m.put("errorDesc", errorDesc);
        m.put("retStatus", retStatus);
        return m;
    }

    public Map<String, Object> getLogReportParams(String log) {
        Map<String, Object> m = base();
        m.put("log", log);
        return m;
    }
}
