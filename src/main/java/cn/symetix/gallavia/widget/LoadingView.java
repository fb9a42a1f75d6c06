/*
 * A frame layout that shows a spinning image as a loading indicator. It inflates its layout,
 * centres it, and binds the image through ButterKnife. It ties the rotation to visibility: showing
 * the view starts the spin, and setting it to GONE stops it.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

public class LoadingView extends FrameLayout {

    /**
     * Set by the ButterKnife binding during initView, so it is null only before the constructor
     * finishes.
     */
    ImageView loading_iv;

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent, so the layout's root parameters are dropped and replaced by the
        // centred wrap-content params added below.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_web_progress, null);

        // Binding must run before any setVisibility call, because that method dereferences
        // loading_iv.
        ButterKnife.bind(this, v);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        this.addView(v, lp);

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // VISIBLE and INVISIBLE both take the else branch. Each call there loads a fresh rotation
        // and restarts it from the beginning.
        if(visibility == GONE) {
            loading_iv.clearAnimation();
        } else {
            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate2);
            loading_iv.startAnimation(rotate);
        }
    }
}
