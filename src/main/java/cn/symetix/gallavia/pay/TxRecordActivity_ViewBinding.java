/*
 * Binds TxRecordActivity's five views and routes clicks on head_exit_tv to its onClick. unbind
 * later releases all of them.
 */
package cn.symetix.gallavia.pay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class TxRecordActivity_ViewBinding implements Unbinder {
  private TxRecordActivity target;

  private View view2131297692;

  /**
   * Looks views up in the window's decor view, so it only works after setContentView, as in
   * onCreate.
   */
  public TxRecordActivity_ViewBinding(TxRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws if its id is missing, or if the view is not of the requested type.
   */
  public TxRecordActivity_ViewBinding(final TxRecordActivity target, View source) {
    this.target = target;

    target.ac_root_vw = Utils.findRequiredViewAsType(source, R.id.ac_root_vw, "field 'ac_root_vw'", RelativeLayout.class);
    target.content_ll = Utils.findRequiredView(source, R.id.content_ll, "field 'content_ll'");
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    view2131297692 = Utils.findRequiredView(source, R.id.head_exit_tv, "method 'onClick'");
    // Debounced, so a quick double tap on exit calls onClick once.
    view2131297692.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Throws on a second call. Clearing the fields and the click listener stops the binding from
   * keeping the activity or its views reachable.
   */
  @Override
  public void unbind() {
    TxRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ac_root_vw = null;
    target.content_ll = null;
    target.head_title = null;
    target.rcv = null;
    target.refreshLayout = null;

    view2131297692.setOnClickListener(null);
    view2131297692 = null;
  }
}
