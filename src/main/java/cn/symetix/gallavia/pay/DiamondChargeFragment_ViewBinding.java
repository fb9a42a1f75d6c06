/*
 * ButterKnife binding for DiamondChargeFragment: the constructor finds mRecyclerView in the
 * inflated view and stores it on the fragment, and unbind clears that reference.
 */
package cn.symetix.gallavia.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class DiamondChargeFragment_ViewBinding implements Unbinder {
    private DiamondChargeFragment target;

    @UiThread
    public DiamondChargeFragment_ViewBinding(DiamondChargeFragment target, View source) {
        this.target = target;

        // Fails if the source view has no R.id.mRecyclerView or if that view is not a
        // RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiamondChargeFragment target = this.target;
        // unbind can only run once: the line below nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
