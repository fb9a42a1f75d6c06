/*
 * Result codes that pair a public code with an inner code and a message; CallbackManager compares
 * VerifyResponse values against them to decide which results are reported.
 */
package com.chuanglan.sdk.face.constants;

public enum  CodeEnumConstant {
    VERIFY_SUCCESS_CODE(10000,1000,"刷脸结束"),    //刷脸成功
    VERIFY_FAILED_CODE(10001,1003,"刷脸失败"),   //刷脸失败
    ID_REQUEST_FAILED_CODE(10002,1010,"获取certifyId失败"),
    NET_REQUEST_FAIL_CODE(10003,1023,"网络异常"),//网络异常

    SDK_EXECPTION_CODE(10004,1014,"本地异常"),//本地异常
    SDK_REPEAT_CODE(10005,1015,"刷脸进行中，请稍后再试"),

    NET_PROXY_ERROR(10006,1016,"代理返回信息异常"),

    CANCEL_AGREEMENT_AUTHORIZATION(10007,1017,"取消协议授权"),

    VERIFY_NOT_VERIRY(10008,1018,"未初始化"),

    FACE_VERIFY_REPORT_FAILED_CODE(10009,1019,"蚂蚁活体结果上报接口失败"),

    /**
     * Unlike the other entries, code and innerCode are the same value (200000), and msg is that
     * number written as text.
     */
    ID_REQUEST_SUCCESS_CODE(200000,200000,"200000");    //获取certifyId成功


    /**
     * Public and final, so callers can read them directly as well as through the getters.
     */
    public final int  code;
    public final int  innerCode;
    public final String msg;

    CodeEnumConstant(int code,int innerCode, String msg) {
        this.code = code;
        this.innerCode=innerCode;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }
    public int getInnerCode() {
        return innerCode;
    }
    public String getMsg() {
        return msg;
    }

}
