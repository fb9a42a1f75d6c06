/*
 * Generated ButterKnife binding for the history fragment. Its constructor finds the top-bar, list
 * and empty-state views by id, stores them in the fragment's fields and wires the top-bar click to
 * playAllHistory. unbind clears every field and removes that click listener, and it can run only
 * once per binding.
 */
package cn.symetix.gallavia.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PlayListHistoryFragment_ViewBinding implements Unbinder {
  private PlayListHistoryFragment target;

  private View llTopbarLeftView;

  @UiThread
  public PlayListHistoryFragment_ViewBinding(final PlayListHistoryFragment target, View source) {
    this.target = target;

    View view;
    // One view serves both a field and the playAllHistory click handler, so it is also kept in
    // llTopbarLeftView, which unbind uses to detach the listener.
    view = Utils.findRequiredView(source, R.id.ll_topbar_left, "field 'll_topbar_left' and method 'playAllHistory'");
    target.ll_topbar_left = view;
    llTopbarLeftView = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // handled; the fragment adds its own 300 ms disable on top of this.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.playAllHistory();
      }
    });
    target.iv_topbar_left = Utils.findRequiredViewAsType(source, R.id.iv_topbar_left, "field 'iv_topbar_left'", ImageView.class);
    target.tv_topbar_left = Utils.findRequiredViewAsType(source, R.id.tv_topbar_left, "field 'tv_topbar_left'", TextView.class);
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    // Untyped lookup because rl_no_result is declared as a plain View.
    target.rl_no_result = Utils.findRequiredView(source, R.id.rl_no_result, "field 'rl_no_result'");
    target.no_result_icon = Utils.findRequiredViewAsType(source, R.id.no_result_icon, "field 'no_result_icon'", ImageView.class);
    target.no_result_text_tip = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip, "field 'no_result_text_tip'", TextView.class);
    target.no_result_text_tip2 = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip2, "field 'no_result_text_tip2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayListHistoryFragment target = this.target;
    // A second unbind throws, since target is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_topbar_left = null;
    target.iv_topbar_left = null;
    target.tv_topbar_left = null;
    target.rcv = null;
    target.rl_no_result = null;
    target.no_result_icon = null;
    target.no_result_text_tip = null;
    target.no_result_text_tip2 = null;

    // The listener is removed before the reference is dropped, so the view no longer calls into
    // the fragment after unbind.
    llTopbarLeftView.setOnClickListener(null);
    llTopbarLeftView = null;
  }
}
