/*
 * Fills RoundProgressDialog's view fields by id from a source view and throws if a required view
 * is missing or has the wrong type. unbind() nulls the same fields again, and it can only run
 * once.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RoundProgressDialog_ViewBinding implements Unbinder {
  private RoundProgressDialog target;

  public RoundProgressDialog_ViewBinding(RoundProgressDialog target) {
    // With no source given, the views are looked up under the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public RoundProgressDialog_ViewBinding(RoundProgressDialog target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mRoundProgressBar = Utils.findRequiredViewAsType(source, R.id.roundProgressBar, "field 'mRoundProgressBar'", RoundProgressBar.class);
    target.mStatusImage = Utils.findRequiredViewAsType(source, R.id.save_statu, "field 'mStatusImage'", ImageView.class);
    target.mTipTextView = Utils.findRequiredViewAsType(source, R.id.saveTips, "field 'mTipTextView'", TextView.class);
    target.mLayoutBack = Utils.findRequiredViewAsType(source, R.id.dialog_record_layout_back, "field 'mLayoutBack'", LinearLayout.class);
    target.closeBtn = Utils.findRequiredView(source, R.id.closeBtn, "field 'closeBtn'");
  }

  @Override
  public void unbind() {
    RoundProgressDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so any later call fails at the check above.
    this.target = null;

    target.mTitle = null;
    target.mRoundProgressBar = null;
    target.mStatusImage = null;
    target.mTipTextView = null;
    target.mLayoutBack = null;
    target.closeBtn = null;
  }
}
