/*
 * Binding that lets the parent binding attach the shared views, then looks up the lyric parent
 * layout; unbind clears it before delegating, and a second unbind throws.
 */
package cn.symetix.gallavia.room.fullshow;

import android.view.View;

import cn.symetix.gallavia.R;

public class NormalLiveController_ViewBinding extends FullLiveController_ViewBinding {
  private NormalLiveController target;

  public NormalLiveController_ViewBinding(NormalLiveController target, View source) {
    super(target, source);

    this.target = target;

    target.ll_live_record_lyric_parent = source.findViewById(R.id.ll_live_record_lyric_parent);
  }

  @Override
  public void unbind() {
    NormalLiveController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_live_record_lyric_parent = null;

    super.unbind();
  }
}
