/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing.output;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.GLTextureInputRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/** The end of the graph that draws onto the pipeline's view. */
public class ScreenEndpoint extends GLRenderer implements GLTextureInputRenderer {
    private final FastImageProcessingPipeline mPipeline;

    public ScreenEndpoint(FastImageProcessingPipeline pipeline) {
        mPipeline = pipeline;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (mPipeline.isRendering()) {
            onDrawFrame();
        }
    }
}
