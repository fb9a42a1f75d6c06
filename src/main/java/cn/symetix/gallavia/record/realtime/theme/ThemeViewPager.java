package cn.symetix.gallavia.record.realtime.theme;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The carousel of theme cards on the make screens: the neighbouring cards show at the sides
 * (inside the pager's padding) and are drawn a little smaller than the current one.
 */
public class ThemeViewPager extends ViewPager {
    private static final float SIDE_SCALE = 0.85f;

    public ThemeViewPager(Context context) {
        this(context, null);
    }

    public ThemeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setClipChildren(false);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position - paddingOffset(page)));
                float scale = 1f - (1f - SIDE_SCALE) * offset;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    /** With side padding the centred page sits at this position instead of 0. */
    private float paddingOffset(View page) {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        return width > 0 ? (float) getPaddingLeft() / width : 0f;
    }
}
