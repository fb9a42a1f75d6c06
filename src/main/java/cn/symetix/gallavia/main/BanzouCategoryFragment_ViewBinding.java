/*
 * Wires a BanzouCategoryFragment's six view fields to views found by ID in the inflated root, and
 * clears them again on unbind.
 */
package cn.symetix.gallavia.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class BanzouCategoryFragment_ViewBinding implements Unbinder {
    private BanzouCategoryFragment target;

    public BanzouCategoryFragment_ViewBinding(BanzouCategoryFragment target, View source) {
        this.target = target;

        // Each lookup is required, so a layout missing any of these IDs fails at bind time with
        // the field name in the message, not later with a null field.
        target.head_back = Utils.findRequiredView(source, R.id.head_back, "field 'head_back'");
        target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
        target.rcv_outter = Utils.findRequiredViewAsType(source, R.id.rcv_outter, "field 'rcv_outter'", RecyclerView.class);
        target.noResultView = Utils.findRequiredViewAsType(source, R.id.no_result_layout, "field 'noResultView'", LinearLayout.class);
        target.no_result_icon = Utils.findRequiredViewAsType(source, R.id.no_result_icon, "field 'no_result_icon'", ImageView.class);
        target.no_result_text_tip = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip, "field 'no_result_text_tip'", TextView.class);
    }

    @Override
    public void unbind() {
        BanzouCategoryFragment target = this.target;
        // A second unbind is an error; clearing target first marks this binding as used up before
        // the fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.head_back = null;
        target.head_title = null;
        target.rcv_outter = null;
        target.noResultView = null;
        target.no_result_icon = null;
        target.no_result_text_tip = null;
    }
}
