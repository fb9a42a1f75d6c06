/*
 * Binds the views of a SongPrivateSetFragment layout onto that fragment's fields and sends clicks
 * on three of them to the fragment's onClick. The constructor finds each required view by id,
 * casts it where the field has a type, and attaches a debouncing click listener. It also keeps its
 * own reference to each clickable view, so unbind can still detach those listeners after the
 * fragment's fields are nulled. unbind may run only once: it clears target first, then every field
 * it set and every listener it attached.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongPrivateSetFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null marks the binding as already cleared.
   */
  private SongPrivateSetFragment target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View zuopinPrivateSetRlView;

  private View zuopinAllowDownRlView;

  private View zuopinPrivateSetHpView;

  public SongPrivateSetFragment_ViewBinding(final SongPrivateSetFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.zuopin_private_set_rl, "field 'zuopin_private_set_rl' and method 'onClick'");
    target.zuopin_private_set_rl = Utils.castView(view, R.id.zuopin_private_set_rl, "field 'zuopin_private_set_rl'", RelativeLayout.class);
    zuopinPrivateSetRlView = view;
    // All three clickable views forward to the same target.onClick, so the fragment tells them
    // apart by the view it is passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zuopin_allow_down_rl, "field 'zuopin_allow_down_rl' and method 'onClick'");
    target.zuopin_allow_down_rl = Utils.castView(view, R.id.zuopin_allow_down_rl, "field 'zuopin_allow_down_rl'", RelativeLayout.class);
    zuopinAllowDownRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views get no listener; the text views are cast to TextView, and the lookup throws if
    // an id is missing or the view has another type.
    target.empty_vw = Utils.findRequiredView(source, R.id.empty_vw, "field 'empty_vw'");
    target.cancel_tv = Utils.findRequiredViewAsType(source, R.id.cancel_tv, "field 'cancel_tv'", TextView.class);
    target.down_tv_msg = Utils.findRequiredViewAsType(source, R.id.down_tv_msg, "field 'down_tv_msg'", TextView.class);
    target.private_tv_msg = Utils.findRequiredViewAsType(source, R.id.private_tv_msg, "field 'private_tv_msg'", TextView.class);
    target.tv_hp = Utils.findRequiredViewAsType(source, R.id.tv_hp, "field 'tv_hp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.zuopin_private_set_hp, "field 'zuopin_private_set_hp' and method 'onClick'");
    // No cast here, so this field stays a plain View even though it is clickable.
    target.zuopin_private_set_hp = view;
    zuopinPrivateSetHpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SongPrivateSetFragment target = this.target;
    // A second call throws instead of passing silently, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zuopin_private_set_rl = null;
    target.zuopin_allow_down_rl = null;
    target.empty_vw = null;
    target.cancel_tv = null;
    target.down_tv_msg = null;
    target.private_tv_msg = null;
    target.tv_hp = null;
    target.zuopin_private_set_hp = null;

    zuopinPrivateSetRlView.setOnClickListener(null);
    zuopinPrivateSetRlView = null;
    zuopinAllowDownRlView.setOnClickListener(null);
    zuopinAllowDownRlView = null;
    zuopinPrivateSetHpView.setOnClickListener(null);
    zuopinPrivateSetHpView = null;
  }
}
