/*
 * Connects SetMemberLabelActivity to its layout. It finds container and label_rv, failing if
 * either is missing, and routes clicks on rl_head_cancel through a debouncing listener to the
 * activity's onClick. unbind reverses each step and may run only once.
 */
package cn.symetix.gallavia.room.farmily;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SetMemberLabelActivity_ViewBinding implements Unbinder {
    private SetMemberLabelActivity target;

    /**
     * Kept so unbind can detach the click listener it installed.
     */
    private View clickableView;

    public SetMemberLabelActivity_ViewBinding(SetMemberLabelActivity target) {
        // The one-argument form searches the whole window through the decor view, so
        // setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    public SetMemberLabelActivity_ViewBinding(final SetMemberLabelActivity target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.label_rv = Utils.findRequiredViewAsType(source, R.id.label_rv, "field 'label_rv'", RecyclerView.class);
        View clickview = Utils.findRequiredView(source, R.id.rl_head_cancel, "method 'onClick'");
        clickableView = clickview;
        clickview.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SetMemberLabelActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.label_rv = null;

        clickableView.setOnClickListener(null);
        clickableView = null;
    }
}
