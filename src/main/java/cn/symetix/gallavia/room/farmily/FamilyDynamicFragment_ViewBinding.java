/*
 * Binds the fragment's RecyclerView from the inflated view by id and clears it again on unbind.
 */
package cn.symetix.gallavia.room.farmily;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FamilyDynamicFragment_ViewBinding implements Unbinder {
  private FamilyDynamicFragment target;

  public FamilyDynamicFragment_ViewBinding(FamilyDynamicFragment target, View source) {
    this.target = target;

    // Throws if no view has this id or if the view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyler_vw, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FamilyDynamicFragment target = this.target;
    // A second unbind throws, since target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
