/*
 * Gives every KHttpRequest.KHttpRequestListener callback an empty body, so a caller can subclass
 * it and override only the events it needs: start, bytes sent or received, redirect, finish,
 * failure and cancel.
 */
package com.garretra.kshare.http;

/** A KHttpRequestListener whose callbacks do nothing; override the ones needed. */
public class OnKHttpRequestListener implements KHttpRequest.KHttpRequestListener {

    @Override
    public void requestStarted(KHttpRequest request) {
    }

    @Override
    public void requestReceivedBytes(KHttpRequest request, long size, float totalSize) {
    }

    @Override
    public void requestSendBytes(KHttpRequest request, long size, float totalSize) {
    }

    @Override
    public void requestRedirected(KHttpRequest request, String fullpathRedirectedTo) {
    }

    @Override
    public void requestFinished(KHttpRequest request) {
    }

    @Override
    public void requestFailed(KHttpRequest request) {
    }

    @Override
    public void requestCanceled(KHttpRequest request) {
    }
}
