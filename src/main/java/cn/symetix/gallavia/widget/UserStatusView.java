/*
 * Builds a status badge that pulses a round photo and the view behind it in two continuous loops.
 * The layout is inflated into this view itself, and its two children are bound before any animator
 * is created, because every animator targets one of those children. The photo loop shrinks from
 * full size to 0.9 and back, while the background loop grows to 1.1 and back. Each AnimatorSet
 * restarts itself from its end listener. show() starts both loops together after a one-second
 * delay.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.SimpleAnimationListener;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

public class UserStatusView extends RelativeLayout {

    RoundedImageView photo;

    View flicker_bg_vw;

    private Context mContext;

    public UserStatusView(Context context) {
        super(context);
        initView(context);
    }

    public UserStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context mContext) {
        this.mContext = mContext;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The inflated layout is attached to this view, so this view is the binding root. The bind
        // must come before the animator setup below, which reads photo and flicker_bg_vw.
        ButterKnife.bind(this,inflater.inflate(R.layout.layout_user_status, this));
        // The four holder fields are used twice: here for the photo's 0.9-to-1 scale, then
        // overwritten further down for the background. The photo animators already hold the first
        // holders, so reassigning the fields afterwards leaves them unchanged.
        ampliHolderX = PropertyValuesHolder.ofFloat("scaleX", .9f, 1f);
        ampliHolderY = PropertyValuesHolder.ofFloat("scaleY", .9f, 1f);
        lesseHolderX = PropertyValuesHolder.ofFloat("scaleX", 1f, .9f);
        lesseHolderY = PropertyValuesHolder.ofFloat("scaleY", 1f, .9f);
        lesseAnim = ObjectAnimator.ofPropertyValuesHolder(photo, lesseHolderX, lesseHolderY);
        ampliAnim = ObjectAnimator.ofPropertyValuesHolder(photo, ampliHolderX, ampliHolderY);
        ptSet = new AnimatorSet();
        // An AnimatorSet duration is applied to each child when the set starts. Each half of the
        // cycle therefore lasts 1000 ms, and a full shrink-and-grow lasts about two seconds.
        ptSet.setDuration(1000);
        ptSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting from the end callback keeps the loop going with no further calls, so
                // after the first start the set keeps reporting itself as running.
                ptSet.start();
            }
        });
        ampliHolderX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f);
        ampliHolderY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f);
        lesseHolderX = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1f);
        lesseHolderY = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1f);
        // The background runs the opposite way, growing first and then shrinking back. Since both
        // loops start together, the two views pulse in counterphase.
        ampliAnimator = ObjectAnimator.ofPropertyValuesHolder(flicker_bg_vw, ampliHolderX, ampliHolderY);
        lesseAnimator = ObjectAnimator.ofPropertyValuesHolder(flicker_bg_vw, lesseHolderX, lesseHolderY);
        flickerSet = new AnimatorSet();
        flickerSet.setDuration(1000);
        flickerSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flickerSet.start();
            }
        });
    }

    public void show() {
        // The Runnable runs 1000 ms later on this view's message queue. Several show() calls queue
        // several runnables, and the check inside lets only one of them start the loops.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // If either set is already looping, nothing is restarted and playSequentially is
                // not applied to a running set again.
                if (!(ptSet.isRunning() || flickerSet.isRunning())) {
                    photoAnim();
                    bgAniim();
                }
            }
        }, 1000);


    }

    private void photoAnim() {
        ptSet.playSequentially(lesseAnim, ampliAnim);
        ptSet.start();
    }

    private void bgAniim() {
        flickerSet.playSequentially(ampliAnimator, lesseAnimator);
        flickerSet.start();
    }

    private Animation bg_ampliAnim = new ScaleAnimation(1f, 1.1f, 1f,
            1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    private SimpleAnimationListener bg_ampliAnim_liser = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            flicker_bg_vw.startAnimation(bg_lesseAnim);
        }
    };

    private Animation bg_lesseAnim = new ScaleAnimation(1.1f, 1f, 1.1f,
            1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    private Animation pt_lessanim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    private SimpleAnimationListener pt_lessAnim_liser = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            photo.startAnimation(pt_amplianim);
        }
    };

    private Animation pt_amplianim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    private SimpleAnimationListener pt_amliAnim_liser = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            photo.startAnimation(pt_lessanim);
        }
    };

    private SimpleAnimationListener bg_lesseAnim_liser = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            flicker_bg_vw.startAnimation(bg_ampliAnim);
        }
    };

    private PropertyValuesHolder ampliHolderX, ampliHolderY, lesseHolderX,
            lesseHolderY;

    private ObjectAnimator ampliAnim, lesseAnim;

    private AnimatorSet ptSet;

    private ObjectAnimator ampliAnimator, lesseAnimator;

    private AnimatorSet flickerSet;

}
