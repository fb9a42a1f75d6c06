/*
 * Fills the five view fields of SongProgressLoadingDialog from its layout and clears them on
 * unbind. The single-argument constructor searches the dialog window's decor view, so the content
 * view must already be set. Each lookup throws if a view is missing or has the wrong type.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.RoundProgressBar;

public class SongProgressLoadingDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind throws.
   */
  private SongProgressLoadingDialog target;

  public SongProgressLoadingDialog_ViewBinding(SongProgressLoadingDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public SongProgressLoadingDialog_ViewBinding(SongProgressLoadingDialog target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mRoundProgressBar = Utils.findRequiredViewAsType(source, R.id.roundProgressBar, "field 'mRoundProgressBar'", RoundProgressBar.class);
    target.mStatusImage = Utils.findRequiredViewAsType(source, R.id.save_statu, "field 'mStatusImage'", ImageView.class);
    target.mTipTextView = Utils.findRequiredViewAsType(source, R.id.saveTips, "field 'mTipTextView'", TextView.class);
    target.mLayoutBack = Utils.findRequiredViewAsType(source, R.id.dialog_record_layout_back, "field 'mLayoutBack'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SongProgressLoadingDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, setProgress returns early because of its null check, while the dialog's other
    // methods use these fields directly.
    target.mTitle = null;
    target.mRoundProgressBar = null;
    target.mStatusImage = null;
    target.mTipTextView = null;
    target.mLayoutBack = null;
  }
}
