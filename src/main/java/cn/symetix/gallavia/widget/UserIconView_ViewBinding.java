/*
 * Connects UserIconView's four view fields to the views with matching ids in the inflated layout,
 * and clears them again on unbind.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class UserIconView_ViewBinding implements Unbinder {
  private UserIconView target;

  public UserIconView_ViewBinding(UserIconView target) {
    this(target, target);
  }

  public UserIconView_ViewBinding(UserIconView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // appears in that error message.
    target.root_ll = Utils.findRequiredViewAsType(source, R.id.root_ll, "field 'root_ll'", LinearLayout.class);
    target.icon_iv = Utils.findRequiredViewAsType(source, R.id.icon_iv, "field 'icon_iv'", ImageView.class);
    target.content_tv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'content_tv'", TextView.class);
    target.icon_fl = Utils.findRequiredViewAsType(source, R.id.icon_fl, "field 'icon_fl'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    UserIconView target = this.target;
    // target is nulled just below, so a second unbind fails this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root_ll = null;
    target.icon_iv = null;
    target.content_tv = null;
    target.icon_fl = null;
  }
}
