/*
 * ButterKnife view binding for RegionSelectActivity. The constructor looks views up by id and
 * writes them into the activity's fields. It wires ll_reloc clicks to requestLoc and rl_top clicks
 * to selectRegion() through DebouncingOnClickListener. unbind nulls those fields and detaches both
 * listeners, and throws IllegalStateException if called a second time.
 */
package cn.symetix.gallavia.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RegionSelectActivity_ViewBinding implements Unbinder {
    private RegionSelectActivity target;

    private View rlTopClickView;
    private View llRelocClickView;

    public RegionSelectActivity_ViewBinding(RegionSelectActivity target) {
        // Uses the window's decor view as the root for every lookup, so all ids must be in the
        // activity's content.
        this(target, target.getWindow().getDecorView());
    }

    public RegionSelectActivity_ViewBinding(final RegionSelectActivity target, View source) {
        this.target = target;

        target.rcv = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'rcv'", RecyclerView.class);
        target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tv_state'", TextView.class);
        target.tv_city = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tv_city'", TextView.class);
        // The description string names the field and method, and appears in the error if the view
        // is missing.
        View ll_reloc = Utils.findRequiredView(source, R.id.ll_reloc, "field 'll_reloc' and method 'requestLoc'");
        target.ll_reloc = ll_reloc;
        llRelocClickView = ll_reloc;
        ll_reloc.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.requestLoc();
            }
        });
        // rl_top is not stored on the activity; it is kept here only so unbind can remove its
        // listener.
        View rl_top = Utils.findRequiredView(source, R.id.rl_top, "method 'selectRegion'");
        rlTopClickView = rl_top;
        rl_top.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectRegion();
            }
        });
    }

    @Override
    public void unbind() {
        RegionSelectActivity target = this.target;
        // target is nulled on the first unbind, so this check rejects a repeated call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rcv = null;
        target.tv_state = null;
        target.tv_city = null;
        target.ll_reloc = null;

        llRelocClickView.setOnClickListener(null);
        llRelocClickView = null;
        rlTopClickView.setOnClickListener(null);
        rlTopClickView = null;
    }
}
