/*
 * Connects PKBaojiView's annotated fields to views found by id under a source view. It casts each
 * found view to its field type and assigns it directly into the target. It also wires the
 * background layout's click to baojiViewClick. unbind clears every field, removes the click
 * listener and can be used only once.
 */
package cn.symetix.gallavia.room.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PKBaojiView_ViewBinding implements Unbinder {
  private PKBaojiView target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View pkBaojiBgView;

  public PKBaojiView_ViewBinding(PKBaojiView target) {
    // Uses the PKBaojiView itself as the source to search, which works once the inflated layout
    // has been added to it.
    this(target, target);
  }

  public PKBaojiView_ViewBinding(final PKBaojiView target, View source) {
    this.target = target;

    // Throws if the id is absent from the source. The text names the field and the method that
    // needed it, for the error message.
    View view = Utils.findRequiredView(source, R.id.pk_baoji_bg_ll, "field 'pkBaojiBg' and method 'baojiViewClick'");
    target.pkBaojiBg = Utils.castView(view, R.id.pk_baoji_bg_ll, "field 'pkBaojiBg'", LinearLayout.class);
    pkBaojiBgView = view;
    // The debouncing listener collapses rapid repeated clicks into a single baojiViewClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.baojiViewClick();
      }
    });
    target.pkBaojiGiftTip = Utils.findRequiredViewAsType(source, R.id.pk_baoji_gift_tip_tv, "field 'pkBaojiGiftTip'", TextView.class);
    target.pkBaojiTipTv = Utils.findRequiredViewAsType(source, R.id.pk_baoji_tip_tv, "field 'pkBaojiTipTv'", TextView.class);
    target.pkBaojiTimeTv = Utils.findRequiredViewAsType(source, R.id.pk_baoji_time_tv, "field 'pkBaojiTimeTv'", TextView.class);
    target.topLL = Utils.findRequiredViewAsType(source, R.id.pk_baoji_top_ll, "field 'topLL'", ViewGroup.class);
    target.pkBaojiIcon = Utils.findRequiredViewAsType(source, R.id.pk_baoji_icon, "field 'pkBaojiIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    PKBaojiView target = this.target;
    // A second unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pkBaojiBg = null;
    target.pkBaojiGiftTip = null;
    target.pkBaojiTipTv = null;
    target.pkBaojiTimeTv = null;
    target.topLL = null;
    target.pkBaojiIcon = null;

    // Detaches the listener so the cleared binding no longer calls into the target view.
    pkBaojiBgView.setOnClickListener(null);
    pkBaojiBgView = null;
  }
}
