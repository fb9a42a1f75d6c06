/*
 * Wires ItemHolder's two text fields to the views with matching ids under source, and unbind sets
 * them back to null. findRequiredViewAsType throws if a view is missing or has another type.
 */
package cn.symetix.gallavia.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class GiftCountRecommedAdapter$ItemHolder_ViewBinding implements Unbinder {
  private GiftCountRecommedAdapter.ItemHolder target;

  public GiftCountRecommedAdapter$ItemHolder_ViewBinding(GiftCountRecommedAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.gift_count_tv = Utils.findRequiredViewAsType(source, R.id.gift_count_tv, "field 'gift_count_tv'", TextView.class);
    target.gift_desc_tv = Utils.findRequiredViewAsType(source, R.id.gift_desc_tv, "field 'gift_desc_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    GiftCountRecommedAdapter.ItemHolder target = this.target;
    // A second unbind call fails here, because the first call clears target on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gift_count_tv = null;
    target.gift_desc_tv = null;
  }
}
