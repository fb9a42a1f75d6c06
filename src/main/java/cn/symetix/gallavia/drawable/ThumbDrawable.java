/*
 * Builds rounded white square drawables in two preset sizes. Their height can be changed later
 * while the width stays the same.
 */
package cn.symetix.gallavia.drawable;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.garretra.kshare.utils.UIUtil;

public class ThumbDrawable extends GradientDrawable {

    public void setThumbHeight(int height) {
        // Keeps the current intrinsic width. For example, the 6 dp drawable given height 20 stays
        // 6 dp wide and becomes 20 px tall.
        setSize (getIntrinsicWidth(),height);
    }

    public int setThumbHeight() {
        // Only reads the intrinsic height and changes nothing.
        return getIntrinsicHeight();
    }

    public static ThumbDrawable createThumbDrawable() {
        ThumbDrawable drawable = new ThumbDrawable();
        drawable.setShape(RECTANGLE);
        drawable.setColor(Color.WHITE);
        // A radius of half the side, 3 dp on a 6 dp square, fully rounds the shape.
        // createThumbDrawableX uses 4 dp on 8 dp the same way.
        drawable.setCornerRadius(UIUtil.getInstance().dp2px(3.0F));
        drawable.setSize(UIUtil.getInstance().dp2px(6.0F), UIUtil.getInstance().dp2px(6.0F));
        return drawable;
    }

    public static ThumbDrawable createThumbDrawableX() {
        ThumbDrawable drawable = new ThumbDrawable();
        drawable.setShape(RECTANGLE);
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(UIUtil.getInstance().dp2px(4.0F));
        drawable.setSize(UIUtil.getInstance().dp2px(8.0F), UIUtil.getInstance().dp2px(8.0F));
        return drawable;
    }

}
