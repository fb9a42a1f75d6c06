/*
 * An ImageView that spins while shown: setting VISIBLE loads and starts the rotate2 animation anew
 * each time, any other visibility clears the animation, and the visibility is then applied as
 * usual.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.symetix.gallavia.R;

public class LoadingView extends ImageView {
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate2));
        } else {
            this.clearAnimation();
        }
        super.setVisibility(visibility);
    }
}
