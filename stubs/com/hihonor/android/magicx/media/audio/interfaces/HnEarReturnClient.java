// Stand-in for Honor's device audio kit (com.hihonor.android.magicx.media.audio, hardware ear return on Honor phones; not served): the device has no such service.
package com.hihonor.android.magicx.media.audio.interfaces;

/**
 * Stand-in for the ear-return service of Honor's audio kit. HnAudioClient never creates one here
 * (no such device); if used, it reports the service unsupported and every call fails (-1).
 */
public class HnEarReturnClient {
    public enum ParameName {
        CMD_SET_AUDIO_EFFECT_MODE_BASE,
        CMD_SET_VOCAL_EQUALIZER_MODE,
        CMD_SET_VOCAL_VOLUME_BASE
    }

    public boolean isServiceSupported() {
        return false;
    }

    public int enableEarReturn(boolean enable) {
        return -1;
    }

    public int setParameter(ParameName name, int value) {
        return -1;
    }

    public void destroy() {
    }
}
