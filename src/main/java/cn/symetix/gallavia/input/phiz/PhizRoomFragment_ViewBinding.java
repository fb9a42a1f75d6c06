/*
 * Wires PhizRoomFragment's pager and indicator fields to its layout by id and type, failing if
 * either view is missing or of the wrong class. unbind clears both fields and the target, so
 * calling it twice throws IllegalStateException.
 */
package cn.symetix.gallavia.input.phiz;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.garretra.kshare.widget.FlowIndicator;

public class PhizRoomFragment_ViewBinding implements Unbinder {
  private PhizRoomFragment target;

  @UiThread
  public PhizRoomFragment_ViewBinding(PhizRoomFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'viewPager'", ViewPager.class);
    target.flow_indicator = Utils.findRequiredViewAsType(source, R.id.flow_indicator, "field 'flow_indicator'", FlowIndicator.class);
  }

  @Override
  public void unbind() {
    PhizRoomFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.flow_indicator = null;
  }
}
