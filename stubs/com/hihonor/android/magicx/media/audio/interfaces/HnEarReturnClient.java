// Stand-in for the Honor audio kit (com.hihonor.android.magicx.media.audio, a device library, not served): this device has no Honor audio services.
package com.hihonor.android.magicx.media.audio.interfaces;

/** In-ear monitoring. Not supported here: every call answers -1. */
public class HnEarReturnClient {
    private static final int NOT_SUPPORTED = -1;

    public enum ParameName {
        CMD_SET_AUDIO_EFFECT_MODE_BASE, CMD_SET_VOCAL_VOLUME_BASE, CMD_SET_VOCAL_EQUALIZER_MODE
    }

    public boolean isServiceSupported() {
        return false;
    }

    public int enableEarReturn(boolean enable) {
        return NOT_SUPPORTED;
    }

    public int setParameter(ParameName name, int value) {
        return NOT_SUPPORTED;
    }

    public void destroy() {
    }
}
