/*
 * ButterKnife binding for SearchHeJiListFragment: the constructor looks up the four required views
 * in the inflated layout and assigns them to the fragment's fields, and unbind sets those fields
 * back to null.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SearchHeJiListFragment_ViewBinding implements Unbinder {
  private SearchHeJiListFragment target;

  @UiThread
  public SearchHeJiListFragment_ViewBinding(SearchHeJiListFragment target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a missing id or a view of the wrong class fails here
    // and names the field in the message.
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.noResultView = Utils.findRequiredView(source, R.id.no_result_layout, "field 'noResultView'");
    target.noResultTip = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip, "field 'noResultTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchHeJiListFragment target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh_layout = null;
    target.rcv = null;
    target.noResultView = null;
    target.noResultTip = null;
  }
}
