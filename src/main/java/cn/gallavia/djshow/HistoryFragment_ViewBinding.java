/*
 * Binds HistoryFragment's grid and empty-state text from the fragment's inflated root and nulls
 * them again on unbind. Construction throws if either id is missing or has another type, and
 * unbind may run only once.
 */
package cn.gallavia.djshow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    target.rv_history_container = Utils.findRequiredViewAsType(source, R.id.rv_history_container, "field 'rv_history_container'", RecyclerView.class);
    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    // Fails on a second call because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_history_container = null;
    target.tv_empty = null;
  }
}
