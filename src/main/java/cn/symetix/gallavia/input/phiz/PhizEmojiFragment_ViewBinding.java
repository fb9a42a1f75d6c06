/*
 * Wires PhizEmojiFragment's pager and indicator fields to views in its inflated layout, looking
 * each up by id and type and failing if either is absent or of the wrong class. unbind nulls both
 * fields and the stored target, so a second unbind throws IllegalStateException.
 */
package cn.symetix.gallavia.input.phiz;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.garretra.kshare.widget.FlowIndicator;

public class PhizEmojiFragment_ViewBinding implements Unbinder {
  private PhizEmojiFragment target;

  @UiThread
  public PhizEmojiFragment_ViewBinding(PhizEmojiFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'viewPager'", ViewPager.class);
    target.flow_indicator = Utils.findRequiredViewAsType(source, R.id.flow_indicator, "field 'flow_indicator'", FlowIndicator.class);
  }

  @Override
  public void unbind() {
    PhizEmojiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.flow_indicator = null;
  }
}
