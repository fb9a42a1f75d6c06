/*
 * Connects DiamondPayDialog's public view fields to its layout. The one-argument constructor
 * searches the dialog window's decor view. The two-argument one looks up every required view by id
 * and assigns it to the dialog, casting it where a specific widget type is needed. unbind nulls
 * every field and throws if called a second time.
 */
package cn.symetix.gallavia.pay;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class DiamondPayDialog_ViewBinding implements Unbinder {
  private DiamondPayDialog target;

  public DiamondPayDialog_ViewBinding(DiamondPayDialog target) {
    // The decor view holds the layout set by setContentView, so this needs the content to be set
    // already.
    this(target, target.getWindow().getDecorView());
  }

  public DiamondPayDialog_ViewBinding(DiamondPayDialog target, View source) {
    this.target = target;

    // These views are bound as plain View, and so are the two rows, because the dialog only
    // attaches click listeners to them.
    target.dialog = Utils.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    // The typed lookups return the view already cast to the requested class.
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    target.tv_weixin = Utils.findRequiredViewAsType(source, R.id.tv_weixin, "field 'tv_weixin'", TextView.class);
    target.tv_zhifubao = Utils.findRequiredViewAsType(source, R.id.tv_zhifubao, "field 'tv_zhifubao'", TextView.class);
    target.iv_weixin = Utils.findRequiredViewAsType(source, R.id.iv_weixin, "field 'iv_weixin'", ImageView.class);
    target.iv_zhifubao = Utils.findRequiredViewAsType(source, R.id.iv_zhifubao, "field 'iv_zhifubao'", ImageView.class);
    target.cb_weixin = Utils.findRequiredViewAsType(source, R.id.cb_weixin, "field 'cb_weixin'", RadioButton.class);
    target.cb_zhifubao = Utils.findRequiredViewAsType(source, R.id.cb_zhifubao, "field 'cb_zhifubao'", RadioButton.class);
    target.rl_weixin = Utils.findRequiredView(source, R.id.rl_weixin, "field 'rl_weixin'");
    target.rl_zhifubao = Utils.findRequiredView(source, R.id.rl_zhifubao, "field 'rl_zhifubao'");
    target.btn_pay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'btn_pay'", Button.class);
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copies target to a local so the fields can still be cleared after this.target is nulled; the
    // null check blocks a second unbind.
    DiamondPayDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field means the dialog holds no views after unbind.
    target.dialog = null;
    target.ll_content = null;
    target.tv_price = null;
    target.tv_tip = null;
    target.tv_weixin = null;
    target.tv_zhifubao = null;
    target.iv_weixin = null;
    target.iv_zhifubao = null;
    target.cb_weixin = null;
    target.cb_zhifubao = null;
    target.rl_weixin = null;
    target.rl_zhifubao = null;
    target.btn_pay = null;
    target.iv_close = null;
  }
}
