/*
 * Binds five fields of SimpleAlbumsView to views found by id under a source view, failing with the
 * field name if any is missing. unbind nulls them and throws IllegalStateException if called a
 * second time.
 */
package cn.symetix.gallavia.zone;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SimpleAlbumsView_ViewBinding implements Unbinder {
    private SimpleAlbumsView target;

    public SimpleAlbumsView_ViewBinding(SimpleAlbumsView target) {
        // Uses the target itself as the root for every view lookup.
        this(target, target);
    }

    public SimpleAlbumsView_ViewBinding(SimpleAlbumsView target, View source) {
        this.target = target;

        target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
        target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
        target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
        target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
        target.tv_add_alnums = Utils.findRequiredViewAsType(source, R.id.tv_add_alnums, "field 'tv_add_alnums'", TextView.class);
    }

    @Override
    public void unbind() {
        SimpleAlbumsView target = this.target;
        // The target reference is cleared before its fields, so any repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_main = null;
        target.tv_count = null;
        target.rcv = null;
        target.iv_arrow = null;
        target.tv_add_alnums = null;
    }
}
