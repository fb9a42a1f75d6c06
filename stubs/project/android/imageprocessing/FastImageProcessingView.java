/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing;

import android.content.Context;
import android.util.AttributeSet;
import android.opengl.GLSurfaceView;

/** The view the pipeline draws on; here a GL surface that shows no frame. */
public class FastImageProcessingView extends GLSurfaceView {
    private FastImageProcessingPipeline mPipeline;

    public FastImageProcessingView(Context context) {
        super(context);
    }

    public FastImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        mPipeline = pipeline;
    }
}
