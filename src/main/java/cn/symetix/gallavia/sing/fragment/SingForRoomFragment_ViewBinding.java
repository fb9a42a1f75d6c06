/*
 * Links SingForRoomFragment's public view fields to views found by id in the inflated layout, and
 * routes clicks on four views to fragment methods. The constructor looks up each required view and
 * casts it where the field has a specific type. It also keeps its own references to the clickable
 * views so unbind can remove their listeners. unbind nulls every fragment field and listener, and
 * may run only once.
 */
package cn.symetix.gallavia.sing.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.sing.view.StickyNavScrollView;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SingForRoomFragment_ViewBinding implements Unbinder {
  private SingForRoomFragment target;

  /**
   * Clickable views are held here as well as on the target, so unbind can still reach them after
   * nulling the target's fields; backView has no matching fragment field.
   */
  private View searchEditTextView;

  private View maskView;

  private View paimaiButtonView;

  private View backView;

  public SingForRoomFragment_ViewBinding(final SingForRoomFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, and the description string
    // goes into the error message.
    view = Utils.findRequiredView(source, R.id.search_edit_text, "field 'search_edit_text' and method 'goSearchPage'");
    target.search_edit_text = view;
    searchEditTextView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before its reset runs on the main
    // thread, which guards against a double tap launching search twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSearchPage();
      }
    });
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.vp_content = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vp_content'", ViewPager.class);
    target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", StickyNavScrollView.class);
    target.ll_nav_container = Utils.findRequiredViewAsType(source, R.id.ll_nav_container, "field 'll_nav_container'", LinearLayout.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    // The field is named navLayout but the id is rl_nav_layout; the fragment moves this view
    // between its two nav containers.
    target.navLayout = Utils.findRequiredViewAsType(source, R.id.rl_nav_layout, "field 'navLayout'", ViewGroup.class);
    target.ll_float_nav_container = Utils.findRequiredViewAsType(source, R.id.ll_float_nav_container, "field 'll_float_nav_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.v_mask, "field 'v_mask' and method 'canPaimai'");
    target.v_mask = view;
    maskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.canPaimai();
      }
    });
    view = Utils.findRequiredView(source, R.id.room_paimai_button, "field 'room_paimai_button' and method 'goPaimai'");
    // The click listener is set on the raw view, while castView checks that the view is a TextView
    // before it is stored on the fragment.
    target.room_paimai_button = Utils.castView(view, R.id.room_paimai_button, "field 'room_paimai_button'", TextView.class);
    paimaiButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goPaimai();
      }
    });
    // album_back only gets a click handler that calls finishPage; no fragment field holds it.
    view = Utils.findRequiredView(source, R.id.album_back, "method 'finishPage'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finishPage();
      }
    });
  }

  @Override
  public void unbind() {
    SingForRoomFragment target = this.target;
    // A second call fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search_edit_text = null;
    target.refresh_layout = null;
    target.vp_content = null;
    target.sv = null;
    target.ll_nav_container = null;
    target.indicator = null;
    target.navLayout = null;
    target.ll_float_nav_container = null;
    target.v_mask = null;
    target.room_paimai_button = null;

    // Removing the listeners drops the anonymous handlers, which hold the fragment as target.
    searchEditTextView.setOnClickListener(null);
    searchEditTextView = null;
    maskView.setOnClickListener(null);
    maskView = null;
    paimaiButtonView.setOnClickListener(null);
    paimaiButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
