/*
 * Fills the three view fields of BanzouListInCategoryFragment from the inflated root and clears
 * them on unbind.
 */
package cn.symetix.gallavia.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class BanzouListInCategoryFragment_ViewBinding implements Unbinder {
    private BanzouListInCategoryFragment target;

    public BanzouListInCategoryFragment_ViewBinding(BanzouListInCategoryFragment target, View source) {
        this.target = target;

        // head_back and head_title may be absent and then stay null, so fragment code must check
        // them; only rcv_outter must exist.
        target.head_back = source.findViewById(R.id.head_back);
        target.rcv_outter = Utils.findRequiredViewAsType(source, R.id.rcv_outter, "field 'rcv_outter'", RecyclerView.class);
        target.head_title = Utils.findOptionalViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    }

    @Override
    public void unbind() {
        BanzouListInCategoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A second unbind throws, because target is already null.
        this.target = null;

        target.head_back = null;
        target.rcv_outter = null;
        target.head_title = null;
    }
}
