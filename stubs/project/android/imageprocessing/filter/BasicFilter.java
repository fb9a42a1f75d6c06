/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing.filter;

import project.android.imageprocessing.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/** A filter: takes a texture from its source and passes its result on to its targets. */
public class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {
    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        onDrawFrameReady(texture);
    }
}
