/*
 * Binds the three views of one grid cell to its holder: the constructor finds each id in the
 * source view and assigns it to the matching holder field, failing if a view is missing or of the
 * wrong type, and unbind nulls them again.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ZoneFunFragment$GridAdapter$GridHolder_ViewBinding implements Unbinder {
  private ZoneFunFragment.GridAdapter.GridHolder target;

  public ZoneFunFragment$GridAdapter$GridHolder_ViewBinding(ZoneFunFragment.GridAdapter.GridHolder target,
      View source) {
    this.target = target;

    target.iv_img = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'iv_img'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.iv_unread = Utils.findRequiredViewAsType(source, R.id.iv_unread, "field 'iv_unread'", ImageView.class);
  }

  @Override
  public void unbind() {
    ZoneFunFragment.GridAdapter.GridHolder target = this.target;
    // The holder reference is dropped before the fields are cleared, so a second unbind finds null
    // here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_img = null;
    target.tv_name = null;
    target.iv_unread = null;
  }
}
