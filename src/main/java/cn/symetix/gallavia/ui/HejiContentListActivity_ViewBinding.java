/*
 * Connects HejiContentListActivity to its layout. The constructor looks up ten views by ID and
 * stores them in the activity's fields. It routes clicks on the back button, the forward row and
 * the collect row to the activity's single onClick, which must tell them apart by view ID. The
 * three clickable views are kept here so unbind can detach their listeners and null every field,
 * releasing the activity; unbind may run only once.
 */
package cn.symetix.gallavia.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HejiContentListActivity_ViewBinding implements Unbinder {
  private HejiContentListActivity target;

  /**
   * Holds the head_back_bt view only so unbind can remove its click listener.
   */
  private View view2131297692;

  private View view2131298486;

  private View view2131298454;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set before this runs.
   */
  @UiThread
  public HejiContentListActivity_ViewBinding(HejiContentListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HejiContentListActivity_ViewBinding(final HejiContentListActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the ID is absent from the source hierarchy or the view is not of the
    // stated class. A layout change that drops or retypes one of these views therefore breaks the
    // screen at bind time, not later.
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.content_list_rcv = Utils.findRequiredViewAsType(source, R.id.content_list_rcv, "field 'content_list_rcv'", RecyclerView.class);
    target.user_info_ll = Utils.findRequiredViewAsType(source, R.id.user_info_ll, "field 'user_info_ll'", LinearLayout.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_head_icon = Utils.findRequiredViewAsType(source, R.id.iv_head_icon, "field 'iv_head_icon'", ImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.iv_collect = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'iv_collect'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.head_back_bt, "method 'onClick'");
    view2131297692 = view;
    // The debouncing listener collapses taps arriving in quick succession into one onClick call on
    // the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_forword, "method 'onClick'");
    view2131298486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_collect, "method 'onClick'");
    view2131298454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HejiContentListActivity target = this.target;
    // A second unbind call throws, because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh_layout = null;
    target.content_list_rcv = null;
    target.user_info_ll = null;
    target.head_title = null;
    target.iv_cover = null;
    target.tv_title = null;
    target.iv_head_icon = null;
    target.tv_username = null;
    target.tv_desc = null;
    target.iv_collect = null;

    // Removing the listeners drops the anonymous listener classes' hold on the activity.
    view2131297692.setOnClickListener(null);
    view2131297692 = null;
    view2131298486.setOnClickListener(null);
    view2131298486 = null;
    view2131298454.setOnClickListener(null);
    view2131298454 = null;
  }
}
