// Stand-in for the Honor audio kit (com.hihonor.android.magicx.media.audio, a device library, not served): this device has no Honor audio services.
package com.hihonor.android.magicx.media.audio.interfaces;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The Honor audio service. This device is not supported: there are no services to give. */
public class HnAudioClient {
    public enum ServiceType {
        HNAUDIO_SERVICE_EARRETURN
    }

    private final IAudioServiceCallback callback;

    public HnAudioClient(Context context, IAudioServiceCallback callback) {
        this.callback = callback;
    }

    public static boolean isDeviceSupported(Context context) {
        return false;
    }

    /** The service never becomes ready here, so the callback is not called. */
    public void initialize() {
    }

    public List<Integer> getSupportedServices() {
        return new ArrayList<>();
    }

    public Object createService(ServiceType type) {
        return new HnEarReturnClient();
    }

    public void destroy() {
    }
}
