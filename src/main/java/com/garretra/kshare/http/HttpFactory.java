/*
 * Builds a DefaultHttpClient from one set of parameters: HTTP/1.1, UTF-8 content charset, no
 * Expect: 100-continue, a 15 s connect and 30 s socket timeout, an 8 KB socket buffer, and
 * redirects followed. Each call makes a new client with its own parameters.
 */
package com.garretra.kshare.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/** Makes the Apache HTTP client each request uses: UTF-8, HTTP/1.1, 15 s to connect, 30 s to read. */
public class HttpFactory {
    public static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    public static final int SOCKET_TIMEOUT_MS = 30 * 1000;

    public static DefaultHttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // With expect-continue off, a request body is sent at once rather than after waiting for a
        // 100 Continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, true);
        return new DefaultHttpClient(params);
    }
}
