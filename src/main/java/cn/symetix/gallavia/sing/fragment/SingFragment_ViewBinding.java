/*
 * Connects SingFragment to its inflated layout. The constructor looks up each required view by id,
 * casts it to the field's type and stores it on the fragment. It also attaches click handlers that
 * forward the back and search views to onBackClick and goSearchPage. Those two views are kept in
 * this object as well, so unbind can detach their listeners later. unbind clears every field it
 * set and may run once; a second call throws.
 */
package cn.symetix.gallavia.sing.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.sing.view.StickyNavScrollView;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SingFragment_ViewBinding implements Unbinder {
  private SingFragment target;
  private View headBackView;
  private View searchEditTextView;

  public SingFragment_ViewBinding(SingFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field when the id is missing or the view
    // has another type, so a layout mismatch shows up at binding time rather than as a later null.
    target.rl_search_layout = Utils.findRequiredViewAsType(source, R.id.rl_search_layout, "field 'rl_search_layout'", RelativeLayout.class);
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.vp_content = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vp_content'", ViewPager.class);
    target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", StickyNavScrollView.class);
    target.ll_nav_container = Utils.findRequiredViewAsType(source, R.id.ll_nav_container, "field 'll_nav_container'", LinearLayout.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    target.navLayout = Utils.findRequiredViewAsType(source, R.id.rl_nav_layout, "field 'navLayout'", ViewGroup.class);
    target.ll_float_nav_container = Utils.findRequiredViewAsType(source, R.id.ll_float_nav_container, "field 'll_float_nav_container'", LinearLayout.class);
    View view;
    // This view has both a field and a click method, so it is found once as a plain View, cast for
    // the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.head_back, "field 'head_back' and method 'onBackClick'");
    target.head_back = Utils.castView(view, R.id.head_back, "field 'head_back'", ImageView.class);
    headBackView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap reaches onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_edit_text, "field 'search_edit_text' and method 'goSearchPage'");
    target.search_edit_text = view;
    searchEditTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSearchPage();
      }
    });
    target.search_ll = Utils.findRequiredViewAsType(source, R.id.search_ll, "field 'search_ll'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any further unbind call fail at the check above instead of
    // running twice.
    this.target = null;

    target.rl_search_layout = null;
    target.refresh_layout = null;
    target.vp_content = null;
    target.sv = null;
    target.ll_nav_container = null;
    target.indicator = null;
    target.navLayout = null;
    target.ll_float_nav_container = null;
    target.head_back = null;
    target.search_edit_text = null;
    target.search_ll = null;

    // The anonymous listeners capture the fragment, so they are removed here; otherwise the views
    // would still reach it.
    headBackView.setOnClickListener(null);
    headBackView = null;
    searchEditTextView.setOnClickListener(null);
    searchEditTextView = null;
  }
}
