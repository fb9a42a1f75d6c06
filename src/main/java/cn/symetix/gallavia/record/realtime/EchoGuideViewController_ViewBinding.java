/*
 * Fills EchoGuideViewController's @BindView fields from a source view and clears them again on
 * unbind. ButterKnife.bind(this, mContainer) reaches this class through its name suffix. Each
 * lookup matches one annotated field by id and, where a type is given, casts the view to it.
 */
package cn.symetix.gallavia.record.realtime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

public class EchoGuideViewController_ViewBinding implements Unbinder {
  private EchoGuideViewController target;

  /**
   * Every lookup is required: a missing id fails at once with an IllegalStateException that names
   * the field.
   */
  public EchoGuideViewController_ViewBinding(EchoGuideViewController target, View source) {
    this.target = target;

    target.mEchoRadioGroup = Utils.findRequiredViewAsType(source, R.id.echo_mod_group, "field 'mEchoRadioGroup'", RadioGroup.class);
    target.mClose = Utils.findRequiredView(source, R.id.echo_guide_close, "field 'mClose'");
    target.mNoEchoUse = Utils.findRequiredView(source, R.id.no_echo_can_use, "field 'mNoEchoUse'");
    target.mBottomView = Utils.findRequiredView(source, R.id.echo_guide_bottom, "field 'mBottomView'");
    target.thirdEchoLayout = Utils.findRequiredViewAsType(source, R.id.third_echo_layout, "field 'thirdEchoLayout'", ViewGroup.class);
    target.thirdEchoTv = Utils.findRequiredViewAsType(source, R.id.third_echo_tips, "field 'thirdEchoTv'", TextView.class);
    target.thirdEchoButton = Utils.findRequiredViewAsType(source, R.id.third_echo_toggle_button, "field 'thirdEchoButton'", MyToggleButtonRed.class);
  }

  @Override
  public void unbind() {
    EchoGuideViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEchoRadioGroup = null;
    target.mClose = null;
    target.mNoEchoUse = null;
    target.mBottomView = null;
    target.thirdEchoLayout = null;
    target.thirdEchoTv = null;
    target.thirdEchoButton = null;
  }
}
