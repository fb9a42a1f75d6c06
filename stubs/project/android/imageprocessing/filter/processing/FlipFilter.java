/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing.filter.processing;

import project.android.imageprocessing.filter.BasicFilter;

/** Mirrors the frame: FLIP_HORIZONTAL (0) or FLIP_VERTICAL (1). */
public class FlipFilter extends BasicFilter {
    public static final int FLIP_HORIZONTAL = 0;
    public static final int FLIP_VERTICAL = 1;
    private final int mDirection;

    public FlipFilter(int direction) {
        mDirection = direction;
    }
}
