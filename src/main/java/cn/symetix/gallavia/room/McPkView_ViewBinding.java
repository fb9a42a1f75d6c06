/*
 * Fills McPkView's view fields from an inflated layout and clears them again. The constructor
 * looks up each id under source with Utils.findRequiredViewAsType, which throws when a view is
 * missing or has another type, so every id must exist in the layout. unbind nulls the same eleven
 * fields and works once; a second call throws IllegalStateException.
 */
package cn.symetix.gallavia.room;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Binds McPkView's fields to layout_mc_pk (ButterKnife.bind in McPkView.initView finds it by name). */
public class McPkView_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private McPkView target;

  @UiThread
  public McPkView_ViewBinding(McPkView target, View source) {
    this.target = target;

    // The string arguments only name the field in the exception message when a lookup fails.
    target.iv_p1 = Utils.findRequiredViewAsType(source, R.id.iv_p1, "field 'iv_p1'", ImageView.class);
    target.iv_p2 = Utils.findRequiredViewAsType(source, R.id.iv_p2, "field 'iv_p2'", ImageView.class);
    target.iv_red1 = Utils.findRequiredViewAsType(source, R.id.iv_red1, "field 'iv_red1'", ImageView.class);
    target.iv_red2 = Utils.findRequiredViewAsType(source, R.id.iv_red2, "field 'iv_red2'", ImageView.class);
    target.iv_red3 = Utils.findRequiredViewAsType(source, R.id.iv_red3, "field 'iv_red3'", ImageView.class);
    target.iv_blue1 = Utils.findRequiredViewAsType(source, R.id.iv_blue1, "field 'iv_blue1'", ImageView.class);
    target.iv_blue2 = Utils.findRequiredViewAsType(source, R.id.iv_blue2, "field 'iv_blue2'", ImageView.class);
    target.iv_blue3 = Utils.findRequiredViewAsType(source, R.id.iv_blue3, "field 'iv_blue3'", ImageView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.bar_content = Utils.findRequiredViewAsType(source, R.id.bar_content, "field 'bar_content'", ViewGroup.class);
    // This view is cast to PkProgressView, so the layout must use that type for this id.
    target.mcPkProgressView = Utils.findRequiredViewAsType(source, R.id.mcPkProgressView, "field 'mcPkProgressView'", PkProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    McPkView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the references are dropped; the views themselves stay in their hierarchy.
    target.iv_p1 = null;
    target.iv_p2 = null;
    target.iv_red1 = null;
    target.iv_red2 = null;
    target.iv_red3 = null;
    target.iv_blue1 = null;
    target.iv_blue2 = null;
    target.iv_blue3 = null;
    target.tv_time = null;
    target.bar_content = null;
    target.mcPkProgressView = null;
  }
}
