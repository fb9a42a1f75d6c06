/*
 * Watches raw touch events before PhotoView's own zoom and pan: a single finger that moves down
 * more than sideways starts a drag that moves the view with the finger. On release, a drag past
 * 500 px down goes to the exit listener; otherwise the view animates back to its place.
 */
package cn.gallavia.djshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * A photo view that, once enabled, follows a downward drag and, when let go far enough down, tells
 * its OnExitListener (with where the image stands and its size); a shorter drag springs back.
 */
public class DragPhotoView extends PhotoView {

    public interface OnExitListener {
        void onExit(DragPhotoView view, float translateX, float translateY, float w, float h);
    }

    /** How far (in px) the image must be dragged down to exit. */
    private static final float MAX_TRANSLATE_Y = 500f;

    /**
     * Off until enable is called; until then every event goes straight to PhotoView.
     */
    private boolean enabled;
    private float downX;
    private float downY;
    private float translateX;
    private float translateY;
    private boolean dragging;
    private OnExitListener onExitListener;

    public DragPhotoView(Context context) {
        super(context);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Turns on drag-to-exit. */
    public void enable() {
        enabled = true;
    }

    public void setOnExitListener(OnExitListener listener) {
        onExitListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Two or more fingers are left to PhotoView so pinch zoom keeps working.
        if (!enabled || event.getPointerCount() > 1) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                // A drag starts only on a downward move larger than the sideways one, e.g. dy 40
                // and dx 10; once started it continues in any direction.
                if (dragging || dy > 0 && Math.abs(dy) > Math.abs(event.getRawX() - downX)) {
                    dragging = true;
                    translateX = event.getRawX() - downX;
                    // Clamped at 0 so dragging back above the start point never lifts the view
                    // higher than its place.
                    translateY = Math.max(0, dy);
                    setTranslationX(translateX);
                    setTranslationY(translateY);
                    // Consuming the move keeps PhotoView from panning the image during the drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // E.g. a release at translateY 620 exceeds 500 and exits, while 300 springs
                    // back over 200 ms.
                    if (translateY > MAX_TRANSLATE_Y && onExitListener != null) {
                        onExitListener.onExit(this, translateX, translateY, getWidth(), getHeight());
                    } else {
                        animate().translationX(0).translationY(0).setDuration(200).start();
                    }
                    // Offsets are reset so the next gesture starts from zero.
                    translateX = 0;
                    translateY = 0;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
