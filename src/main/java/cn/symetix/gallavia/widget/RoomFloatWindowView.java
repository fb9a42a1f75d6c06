/*
 * Makes a floating room window draggable. A move of more than 5 pixels from the touch-down point
 * is taken away from the child views and turned into changes to this view's margins. While
 * dragging, the top margin is kept between the status bar height and maxTopMargin. On release, the
 * left margin is animated back to defaultX, so the window snaps back to one side. Raw screen
 * coordinates are used throughout, and layoutLastX/layoutLastY hold the last finger position for
 * both the intercept and touch handlers.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.nineoldandroids.animation.ValueAnimator;
import com.garretra.kshare.utils.UIUtil;

public class RoomFloatWindowView extends FrameLayout {
    private final String TAG = RoomFloatWindowView.class.getSimpleName();
    public ImageView room_img_iv;
    public ImageView loudspeaker_iv;
    public ImageView closeRoomIv;
    // 屏幕范围，用于处理越界问题
    private int layoutLastX = 0;
    private int layoutLastY = 0;
    private int defaultX = 0;
    /**
     * Window height in pixels, converted from 50 dp.
     */
    private final int selfH = UIUtil.getInstance().dp2px(50.0F);
    private final int sBarH = UIUtil.getInstance().getStatusBarHeight();
    private final int screenH = UIUtil.getInstance().getRealHeight();
    /**
     * Largest top margin that keeps the window on screen. For example, a 1920 px screen and a 150
     * px window give 1770.
     */
    private int maxTopMargin = screenH - selfH;

    public RoomFloatWindowView(Context context) {
        super(context);
        iniView(context);
    }

    public RoomFloatWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    public RoomFloatWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView(context);
    }

    private void iniView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_room_float_window, null);
        ButterKnife.bind(this, contentView);
        addView(contentView);
        // 如果虚拟键堆当前界面遮挡，则重新计算顶部高度
        if (UIUtil.getInstance().isShowNavBar(context)) {
            maxTopMargin = screenH - selfH - UIUtil.getInstance().getNavigationBarHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down position is recorded here, because a tap on a child view may never reach
        // onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            layoutLastX = (int) ev.getRawX();
            layoutLastY = (int) ev.getRawY();
        }
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            int mrX = (int) ev.getRawX();
            int mrY = (int) ev.getRawY();
            // Moving more than 5 px on either axis takes over the gesture, so the children get a
            // cancel and the window drags instead. Smaller jitter still counts as a tap.
            if (Math.abs(layoutLastX - mrX) > 5 || Math.abs(layoutLastY - mrY) > 5) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Assumes the parent uses MarginLayoutParams; otherwise the cast throws.
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:    // 触摸并移动时刻
                int movementX = (int) event.getRawX();
                int movementY = (int) event.getRawY();
                // Margins change by how far the finger moved since the last event. The last
                // position is then updated, so the next move is measured from this one.
                params.leftMargin += (movementX - layoutLastX);
                params.topMargin += (movementY - layoutLastY);
                layoutLastX = movementX;
                layoutLastY = movementY;
                // 处理上下边缘是否越界
                if (params.topMargin < sBarH) {
                    params.topMargin = sBarH;
                }
                if (params.topMargin > maxTopMargin) {
                    params.topMargin = maxTopMargin;
                }
                setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:     // 触摸结束时刻
                recover(params);
                break;
        }
        return super.onTouchEvent(event);
    }

    public void recover(final MarginLayoutParams params) {
        // Animates from the current left margin to defaultX (0), for example 300 down to 0 over
        // 350 ms, writing each value into the same params object.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(params.leftMargin, defaultX);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (Integer) animation.getAnimatedValue();
                setLayoutParams(params);
            }
        });
        valueAnimator.setDuration(350);
        valueAnimator.start();
    }
}
