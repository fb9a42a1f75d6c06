/*
 * Binds the settings activity's views and clicks for ButterKnife. The constructor finds each
 * required view under the source view, stores six of them in the activity's fields, and sends
 * clicks on seven views to the activity's onClick through debouncing listeners. The clicked views
 * are kept here so unbind can detach their listeners. unbind can run once; it clears the
 * activity's view fields and this object's references.
 */
package cn.symetix.gallavia.room.farmily;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FamilyclubSetEditActivity_ViewBinding implements Unbinder {
  private FamilyclubSetEditActivity target;

  /**
   * These references exist only so unbind can remove each view's click listener.
   */
  private View viewDissolveFamily;

  private View viewBack;

  private View viewFamilyPic;

  private View viewFamilyNotice;

  private View viewFamilyZoneBg;

  private View viewFamilyCheck;

  private View viewFamilyGiftDesc;

  /**
   * Searches from the window's decor view, so the layout must already be set; the activity binds
   * right after setContentView.
   */
  public FamilyclubSetEditActivity_ViewBinding(FamilyclubSetEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FamilyclubSetEditActivity_ViewBinding(final FamilyclubSetEditActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the text names the field and method in
    // that message; dissolve_family_rl is both a stored field and a click target.
    view = Utils.findRequiredView(source, R.id.dissolve_family_rl, "field 'dissolve_family_rl' and method 'onClick'");
    target.dissolve_family_rl = Utils.castView(view, R.id.dissolve_family_rl, "field 'dissolve_family_rl'", RelativeLayout.class);
    viewDissolveFamily = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.family_notice_content_tv = Utils.findRequiredViewAsType(source, R.id.family_notice_content_tv, "field 'family_notice_content_tv'", TextView.class);
    target.pic_iv = Utils.findRequiredViewAsType(source, R.id.pic_iv, "field 'pic_iv'", ImageView.class);
    target.zone_bg_iv = Utils.findRequiredViewAsType(source, R.id.zone_bg_iv, "field 'zone_bg_iv'", ImageView.class);
    target.check_state_tv = Utils.findRequiredViewAsType(source, R.id.check_state_tv, "field 'check_state_tv'", TextView.class);
    target.family_gift_desc_tv = Utils.findRequiredViewAsType(source, R.id.family_gift_desc_tv, "field 'family_gift_desc_tv'", TextView.class);
    // The remaining views are looked up only for their clicks and are not stored in the activity.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.family_pic_rl, "method 'onClick'");
    viewFamilyPic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.family_notice_rl, "method 'onClick'");
    viewFamilyNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.family_zone_bg_layout, "method 'onClick'");
    viewFamilyZoneBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.family_check_layout, "method 'onClick'");
    viewFamilyCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.family_gift_desc_layout, "method 'onClick'");
    viewFamilyGiftDesc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FamilyclubSetEditActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dissolve_family_rl = null;
    target.family_notice_content_tv = null;
    target.pic_iv = null;
    target.zone_bg_iv = null;
    target.check_state_tv = null;
    target.family_gift_desc_tv = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // listeners.
    viewDissolveFamily.setOnClickListener(null);
    viewDissolveFamily = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewFamilyPic.setOnClickListener(null);
    viewFamilyPic = null;
    viewFamilyNotice.setOnClickListener(null);
    viewFamilyNotice = null;
    viewFamilyZoneBg.setOnClickListener(null);
    viewFamilyZoneBg = null;
    viewFamilyCheck.setOnClickListener(null);
    viewFamilyCheck = null;
    viewFamilyGiftDesc.setOnClickListener(null);
    viewFamilyGiftDesc = null;
  }
}
