/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

/** A node that takes the texture its sources produce. */
public interface GLTextureInputRenderer {
    void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData);
}
