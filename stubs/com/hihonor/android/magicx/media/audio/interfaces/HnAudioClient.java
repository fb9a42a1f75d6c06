// Stand-in for Honor's device audio kit (com.hihonor.android.magicx.media.audio, hardware ear return on Honor phones; not served): the device has no such service.
package com.hihonor.android.magicx.media.audio.interfaces;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Honor's device audio kit (hardware ear return on Honor phones). No such device is
 * here: isDeviceSupported answers false, initialize reports a failed connection, and no service
 * is offered.
 */
public class HnAudioClient {
    /** Result code of a failed connection to the kit's service. */
    public static final int RESULT_SERVICE_UNAVAILABLE = -1;

    public enum ServiceType {
        HNAUDIO_SERVICE_EARRETURN
    }

    public interface ResultCallback {
        void onResult(int resultCode);
    }

    private final ResultCallback mCallback;

    public HnAudioClient(Context context, ResultCallback callback) {
        mCallback = callback;
    }

    public static boolean isDeviceSupported(Context context) {
        return false;
    }

    public void initialize() {
        if (mCallback != null) {
            mCallback.onResult(RESULT_SERVICE_UNAVAILABLE);
        }
    }

    public List<Integer> getSupportedServices() {
        return new ArrayList<Integer>();
    }

    public Object createService(ServiceType type) {
        return null;
    }

    public void destroy() {
    }
}
