/*
 * Binds UserStateView's three views by id and routes taps on rl_userstate to gotoRoom; unbind
 * clears the fields and detaches that listener.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class UserStateView_ViewBinding implements Unbinder {
  private UserStateView target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View rlUserstateView;

  public UserStateView_ViewBinding(UserStateView target) {
    this(target, target);
  }

  public UserStateView_ViewBinding(final UserStateView target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click target, so its error text names both.
    view = Utils.findRequiredView(source, R.id.rl_userstate, "field 'rl_userstate' and method 'gotoRoom'");
    target.rl_userstate = Utils.castView(view, R.id.rl_userstate, "field 'rl_userstate'", RelativeLayout.class);
    rlUserstateView = view;
    // The debouncing listener drops a repeat tap that arrives before its reset runs, so a double
    // tap does not launch the room twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoRoom();
      }
    });
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
  }

  @Override
  public void unbind() {
    UserStateView target = this.target;
    // target is nulled just below, so a second unbind fails here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_userstate = null;
    target.iv_play = null;
    target.tv_tip = null;

    // Detaching the listener drops the listener's reference to the target view.
    rlUserstateView.setOnClickListener(null);
    rlUserstateView = null;
  }
}
