/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing;

/** Base of every node of the graph: its render size, a lock for graph changes, destroy. */
public abstract class GLRenderer {
    private final Object mLock = new Object();
    protected int width;
    protected int height;
    protected boolean destroyed = false;

    public Object getLockObject() {
        return mLock;
    }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** One pass of the node; with no GL here it renders nothing. */
    public void onDrawFrame() {
    }

    public void destroy() {
        destroyed = true;
    }
}
