/*
 * ButterKnife binding for MyZoneGridView: the constructor finds the RecyclerView with id rcv in
 * the given view and stores it in the target's rcv field, and unbind clears both that field and
 * the stored target.
 */
package cn.symetix.gallavia.zone;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MyZoneGridView_ViewBinding implements Unbinder {
    private MyZoneGridView target;

    @UiThread
    public MyZoneGridView_ViewBinding(MyZoneGridView target) {
        // The grid view itself is used as the root to search, so rcv must be among its own child
        // views.
        this(target, target);
    }

    @UiThread
    public MyZoneGridView_ViewBinding(MyZoneGridView target, View source) {
        this.target = target;
        target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyZoneGridView target = this.target;
        if (target == null) {
            // A second unbind fails here because the first one set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.rcv = null;
    }
}
