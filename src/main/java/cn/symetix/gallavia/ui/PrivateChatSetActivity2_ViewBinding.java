/*
 * ButterKnife binding for the variant screen. The parent binding wires the shared views and click
 * handlers first, then this binds the extra notify_private_rl row. On unbind it clears that field
 * before delegating to the parent.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PrivateChatSetActivity2_ViewBinding extends PrivateChatSetActivity_ViewBinding {
  private PrivateChatSetActivity2 target;

  public PrivateChatSetActivity2_ViewBinding(PrivateChatSetActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrivateChatSetActivity2_ViewBinding(PrivateChatSetActivity2 target, View source) {
    super(target, source);
    this.target = target;

    target.notify_private_rl = Utils.findRequiredViewAsType(source, R.id.notify_private_rl, "field 'notify_private_rl'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PrivateChatSetActivity2 target = this.target;
    // A second call throws, and this target is cleared before the parent runs its own check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notify_private_rl = null;

    super.unbind();
  }
}
