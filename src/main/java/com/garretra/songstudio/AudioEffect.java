package com.garretra.songstudio;

/**
 * A native sound effect attached to an AudioNode's output ("sox" reverb presets chosen by
 * EffectType id, "pitch" key shift in semitones). The processing itself is native (AudioNode's
 * doEffect runs it); this passes the choices on to it.
 */
public class AudioEffect {
    public AudioEffect() {
        init();
    }

    /** Chooses the effect by name ("sox", "pitch"); null detaches it. */
    public void attachEffect(String name) {
        nativeAttach(name);
    }

    /** The reverb preset (an EffectType id). */
    public void setEffectParam(int param) {
        nativeSetEffectParam(param);
    }

    /** The key shift in semitones. */
    public void setPitch(int pitch) {
        nativeSetPitch(pitch);
    }

    /** Drops the effect's internal state (tails, buffers), keeping its settings. */
    public void reset() {
        nativeReset();
    }

    private native void init();

    private native void nativeAttach(String name);

    private native void nativeSetEffectParam(int param);

    private native void nativeSetPitch(int pitch);

    private native void nativeReset();
}
