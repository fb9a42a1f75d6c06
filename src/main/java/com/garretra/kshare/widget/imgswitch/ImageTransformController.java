/*
 * Shows a sequence of bitmaps in a full-size FrameLayout, using two stacked image views that take
 * turns as the visible one. The first bitmap appears at once in imageViewOne. Each later bitmap
 * goes into the idle view, which replaces the current view through the next crossfade from a
 * two-entry rotation, while a pan or zoom from a fixed rotation plays on it. Every animator is
 * registered in runningAnimators until it ends, and the end listeners hide the finished view and
 * undo its transform. clean cancels all tracked animators and returns both views and both
 * rotations to their starting state.
 */
package com.garretra.kshare.widget.imgswitch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.symetix.gallavia.widget.TestImageView;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageTransformController extends FrameLayout {
    /**
     * Both views fill this layout. imageViewTwo is added last, so it starts on top.
     */
    protected TestImageView imageViewOne, imageViewTwo;
    /**
     * The view holding the latest bitmap. It is null before the first handleNewImage and again
     * after clean.
     */
    protected ImageView currentImageView;
    /**
     * Index of the next entry in transitionAnimations; it alternates between 0 and 1.
     */
    protected int transitionIndex = 0;
    /**
     * Index of the next entry in animations; it wraps modulo the 19 entries.
     */
    protected int animationIndex = 0;
    protected final float targetRatio;
    /**
     * Starting zoom for animateScale, which shrinks from this value to 1.0.
     */
    protected final float scale;
    /**
     * Zoom held during pans. At 1.1 there is 10% extra size to pan across, 5% on each side.
     */
    protected final float moveScale = 1.1f;

    /**
     * In milliseconds, the length of each pan or zoom.
     */
    protected long animationDuration = 5000;
    /**
     * In milliseconds, the length of each crossfade.
     */
    protected long transitionDuration = 1100;

    protected List<AnimationRunner> animations;
    protected List<TransitionRunner> transitionAnimations;
    /**
     * Animators that have started and not yet ended, kept so that clean can cancel them. track
     * adds to this list and its end listener removes from it.
     */
    private final List<Animator> runningAnimators = new ArrayList<>();

    {
        // This instance initializer runs in every constructor right after the FrameLayout
        // constructor returns. As a result getContext() is already valid inside init(), and no
        // constructor has to call it.
        targetRatio = 9f / 16f;
        scale = 1.2f;
        init();
    }

    public ImageTransformController(Context context) {
        super(context);
    }

    public ImageTransformController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTransformController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageViewOne = new TestImageView(getContext());
        imageViewTwo = new TestImageView(getContext());
        imageViewOne.biaoji = "one";
        imageViewTwo.biaoji = "two";

        setupViews();
        setupAnimations();
    }

    /**
     * Both views start transparent and invisible, so nothing shows until the first bitmap arrives.
     */
    protected void setupViews() {
        imageViewOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViewTwo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(imageViewOne);
        addView(imageViewTwo);

        // 初始状态
        imageViewOne.setAlpha(0f);
        imageViewTwo.setAlpha(0f);
        imageViewOne.setVisibility(View.INVISIBLE);
        imageViewTwo.setVisibility(View.INVISIBLE);
    }

    protected void setupAnimations() {
        // The 19 entries alternate a pan with the zoom. Because the count is odd, after the wrap
        // the final animateMoveDown is followed directly by animateMoveRightDown.
        animations = new ArrayList<>();
        animations.addAll(Arrays.asList(
                this::animateMoveRightDown,
                this::animateScale,
                this::animateMoveLeft,
                this::animateScale,
                this::animateMoveRightUp,
                this::animateScale,
                this::animateMoveLeft,
                this::animateScale,
                this::animateMoveLeftUp,
                this::animateScale,
                this::animateMoveRight,
                this::animateScale,
                this::animateMoveLeftDown,
                this::animateScale,
                this::animateMoveRight,
                this::animateScale,
                this::animateMoveUp,
                this::animateScale,
                this::animateMoveDown
        ));

        // The two transitions are used alternately, and transitionOldFadeOut relies on that
        // alternation for its z-order.
        transitionAnimations = Arrays.asList(
                this::transitionNewFadeIn,
                this::transitionOldFadeOut
        );
    }

    /**
     * Takes seconds and stores milliseconds, so 1.1 becomes 1100, with the cast truncating. The
     * new values apply only to animators started after the call.
     */
    public void configAnimationDuration(double animationDuration, double transitionDuration) {
        this.animationDuration = (long) (animationDuration * 1000);
        this.transitionDuration = (long) (transitionDuration * 1000);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (imageViewOne != null) {
            imageViewOne.setScaleType(scaleType);
        }
        if (imageViewTwo != null) {
            imageViewTwo.setScaleType(scaleType);
        }
    }

    public void handleNewImage(Bitmap bitmap) {
        handleNewImage(bitmap, true);
    }

    /**
     * This must run on the main thread, since it changes views and starts animators. A recycled
     * bitmap is logged and not set, so the view keeps its earlier content. A null bitmap is passed
     * through and clears the view.
     */
    public void handleNewImage(Bitmap bitmap, boolean withAnimation) {
        if (currentImageView == null) {
            // 第一张图片 - 直接显示
            imageViewOne.setAlpha(1f);
            imageViewOne.setVisibility(View.VISIBLE);
            if (bitmap != null && bitmap.isRecycled()) {
                ULog.e("_zzw", "recycled bmp");
            } else {
                imageViewOne.setImageBitmap(bitmap);
            }

            // 启动第一张图片的动画（移动和缩放）
            if (withAnimation) {
                // In this branch animationIndex advances only when the motion actually ran.
                animations.get(animationIndex).run(imageViewOne);
                animationIndex = (animationIndex + 1) % animations.size();
            }

            currentImageView = imageViewOne;
        } else {
            // 切换过程
            ImageView nextView = currentImageView == imageViewOne ? imageViewTwo : imageViewOne;
            nextView.setVisibility(View.VISIBLE);
            if (bitmap != null && bitmap.isRecycled()) {
                ULog.e("_zzw", "recycled bmp2");
            } else {
                nextView.setImageBitmap(bitmap);
            }
            // The transition starts first, and the motion, when enabled, then runs on nextView at the same time.
            transitionAnimations.get(transitionIndex).run(currentImageView, nextView);

            // 启动新图片的动画
            if (withAnimation) {
                animations.get(animationIndex).run(nextView);
            }

            currentImageView = nextView;

            // clean() resets transitionIndex, so the transition order starts again after a
            // reset.
            transitionIndex = (transitionIndex + 1) % transitionAnimations.size();
            // Unlike the first-image branch, animationIndex advances here even when withAnimation
            // is false, so a skipped motion still uses up its slot.
            animationIndex = (animationIndex + 1) % animations.size();
        }
    }

    public void clean() {
        // 停止所有动画
        imageViewOne.clearAnimation();
        imageViewTwo.clearAnimation();
        // The loop runs over a copy because cancel runs each animator's end listeners, and the
        // listener added by track removes entries from runningAnimators during the loop. Those end
        // listeners also hide and reset the views before the explicit reset below.
        for (Animator animator : new ArrayList<>(runningAnimators)) {
            animator.cancel();
        }

        // 重置视图状态
        imageViewOne.setImageBitmap(null);
        imageViewTwo.setImageBitmap(null);
        imageViewOne.setAlpha(0f);
        imageViewTwo.setAlpha(0f);
        imageViewOne.setScaleX(1f);
        imageViewTwo.setScaleX(1f);
        imageViewOne.setScaleY(1f);
        imageViewTwo.setScaleY(1f);
        imageViewOne.setTranslationX(0f);
        imageViewTwo.setTranslationX(0f);
        imageViewOne.setTranslationY(0f);
        imageViewTwo.setTranslationY(0f);

        // 重置状态
        currentImageView = null;
        animationIndex = 0;
        transitionIndex = 0;

    }

    /**
     * The listener removes the animator both when it finishes and when it is cancelled, since
     * cancel also reports an end.
     */
    private void track(Animator animator) {
        runningAnimators.add(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimators.remove(animation);
            }
        });
    }

    protected interface AnimationRunner {
        void run(ImageView imageView);
    }

    /**
     * oldView is the view being replaced. newView has just received the new bitmap and been made
     * visible.
     */
    protected interface TransitionRunner {
        void run(ImageView oldView, ImageView newView);
    }

    /**
     * Jumps to scale 1.2 and shrinks to 1.0 over animationDuration, then hides the view. Unlike
     * the pans, it resets only the scale and leaves alpha and the bitmap in place.
     */
    protected void animateScale(ImageView imageView) {
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f);
        set.playTogether(scaleX, scaleY);
        track(set);
        set.setDuration(animationDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setVisibility(View.INVISIBLE);
                imageView.setScaleX(1.0f);
                imageView.setScaleY(1.0f);
            }
        });
        set.start();
    }

    protected void animateMoveLeft(ImageView imageView) {// 向左滑动
        // The 10% extra width at 1.1 zoom is split between the sides, so a 1080 px wide view pans
        // 1080 × 0.1 / 2 = 54 px and its edges stay covered. Before layout the width is 0, and the
        // view only zooms.
        float distance = imageView.getWidth() * (moveScale - 1.0f) / 2f;
        imageView.setScaleX(moveScale);
        imageView.setScaleY(moveScale);
        // With a single value, ofFloat animates from the current translationX, which resetView
        // leaves at 0.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", -distance);
        track(translationX);
        // If bitmaps arrive every animationDuration − transitionDuration (3900 ms with the
        // defaults), the 1100 ms fade away from this view ends at 5000 ms, together with this pan.
        translationX.setDuration(animationDuration);
        translationX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setVisibility(View.INVISIBLE);
                resetView(imageView);
            }
        });
        translationX.start();
    }

    protected void animateMoveRight(ImageView imageView) {// 向右滑动
        float distance = imageView.getWidth() * (moveScale - 1.0f) / 2f;
        imageView.setScaleX(moveScale);
        imageView.setScaleY(moveScale);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", distance);
        track(translationX);
        translationX.setDuration(animationDuration);
        translationX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setVisibility(View.INVISIBLE);
                resetView(imageView);
            }
        });
        translationX.start();
    }

    protected void animateMoveUp(ImageView imageView) {// 向上滑动
        // The vertical pans use the height instead, so a view 1920 px tall moves 1920 × 0.1 / 2 =
        // 96 px.
        float distance = imageView.getHeight() * (moveScale - 1.0f) / 2f;
        imageView.setScaleX(moveScale);
        imageView.setScaleY(moveScale);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", -distance);
        track(translationY);
        translationY.setDuration(animationDuration);
        translationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setVisibility(View.INVISIBLE);
                resetView(imageView);
            }
        });
        translationY.start();
    }

    protected void animateMoveDown(ImageView imageView) {// 向下滑动
        float distance = imageView.getHeight() * (moveScale - 1.0f) / 2f;
        imageView.setScaleX(moveScale);
        imageView.setScaleY(moveScale);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", distance);
        track(translationY);
        translationY.setDuration(animationDuration);
        translationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setVisibility(View.INVISIBLE);
                resetView(imageView);
            }
        });
        translationY.start();
    }

    protected void animateMoveRightUp(ImageView imageView) {// 向右上滑动
        // The diagonals use the width-based distance on both axes, so on a 1080 × 1920 view they
        // move 54 px each way, well inside the 96 px of vertical room.
        float distance = imageView.getWidth() * (moveScale - 1.0f) / 2f;
        imageView.setScaleX(moveScale);
        imageView.setScaleY(moveScale);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", distance);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", -distance);
        track(set);
        set.playTogether(translationX, translationY);
        set.setDuration(animationDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setVisibility(View.INVISIBLE);
                resetView(imageView);
            }
        });
        set.start();
    }

    protected void animateMoveRightDown(ImageView imageView) {// 向右下滑动
        float distance = imageView.getWidth() * (moveScale - 1.0f) / 2f;
        imageView.setScaleX(moveScale);
        imageView.setScaleY(moveScale);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", distance);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", distance);
        track(set);
        set.playTogether(translationX, translationY);
        set.setDuration(animationDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setVisibility(View.INVISIBLE);
                resetView(imageView);
            }
        });
        set.start();
    }

    protected void animateMoveLeftUp(ImageView imageView) {// 向左上滑动
        float distance = imageView.getWidth() * (moveScale - 1.0f) / 2f;
        imageView.setScaleX(moveScale);
        imageView.setScaleY(moveScale);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", -distance);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", -distance);
        track(set);
        set.playTogether(translationX, translationY);
        set.setDuration(animationDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setVisibility(View.INVISIBLE);
                resetView(imageView);
            }
        });
        set.start();
    }

    protected void animateMoveLeftDown(ImageView imageView) {// 向左下滑动
        float distance = imageView.getWidth() * (moveScale - 1.0f) / 2f;
        imageView.setScaleX(moveScale);
        imageView.setScaleY(moveScale);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", -distance);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", distance);
        track(set);
        set.playTogether(translationX, translationY);
        set.setDuration(animationDuration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setVisibility(View.INVISIBLE);
                resetView(imageView);
            }
        });
        set.start();
    }

    /**
     * Brings newView to the front and fades it from 0 to 1 over the old view. The old view is
     * hidden and reset only when the fade ends, so nothing shows through during it.
     */
    protected void transitionNewFadeIn(ImageView oldView, ImageView newView) {
        bringChildToFront(newView);
        newView.setAlpha(0f);
        newView.setVisibility(View.VISIBLE);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(newView, "alpha", 1f);
        fadeIn.setDuration(transitionDuration);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                oldView.setVisibility(View.INVISIBLE);
                resetView(oldView);
            }
        });
        track(fadeIn);
        fadeIn.start();
    }

    /**
     * No reordering is done here. Transitions alternate, and the previous switch was a fade-in
     * that brought the current view, now oldView, to the front. Fading it out therefore reveals
     * newView beneath at full opacity.
     */
    protected void transitionOldFadeOut(ImageView oldView, ImageView newView) {
        newView.setAlpha(1f);
        newView.setVisibility(View.VISIBLE);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(oldView, "alpha", 0f);
        fadeOut.setDuration(transitionDuration);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                oldView.setVisibility(View.INVISIBLE);
                resetView(oldView);
            }
        });
        track(fadeOut);
        fadeOut.start();
    }

    /**
     * Returns a view to full alpha and a neutral transform and drops its bitmap. Visibility is
     * left to the caller, and every caller shown hides the view first.
     */
    protected void resetView(ImageView imageView) {
        imageView.setAlpha(1f);
        imageView.setScaleX(1f);
        imageView.setScaleY(1f);
        imageView.setTranslationX(0f);
        imageView.setTranslationY(0f);
        imageView.setImageBitmap(null);
    }
}
