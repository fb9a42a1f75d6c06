/*
 * Binds the ForWordMessageActivity screen's views into the activity's fields, and clears them
 * again. The constructor looks up each view by resource id under a root view and assigns it to the
 * matching field. unbind nulls the same fields. The constructor must run before unbind, and unbind
 * may run only once for each binder.
 */
package cn.symetix.gallavia.dynamic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.BaseRecyclerView;
import cn.symetix.gallavia.widget.PMInterceptLayout;

public class ForWordMessageActivity_ViewBinding implements Unbinder {
  private ForWordMessageActivity target;

  /**
   * The window's decor view is the root, so every id is searched across the whole window. The
   * content must already be set, because each lookup throws if its id is missing or its view has
   * another type.
   */
  public ForWordMessageActivity_ViewBinding(ForWordMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForWordMessageActivity_ViewBinding(ForWordMessageActivity target, View source) {
    this.target = target;

    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", PMInterceptLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", BaseRecyclerView.class);
    target.btnSearchClose = Utils.findRequiredViewAsType(source, R.id.search_close_btn, "field 'btnSearchClose'", ImageView.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.search_btn, "field 'btnSearch'", TextView.class);
    target.btnSearchCancel = Utils.findRequiredViewAsType(source, R.id.iv_search_cancel, "field 'btnSearchCancel'", ImageView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'searchEditText'", EditText.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'searchView'", ViewGroup.class);
    target.headLayout = Utils.findRequiredViewAsType(source, R.id.title_layout_rel, "field 'headLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ForWordMessageActivity target = this.target;
    // target doubles as the "still bound" flag. Clearing it before nulling the fields makes a
    // second unbind fail here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnShare = null;
    target.contentLayout = null;
    target.recyclerView = null;
    target.btnSearchClose = null;
    target.btnSearch = null;
    target.btnSearchCancel = null;
    target.searchEditText = null;
    target.searchView = null;
    target.headLayout = null;
  }
}
