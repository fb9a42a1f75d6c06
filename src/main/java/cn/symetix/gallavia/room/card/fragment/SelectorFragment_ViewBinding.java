/*
 * Binds SelectorFragment's list and header title to its fields and makes back_click call
 * onBackClick; unbind clears both fields and that listener.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.symetix.gallavia.R;

public class SelectorFragment_ViewBinding implements Unbinder {
  private SelectorFragment target;

  private View backClickView;

  public SelectorFragment_ViewBinding(final SelectorFragment target, View source) {
    this.target = target;

    View view;
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_click, "method 'onBackClick'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on, since onBackClick takes no argument.
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    SelectorFragment target = this.target;
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
    target.head_title = null;

    // Detaching the listener keeps the back view from holding or calling the fragment after
    // unbind.
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
