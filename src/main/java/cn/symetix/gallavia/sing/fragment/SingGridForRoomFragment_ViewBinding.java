/*
 * Fills the four entry fields of SingGridForRoomFragment from its inflated layout and clears them
 * again on unbind. Each lookup throws if its id is absent. unbind may run only once; because
 * target is cleared first, a second call fails with an IllegalStateException.
 */
package cn.symetix.gallavia.sing.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SingGridForRoomFragment_ViewBinding implements Unbinder {
  private SingGridForRoomFragment target;

  public SingGridForRoomFragment_ViewBinding(SingGridForRoomFragment target, View source) {
    this.target = target;

    target.ll_geshou_parent = Utils.findRequiredView(source, R.id.ll_geshou_parent, "field 'll_geshou_parent'");
    target.ll_category_parent = Utils.findRequiredView(source, R.id.ll_category_parent, "field 'll_category_parent'");
    target.ll_yidian_parent = Utils.findRequiredView(source, R.id.ll_yidian_parent, "field 'll_yidian_parent'");
    target.ll_hechang_parent = Utils.findRequiredView(source, R.id.ll_hechang_parent, "field 'll_hechang_parent'");
  }

  @Override
  public void unbind() {
    SingGridForRoomFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_geshou_parent = null;
    target.ll_category_parent = null;
    target.ll_yidian_parent = null;
    target.ll_hechang_parent = null;
  }
}
