package cn.symetix.gallavia.game.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

/**
 * The lucky wheel: the disc with its slots, the pointer in the middle (the start button), a tip
 * over it and a count-down. A turn runs the given number of slots in the given seconds and then
 * tells the turn-end listener.
 */
public class LuckyLayout extends RelativeLayout {

    public interface OnTurnEndListener {
        void onTurnEnd();
    }

    private final LuckyWheelView mWheel;
    private final ImageView mPointer;
    private final TextView mCenterTip;
    private final TextView mCountDown;
    private final Handler mHandler = new Handler();
    private OnTurnEndListener mTurnEndListener;
    private int mRotationType;
    private int mCountDownLeft;

    private final Runnable mCountDownTick = new Runnable() {
        @Override
        public void run() {
            mCountDown.setText(String.valueOf(mCountDownLeft));
            if (mCountDownLeft-- > 0) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public LuckyLayout(Context context) {
        this(context, null);
    }

    public LuckyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWheel = new LuckyWheelView(context);
        addView(mWheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPointer = new ImageView(context);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(mPointer, center);
        mCenterTip = new TextView(context);
        LayoutParams tip = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tip.addRule(CENTER_IN_PARENT);
        addView(mCenterTip, tip);
        mCountDown = new TextView(context);
        mCountDown.setGravity(Gravity.CENTER);
        mCountDown.setVisibility(GONE);
        LayoutParams bottom = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottom.addRule(ALIGN_PARENT_BOTTOM);
        bottom.addRule(CENTER_HORIZONTAL);
        addView(mCountDown, bottom);
    }

    public LuckyWheelView getLuckyWheelView() {
        return mWheel;
    }

    public View getLuckyPointer() {
        return mPointer;
    }

    /** The wheel's backdrop and pointer; every level shows the same ones. */
    public void setBackground(int level) {
        setBackgroundResource(R.drawable.nrm_bg_lucky);
        mPointer.setImageResource(R.drawable.luck_get_no);
    }

    public void setBackgroundAndLevel(int level) {
        setBackground(level);
    }

    /** 0 turns the disc under a fixed pointer; any other type turns the pointer over the disc. */
    public void setRotationType(int type) {
        mRotationType = type;
    }

    public void setTurnEndListener(OnTurnEndListener listener) {
        mTurnEndListener = listener;
    }

    public void setLuckyCenterTip(String tip) {
        mCenterTip.setText(tip);
    }

    /** Turns count slots in the given seconds, slowing down to the end. */
    public void turnByCount(int count, int seconds) {
        View target = mRotationType == 0 ? mWheel : mPointer;
        float from = target.getRotation();
        ObjectAnimator turn = ObjectAnimator.ofFloat(target, "rotation", from, from + count * mWheel.getAngle());
        turn.setDuration(seconds * 1000L);
        turn.setInterpolator(new DecelerateInterpolator());
        turn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mTurnEndListener != null) {
                    mTurnEndListener.onTurnEnd();
                }
            }
        });
        turn.start();
    }

    /** Shows the seconds left, counting down to 0. */
    public void setCountDown(int time) {
        mHandler.removeCallbacks(mCountDownTick);
        mCountDownLeft = time;
        setCountDownVisible(true);
        mCountDownTick.run();
    }

    public void closeCountDown() {
        mHandler.removeCallbacks(mCountDownTick);
        setCountDownVisible(false);
    }

    public void setCountDownVisible(boolean visible) {
        mCountDown.setVisibility(visible ? VISIBLE : GONE);
    }
}
