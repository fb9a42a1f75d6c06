// Stand-in for the DTF face verification SDK (com.dtf.face, a vendor AAR with native code, not served): faces cannot be checked here, so every verification answers "not verified".
package com.dtf.face.network;

/** The answer of a call to the verification service. */
public interface APICallback<T> {
    void onSuccess(T response);

    void onError(String errorCode, String errorMessage, String result);
}
