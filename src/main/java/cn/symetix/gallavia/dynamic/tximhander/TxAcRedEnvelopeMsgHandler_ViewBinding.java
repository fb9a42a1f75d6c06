/*
 * Binds the red-envelope card's four views into the handler's package-visible fields. It runs
 * after the base binding has done its own lookups. unbind nulls these fields and then lets the
 * base binding clear its own.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxAcRedEnvelopeMsgHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private TxAcRedEnvelopeMsgHandler target;

  public TxAcRedEnvelopeMsgHandler_ViewBinding(TxAcRedEnvelopeMsgHandler target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails fast if an id is missing from the layout or has a different
    // view type.
    target.redBagValue = Utils.findRequiredViewAsType(source, R.id.red_bag_value, "field 'redBagValue'", TextView.class);
    target.red_bag_center_btn = Utils.findRequiredViewAsType(source, R.id.red_bag_center_btn, "field 'red_bag_center_btn'", TextView.class);
    target.reb_bag_tv = Utils.findRequiredViewAsType(source, R.id.reb_bag_tv, "field 'reb_bag_tv'", TextView.class);
    target.red_bag_content = Utils.findRequiredViewAsType(source, R.id.red_bag_content, "field 'red_bag_content'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TxAcRedEnvelopeMsgHandler target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.redBagValue = null;
    target.red_bag_center_btn = null;
    target.reb_bag_tv = null;
    target.red_bag_content = null;

    super.unbind();
  }
}
