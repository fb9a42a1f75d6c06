/*
 * Stand-in for the FastImageProcessing GL pipeline (project.android.imageprocessing). Only the
 * structure is kept: renderers linked into a graph (sources, filters, outputs with their
 * targets), a pipeline that starts and stops; no GL renders, so no frame reaches an output.
 */
package project.android.imageprocessing.filter.processing;

import project.android.imageprocessing.filter.BasicFilter;

/** Keeps the given part of the frame (fractions of it), turned by quarter turns. */
public class CropFilter extends BasicFilter {
    private final float mX1, mY1, mX2, mY2;
    private int mRotation = 0;

    public CropFilter(float x1, float y1, float x2, float y2) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    public void rotateClockwise90Degrees(int times) {
        mRotation = (mRotation + 90 * times) % 360;
    }

    public void resetCurRotation() {
        mRotation = 0;
    }
}
