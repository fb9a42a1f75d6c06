/*
 * Runs property animations on one target object, with all requested properties playing together in
 * a single AnimatorSet that is rebuilt on each updateProp call. Callers describe each property
 * with a PropHolder and pass them to updateProp, which cancels the previous set, builds one
 * ObjectAnimator per property and starts them with shared duration, delay and interpolator. When
 * the set ends, the helper waits stayTime milliseconds on its Handler and then runs the exit
 * Runnable. LiftManager collects helpers and plain animators so a screen can pause, restart or
 * clear them in bulk.
 */
package cn.symetix.gallavia.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import cn.symetix.gallavia.widget.GLScoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimatorHelper extends GLScoreView.SimpleAnimatorListener implements Runnable {
    public static final String TYPE_ROTATE_X = "rotationX";
    public static final String TYPE_ROTATE_Y = "rotationY";
    public static final String TYPE_ALPHA = "alpha";
    public static final String TYPE_TRANSLATE_X = "translationX";
    public static final String TYPE_TRANSLATE_Y = "translationY";
    public static final String TYPE_SCALE_X = "scaleX";
    public static final String TYPE_SCALE_Y = "scaleY";
    public static final String TYPE_ROTATE = "rotation";
    public static final String TYPE_PROGRESS = "progress";

    private Object target;
    private int duration;
    private AnimatorSet mAnimatorSet;
    private Animator.AnimatorListener listener;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private Map<String, ObjectAnimator> mValues;
    private int delay;

    /**
     * Created on the constructing thread, so that thread needs a Looper; the delayed exit callback
     * runs there.
     */
    private Handler handler = new Handler();
    private int stayTime;
    private Runnable exitRun;
    private Interpolator interpolator;

    public AnimatorHelper(Object target, int duration) {
        this.mValues = new HashMap<String, ObjectAnimator>();
        this.target = target;
        this.duration = duration;
    }

    public AnimatorHelper(Object target, int duration, int stayTime, Runnable runnable) {
        this.mValues = new HashMap<String, ObjectAnimator>();
        this.target = target;
        this.duration = duration;
        this.stayTime = stayTime;
        this.exitRun = runnable;
    }

    public static AnimatorHelper obtain(Object target, int duration) {
        return new AnimatorHelper(target, duration);
    }

    public static AnimatorHelper obtain(Object target, int duration, int stayTime, Runnable runnable) {
        return new AnimatorHelper(target, duration, stayTime, runnable);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    /**
     * Fires after the set finishes, and also after cancel() while this listener is still attached;
     * the delay counts from that moment.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        handler.postDelayed(this, stayTime);
    }


    /**
     * With the two-argument constructor exitRun is null and stayTime is 0, so this only detaches
     * the set's listeners.
     */
    @Override
    public void run() {
        if (exitRun != null) {
            exitRun.run();
        }
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
        }
    }

    public AnimatorHelper setAnimatorListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void setUpdateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public AnimatorHelper setInterpolator(Interpolator in) {
        this.interpolator = in;
        return this;
    }

    public AnimatorHelper setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    /**
     * Each call replaces the whole animation: properties not listed in this call stop animating. A
     * null or empty array returns early and leaves any running set untouched.
     */
    public void updateProp(PropHolder... holders) {
        if (holders == null || holders.length == 0)
            return;

        // Listeners are removed before cancel so the old set's end callback does not post the exit
        // Runnable.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.removeAllListeners();
        if (listener != null) {
            mAnimatorSet.addListener(listener);
        }
        mAnimatorSet.addListener(this);
        mAnimatorSet.setStartDelay(delay);
        // Drops an exit Runnable already posted by an earlier set's end, so it cannot fire during
        // the new animation.
        handler.removeCallbacks(this);

        // Clearing makes getObjectAnimator build fresh animators; two holders with the same type
        // share one animator, and the later holder's values win.
        mValues.clear();
        for (PropHolder holder : holders) {
            if (holder.values == null || holder.values.length == 0)
                continue;
            ObjectAnimator objectAnimator = getObjectAnimator(holder.type);
            objectAnimator.removeAllUpdateListeners();
            if (updateListener != null) {
                objectAnimator.addUpdateListener(updateListener);
            }
            objectAnimator.setRepeatMode(holder.repeatMode);
            objectAnimator.setRepeatCount(holder.repeatCount);

            // The first element decides the value type for the whole holder. For example,
            // PropHolder(TYPE_ALPHA, 0f, 1f) gives setFloatValues([0.0, 1.0]). If the first
            // element is an Integer, a later element such as 1.5 makes parseInt throw
            // NumberFormatException.
            Class cls = holder.values[0].getClass();
            if (cls == float.class || cls == Float.class) {
                float[] values = new float[holder.values.length];
                for (int i = 0; i < holder.values.length; ++i) {
                    values[i] = Float.parseFloat(String.valueOf(holder.values[i]));
                }
                objectAnimator.setFloatValues(values);
            } else if (cls == int.class || cls == Integer.class) {
                int[] values = new int[holder.values.length];
                for (int i = 0; i < holder.values.length; ++i) {
                    Log.d("数值","values.length=="+holder.values[i]);
                    values[i] = Integer.parseInt(String.valueOf(holder.values[i]));
                }
                objectAnimator.setIntValues(values);
            }
        }

        start();
    }


    /**
     * The first animator goes to play() and every other one to with(), so all properties start
     * together. If every holder was skipped, the set starts with no child animators.
     */
    private void start() {
        List<Animator> animators = new ArrayList<Animator>(mValues.values());
        AnimatorSet.Builder builder = null;
        for (int i = 0; i < animators.size(); ++i) {
            if (i == 0)
                builder = mAnimatorSet.play(animators.get(0));
            else
                builder.with(animators.get(i));
        }
        // These calls apply the target, duration and a possibly null interpolator to every child,
        // overriding the per-animator duration set in getObjectAnimator.
        mAnimatorSet.setTarget(target);
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.setInterpolator(interpolator);
        mAnimatorSet.start();
    }

    public void cancel() {
        if (mAnimatorSet != null)
            mAnimatorSet.cancel();
    }

    public boolean isRunning() {
        if (mAnimatorSet != null)
            return mAnimatorSet.isRunning();
        else
            return false;
    }

    /**
     * Lazily creates one animator per property name, keyed in mValues; the property is resolved on
     * the target when the set starts.
     */
    private ObjectAnimator getObjectAnimator(
            String type) {
        if (!mValues.containsKey(type)) {
            ObjectAnimator value = new ObjectAnimator();
            value.setPropertyName(type);
            value.setDuration(duration);
            mValues.put(type, value);
        }
        return mValues.get(type);
    }


    /**
     * Throws ClassCastException when the target passed to the constructor is not a View.
     */
    public View getTarget() {
        return (View) target;
    }

    public static class PropHolder {
        String type;
        Object[] values;
        int repeatCount;
        int repeatMode;

        /**
         * Defaults to a repeat count of 0, so the reverse repeat mode only matters after
         * setRepeatCount is raised.
         */
        public PropHolder(String type, Object... values) {
            super();
            this.type = type;
            this.repeatMode = ValueAnimator.REVERSE;
            this.repeatCount = 0;
            this.values = values;
        }

        public PropHolder setRepeatMode(int mode) {
            this.repeatMode = mode;
            return this;
        }

        public PropHolder setRepeatCount(int count) {
            this.repeatCount = count;
            return this;
        }
    }

    /**
     * Groups animations so they can be paused, restarted or cleared together. Each recorded helper
     * must already have called updateProp, because getAnimatorSet() returns null before that.
     */
    public static class LiftManager {
        private List<AnimatorHelper> helpers = new ArrayList<AnimatorHelper>();
        private List<Animator> animators = new ArrayList<Animator>();
        /**
         * Set only while a bulk loop runs: a recordAnim call made from a callback fired inside
         * those loops cancels its animation instead of adding to a list that is being iterated.
         */
        private boolean animLock = false;

        public void recordAnim(AnimatorHelper animatorHelper) {
            if(animLock){
                animatorHelper.cancel();
                return;
            }

            helpers.add(animatorHelper);
        }

        public void recordAnim(Animator animator) {
            if(animLock){
                animator.cancel();
                return;
            }

            animators.add(animator);
        }

        public void clearAnim() {
            animLock = true;

            // Listeners are detached before cancel so no end callbacks, such as a helper's exit
            // Runnable, fire while clearing.
            for (AnimatorHelper animatorHelper : helpers){
                animatorHelper.getAnimatorSet().removeAllListeners();
                animatorHelper.cancel();
            }

            for (Animator animator : animators){
                animator.removeAllListeners();
                animator.cancel();
            }

            helpers.clear();
            animators.clear();

            animLock = false;
        }

        /**
         * Calling start() plays each animation again from its beginning, not from where pauseAnim
         * stopped it.
         */
        public void restartAnim() {
            animLock = true;

            for (AnimatorHelper animatorHelper : helpers){
                animatorHelper.getAnimatorSet().start();
            }

            for (Animator animator : animators){
                animator.start();
            }

            animLock = false;
        }

        public void pauseAnim() {
            animLock = true;

            for (AnimatorHelper animatorHelper : helpers){
                animatorHelper.getAnimatorSet().pause();
             }

            for (Animator animator : animators){
                animator.pause();
            }

            animLock = false;
        }
    }

    /**
     * Empty adapter, so subclasses override only the callbacks they need.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

    }


}
