/*
 * Wires the ten view fields of an AccountManagerActivity to views found under a source view, and
 * clears them again on unbind. The constructor looks each view up by id and casts it to the
 * field's type through ButterKnife's Utils, so a missing id or a wrong view type throws when
 * binding, naming the field in the message. Because unbind nulls every field, the activity must
 * not touch these views after calling it.
 */
package cn.symetix.gallavia.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Binds AccountManagerActivity's views (the ButterKnife processor does not run in this build). */
public class AccountManagerActivity_ViewBinding implements Unbinder {
  /**
   * Held only between binding and unbind; null here marks the bindings as already cleared.
   */
  private AccountManagerActivity target;


  public AccountManagerActivity_ViewBinding(final AccountManagerActivity target, View source) {
    this.target = target;
    target.tx_info_rl = Utils.findRequiredViewAsType(source, R.id.tx_info_rl, "field 'tx_info_rl'", View.class);
    target.weixin_photo_iv = Utils.findRequiredViewAsType(source, R.id.weixin_photo_iv, "field 'weixin_photo_iv'", ImageView.class);
    target.weixin_name_tv = Utils.findRequiredViewAsType(source, R.id.weixin_name_tv, "field 'weixin_name_tv'", TextView.class);
    target.tx_title_tv = Utils.findRequiredViewAsType(source, R.id.tx_title_tv, "field 'tx_title_tv'", TextView.class);
    target.tx_wx_arrows_icon_iv = Utils.findRequiredViewAsType(source, R.id.tx_wx_arrows_icon_iv, "field 'tx_wx_arrows_icon_iv'", ImageView.class);
    target.real_name_tip_tv = Utils.findRequiredViewAsType(source, R.id.real_name_tip_tv, "field 'real_name_tip_tv'", TextView.class);
    target.account_phone = Utils.findRequiredViewAsType(source, R.id.account_phone, "field 'account_phone'", TextView.class);
    target.account_weixin = Utils.findRequiredViewAsType(source, R.id.account_weixin, "field 'account_weixin'", TextView.class);
    target.account_qq = Utils.findRequiredViewAsType(source, R.id.account_qq, "field 'account_qq'", TextView.class);
    target.account_sina = Utils.findRequiredViewAsType(source, R.id.account_sina, "field 'account_sina'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local first so the field can be cleared before the activity's
    // fields are nulled.
    AccountManagerActivity target = this.target;
    // A second unbind fails loudly here instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tx_info_rl = null;
    target.weixin_photo_iv = null;
    target.weixin_name_tv = null;
    target.tx_title_tv = null;
    target.tx_wx_arrows_icon_iv = null;
    target.real_name_tip_tv = null;
    target.account_phone = null;
    target.account_weixin = null;
    target.account_qq = null;
    target.account_sina = null;
  }
}
