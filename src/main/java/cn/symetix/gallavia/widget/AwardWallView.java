/*
 * Lays out a row of award images, one SVGAImageViewWrap per ImageBean, rebuilt from scratch on
 * each show call. Every item gets a 4dp gap on its right except the last. An item with an svga
 * value is handed to the wrapper's show. Otherwise its animation view is sized to the given w and
 * h and filled by Glide from the bean's url.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.symetix.gallavia.bean.ImageBean;

import com.bumptech.glide.Glide;
import com.garretra.kshare.utils.UIUtil;

import java.util.List;

public class AwardWallView extends LinearLayout {

    /**
     * 4dp in pixels, computed in every constructor because generateImageView reads it.
     */
    private int dp4;

    public AwardWallView(Context context) {
        super(context);
        dp4 = UIUtil.getInstance().dp2px(4);
    }

    public AwardWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp4 = UIUtil.getInstance().dp2px(4);
    }

    public AwardWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dp4 = UIUtil.getInstance().dp2px(4);
    }

    public void show(List<ImageBean> imgs, int w, int h) {

        // A null list returns before removeAllViews, so the previous images stay shown; an empty
        // list clears the row.
        if (imgs == null || imgs.size() < 0) {
            return;
        }
        removeAllViews();

        int size = imgs.size();
        for (int i = 0; i < size; i++) {
            SVGAImageViewWrap imageView = generateImageView(i == size - 1, imgs.get(i), w, h);
            addView(imageView);
        }
    }

    public SVGAImageViewWrap generateImageView(boolean isLast, ImageBean url, int w, int h) {

        SVGAImageViewWrap imageViewWrap = new SVGAImageViewWrap(getContext());

        LinearLayout.LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.rightMargin = (isLast ? 0 : dp4);
        imageViewWrap.setLayoutParams(params1);
        if (url.getSvga() != null) {
            imageViewWrap.show(url.getSvga());
        } else {
            // w and h apply only to images loaded by Glide; svga items keep the wrapper's own
            // sizing.
            LinearLayout.LayoutParams params2 = new LayoutParams(w, h);
            imageViewWrap.getAnimationView().setLayoutParams(params2);

            Glide.with(getContext()).load(url.getUrl()).into(imageViewWrap.getAnimationView());
        }

        return imageViewWrap;
    }
}
