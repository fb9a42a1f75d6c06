/*
 * Binds the four header tab TextViews of a MainFragment and sends a click on each one to its
 * matching onTabNClick handler. The constructor looks up each view under the source hierarchy and
 * stores it on the target. It also keeps its own reference to each view, so that unbind can later
 * remove the click listeners. unbind clears the target first, so a second call throws instead of
 * running twice.
 */
package cn.symetix.gallavia.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * These four fields keep the clicked views so that unbind can detach their listeners after the
   * target's fields are nulled.
   */
  private View view2131300499;

  private View view2131300500;

  private View view2131300501;

  private View view2131300502;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the source hierarchy. The description
    // string names the field and the method for that error message.
    view = Utils.findRequiredView(source, R.id.tv_head_tab1, "field 'tv_head_tab1' and method 'onTab1Click'");
    target.tv_head_tab1 = Utils.castView(view, R.id.tv_head_tab1, "field 'tv_head_tab1'", TextView.class);
    view2131300499 = view;
    // The debouncing listener drops repeat clicks that arrive before the first one has been
    // handled, so a rapid double tap fires onTab1Click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTab1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_head_tab2, "field 'tv_head_tab2' and method 'onTab2Click'");
    target.tv_head_tab2 = Utils.castView(view, R.id.tv_head_tab2, "field 'tv_head_tab2'", TextView.class);
    view2131300500 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTab2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_head_tab3, "field 'tv_head_tab3' and method 'onTab3Click'");
    target.tv_head_tab3 = Utils.castView(view, R.id.tv_head_tab3, "field 'tv_head_tab3'", TextView.class);
    view2131300501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTab3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_head_tab4, "field 'tv_head_tab4' and method 'onTab4Click'");
    target.tv_head_tab4 = Utils.castView(view, R.id.tv_head_tab4, "field 'tv_head_tab4'", TextView.class);
    view2131300502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTab4Click();
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // A null target means unbind has already run, so repeating the cleanup is refused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_head_tab1 = null;
    target.tv_head_tab2 = null;
    target.tv_head_tab3 = null;
    target.tv_head_tab4 = null;

    // Removing each listener drops the anonymous class's reference to the fragment, which lets the
    // fragment be collected even if the view outlives it.
    view2131300499.setOnClickListener(null);
    view2131300499 = null;
    view2131300500.setOnClickListener(null);
    view2131300500 = null;
    view2131300501.setOnClickListener(null);
    view2131300501 = null;
    view2131300502.setOnClickListener(null);
    view2131300502 = null;
  }
}
