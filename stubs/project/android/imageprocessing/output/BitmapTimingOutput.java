/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing.output;

import android.graphics.Bitmap;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/** An end of the graph that reads a frame back as a Bitmap every interval (ms). */
public class BitmapTimingOutput extends GLRenderer implements GLTextureInputRenderer {
    public interface BitmapOutputCallback {
        void bitmapCreated(Bitmap bitmap);
    }

    private final BitmapOutputCallback mCallback;
    private long mIntervalTime = 1000;

    public BitmapTimingOutput(BitmapOutputCallback callback) {
        mCallback = callback;
    }

    public void setIntervalTime(long intervalTime) {
        mIntervalTime = intervalTime;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // Reading a texture back needs GL, which this stand-in does not have.
    }
}
