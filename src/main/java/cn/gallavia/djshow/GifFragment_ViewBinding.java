/*
 * Binds GifFragment's refresh layout, grid and empty-state text from the fragment's inflated root,
 * and clears them on unbind. Construction throws if any of the three ids is missing or has another
 * type.
 */
package cn.gallavia.djshow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class GifFragment_ViewBinding implements Unbinder {
  private GifFragment target;

  public GifFragment_ViewBinding(GifFragment target, View source) {
    this.target = target;

    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.rv_gift_container = Utils.findRequiredViewAsType(source, R.id.rv_gift_container, "field 'rv_gift_container'", RecyclerView.class);
    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
  }

  @Override
  public void unbind() {
    GifFragment target = this.target;
    // A second unbind fails here because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh_layout = null;
    target.rv_gift_container = null;
    target.tv_empty = null;
  }
}
