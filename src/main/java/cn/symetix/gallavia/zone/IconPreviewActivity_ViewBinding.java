/*
 * Looks up IconPreviewActivity's content view and picture view inside a source view and stores
 * them in the activity's fields; unbind clears them again.
 */
package cn.symetix.gallavia.zone;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Binds IconPreviewActivity's views (the ButterKnife processor does not run in this build). */
public class IconPreviewActivity_ViewBinding implements Unbinder {
  private IconPreviewActivity target;

  public IconPreviewActivity_ViewBinding(IconPreviewActivity target, View source) {
    this.target = target;
    // Each lookup throws when the id is absent from the source view, naming the field in the
    // message.
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
  }

  @Override
  public void unbind() {
    IconPreviewActivity target = this.target;
    // A second unbind fails instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.ll_content = null;
    target.iv_pic = null;
  }
}
