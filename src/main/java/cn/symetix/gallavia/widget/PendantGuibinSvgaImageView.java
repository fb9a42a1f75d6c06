/*
 * Overrides showGuibin so the animation view takes this view's full layout width and height
 * instead of the scaled size the parent computes. It then loads the URL with Glide when playing,
 * and shows a built-in drawable otherwise.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.symetix.gallavia.R;

import com.garretra.kshare.GlideApp;

public class PendantGuibinSvgaImageView extends PendantSvgaImageView {


    public PendantGuibinSvgaImageView(Context context) {
        super(context);
    }

    public PendantGuibinSvgaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PendantGuibinSvgaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showGuibin(String url, boolean isPlaying) {
        // getLayoutParams must be non-null, so the view needs layout params before this is called.
        int mWidth = getLayoutParams().width;//动画宽
        int mHeight = getLayoutParams().height;//动画高

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mWidth, mHeight);
        animationView.setLayoutParams(param);
        animationView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // An empty URL or isPlaying false both fall back to the static drawable.
        if (!TextUtils.isEmpty(url)&&isPlaying){
            GlideApp.with(getContext()).load(url).into(animationView);
        }else {
            animationView.setImageResource(R.drawable.room_guibin_message_item);
        }

    }


}
