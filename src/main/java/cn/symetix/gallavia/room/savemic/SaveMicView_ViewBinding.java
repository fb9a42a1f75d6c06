/*
 * Binds SaveMicView's views in the ButterKnife style. The constructor finds the two buttons, the
 * countdown text and the progress view under a root view and stores them in the view's public
 * fields. Taps on tv_save are routed to addP1 and taps on tv_kill to addP2, each through a
 * debouncing listener. unbind() clears the fields and listeners, and calling it twice throws.
 */
package cn.symetix.gallavia.room.savemic;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SaveMicView_ViewBinding implements Unbinder {
  private SaveMicView target;

  private View tvSaveView;
  private View tvKillView;

  /**
   * The view itself is used as the root to search for its child ids.
   */
  public SaveMicView_ViewBinding(SaveMicView target) {
    this(target, target);
  }

  public SaveMicView_ViewBinding(final SaveMicView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tv_save' and method 'addP1'");
    target.tv_save = Utils.castView(view, R.id.tv_save, "field 'tv_save'", TextView.class);
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addP1(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_kill, "field 'tv_kill' and method 'addP2'");
    target.tv_kill = Utils.castView(view, R.id.tv_kill, "field 'tv_kill'", TextView.class);
    tvKillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addP2(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_count_down_time, "field 'tv_count_down_time'");
    target.tv_count_down_time = Utils.castView(view, R.id.tv_count_down_time, "field 'tv_count_down_time'", TextView.class);
    // This call does the lookup and the type check in one step, and throws if the view is missing
    // or has the wrong type.
    target.saveMicProgressView = Utils.findRequiredViewAsType(source, R.id.saveMicProgressView, "field 'saveMicProgressView'", SaveMicProgressView.class);
  }

  @Override
  public void unbind() {
    SaveMicView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_save = null;
    target.tv_kill = null;
    target.tv_count_down_time = null;
    target.saveMicProgressView = null;

    // Both listeners are removed so the buttons no longer call into the released view.
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    tvKillView.setOnClickListener(null);
    tvKillView = null;
  }
}
