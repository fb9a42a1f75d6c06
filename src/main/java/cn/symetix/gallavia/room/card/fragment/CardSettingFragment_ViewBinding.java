/*
 * Binds CardSettingFragment's title, list and start-button fields from the inflated layout. It
 * routes clicks on the start and back views to onStartClick and onBackClick. unbind clears those
 * fields and listeners and may run only once.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class CardSettingFragment_ViewBinding implements Unbinder {
  private CardSettingFragment target;

  /**
   * Kept so unbind can remove their click listeners.
   */
  private View startView;
  private View backView;

  @UiThread
  public CardSettingFragment_ViewBinding(final CardSettingFragment target, View source) {
    this.target = target;

    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    View view;
    // findRequiredView throws if the layout lacks the view, naming the field and method in its
    // message.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btn_start' and method 'onStartClick'");
    target.btn_start = Utils.castView(view, R.id.btn_start, "field 'btn_start'", TextView.class);
    startView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.head_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CardSettingFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;
    target.rcv = null;
    target.btn_start = null;

    startView.setOnClickListener(null);
    startView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
