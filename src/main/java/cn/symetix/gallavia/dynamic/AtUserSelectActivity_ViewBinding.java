/*
 * Fills AtUserSelectActivity's view fields from its layout. The one-argument constructor uses the
 * window's decor view as the root. The two-argument constructor finds each required view by id
 * under that root, checks its type and assigns it to the matching field. unbind sets those fields
 * back to null.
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

public class AtUserSelectActivity_ViewBinding implements Unbinder {
  private AtUserSelectActivity target;

  public AtUserSelectActivity_ViewBinding(AtUserSelectActivity target) {
    // The decor view holds the content, so setContentView must run before binding, as onCreate
    // does before calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public AtUserSelectActivity_ViewBinding(AtUserSelectActivity target, View source) {
    this.target = target;

    // Every lookup here is required: a missing id or a view of another type raises an error naming
    // the field, so layout ids and field types must stay in step.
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
    AtUserSelectActivity target = this.target;
    // A binding can be cleared only once. A second unbind throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first makes any later unbind call fail at the check above.
    this.target = null;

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
