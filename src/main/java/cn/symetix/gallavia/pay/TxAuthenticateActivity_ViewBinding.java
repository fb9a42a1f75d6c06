/*
 * Wires TxAuthenticateActivity's view fields to the views of its layout, attaches one click
 * handler, and later undoes both. The constructors look up each view by resource id inside a root
 * view, assign it to the matching activity field, and route the back view's clicks to the
 * activity's onClick. unbind clears those fields and the listener. The fields are usable only
 * between construction and unbind, and unbind may run just once.
 */
package cn.symetix.gallavia.pay;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/**
 * Holds the bound activity and the one view that carries a listener, so unbind can reverse exactly
 * what the constructor set up.
 */
public class TxAuthenticateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private TxAuthenticateActivity target;

  /**
   * Kept apart from target.head_back because unbind clears that field before it removes the
   * listener.
   */
  private View headBackView;

  /**
   * Searches the activity's whole window: the decor view is the window's top view, so any id in
   * the content layout is found. The content must already be set, or the required lookups below
   * throw.
   */
  public TxAuthenticateActivity_ViewBinding(TxAuthenticateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id throws at once instead of leaving a null field, and the
   * message string names the field in that error.
   */
  public TxAuthenticateActivity_ViewBinding(final TxAuthenticateActivity target, View source) {
    this.target = target;

    View view;
    // The typed lookup also casts, so a view here that is not a FrameLayout throws now rather than
    // failing later when it is used.
    target.step_content_fl = Utils.findRequiredViewAsType(source, R.id.step_content_fl, "field 'step_content_fl'", FrameLayout.class);
    // Untyped lookup: the field receives a plain View, so no class is checked.
    target.acRulerLayout = Utils.findRequiredView(source, R.id.ac_ruler_layout, "field 'acRulerLayout'");
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.wx_info_rl = Utils.findRequiredView(source, R.id.wx_info_rl, "field 'wx_info_rl'");
    target.three_step_layout = Utils.findRequiredView(source, R.id.three_step_layout, "field 'three_step_layout'");
    target.finish_phone_tv = Utils.findRequiredViewAsType(source, R.id.finish_phone_tv, "field 'finish_phone_tv'", TextView.class);
    target.finish_photo_step_iv = Utils.findRequiredViewAsType(source, R.id.finish_photo_step_iv, "field 'finish_photo_step_iv'", ImageView.class);
    target.finish_name_tv = Utils.findRequiredViewAsType(source, R.id.finish_name_tv, "field 'finish_name_tv'", TextView.class);
    target.finish_step_next_tv = Utils.findRequiredView(source, R.id.finish_step_next_tv, "field 'finish_step_next_tv'");
    target.step_four_next_tv = Utils.findRequiredViewAsType(source, R.id.step_four_next_tv, "field 'step_four_next_tv'", TextView.class);
    target.high_sys_tip_ll = Utils.findRequiredView(source, R.id.high_sys_tip_ll, "field 'high_sys_tip_ll'");
    target.layoutOneKeyLogin = Utils.findRequiredView(source, R.id.onekey_login_layout_ll, "field 'layoutOneKeyLogin'");
    target.layoutPhoneLogin = Utils.findRequiredView(source, R.id.phone_login_layout_ll, "field 'layoutPhoneLogin'");
    target.phone_tv_rl = Utils.findRequiredView(source, R.id.phone_tv_rl, "field 'phone_tv_rl'");
    target.change_phone_tv = Utils.findRequiredView(source, R.id.change_phone_tv, "field 'change_phone_tv'");
    target.clean_input = Utils.findRequiredView(source, R.id.clean_input, "field 'clean_input'");
    target.get_verify_code_tv = Utils.findRequiredViewAsType(source, R.id.get_verify_code_tv, "field 'get_verify_code_tv'", TextView.class);
    target.auth_phone = Utils.findRequiredViewAsType(source, R.id.auth_phone, "field 'auth_phone'", EditText.class);
    target.auth_code = Utils.findRequiredViewAsType(source, R.id.auth_code, "field 'auth_code'", EditText.class);
    target.step_three_next_tv = Utils.findRequiredViewAsType(source, R.id.step_three_next_tv, "field 'step_three_next_tv'", TextView.class);
    target.change_onekey_tv = Utils.findRequiredViewAsType(source, R.id.change_onekey_tv, "field 'change_onekey_tv'", TextView.class);
    target.phone_tv = Utils.findRequiredViewAsType(source, R.id.phone_tv, "field 'phone_tv'", TextView.class);
    target.step_two_next_tv = Utils.findRequiredViewAsType(source, R.id.step_two_next_tv, "field 'step_two_next_tv'", TextView.class);
    target.wx_photo_iv = Utils.findRequiredViewAsType(source, R.id.wx_photo_iv, "field 'wx_photo_iv'", ImageView.class);
    target.wx_name_tv = Utils.findRequiredViewAsType(source, R.id.wx_name_tv, "field 'wx_name_tv'", TextView.class);
    target.identity_auth_rl = Utils.findRequiredView(source, R.id.identity_auth_rl, "field 'identity_auth_rl'");
    target.identity_info_ll = Utils.findRequiredView(source, R.id.identity_info_ll, "field 'identity_info_ll'");
    target.identity_name_tv = Utils.findRequiredViewAsType(source, R.id.identity_name_tv, "field 'identity_name_tv'", TextView.class);
    target.identity_id_tv = Utils.findRequiredViewAsType(source, R.id.identity_id_tv, "field 'identity_id_tv'", TextView.class);
    target.name_auth_txt = Utils.findRequiredViewAsType(source, R.id.name_auth_txt, "field 'name_auth_txt'", TextView.class);
    target.right_arrows_iv = Utils.findRequiredView(source, R.id.right_arrows_iv, "field 'right_arrows_iv'");
    target.name_auth_tv = Utils.findRequiredViewAsType(source, R.id.name_auth_tv, "field 'name_auth_tv'", TextView.class);
    target.icon_go_auth_iv = Utils.findRequiredViewAsType(source, R.id.icon_go_auth_iv, "field 'icon_go_auth_iv'", ImageView.class);
    target.step_one_next_tv = Utils.findRequiredViewAsType(source, R.id.step_one_next_tv, "field 'step_one_next_tv'", TextView.class);
    target.privacy_tip = Utils.findRequiredViewAsType(source, R.id.privacy_tip, "field 'privacy_tip'", TextView.class);
    target.content_tv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'content_tv'", TextView.class);
    target.checkbox_layout = Utils.findRequiredView(source, R.id.checkbox_layout, "field 'checkbox_layout'");
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    // head_back is both a field and a click target, so the same view is stored twice: in the
    // activity and in headBackView for unbind.
    view = Utils.findRequiredView(source, R.id.head_back, "field 'head_back' and method 'onClick'");
    target.head_back = view;
    headBackView = view;
    // The debouncing listener drops further clicks that arrive before it re-enables itself on the
    // main thread, so a quick double tap on back reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed through, so the activity's onClick can branch on its id.
        target.onClick(clicked);
      }
    });
  }

  /**
   * The target is captured and this.target cleared before anything else, so a repeated call throws
   * IllegalStateException instead of touching the activity again.
   */
  @Override
  public void unbind() {
    TxAuthenticateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views.
    target.step_content_fl = null;
    target.acRulerLayout = null;
    target.head_title = null;
    target.wx_info_rl = null;
    target.three_step_layout = null;
    target.finish_phone_tv = null;
    target.finish_photo_step_iv = null;
    target.finish_name_tv = null;
    target.finish_step_next_tv = null;
    target.step_four_next_tv = null;
    target.high_sys_tip_ll = null;
    target.layoutOneKeyLogin = null;
    target.layoutPhoneLogin = null;
    target.phone_tv_rl = null;
    target.change_phone_tv = null;
    target.clean_input = null;
    target.get_verify_code_tv = null;
    target.auth_phone = null;
    target.auth_code = null;
    target.step_three_next_tv = null;
    target.change_onekey_tv = null;
    target.phone_tv = null;
    target.step_two_next_tv = null;
    target.wx_photo_iv = null;
    target.wx_name_tv = null;
    target.identity_auth_rl = null;
    target.identity_info_ll = null;
    target.identity_name_tv = null;
    target.identity_id_tv = null;
    target.name_auth_txt = null;
    target.right_arrows_iv = null;
    target.name_auth_tv = null;
    target.icon_go_auth_iv = null;
    target.step_one_next_tv = null;
    target.privacy_tip = null;
    target.content_tv = null;
    target.checkbox_layout = null;
    target.checkBox = null;
    target.head_back = null;

    // Removing the listener cuts the link from the view to the anonymous listener, which captures
    // target.
    headBackView.setOnClickListener(null);
    headBackView = null;
  }
}
