package com.garretra.songstudio;

/**
 * A source node with no device behind it: what it renders comes from its render callback (the
 * studios feed the recorded voice from the file through it while saving). clean drops a block
 * that a callback left half-read.
 */
public class AudioNodeStub extends AudioNode {
    private RenderCallback mCallback;
    private int mBus;

    public AudioNodeStub() {
        super();
        setType(AudioNodeType.AudioNodeType_Stub);
    }

    @Override
    public void setRenderCallback(int bus, RenderCallback callback) {
        mBus = bus;
        mCallback = callback;
    }

    @Override
    public int render(byte[] data, int size) {
        int rendered = 0;
        if (mCallback != null) {
            rendered = mCallback.renderCallback(mBus, data, size);
        }
        return super.render(data, rendered);
    }

    public void clean() {
        resetResample();
    }
}
