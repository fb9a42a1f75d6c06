/*
 * Reads values of theme attributes from a Context's current theme and returns colors, color state
 * lists, dimensions, drawables or resource ids. Each method based on obtainStyledAttributes builds
 * a one-element attribute array, so the value is always at index 0. It reads that value, with a
 * fallback where one is given, and recycles the TypedArray before returning.
 */
package cn.gallavia.blackbeauty.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.TypedValue;

/**
 * 文件描述：theme中attr的获取工具类
 **/
public class AttrsUtils {

    /**
     * 通过属性id拿到对应的ColorStateList，主要是用在TextView的TextColor相关地方
     *
     * @param resId 自定义属性id
     * @return ColorStateList
     */
    public static ColorStateList getValueOfColorStateListAttr(Context context, int resId) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so a chain of attributes ends at the final value;
        // resourceId stays 0 when that final value is a literal rather than a resource.
        context.getTheme().resolveAttribute(resId, typedValue, true);
        int colorResId = typedValue.resourceId;
        if (colorResId == 0) {
            // Literal color values are wrapped directly; null when the attribute is not defined.
            return typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT
                    ? ColorStateList.valueOf(typedValue.data) : null;
        }
        // A referenced resource is loaded through AppCompatResources, which can return a color
        // selector file as well as a plain color.
        return AppCompatResources.getColorStateList(context, colorResId);
    }

    /**
     * 传默认值的写法，默认值为颜色资源id
     */
    public static int getValueOfColorAttrDefault(Context context,int resId, int defaultResId) {
        // The default is resolved from its color resource before the attribute is read, so an
        // invalid defaultResId throws Resources.NotFoundException even when the attribute itself
        // is set.
        return getValueOfColorAttr(context,resId, context.getResources().getColor(defaultResId));
    }

    /**
     * 通过属性id拿到一个color值,取不到时返回传入的默认颜色
     *
     * @param resId 自定义属性id
     * @return Color值
     */
    public static int getValueOfColorAttr(Context context, int resId, int defaultColor) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{resId});
        int color = typedArray.getColor(0, defaultColor);
        // The value is copied out before recycle, because the TypedArray must not be used after it
        // goes back to the pool.
        typedArray.recycle();
        return color;
    }

    /**
     * 通过属性id拿到一个 ColorStateList 值
     *
     * @param resId 自定义属性id
     * @return ColorStateList 值
     */
    public static ColorStateList getValueOfColorStateAttr(Context context, int resId) {
        TypedArray typedArray = context.obtainStyledAttributes( new int[]{ resId });
        // This is null when the attribute is not set in the theme; there is no default here.
        ColorStateList colorStateList = typedArray.getColorStateList(0);
        typedArray.recycle();
        return colorStateList;
    }
    
    /**
     * 通过属性id拿到一个 float 的值,默认值为尺寸资源id
     */
    public static float getValueOfDimensionAttrDefault(Context context, int resId, int defaultResId) {
        return getValueOfDimensionAttr(context, resId, context.getResources().getDimension(defaultResId));
    }

    /**
     * 通过属性id拿到一个 float 的值,取不到时返回传入的默认值
     */
    public static float getValueOfDimensionAttr(Context context,int resId, float defaultDimension) {
        TypedArray typedArray = context.obtainStyledAttributes( new int[]{resId });
        // getDimension converts the unit to pixels using the display metrics; for example, 10dp on
        // a density-2.0 screen gives 20.0f.
        float dimension = typedArray.getDimension(0, defaultDimension);
        typedArray.recycle();
        return dimension;
    }

    /**
     * 通过属性id拿到对应的Drawable，主要是用在imageView的src,background相关地方
     *
     * @param resId 自定义属性id
     * @return drawable
     */
    public static Drawable getValueOfDrawableAttr(Context context, int resId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{resId});
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }


    /**
     * 通过属性id拿到对应的资源id，主要是用在imageView的src,background相关地方
     *
     * @param resId 自定义属性id
     * @return resId
     */
    public static int getValueOfResourceIdAttr(Context context,int resId,int defaultResId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{resId});
        // This gives the id of the resource the attribute points to, or defaultResId when the
        // attribute is unset or holds a literal value with no resource behind it.
        int attributeResourceId = typedArray.getResourceId(0,defaultResId);
        typedArray.recycle();
        return attributeResourceId;
    }

}
