/*
 * Binds the holder's label_tv to the view with id label_tv inside the item view, and fails at once
 * if that view is absent; unbind clears the field again.
 */
package cn.symetix.gallavia.room.farmily;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class LabelAdapter$LabelViewHolder_ViewBinding implements Unbinder {
    private LabelAdapter.LabelViewHolder target;

    public LabelAdapter$LabelViewHolder_ViewBinding(LabelAdapter.LabelViewHolder target, View source) {
        this.target = target;

        target.label_tv = Utils.findRequiredViewAsType(source, R.id.label_tv, "field 'label_tv'", TextView.class);
    }

    @Override
    public void unbind() {
        LabelAdapter.LabelViewHolder target = this.target;
        // target is nulled on the first unbind, so a second unbind is caught here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.label_tv = null;
    }
}
