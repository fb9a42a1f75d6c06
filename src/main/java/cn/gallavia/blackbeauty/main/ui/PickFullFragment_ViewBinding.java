/*
 * Assigns the fragment's refresh layout and list fields from views found by id under the given
 * root, and unbind sets them back to null. findRequiredViewAsType fails when a view is missing or
 * has another type.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PickFullFragment_ViewBinding implements Unbinder {

    private PickFullFragment target;

    @UiThread
    public PickFullFragment_ViewBinding(PickFullFragment target, View source) {
        this.target = target;

        target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout,
                "field 'refresh_layout'", SmartRefreshLayout.class);
        target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv,
                "field 'rcv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PickFullFragment target = this.target;
        // The first unbind clears target, so a second call throws instead of clearing again.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.refresh_layout = null;
        target.rcv = null;
    }
}
