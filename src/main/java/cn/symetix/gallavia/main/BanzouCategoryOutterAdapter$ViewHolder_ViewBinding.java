/*
 * Fills the three view fields of an outer category row holder from its item view and nulls them on
 * unbind.
 */
package cn.symetix.gallavia.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class BanzouCategoryOutterAdapter$ViewHolder_ViewBinding implements Unbinder {
    private BanzouCategoryOutterAdapter.ViewHolder target;

    public BanzouCategoryOutterAdapter$ViewHolder_ViewBinding(BanzouCategoryOutterAdapter.ViewHolder target, View source) {
        this.target = target;

        // All three views are required, so an item layout without any of these IDs fails at bind
        // time.
        target.tv_category_name = Utils.findRequiredViewAsType(source, R.id.tv_category_name, "field 'tv_category_name'", TextView.class);
        target.rcv_inner = Utils.findRequiredViewAsType(source, R.id.rcv_inner, "field 'rcv_inner'", RecyclerView.class);
        target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BanzouCategoryOutterAdapter.ViewHolder target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_category_name = null;
        target.rcv_inner = null;
        target.ll_content = null;
    }
}
