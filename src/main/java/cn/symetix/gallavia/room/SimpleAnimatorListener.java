package cn.symetix.gallavia.room;

import android.view.animation.Animation;

/**
 * An animation listener with empty callbacks, so that a user overrides only the ones it needs.
 */
public class SimpleAnimatorListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
