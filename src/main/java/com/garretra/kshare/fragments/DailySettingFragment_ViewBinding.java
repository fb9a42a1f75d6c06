/*
 * Generated view binding for the daily sharing screen: it fills the title and the two check icons,
 * and routes clicks on both rows and the back button to onClick. unbind clears those fields and
 * listeners and may run only once.
 */
package com.garretra.kshare.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class DailySettingFragment_ViewBinding implements Unbinder {
  private DailySettingFragment target;

  /**
   * Kept so unbind can detach the listener from the share-with-everyone row; the two fields below
   * do the same for the forbid row and the back button.
   */
  private View view2131299970;

  private View view2131299973;

  private View view2131297692;

  public DailySettingFragment_ViewBinding(final DailySettingFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException when its id is missing from the layout or names a
    // view of the wrong type.
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.shareAllPeopleIv = Utils.findRequiredViewAsType(source, R.id.share_all_people_iv, "field 'shareAllPeopleIv'", ImageView.class);
    target.shareForbidIv = Utils.findRequiredViewAsType(source, R.id.share_forbid_iv, "field 'shareForbidIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.share_all_people_rl, "method 'onClick'");
    view2131299970 = view;
    // The debouncing listener ignores clicks that arrive right after an accepted one, so a double
    // tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_forbid_rl, "method 'onClick'");
    view2131299973 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    view2131297692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    DailySettingFragment target = this.target;
    // target is set to null on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;
    target.shareAllPeopleIv = null;
    target.shareForbidIv = null;

    // Listeners are removed before the references are dropped, so the rows cannot call back into
    // the unbound fragment.
    view2131299970.setOnClickListener(null);
    view2131299970 = null;
    view2131299973.setOnClickListener(null);
    view2131299973 = null;
    view2131297692.setOnClickListener(null);
    view2131297692 = null;
  }
}
