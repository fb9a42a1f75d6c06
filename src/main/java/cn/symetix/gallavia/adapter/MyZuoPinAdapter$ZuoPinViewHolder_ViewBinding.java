/*
 * Wires each view field of MyZuoPinAdapter.ZuoPinViewHolder to its child in an inflated item view,
 * and clears those fields again on unbind. The constructor fills every field at once from the
 * source view, and unbind may run only once per binding.
 */
package cn.symetix.gallavia.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MyZuoPinAdapter$ZuoPinViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, so a second unbind throws.
   */
  private MyZuoPinAdapter.ZuoPinViewHolder target;

  public MyZuoPinAdapter$ZuoPinViewHolder_ViewBinding(MyZuoPinAdapter.ZuoPinViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from source, and the AsType variants also check
    // the view class. A layout lacking any of these ids therefore fails here, at construction.
    target.ll_zuoping1 = Utils.findRequiredView(source, R.id.ll_zuoping1, "field 'll_zuoping1'");
    target.ccl1 = Utils.findRequiredView(source, R.id.ccl1, "field 'ccl1'");
    target.iv_img1 = Utils.findRequiredViewAsType(source, R.id.iv_img1, "field 'iv_img1'", ImageView.class);
    target.iv_tag1 = Utils.findRequiredViewAsType(source, R.id.iv_tag1, "field 'iv_tag1'", ImageView.class);
    target.iv_top1 = Utils.findRequiredViewAsType(source, R.id.iv_top1, "field 'iv_top1'", ImageView.class);
    target.tv_name1 = Utils.findRequiredViewAsType(source, R.id.tv_name1, "field 'tv_name1'", TextView.class);
    target.tv_grade1 = Utils.findRequiredViewAsType(source, R.id.tv_grade1, "field 'tv_grade1'", TextView.class);
    target.tv_listen_count1 = Utils.findRequiredViewAsType(source, R.id.tv_listen_count1, "field 'tv_listen_count1'", TextView.class);
    target.tv_private1 = Utils.findRequiredViewAsType(source, R.id.tv_private1, "field 'tv_private1'", TextView.class);
    target.card_cover = Utils.findRequiredViewAsType(source, R.id.card_cover, "field 'card_cover'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyZuoPinAdapter.ZuoPinViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_zuoping1 = null;
    target.ccl1 = null;
    target.iv_img1 = null;
    target.iv_tag1 = null;
    target.iv_top1 = null;
    target.tv_name1 = null;
    target.tv_grade1 = null;
    target.tv_listen_count1 = null;
    target.tv_private1 = null;
    target.card_cover = null;
  }
}
