/*
 * Generated ButterKnife binder: it finds the two child views of UserStatusView by id and stores
 * them in its package-visible fields, and unbind() clears them.
 */
package cn.symetix.gallavia.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.makeramen.roundedimageview.RoundedImageView;

public class UserStatusView_ViewBinding implements Unbinder {
  private UserStatusView target;

  public UserStatusView_ViewBinding(UserStatusView target) {
    // The view itself is the search root, since its layout is inflated into it.
    this(target, target);
  }

  public UserStatusView_ViewBinding(UserStatusView target, View source) {
    this.target = target;

    target.flicker_bg_vw = Utils.findRequiredView(source, R.id.flicker_bg_vw, "field 'flicker_bg_vw'");
    target.photo = Utils.findRequiredViewAsType(source, R.id.zone_userhead_image, "field 'photo'", RoundedImageView.class);
  }

  @Override
  public void unbind() {
    UserStatusView target = this.target;
    // A second unbind() throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flicker_bg_vw = null;
    target.photo = null;
  }
}
