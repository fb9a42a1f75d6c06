/*
 * Connects PrivateSettingFragment to its inflated layout. The constructor looks up every view the
 * fragment declares with @BindView, assigns it to the matching public field, and sends clicks on
 * the clip toggle's background view to onSetClipClicked through a debouncing listener. unbind
 * reverses this by nulling those fields and detaching the listener, and it may run only once per
 * instance.
 */
package com.garretra.kshare.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

public class PrivateSettingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the binding as already released.
   */
  private PrivateSettingFragment target;

  /**
   * Kept only so unbind can remove the click listener attached below.
   */
  private View settingClipBtnBgView;

  public PrivateSettingFragment_ViewBinding(final PrivateSettingFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source, and the AsType form also throws when
    // the view is not of the given class; the quoted text names the field or method in that error.
    target.head_back = Utils.findRequiredViewAsType(source, R.id.head_back, "field 'head_back'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.danMuLayout = Utils.findRequiredView(source, R.id.danMuLayout, "field 'danMuLayout'");
    target.hideFortuneLayout = Utils.findRequiredView(source, R.id.fl_hide_fortune, "field 'hideFortuneLayout'");
    target.hidePeerageLayout = Utils.findRequiredView(source, R.id.fl_hide_peerage, "field 'hidePeerageLayout'");
    target.hideFaceframeLayout = Utils.findRequiredView(source, R.id.fl_hide_faceframe, "field 'hideFaceframeLayout'");
    target.setting_custom_content = Utils.findRequiredViewAsType(source, R.id.setting_custom_content, "field 'setting_custom_content'", MyToggleButtonRed.class);
    target.customContentLayout = Utils.findRequiredView(source, R.id.customContentLayout, "field 'customContentLayout'");
    target.danMuBtn = Utils.findRequiredViewAsType(source, R.id.setting_dan_mu_btn, "field 'danMuBtn'", MyToggleButtonRed.class);
    target.hideFortuneBtn = Utils.findRequiredViewAsType(source, R.id.setting_hide_fortune, "field 'hideFortuneBtn'", MyToggleButtonRed.class);
    target.hidePeerageBtn = Utils.findRequiredViewAsType(source, R.id.setting_hide_peerage, "field 'hidePeerageBtn'", MyToggleButtonRed.class);
    target.hideFaceframeBtn = Utils.findRequiredViewAsType(source, R.id.setting_hide_faceframe, "field 'hideFaceframeBtn'", MyToggleButtonRed.class);
    target.setting_clip_btn = Utils.findRequiredViewAsType(source, R.id.setting_clip_btn, "field 'setting_clip_btn'", MyToggleButtonRed.class);
    view = Utils.findRequiredView(source, R.id.setting_clip_btn_bg, "method 'onSetClipClicked'");
    settingClipBtnBgView = view;
    // The debouncing listener drops a click that follows another too closely, so one tap does not
    // flip and save the clip preference twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetClipClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PrivateSettingFragment target = this.target;
    // A second call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_back = null;
    target.tvTitle = null;
    target.danMuLayout = null;
    target.hideFortuneLayout = null;
    target.hidePeerageLayout = null;
    target.hideFaceframeLayout = null;
    target.setting_custom_content = null;
    target.customContentLayout = null;
    target.danMuBtn = null;
    target.hideFortuneBtn = null;
    target.hidePeerageBtn = null;
    target.hideFaceframeBtn = null;
    target.setting_clip_btn = null;

    // Removes the listener so the view no longer calls into the fragment.
    settingClipBtnBgView.setOnClickListener(null);
    settingClipBtnBgView = null;
  }
}
