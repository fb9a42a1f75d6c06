/*
 * Connects LatencyModViewController to the views inside its container. The constructor looks up
 * six ids in the given source view and assigns the controller's package-visible fields, and unbind
 * later nulls them. Every lookup here is required, so a layout lacking any of these ids fails at
 * bind time instead of leaving a null field for initView to hit.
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

public class LatencyModViewController_ViewBinding implements Unbinder {
  private LatencyModViewController target;

  public LatencyModViewController_ViewBinding(LatencyModViewController target, View source) {
    this.target = target;

    target.mLatencyRadioGroup = Utils.findRequiredViewAsType(source, R.id.latency_mod_group, "field 'mLatencyRadioGroup'", RadioGroup.class);
    target.mClose = Utils.findRequiredView(source, R.id.latency_mod_close, "field 'mClose'");
    target.mBottomView = Utils.findRequiredView(source, R.id.latency_mod_bottom, "field 'mBottomView'");
    target.thirdEchoLayout = Utils.findRequiredViewAsType(source, R.id.third_echo_layout, "field 'thirdEchoLayout'", ViewGroup.class);
    target.thirdEchoTv = Utils.findRequiredViewAsType(source, R.id.third_echo_tips, "field 'thirdEchoTv'", TextView.class);
    target.thirdEchoButton = Utils.findRequiredViewAsType(source, R.id.third_echo_toggle_button, "field 'thirdEchoButton'", MyToggleButtonRed.class);
  }

  @Override
  public void unbind() {
    LatencyModViewController target = this.target;
    // Clearing target first makes a second unbind throw instead of repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the controller's references to the views.
    target.mLatencyRadioGroup = null;
    target.mClose = null;
    target.mBottomView = null;
    target.thirdEchoLayout = null;
    target.thirdEchoTv = null;
    target.thirdEchoButton = null;
  }
}
