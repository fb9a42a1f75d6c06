/*
 * Assigns TxBaseFragment's annotated view fields from a given root view and clears them again on
 * unbind. ButterKnife.bind(this, view) in the fragment's onViewCreated creates it with the
 * inflated layout. The fields are valid from then until unbind, which may run only once.
 */
package cn.symetix.gallavia.pay;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/**
 * Binds fields only. Unlike the activity binding, it sets no click listeners, so unbind has
 * nothing to detach.
 */
public class TxBaseFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which uses null to reject a second call.
   */
  private TxBaseFragment target;

  /**
   * Only this two-argument form exists. The caller must pass the root of the inflated fragment
   * layout, because every lookup searches below that view.
   */
  public TxBaseFragment_ViewBinding(TxBaseFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent from source and names the field in the message, so
    // a layout missing any of these views fails at bind time.
    target.balance_info_ll = Utils.findRequiredView(source, R.id.balance_info_ll, "field 'balance_info_ll'");
    target.will_income_ll = Utils.findRequiredView(source, R.id.will_income_ll, "field 'will_income_ll'");
    target.tx_input_ll = Utils.findRequiredView(source, R.id.tx_input_ll, "field 'tx_input_ll'");
    // Typed lookups also check the class: a pending_value_tv that is not a TextView throws here.
    target.pending_value_tv = Utils.findRequiredViewAsType(source, R.id.pending_value_tv, "field 'pending_value_tv'", TextView.class);
    target.tx_title_tv = Utils.findRequiredViewAsType(source, R.id.tx_title_tv, "field 'tx_title_tv'", TextView.class);
    target.tx_value_tv = Utils.findRequiredViewAsType(source, R.id.tx_value_tv, "field 'tx_value_tv'", TextView.class);
    target.line_one = Utils.findRequiredView(source, R.id.line_one, "field 'line_one'");
    target.tx_assess_title_tv = Utils.findRequiredViewAsType(source, R.id.tx_assess_title_tv, "field 'tx_assess_title_tv'", TextView.class);
    target.tx_assess_value_tv = Utils.findRequiredViewAsType(source, R.id.tx_assess_value_tv, "field 'tx_assess_value_tv'", TextView.class);
    target.tx_rate_des = Utils.findRequiredViewAsType(source, R.id.tx_rate_des, "field 'tx_rate_des'", TextView.class);
    target.edit_text_et = Utils.findRequiredViewAsType(source, R.id.edit_text_et, "field 'edit_text_et'", EditText.class);
    target.all_tx_tv = Utils.findRequiredViewAsType(source, R.id.all_tx_tv, "field 'all_tx_tv'", TextView.class);
    target.limit_des_tv = Utils.findRequiredViewAsType(source, R.id.limit_des_tv, "field 'limit_des_tv'", TextView.class);
    target.ensure_tv = Utils.findRequiredViewAsType(source, R.id.ensure_tv, "field 'ensure_tv'", TextView.class);
    target.open_notice_ll = Utils.findRequiredView(source, R.id.open_notice_ll, "field 'open_notice_ll'");
    target.notice_content_tv = Utils.findRequiredViewAsType(source, R.id.notice_content_tv, "field 'notice_content_tv'", TextView.class);
    target.notice_title = Utils.findRequiredViewAsType(source, R.id.notice_title, "field 'notice_title'", TextView.class);
    target.convert_aibi_tv = Utils.findRequiredView(source, R.id.convert_aibi_tv, "field 'convert_aibi_tv'");
    // The parent of this ScrollView must be a RelativeLayout, because onKeyboardChange casts its
    // layout params to that type.
    target.scroll_vw = Utils.findRequiredViewAsType(source, R.id.scroll_vw, "field 'scroll_vw'", ScrollView.class);
    target.agreement_ll = Utils.findRequiredView(source, R.id.agreement_ll, "field 'agreement_ll'");
    target.title_tip_tv = Utils.findRequiredViewAsType(source, R.id.title_tip_tv, "field 'title_tip_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    // Capturing and clearing target first makes a repeated unbind throw IllegalStateException.
    TxBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field leaves the fragment holding no references to the bound views.
    target.balance_info_ll = null;
    target.will_income_ll = null;
    target.tx_input_ll = null;
    target.pending_value_tv = null;
    target.tx_title_tv = null;
    target.tx_value_tv = null;
    target.line_one = null;
    target.tx_assess_title_tv = null;
    target.tx_assess_value_tv = null;
    target.tx_rate_des = null;
    target.edit_text_et = null;
    target.all_tx_tv = null;
    target.limit_des_tv = null;
    target.ensure_tv = null;
    target.open_notice_ll = null;
    target.notice_content_tv = null;
    target.notice_title = null;
    target.convert_aibi_tv = null;
    target.scroll_vw = null;
    target.agreement_ll = null;
    target.title_tip_tv = null;
  }
}
