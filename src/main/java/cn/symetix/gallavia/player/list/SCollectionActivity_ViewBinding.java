/*
 * Binds SCollectionActivity's mRcv to its recycler_view, looked up from the window's decor view by
 * default, and nulls it on unbind; a second unbind throws IllegalStateException because target is
 * cleared first.
 */
package cn.symetix.gallavia.player.list;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SCollectionActivity_ViewBinding implements Unbinder {
  private SCollectionActivity target;

  public SCollectionActivity_ViewBinding(SCollectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SCollectionActivity_ViewBinding(SCollectionActivity target, View source) {
    this.target = target;

    target.mRcv = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRcv'", PlayerRecyclerView.class);
  }

  @Override
  public void unbind() {
    SCollectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcv = null;
  }
}
