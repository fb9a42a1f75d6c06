/*
 * Binds McPkDialog's nine view fields from its window. It wires the close and accept views to the
 * dialog's onClick, and undoes all of this on unbind.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class McPkDialog_ViewBinding implements Unbinder {
  private McPkDialog target;

  /**
   * Holds the close view so unbind can remove its click listener.
   */
  private View view2131300421;

  /**
   * Holds the accept view so unbind can remove its click listener.
   */
  private View view2131300371;

  public McPkDialog_ViewBinding(McPkDialog target) {
    // Searches the dialog's decor view, so the dialog must already have a window with its content
    // view set.
    this(target, target.getWindow().getDecorView());
  }

  public McPkDialog_ViewBinding(final McPkDialog target, View source) {
    this.target = target;

    View view;
    // Uses findRequiredView rather than the typed lookup because the raw view is also needed for
    // the listener. The cast follows separately.
    view = Utils.findRequiredView(source, R.id.tv_close, "field 'tv_close' and method 'onClick'");
    target.tv_close = Utils.castView(view, R.id.tv_close, "field 'tv_close'", TextView.class);
    view2131300421 = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks before forwarding to
    // onClick. This keeps a double tap from sending two messages.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Each of these fails if its id is missing from the layout or has the wrong view type.
    target.iv_head1 = Utils.findRequiredViewAsType(source, R.id.iv_head1, "field 'iv_head1'", ImageView.class);
    target.iv_head2 = Utils.findRequiredViewAsType(source, R.id.iv_head2, "field 'iv_head2'", ImageView.class);
    target.tv_name1 = Utils.findRequiredViewAsType(source, R.id.tv_name1, "field 'tv_name1'", TextView.class);
    target.tv_name2 = Utils.findRequiredViewAsType(source, R.id.tv_name2, "field 'tv_name2'", TextView.class);
    target.tv_waiting_accept = Utils.findRequiredViewAsType(source, R.id.tv_waiting_accept, "field 'tv_waiting_accept'", TextView.class);
    target.tv_state_points = Utils.findRequiredViewAsType(source, R.id.tv_state_points, "field 'tv_state_points'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_accept, "field 'tv_accept' and method 'onClick'");
    target.tv_accept = Utils.castView(view, R.id.tv_accept, "field 'tv_accept'", TextView.class);
    view2131300371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tv_giveup = Utils.findRequiredViewAsType(source, R.id.tv_giveup, "field 'tv_giveup'", TextView.class);
  }

  @Override
  public void unbind() {
    McPkDialog target = this.target;
    // Calling unbind twice throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_close = null;
    target.iv_head1 = null;
    target.iv_head2 = null;
    target.tv_name1 = null;
    target.tv_name2 = null;
    target.tv_waiting_accept = null;
    target.tv_state_points = null;
    target.tv_accept = null;
    target.tv_giveup = null;

    // Listeners are removed so the views no longer hold references back to the dialog.
    view2131300421.setOnClickListener(null);
    view2131300421 = null;
    view2131300371.setOnClickListener(null);
    view2131300371 = null;
  }
}
