/*
 * Finds each view the dynamic category fragment declares with @BindView in its inflated layout and
 * assigns it to the matching field. It fails if a view is missing or has the wrong type. Clicks on
 * the recommendation header are routed to the fragment's onClick through a debouncing listener.
 * unbind nulls all those fields and detaches that listener, and only one call is allowed.
 */
package cn.symetix.gallavia.dynamic;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.RelativeVisiable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DynamicCategoryFragment_ViewBinding implements Unbinder {
  private DynamicCategoryFragment target;

  /**
   * Kept separately so unbind can detach the listener after the fragment's field is nulled.
   */
  private View viewRlTuijianHead;

  /**
   * There is no single-argument constructor. ButterKnife.bind(this, view) in the fragment reaches
   * this constructor with the inflated root.
   */
  public DynamicCategoryFragment_ViewBinding(final DynamicCategoryFragment target, View source) {
    this.target = target;

    View view;
    target.view_holder = Utils.findRequiredView(source, R.id.view_holder, "field 'view_holder'");
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", RoomTabLayout.class);
    target.vp_content = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vp_content'", ViewPager.class);
    target.to_login_tip_text1 = Utils.findRequiredViewAsType(source, R.id.to_login_tip_text1, "field 'to_login_tip_text1'", TextView.class);
    target.head_layout_ll = Utils.findRequiredViewAsType(source, R.id.head_layout_ll, "field 'head_layout_ll'", LinearLayout.class);
    target.tab_wrap_ll = Utils.findRequiredViewAsType(source, R.id.tab_wrap_ll, "field 'tab_wrap_ll'", LinearLayout.class);
    // The lookup message names both the field and the method, so a missing view reports both uses.
    view = Utils.findRequiredView(source, R.id.rl_tuijian_head, "field 'rl_tuijian_head' and method 'onClick'");
    target.rl_tuijian_head = Utils.castView(view, R.id.rl_tuijian_head, "field 'rl_tuijian_head'", RelativeVisiable.class);
    viewRlTuijianHead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.to_tuijian_view = Utils.findRequiredViewAsType(source, R.id.to_tuijian_view, "field 'to_tuijian_view'", RelativeVisiable.class);
    // Bound only as a plain View. The fragment sets its click listener itself in showNoDataTip.
    target.to_tuijian_close_btn = Utils.findRequiredView(source, R.id.to_tuijian_close_btn, "field 'to_tuijian_close_btn'");
    // The id head_layout_song is bound to mHeadView, the strip that holds the upload-progress
    // rows.
    target.mHeadView = Utils.findRequiredViewAsType(source, R.id.head_layout_song, "field 'mHeadView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DynamicCategoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_holder = null;
    target.refresh_layout = null;
    target.tabLayout = null;
    target.vp_content = null;
    target.to_login_tip_text1 = null;
    target.head_layout_ll = null;
    target.tab_wrap_ll = null;
    target.rl_tuijian_head = null;
    target.to_tuijian_view = null;
    target.to_tuijian_close_btn = null;
    target.mHeadView = null;

    // Only the header got a listener here, so only it is detached. The close button's listener was
    // set by the fragment and is left alone.
    viewRlTuijianHead.setOnClickListener(null);
    viewRlTuijianHead = null;
  }
}
