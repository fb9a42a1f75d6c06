/*
 * Binds LikeFragment's grid and empty-state text from the inflated root and sends clicks on the
 * settings icon to the fragment's onClick. The icon is kept only in this binding, so unbind can
 * remove its listener. unbind clears the fields and the listener, and throws if it is called
 * twice.
 */
package cn.gallavia.djshow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class LikeFragment_ViewBinding implements Unbinder {
  private LikeFragment target;

  private View resSettingView;

  public LikeFragment_ViewBinding(final LikeFragment target, View source) {
    this.target = target;

    View view;
    target.rv_like_container = Utils.findRequiredViewAsType(source, R.id.rv_like_container, "field 'rv_like_container'", RecyclerView.class);
    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
    // No field is assigned for the icon, but the lookup still throws if the id is missing.
    view = Utils.findRequiredView(source, R.id.iv_res_setting, "method 'onClick'");
    resSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LikeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_like_container = null;
    target.tv_empty = null;

    // The listener holds the fragment, so it is removed before the view reference is dropped.
    resSettingView.setOnClickListener(null);
    resSettingView = null;
  }
}
