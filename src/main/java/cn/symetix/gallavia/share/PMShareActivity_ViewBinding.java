/*
 * Binds the share screen's views into fields of a PMShareActivity and clears them again, following
 * ButterKnife's Unbinder contract. The constructor looks up each view by resource id under a
 * source view and casts it to the field's type. unbind then nulls every bound field and drops the
 * target so the activity no longer holds those views. Binding happens once, in the constructor,
 * and unbind may be called only once after it.
 */
package cn.symetix.gallavia.share;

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

public class PMShareActivity_ViewBinding implements Unbinder {
  private PMShareActivity target;

  /**
   * The window's decor view is the lookup root, so the activity's content view must already be set
   * when this runs or the lookups fail.
   */
  public PMShareActivity_ViewBinding(PMShareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PMShareActivity_ViewBinding(PMShareActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted field name goes into that error message.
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
    PMShareActivity target = this.target;
    // Clearing target first makes a second unbind call fail here instead of nulling fields on an
    // activity that was already released.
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
