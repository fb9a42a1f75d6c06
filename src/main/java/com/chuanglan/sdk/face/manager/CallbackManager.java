/*
 * Routes outcomes of the verification flow to callers. VerifyResponse results reach a
 * VerifyCallback on the main thread. Library initialization results reach an APICallback on the
 * calling thread. The failure helpers build a VerifyResponse from their codes and pass it through
 * verifyResponse; when there is no VerifyCallback, they only send a log report. Every path catches
 * Throwable, so a failing callback or report is logged and not thrown.
 */
package com.chuanglan.sdk.face.manager;

import com.chuanglan.sdk.face.async.MainHandler;
import com.chuanglan.sdk.face.constants.CodeEnumConstant;
import com.chuanglan.sdk.face.entity.VerifyResponse;
import com.chuanglan.sdk.face.listener.VerifyCallback;
import com.chuanglan.sdk.face.model.LogReportModel;
import com.chuanglan.sdk.face.tools.LogTool;
import com.dtf.face.network.APICallback;

import java.util.Map;

public class CallbackManager {

    // 回调网络结果
    public static void verifyResponse(final VerifyResponse verifyResponse, final VerifyCallback verifyCallbacks) {
        // With a null callback nothing is posted and nothing is reported, so the helpers below
        // must report for themselves before calling this.
        if (verifyCallbacks != null) {
            // Delivery happens after this method returns, and the report runs only after the
            // host's onResponse completes.
            MainHandler.post(() -> {
                try {
                    LogTool.d("PROCESS_SDK_LOGTAG<-->", "verify response-->", verifyResponse.toString());
                    verifyCallbacks.onResponse(verifyResponse);

                    // 成功、取消协议授权、刷脸失败不上报，其余错误上报
                    boolean isReport = verifyResponse.code != CodeEnumConstant.VERIFY_SUCCESS_CODE.getCode() && verifyResponse.code != CodeEnumConstant.CANCEL_AGREEMENT_AUTHORIZATION.getCode() && verifyResponse.innerCode != CodeEnumConstant.VERIFY_FAILED_CODE.getInnerCode();
                    if (isReport) {
                        LogReportModel.getInstance().logReport(verifyResponse.toString());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogTool.d("PROCESS_SDK_LOGTAG<-->", "verifyResponse Exception-->", e);
                }
            });
        }
    }

    // zim初始化失败
    public static void zimInitFailed(final String errorCode, final String errorInfo, String result, final APICallback<Map<String,Object>> callback) {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "zimInitFailed-->", errorCode, errorInfo, result);
        try {
            if (callback != null) {
                callback.onError(errorCode, errorInfo, result);
            }
            // The report is sent even when callback is null, after onError. It joins errorCode and
            // result with no separator.
            LogReportModel.getInstance().logReport(errorCode + result);
        } catch (Throwable e) {
            e.printStackTrace();
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "zimInitFailed Exception-->", e);
        }
    }

    // zim初始化成功
    public static void zimSuccess(final Map<String, Object> response, final APICallback<Map<String,Object>> callback) {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "zimSuccess-->");
        if (callback != null) {
            try {
                // A successful initialization sends no report.
                callback.onSuccess(response);
            } catch (Throwable e) {
                LogTool.d("PROCESS_SDK_LOGTAG<-->", "zimSuccess Exception-->", e);
                e.printStackTrace();
            }
        }
    }

    // certifyId获取失败
    public static void certifyIdFailed(final int code, final String msg, int innerCode, String innerMsg, final VerifyCallback verifyCallbacks) {
        LogTool.d("PROCESS_SDK_LOGTAG<-->", "certifyIdFailed-->", code, msg, innerCode, innerMsg);
        try {
            // With no callback, nothing reaches the host; the failure is only reported as
            // innerMsg, code and innerCode joined together.
            if (verifyCallbacks == null) {
                LogReportModel.getInstance().logReport(innerMsg + code + innerCode);
                return;
            }
            VerifyResponse verifyResponse = new VerifyResponse();
            verifyResponse.code = code;
            verifyResponse.msg = msg;
            verifyResponse.innerCode = innerCode;
            verifyResponse.innerMsg = innerMsg;
            verifyResponse(verifyResponse, verifyCallbacks);
        } catch (Throwable e) {
            e.printStackTrace();
            LogTool.d("PROCESS_SDK_LOGTAG<-->", "certifyIdFailed Exception-->", e);
        }
    }

    // 中间接口请求失败
    public static void requestFailed(String type, int code, String msg, int innerCode, String innerMsg, final VerifyCallback verifyCallbacks) {
        // Same flow as certifyIdFailed; type only prefixes the log labels.
        LogTool.d("PROCESS_SDK_LOGTAG<-->", type + "Failed-->", code, msg, innerCode, innerMsg);
        try {
            if (verifyCallbacks == null) {
                LogReportModel.getInstance().logReport(innerMsg + code + innerCode);
                return;
            }
            VerifyResponse verifyResponse = new VerifyResponse();
            verifyResponse.code = code;
            verifyResponse.msg = msg;
            verifyResponse.innerCode = innerCode;
            verifyResponse.innerMsg = innerMsg;
            verifyResponse(verifyResponse, verifyCallbacks);
        } catch (Throwable e) {
            e.printStackTrace();
            LogTool.d("PROCESS_SDK_LOGTAG<-->", type + "Failed Exception-->", e);
        }
    }
}
