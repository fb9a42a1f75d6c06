/*
 * Connects the fragment's fields to views in its layout and wires the clear button to clearTheme;
 * unbind reverses both. Each lookup throws when the required view is missing from the inflated
 * layout.
 */
package cn.symetix.gallavia.mv;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.tablayout.TabLayout;

public class ThemeClassifyFragment_ViewBinding implements Unbinder {
    private ThemeClassifyFragment target;

    /**
     * Kept so unbind can detach the click listener.
     */
    private View ivClearView;

    public ThemeClassifyFragment_ViewBinding(final ThemeClassifyFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_clear, "field 'iv_clear' and method 'clearTheme'");
        target.iv_clear = Utils.castView(view, R.id.iv_clear, "field 'iv_clear'", ImageView.class);
        ivClearView = view;
        // ButterKnife's debouncing listener ignores a repeat click that arrives before the
        // previous one is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearTheme();
            }
        });
        target.vp_content = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vp_content'", ViewPager.class);
        target.tabLayoutThemeClassify = Utils.findRequiredViewAsType(source, R.id.tabLayoutThemeClassify, "field 'tabLayoutThemeClassify'", TabLayout.class);
    }

    @Override
    public void unbind() {
        ThemeClassifyFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_clear = null;
        target.vp_content = null;
        target.tabLayoutThemeClassify = null;

        ivClearView.setOnClickListener(null);
        ivClearView = null;
    }
}
