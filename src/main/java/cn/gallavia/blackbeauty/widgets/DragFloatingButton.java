/*
 * A floating action button the user can drag inside its parent view. On release it slides to the
 * nearer left or right edge and stores that resting position in shared preferences, which is read
 * back when the view is attached to a window. onTouchEvent tracks raw screen coordinates between
 * events and keeps the button a margin inside the parent's bounds. It passes events on to the base
 * class for click handling only when isNotDrag reports that the button is resting at an edge.
 */
package cn.gallavia.blackbeauty.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.utils.UIUtil;

public class DragFloatingButton extends FloatingActionButton {
    private static final String TAG = "DragFloatingButton";
    /**
     * A 16dp inset converted to pixels, kept from every parent edge and used as the left snap x.
     */
    private int margin = UIUtil.getInstance().dp2px(16);
    private static String LAST_DRAG_X = "last_drag_x";
    private static String LAST_DRAG_Y = "last_drag_y";

    public DragFloatingButton(Context context) {
        super(context);
    }

    public DragFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isDrag;
    private int lastX;
    private int lastY;
    private int parentHeight;
    private int parentWidth;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                isDrag = false;
                // Stops ancestors from intercepting the gesture, so MOVE events keep reaching this
                // view.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = rawX;
                lastY = rawY;
                if (getParent() != null) {
                    ViewGroup parent = ((ViewGroup) getParent());
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The parent size is captured on DOWN; if it is zero there are no bounds to clamp
                // against, so the move is ignored and not counted as a drag.
                if (parentHeight <= 0 || parentWidth == 0) {
                    isDrag = false;
                    break;
                }
                isDrag = true;
                int dx = rawX - lastX;
                int dy = rawY - lastY;
                // Euclidean length truncated to int, e.g. dx=3, dy=4 gives 5.
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                if (distance == 0) {
                    // 没有位移，不算拖动
                    isDrag = false;
                    break;
                }
                float x = getX() + dx;
                float y = getY() + dy;
                //检测是否到达边缘 左上右下
                x = x < margin ? margin :
                        x > parentWidth - getWidth() - margin ? parentWidth - getWidth()
                                - margin : x;
                y = y < margin ? margin : y + getHeight() >
                        parentHeight - margin ?
                        parentHeight - getHeight() - margin : y;
                setX(x);
                setY(y);
                lastX = rawX;
                lastY = rawY;
                // Steps under 10px still move the button but leave isDrag false, so a jittery tap
                // at an edge can still count as a click.
                if (Math.abs(distance) < 10) {
                    isDrag = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isNotDrag()) {
                    setPressed(false);
                    // The side is chosen by the finger's raw screen x against half the parent
                    // width, e.g. with parentWidth 1080, rawX 600 snaps right.
                    if (rawX >= parentWidth / 2) {
                        // 靠右吸附
                        this.animate().setInterpolator(new DecelerateInterpolator())
                                .setDuration(500)
                                .xBy(parentWidth - getWidth() - margin - getX())
                                .start();
                        // Saves the animation's target x rather than the current x, so the stored
                        // value is the final resting spot.
                        saveLastPos(parentWidth - getWidth() - margin, (int)getY());
                    } else {
                        // 靠左吸附
                        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), margin);
                        oa.setInterpolator(new DecelerateInterpolator());
                        oa.setDuration(500);
                        oa.start();
                        saveLastPos(margin, (int)getY());
                    }
                }
                break;
        }
        boolean handled = false;
        if (isNotDrag()) {
            // 如果没拖动相当于直接点击
            handled = super.onTouchEvent(event);
        }
        // Returns false only when the button is at rest and the base class did not handle the
        // event; otherwise the event is consumed.
        return !(isNotDrag() && !handled);
    }

    private boolean isNotDrag() {
        // Uses exact float equality with the two snap positions, so while the button is
        // mid-animation or off an edge, events are not forwarded as clicks.
        return !isDrag && (getX() == margin || getX() == parentWidth - getWidth() - margin);
    }

    private void saveLastPos(int x, int y) {
        SharedPreferencesUtil.setSimpleValue(getContext(),LAST_DRAG_X, x);
        SharedPreferencesUtil.setSimpleValue(getContext(),LAST_DRAG_Y, y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int sScreenW = UIUtil.getInstance().getmScreenWidth();
        int sScreenH = UIUtil.getInstance().getmScreenHeight();
        // The default x sits 48dp plus the margin in from the screen's right edge and the default
        // y at half the screen height; stored values override both defaults.
        int w = sScreenW - UIUtil.getInstance().dp2px(48) - margin;
        w =  SharedPreferencesUtil.getSimpleValue(getContext(),LAST_DRAG_X, w);
        int y =  SharedPreferencesUtil.getSimpleValue(getContext(),LAST_DRAG_Y, sScreenH / 2);
        setX(w);
        setY(y);
    }
}
