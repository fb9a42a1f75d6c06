/*
 * Binds HeJiFavoriteFragment's view fields to views found by id in the inflated layout, and clears
 * them again on unbind. A single instance holds the target from construction until unbind.
 */
package cn.symetix.gallavia.sing.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HeJiFavoriteFragment_ViewBinding implements Unbinder {
  private HeJiFavoriteFragment target;

  public HeJiFavoriteFragment_ViewBinding(HeJiFavoriteFragment target, View source) {
    this.target = target;

    // The required lookups fail immediately if the layout lacks an id or the view has the wrong
    // type, rather than leaving the field null.
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.noResultView = Utils.findRequiredView(source, R.id.no_result_layout, "field 'noResultView'");
    target.noResultTip = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip, "field 'noResultTip'", TextView.class);
  }

  @Override
  public void unbind() {
    HeJiFavoriteFragment target = this.target;
    // Unbinding a second time throws because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from keeping references to views that are no longer
    // displayed.
    target.refresh_layout = null;
    target.rcv = null;
    target.noResultView = null;
    target.noResultTip = null;
  }
}
