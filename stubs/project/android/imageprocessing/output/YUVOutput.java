/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing.output;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/** An end of the graph that reads each frame back as YUV bytes for the encoder. */
public class YUVOutput extends GLRenderer implements GLTextureInputRenderer {
    public interface YUVOutputCallback {
        void yuvDataCreated(byte[] data);
    }

    private YUVOutputCallback mCallback;

    public YUVOutput() {
    }

    public YUVOutput(YUVOutputCallback callback) {
        mCallback = callback;
    }

    /** Given the bytes of one frame read back; the callback, or a subclass, takes them. */
    public void yuvDataCreated(byte[] data) {
        if (mCallback != null) {
            mCallback.yuvDataCreated(data);
        }
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // Reading a texture back needs GL, which this stand-in does not have.
    }
}
