/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing;

import java.util.ArrayList;
import java.util.List;

/** Holds the graph's sources (root renderers) and whether it is rendering. */
public class FastImageProcessingPipeline {
    private final List<GLRenderer> mRootRenderers = new ArrayList<GLRenderer>();
    private volatile boolean mRendering = false;

    public synchronized void addRootRenderer(GLRenderer renderer) {
        if (renderer != null && !mRootRenderers.contains(renderer)) {
            mRootRenderers.add(renderer);
        }
    }

    public synchronized void removeRootRenderer(GLRenderer renderer) {
        mRootRenderers.remove(renderer);
    }

    public void startRendering() {
        mRendering = true;
    }

    public void pauseRendering() {
        mRendering = false;
    }

    public void stopRendering() {
        mRendering = false;
    }

    public boolean isRendering() {
        return mRendering;
    }
}
