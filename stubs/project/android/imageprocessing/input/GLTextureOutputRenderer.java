/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing.input;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.GLTextureInputRenderer;

/** A node that produces a texture and hands it to its targets. */
public abstract class GLTextureOutputRenderer extends GLRenderer {
    private final List<GLTextureInputRenderer> mTargets = new ArrayList<GLTextureInputRenderer>();

    public synchronized void addTarget(GLTextureInputRenderer target) {
        if (target != null && !mTargets.contains(target)) {
            mTargets.add(target);
        }
    }

    public synchronized void removeTarget(GLTextureInputRenderer target) {
        mTargets.remove(target);
    }

    public synchronized void clearTargets() {
        mTargets.clear();
    }

    public synchronized List<GLTextureInputRenderer> getTargets() {
        return mTargets;
    }

    /** Tells every target that a texture is ready. */
    protected void onDrawFrameReady(int texture) {
        List<GLTextureInputRenderer> targets;
        synchronized (this) {
            targets = new ArrayList<GLTextureInputRenderer>(mTargets);
        }
        for (GLTextureInputRenderer target : targets) {
            target.newTextureReady(texture, this, true);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        clearTargets();
    }
}
