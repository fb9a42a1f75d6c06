/*
 * ViewPager whose pages, when enable_scale is set, shrink vertically and fade as they move away
 * from the centre, down to 0.8 height and 0.8 alpha. The flag is read on every transform and every
 * child addition, so it can be toggled at runtime; pages that are already scaled keep their values
 * when it is turned off. Two offscreen pages are kept on each side.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerTransform extends ViewPager {
    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 0.80f;

    public boolean enable_scale = false;

    public ViewPagerTransform(Context context) {
        this(context, null);
    }

    public ViewPagerTransform(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new DepthPageTransformer());
        setOffscreenPageLimit(2);
        setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(View parent, View child) {
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                // New pages start at the minimum, so they do not appear full size before their
                // first transformPage call.
                if (!enable_scale) return;
                child.setScaleY(MIN_SCALE);
                child.setAlpha(MIN_ALPHA);
            }
        });
    }

    public class DepthPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {

            if (!enable_scale) return;
            if (position < -1) {
                page.setScaleY(MIN_SCALE);
                page.setAlpha(MIN_ALPHA);
            } else if (position <= 0) {
                // Scale and alpha are linear in distance: position -0.5 gives 0.8 + 0.2 × 0.5 =
                // 0.9 for both, and position 0 gives 1.
                float temp_scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                float temp_alpha = MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position));
                page.setScaleY(temp_scale);
                page.setAlpha(temp_alpha);
            } else if (position <= 1) {
                float temp_scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                float temp_alpha = MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position));
                page.setScaleY(temp_scale);
                page.setAlpha(temp_alpha);
            } else {
                page.setScaleY(MIN_SCALE);
                page.setAlpha(MIN_ALPHA);
            }
        }
    }
}
