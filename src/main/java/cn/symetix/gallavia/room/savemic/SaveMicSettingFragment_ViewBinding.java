/*
 * Connects SaveMicSettingFragment's fields and click handlers to its layout. The constructor looks
 * up each required view, throwing if one is missing or of the wrong type, and attaches debounced
 * listeners: btn_start calls start, rl_savemic_time calls duration and back_click calls
 * onBackClick. It keeps those views so unbind can detach the listeners and clear the fragment's
 * fields.
 */
package cn.symetix.gallavia.room.savemic;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SaveMicSettingFragment_ViewBinding implements Unbinder {
  private SaveMicSettingFragment target;

  private View btnStartView;
  private View rlSavemicTimeView;
  private View backClickView;

  public SaveMicSettingFragment_ViewBinding(final SaveMicSettingFragment target, View source) {
    this.target = target;

    View view;
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.tv_savemic_time = Utils.findRequiredViewAsType(source, R.id.tv_savemic_time, "field 'tv_savemic_time'", TextView.class);
    // One lookup serves both the field and the click listener. The description names both uses, so
    // the error for a missing view mentions each.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btn_start' and method 'start'");
    target.btn_start = Utils.castView(view, R.id.btn_start, "field 'btn_start'", Button.class);
    btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_savemic_time, "method 'duration'");
    rlSavemicTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.duration();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_click, "method 'onBackClick'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    SaveMicSettingFragment target = this.target;
    // Because target is cleared first, a second unbind fails at once instead of touching views
    // that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;
    target.tv_savemic_time = null;
    target.btn_start = null;

    btnStartView.setOnClickListener(null);
    btnStartView = null;
    rlSavemicTimeView.setOnClickListener(null);
    rlSavemicTimeView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
