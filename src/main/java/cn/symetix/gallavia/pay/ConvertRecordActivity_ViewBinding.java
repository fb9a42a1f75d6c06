/*
 * Connects ConvertRecordActivity's five view fields and its back-click handler to views in its
 * layout, and unbind clears them again. The one-argument constructor searches the activity's whole
 * decor view.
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

public class ConvertRecordActivity_ViewBinding implements Unbinder {
  private ConvertRecordActivity target;

  private View gobackView;

  public ConvertRecordActivity_ViewBinding(ConvertRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConvertRecordActivity_ViewBinding(final ConvertRecordActivity target, View source) {
    this.target = target;

    View view;
    target.ac_root_vw = Utils.findRequiredViewAsType(source, R.id.ac_root_vw, "field 'ac_root_vw'", RelativeLayout.class);
    // content_ll is looked up as a plain View without a type check; the activity only toggles its
    // visibility.
    target.content_ll = Utils.findRequiredView(source, R.id.content_ll, "field 'content_ll'");
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.goback_ll, "method 'onClick'");
    gobackView = view;
    // The back view's click goes to target.onClick, which finishes the activity when the id is
    // goback_ll.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ConvertRecordActivity target = this.target;
    // A repeated unbind fails because target is already null. The listener is also detached, so
    // the view no longer calls into the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ac_root_vw = null;
    target.content_ll = null;
    target.head_title = null;
    target.rcv = null;
    target.refreshLayout = null;

    gobackView.setOnClickListener(null);
    gobackView = null;
  }
}
