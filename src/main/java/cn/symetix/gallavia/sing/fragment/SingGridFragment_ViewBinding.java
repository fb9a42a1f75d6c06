package cn.symetix.gallavia.sing.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/**
 * Looks up the six entry views and the download count. The fragment attaches their click
 * listeners itself, so unbind() only nulls fields.
 */
public class SingGridFragment_ViewBinding implements Unbinder {
  private SingGridFragment target;

  public SingGridFragment_ViewBinding(SingGridFragment target, View source) {
    this.target = target;

    target.ll_geshou_parent = Utils.findRequiredView(source, R.id.ll_geshou_parent, "field 'll_geshou_parent'");
    target.ll_category_parent = Utils.findRequiredView(source, R.id.ll_category_parent, "field 'll_category_parent'");
    target.ll_yidian_parent = Utils.findRequiredView(source, R.id.ll_yidian_parent, "field 'll_yidian_parent'");
    target.ll_hechang_parent = Utils.findRequiredView(source, R.id.ll_hechang_parent, "field 'll_hechang_parent'");
    target.ll_qingchang_parent = Utils.findRequiredView(source, R.id.ll_qingchang_parent, "field 'll_qingchang_parent'");
    target.ll_climax_parent = Utils.findRequiredView(source, R.id.ll_climax_parent, "field 'll_climax_parent'");
    target.notify_count_middle_2 = Utils.findRequiredViewAsType(source, R.id.notify_count_middle_2, "field 'notify_count_middle_2'", Button.class);
  }

  @Override
  public void unbind() {
    SingGridFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_geshou_parent = null;
    target.ll_category_parent = null;
    target.ll_yidian_parent = null;
    target.ll_hechang_parent = null;
    target.ll_qingchang_parent = null;
    target.ll_climax_parent = null;
    target.notify_count_middle_2 = null;
  }
}
