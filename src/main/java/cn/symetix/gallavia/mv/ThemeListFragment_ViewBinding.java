/*
 * Stores the theme list's RecyclerView on construction and clears it on unbind. The two calls must
 * come in that order, and unbind may run only once.
 */
package cn.symetix.gallavia.mv;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Binds the theme list's @BindView field by id (what ButterKnife's processor writes). */
public class ThemeListFragment_ViewBinding implements Unbinder {
    private ThemeListFragment target;

    public ThemeListFragment_ViewBinding(ThemeListFragment target, View source) {
        this.target = target;
        // Throws when the root has no recyclerView id or that view is not a RecyclerView, naming
        // the field in the message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ThemeListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerView = null;
    }
}
