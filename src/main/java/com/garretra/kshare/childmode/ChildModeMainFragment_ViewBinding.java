/*
 * Adds this fragment's own bindings on top of the parent list binding. The refresh layout and
 * title are looked up in the source view and stored into the fragment, and tv_close gets a
 * debounced click that calls closeClick. unbind clears these and then lets the parent clear its
 * own part.
 */
package com.garretra.kshare.childmode;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.BanzouListInCategoryFragment_ViewBinding;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ChildModeMainFragment_ViewBinding extends BanzouListInCategoryFragment_ViewBinding {
    private ChildModeMainFragment target;

    private View tvCloseView;

    public ChildModeMainFragment_ViewBinding(ChildModeMainFragment target, View source) {
        super(target, source);

        this.target = target;

        target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
        target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);

        // findRequiredView throws when the view is missing, naming the bound method in its
        // message.
        View view = Utils.findRequiredView(source, R.id.tv_close, "method 'closeClick'");
        tvCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeClick();
            }
        });
    }

    @Override
    public void unbind() {
        ChildModeMainFragment target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.refresh_layout = null;
        target.title_tv = null;

        tvCloseView.setOnClickListener(null);
        tvCloseView = null;

        super.unbind();
    }
}
