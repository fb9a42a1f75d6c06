/*
 * Turns the raw touch events of a view into calls on one listener. onTouchEvent reports down, up
 * and cancel itself, and works out two-finger rotation from the angle between the first two
 * pointers. It then passes every event to a scale detector and to the platform gesture detector,
 * which report taps, double taps, long presses, one-finger drags and pinch scale. It consumes
 * every event.
 */
package com.gallavia.douyin.utils.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Reads the touches on the preview as the gestures an effect takes: down and up, click, double
 * click, long press, move (from where the finger went down), two-finger scale and rotation, and
 * cancel.
 */
public class GestureManager {

    public interface OnTouchListener {
        void onTouchDown(float x, float y);

        void onTouchUp(float x, float y);

        void onClick(float x, float y);

        void onDoubleClick(float x, float y);

        void onLongPress(float x, float y);

        void onMove(float startX, float startY, float dx, float dy);

        void onScale(float scaleFactor);

        void onRotate(float angle);

        void onCancel();
    }

    private final OnTouchListener mListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Angle in degrees of the line from pointer 0 to pointer 1 at the last multi-finger move. It
     * is NaN before the first such move and after a finger lifts, so the next move only sets a new
     * base and reports no rotation.
     */
    private float mLastAngle = Float.NaN;

    public GestureManager(Context context, final OnTouchListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mListener.onClick(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mListener.onDoubleClick(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mListener.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
                // The detector gives the distance as the last position minus the current one, so
                // the sign is flipped to give the finger's own step. Scrolls with more than one
                // finger are not reported as moves.
                if (down != null && move.getPointerCount() == 1)
                    mListener.onMove(down.getX(), down.getY(), -distanceX, -distanceY);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mListener.onScale(detector.getScaleFactor());
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mListener.onTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mListener.onTouchUp(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                mListener.onCancel();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
                    if (!Float.isNaN(mLastAngle))
                        mListener.onRotate(((angle - mLastAngle + 540) % 360) - 180);
                    mLastAngle = angle;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mLastAngle = Float.NaN;
                break;
        }
        // Both detectors get every event, including the down and up handled above, because they
        // follow each gesture from its first event.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
