/*
 * Fills the five view fields of UpMicTipActivity from a view tree and clears them again on unbind.
 * Each lookup is required, so a missing id or a view of the wrong class fails binding with the
 * quoted field name in the error.
 */
package cn.symetix.gallavia.room.fullshow;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.makeramen.roundedimageview.RoundedImageView;

public class UpMicTipActivity_ViewBinding implements Unbinder {
  private UpMicTipActivity target;

  /**
   * Uses the window's decor view as the root, so all five ids must already be present in the
   * layout set by setContentView.
   */
  public UpMicTipActivity_ViewBinding(UpMicTipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpMicTipActivity_ViewBinding(UpMicTipActivity target, View source) {
    this.target = target;

    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", RoundedImageView.class);
    target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
    target.tip_tv = Utils.findRequiredViewAsType(source, R.id.tip_tv, "field 'tip_tv'", TextView.class);
    target.v_ring_outter = Utils.findRequiredView(source, R.id.v_ring_outter, "field 'v_ring_outter'");
    target.v_ring_inner = Utils.findRequiredView(source, R.id.v_ring_inner, "field 'v_ring_inner'");
  }

  @Override
  public void unbind() {
    UpMicTipActivity target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_head = null;
    target.tv_nickname = null;
    target.tip_tv = null;
    target.v_ring_outter = null;
    target.v_ring_inner = null;
  }
}
