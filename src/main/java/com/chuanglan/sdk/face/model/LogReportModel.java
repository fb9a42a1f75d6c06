/*
 * Sends one log text as a form POST to the log report URL, carrying the common fields from
 * NetParams plus the text. The request is marked asynchronous, so NetClient runs it on its shared
 * background thread and logReport returns at once. The outcome only reaches LogTool, which writes
 * it while debug logging is on.
 */
package com.chuanglan.sdk.face.model;

import com.chuanglan.sdk.face.constants.RequestConstant;
import com.chuanglan.sdk.face.net.NetClient;
import com.chuanglan.sdk.face.net.NetConfig;
import com.chuanglan.sdk.face.net.NetListener;
import com.chuanglan.sdk.face.net.NetParams;
import com.chuanglan.sdk.face.tools.LogTool;

import java.util.HashMap;
import java.util.Map;

/** Sends an error of the verification to the server's log, in the background; its answer is only logged. */
public class LogReportModel {
    private static final LogReportModel INSTANCE = new LogReportModel();

    public static LogReportModel getInstance() {
        return INSTANCE;
    }

    public void logReport(String log) {
        NetConfig config = new NetConfig();
        // Without this flag the POST would run on, and block, the calling thread.
        config.setAsynchronousRequest(true);
        Map<String, Object> header = new HashMap<>(1);
        header.put("Content-Type", RequestConstant.CONTENT_TYPE);
        new NetClient(RequestConstant.getLogReportUrl()).post(NetParams.getInstance().getLogReportParams(log), header, config,
                new NetListener() {
                    @Override
                    public void onSuccess(int resCode, String response) {
                        LogTool.d("PROCESS_SDK_LOGTAG<-->", "logReport success-->", resCode);
                    }

                    @Override
                    public void onFailure(int resCode, String errorMsg) {
                        LogTool.d("PROCESS_SDK_LOGTAG<-->", "logReport onFailure-->", resCode, errorMsg);
                    }
                });
    }
}
