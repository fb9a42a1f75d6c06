package com.chuanglan.sdk.face.constants;

public class RequestConstant {

    public  static final String SDK_VERSION = "1.2.0.8";


    // 协议类型
    public final static String protocol = "https://";
    public final static String host = "api.service.example";
    public final static String pathPrefix = "";


    // 获取certifyId接口Path
    public final static String certifyIdPath = pathPrefix + "/sdk/liveSDK/init/v2";

    // 初始化接口Path
    public final static String initProxyPath = pathPrefix + "/sdk/liveSDK/init/v3";


    // 实人认证接口Path
    public final static String verifyPath = pathPrefix + "/sdk/liveSDK/verify";

    // 日志上报
    public final static String logReportPath = pathPrefix + "/sdk/liveSDK/logReport";

    // 结果上报
    public final static String resultReportPath = pathPrefix + "/sdk/liveSDK/resultReport";

    // 请求Content-Type
    public final static String CONTENT_TYPE = "application/x-www-form-urlencoded";

    // 基础地址
    public static String getBaseUrl() {
        // Has no trailing slash, because every path constant starts with "/".
        String baseHost = protocol + host;
        return baseHost;
    }


    // 初始化接口path
    public static String getInitProxyUrl() {
        return getBaseUrl() + initProxyPath;
    }

    // 获取certifyId接口path
    public static String getGetCertifyidUrl() {
        return getBaseUrl() + certifyIdPath;
    }

    // 实人认证接口path
    public static String getFaceVerifyUrl() {
        return getBaseUrl() + verifyPath;
    }

    // 日志上报接口path
    public static String getLogReportUrl() {
        return getBaseUrl() + logReportPath;
    }

    // 蚂蚁活体上报接口
    public static String getFaceVerifyReportUrl() {
        return getBaseUrl() + resultReportPath;
    }



    // 网络请求超时时间
    public final static int REQUEST_TIMEOUT = 5000;

    // ConnectTimeout
    public final static int REQUEST_CONNECT_TIMEOUT = 2500;

    // ReadTimeout
    public final static int REQUEST_READ_TIMEOUT = 2500;

    // certifyId有效期
    public final static int FACE_ID_EXPIRYDATE = 15 * 60 * 1000;
}
