/*
 * Connects a FamilyStarAdapter.ViewHolder to the views of its item layout. The constructor looks
 * up the photo, nickname and label views by id and stores them in the holder's fields, and unbind
 * releases them again.
 */
package cn.symetix.gallavia.room.farmily;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FamilyStarAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FamilyStarAdapter.ViewHolder target;

  @UiThread
  public FamilyStarAdapter$ViewHolder_ViewBinding(FamilyStarAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception that names the quoted field if the id is missing or the view
    // is not of the given type.
    target.user_photo_iv = Utils.findRequiredViewAsType(source, R.id.user_photo_iv, "field 'user_photo_iv'", ImageView.class);
    target.nick_name = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'nick_name'", TextView.class);
    target.label_tv = Utils.findRequiredViewAsType(source, R.id.label_tv, "field 'label_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilyStarAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.user_photo_iv = null;
    target.nick_name = null;
    target.label_tv = null;
  }
}
