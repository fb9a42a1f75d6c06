/*
 * Seek bar that grows while pressed and shrinks back on release, by animating its own height, a
 * "MaxHeight" property and the thumb's "ThumbHeight". A press swaps in the thumb from
 * ThumbDrawable.createThumbDrawableX and starts three animations through AnimatorHelper. Release,
 * or an outside call to recover, runs the reverse animations and puts the normal thumb back once
 * the thumb animation ends. The hasXStarted flag links the two steps.
 */
package cn.symetix.gallavia.player.list;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.symetix.gallavia.climax.view.ClimaxSeekBar;
import cn.symetix.gallavia.drawable.ThumbDrawable;
import cn.symetix.gallavia.utils.AnimatorHelper;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class PlayerSeekBar3 extends ClimaxSeekBar {

    private String TAG = PlayerSeekBar3.class.getSimpleName();

    private boolean hasXStarted;
    /**
     * Pixel sizes converted once per instance from dp; they serve as the start and end values of
     * the grow and shrink animations.
     */
    private int dp16 = UIUtil.getInstance().dp2px(16.0F);
    private int dp6 = UIUtil.getInstance().dp2px(6.0F);
    private int dp12 = UIUtil.getInstance().dp2px(12.0F);
    private int dp2 = UIUtil.getInstance().dp2px(2.0F);
    private int dp8 = UIUtil.getInstance().dp2px(8.0F);

    public PlayerSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action){
            case MotionEvent.ACTION_DOWN:
                ULog.d(TAG, "start x animation......");
                hasXStarted = true;
                setThumb(ThumbDrawable.createThumbDrawableX());
                Drawable drawableX = getThumb();

                // The view grows from its current height to 16dp, "MaxHeight" goes from 2dp to
                // 12dp and the new thumb goes from 6dp to 16dp, each with 200 passed as the
                // duration.
                AnimatorHelper.obtain(this, 200).updateProp(new AnimatorHelper.PropHolder("height", getHeight(), dp16));

                AnimatorHelper.obtain(this, 200).updateProp(new AnimatorHelper.PropHolder("MaxHeight", dp2, dp12));

                AnimatorHelper.obtain(drawableX, 200)
                        .updateProp(new AnimatorHelper.PropHolder("ThumbHeight", dp6, dp16));
                break;
            case MotionEvent.ACTION_UP:
                recover();
                break;
        }
        // The superclass dispatch is never called, so this override handles only the animations,
        // and every event is reported as not consumed.
        return false;
    }

    public void recover() {
        ULog.d(TAG, "getHeight:"+getHeight() + "  dp6:"+dp6);
        // The reverse animations run only after a press has started the grow, and only once per
        // press, because the flag is cleared right away.
        if(hasXStarted){
            hasXStarted = false;
            Drawable normalDraw = getThumb();
            // The height goes back to a fixed 6dp, not to the height the view had before the
            // press.
            AnimatorHelper.obtain(this, 200).updateProp(new AnimatorHelper.PropHolder("height", getHeight(), dp6));
            AnimatorHelper.obtain(this, 200).updateProp(new AnimatorHelper.PropHolder("MaxHeight", dp12, dp2));
            // The normal thumb replaces the X thumb only when this shrink ends, so the X thumb
            // stays visible while it shrinks.
            AnimatorHelper.obtain(normalDraw, 200)
                    .setAnimatorListener(new AnimatorHelper.SimpleAnimatorListener(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            PlayerSeekBar3.this.setThumb(ThumbDrawable.createThumbDrawable());
                        }
                    })
                    .updateProp(new AnimatorHelper.PropHolder("ThumbHeight", dp16, dp6));
        }
    }

    /**
     * Resizes the view through its layout params. getLayoutParams returns null until the view has
     * layout params, so this must run after the view is laid out in a parent.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }
}
