/*
 * Connects SettingFragment to its inflated layout by finding each required view in source and
 * storing it in the fragment field named in the quoted text, casting it where a specific type is
 * needed. Only fields are bound and no click handlers are attached, so unbind has no listener to
 * detach and just nulls every field the constructor set. unbind may run once per instance; a
 * second call throws.
 */
package com.garretra.kshare.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets this to null to mark the binding released.
   */
  private SettingFragment target;

  /**
   * Each lookup throws an IllegalStateException naming the quoted field if the id is absent from
   * source; the AsType variants also fail when the view has the wrong class, so
   * setting_layout_loginorlogout must be a RelativeLayout.
   */
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.setting_layout_loginorlogout, "field 'btnLogin'", RelativeLayout.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.setting_tv_loginorlogout, "field 'tvLogin'", TextView.class);
    target.btnAccountManager = Utils.findRequiredViewAsType(source, R.id.setting_layout_account_manager, "field 'btnAccountManager'", RelativeLayout.class);
    target.setting_user_face = Utils.findRequiredViewAsType(source, R.id.setting_user_face, "field 'setting_user_face'", ImageView.class);
    target.setting_user_name = Utils.findRequiredViewAsType(source, R.id.setting_user_name, "field 'setting_user_name'", TextView.class);
    target.setting_user_profile = Utils.findRequiredViewAsType(source, R.id.setting_user_profile, "field 'setting_user_profile'", TextView.class);
    // Plain findRequiredView returns an untyped View and makes no class check; the quoted field
    // name setting_lagout differs from the id setting_logout, and errors report the field name.
    target.setting_lagout = Utils.findRequiredView(source, R.id.setting_logout, "field 'setting_lagout'");
    // Typed as ViewGroup, so any container view with this id passes the cast.
    target.setting_lagout_layout = Utils.findRequiredViewAsType(source, R.id.setting_logout_layout, "field 'setting_lagout_layout'", ViewGroup.class);
    target.manager_storage_layout = Utils.findRequiredViewAsType(source, R.id.setting_layout_manager_storage, "field 'manager_storage_layout'", ViewGroup.class);
    target.mSettingNewView = Utils.findRequiredViewAsType(source, R.id.setting_new_notify, "field 'mSettingNewView'", TextView.class);
    // The switch-like settings use MyToggleButtonRed, so a view of any other class with these ids
    // fails the cast.
    target.uiSetBtn = Utils.findRequiredViewAsType(source, R.id.setting_uiset_btn, "field 'uiSetBtn'", MyToggleButtonRed.class);
    target.setting_layout_echo = Utils.findRequiredView(source, R.id.setting_echo_layout, "field 'setting_layout_echo'");
    target.setting_faceu_layout = Utils.findRequiredView(source, R.id.setting_faceu_layout, "field 'setting_faceu_layout'");
    target.echoBtn = Utils.findRequiredViewAsType(source, R.id.setting_echo_btn, "field 'echoBtn'", MyToggleButtonRed.class);
    target.faceuBtn = Utils.findRequiredViewAsType(source, R.id.setting_faceu_btn, "field 'faceuBtn'", MyToggleButtonRed.class);
    target.coverAnimalBtn = Utils.findRequiredViewAsType(source, R.id.setting_video_animal_btn, "field 'coverAnimalBtn'", MyToggleButtonRed.class);
    target.tuisongBtn = Utils.findRequiredViewAsType(source, R.id.setting_tuisong_btn, "field 'tuisongBtn'", MyToggleButtonRed.class);
    target.iv_feedback_notify_count = Utils.findRequiredViewAsType(source, R.id.iv_feedback_notify_count, "field 'iv_feedback_notify_count'", ImageView.class);
    target.setting_layout_tuisong = Utils.findRequiredView(source, R.id.setting_layout_tuisong, "field 'setting_layout_tuisong'");
    target.account_no_bound_phone_tip = Utils.findRequiredView(source, R.id.account_no_bound_phone_tip, "field 'account_no_bound_phone_tip'");
    target.setting_userinfo = Utils.findRequiredView(source, R.id.setting_userinfo, "field 'setting_userinfo'");
    target.vipLayout = Utils.findRequiredView(source, R.id.vipLayout, "field 'vipLayout'");
    target.iv_vip_level = Utils.findRequiredViewAsType(source, R.id.iv_vip_level, "field 'iv_vip_level'", ImageView.class);
    target.setting_privacy_msg = Utils.findRequiredView(source, R.id.setting_privacy_msg, "field 'setting_privacy_msg'");
  }

  /**
   * Clears every field the constructor assigned, so the fragment holds no views from this layout
   * afterwards.
   */
  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // target is cleared before the fields, so this check trips on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLogin = null;
    target.tvLogin = null;
    target.btnAccountManager = null;
    target.setting_user_face = null;
    target.setting_user_name = null;
    target.setting_user_profile = null;
    target.setting_lagout = null;
    target.setting_lagout_layout = null;
    target.manager_storage_layout = null;
    target.mSettingNewView = null;
    target.uiSetBtn = null;
    target.setting_layout_echo = null;
    target.setting_faceu_layout = null;
    target.echoBtn = null;
    target.faceuBtn = null;
    target.coverAnimalBtn = null;
    target.tuisongBtn = null;
    target.iv_feedback_notify_count = null;
    target.setting_layout_tuisong = null;
    target.account_no_bound_phone_tip = null;
    target.setting_userinfo = null;
    target.vipLayout = null;
    target.iv_vip_level = null;
    target.setting_privacy_msg = null;
  }
}
