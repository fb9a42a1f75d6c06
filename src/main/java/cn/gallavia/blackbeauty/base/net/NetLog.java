package cn.gallavia.blackbeauty.base.net;

import com.garretra.kshare.utils.ULog;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Writes the fastapi HTTP log lines to the app log.
 */
public class NetLog implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        ULog.out("fastapi: " + message);
    }
}
