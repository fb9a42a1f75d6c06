/*
 * Binds NumberInputFragment's et_msg and tv_confirm from the inflated view, failing if either id
 * is missing. Debounced confirm clicks go to onConfirm. unbind clears both fields and the click
 * listener; calling it a second time throws IllegalStateException.
 */
package cn.symetix.gallavia.input.input;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class NumberInputFragment_ViewBinding implements Unbinder {
  private NumberInputFragment target;

  private View tvConfirmView;

  /**
   * The confirm view is also kept in tvConfirmView, so unbind can still remove its listener after
   * clearing the target's field.
   */
  public NumberInputFragment_ViewBinding(final NumberInputFragment target, View source) {
    this.target = target;

    View view;
    target.et_msg = Utils.findRequiredViewAsType(source, R.id.et_msg, "field 'et_msg'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tv_confirm' and method 'onConfirm'");
    target.tv_confirm = Utils.castView(view, R.id.tv_confirm, "field 'tv_confirm'", TextView.class);
    tvConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override
  public void unbind() {
    NumberInputFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_msg = null;
    target.tv_confirm = null;

    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
  }
}
