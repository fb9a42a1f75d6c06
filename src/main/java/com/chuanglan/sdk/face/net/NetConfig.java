/*
 * Carries the per-request settings NetClient reads: the connect and read timeouts, which start at
 * RequestConstant's values, and the async flag. The flag starts false, so a new config runs
 * requests on the calling thread.
 */
package com.chuanglan.sdk.face.net;

import com.chuanglan.sdk.face.constants.RequestConstant;

/** Timeouts of a request, and whether it runs on its own thread (else on the calling one). */
public class NetConfig {
    /**
     * Passed unchanged to HttpURLConnection, which counts milliseconds and treats 0 as no limit.
     */
    private int connectTimeout = RequestConstant.REQUEST_CONNECT_TIMEOUT;
    private int readTimeout = RequestConstant.REQUEST_READ_TIMEOUT;
    private boolean asynchronousRequest;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isAsynchronousRequest() {
        return asynchronousRequest;
    }

    public void setAsynchronousRequest(boolean asynchronousRequest) {
        this.asynchronousRequest = asynchronousRequest;
    }
}
