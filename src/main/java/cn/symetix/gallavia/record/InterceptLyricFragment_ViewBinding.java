/*
 * Butter Knife binding for InterceptLyricFragment. It stores views from the given root in fragment
 * fields and attaches debouncing click listeners that call the fragment's handler methods. The
 * clickable views are also kept in this object, so that unbind can detach their listeners after
 * clearing the fragment's fields. A second unbind throws.
 */
package cn.symetix.gallavia.record;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class InterceptLyricFragment_ViewBinding implements Unbinder {
  private InterceptLyricFragment target;

  /**
   * References held only so unbind can remove the listeners set in the constructor.
   */
  private View wholeView;
  private View climaxView;
  private View contentLayoutView;
  private View backView;
  private View okView;

  /**
   * No activity-style constructor exists, so the caller passes the fragment's inflated root view.
   */
  public InterceptLyricFragment_ViewBinding(final InterceptLyricFragment target, View source) {
    this.target = target;

    target.sc = Utils.findRequiredViewAsType(source, R.id.sc, "field 'sc'", ScrollView.class);
    target.ll_main = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'll_main'", LinearLayout.class);
    target.rl_top = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rl_top'", RelativeLayout.class);
    target.rl_bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rl_bottom'", RelativeLayout.class);
    target.tv_top = Utils.findRequiredViewAsType(source, R.id.tv_top, "field 'tv_top'", TextView.class);
    target.tv_bottom = Utils.findRequiredViewAsType(source, R.id.tv_bottom, "field 'tv_bottom'", TextView.class);
    View view;
    // The description names both the field and the method, so a missing id reports both bindings.
    view = Utils.findRequiredView(source, R.id.rb_sing_whole, "field 'wholeBtn' and method 'onWholeClick'");
    target.wholeBtn = Utils.castView(view, R.id.rb_sing_whole, "field 'wholeBtn'", RadioButton.class);
    wholeView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWholeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_sing_climax, "field 'climaxBtn' and method 'onClimaxClick'");
    target.climaxBtn = Utils.castView(view, R.id.rb_sing_climax, "field 'climaxBtn'", RadioButton.class);
    climaxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClimaxClick();
      }
    });
    // content_layout has a click handler but no field, so only its listener is bound.
    view = Utils.findRequiredView(source, R.id.content_layout, "method 'OnContentClick'");
    contentLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnContentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.at_layout_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOkClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClick();
      }
    });
  }

  @Override
  public void unbind() {
    InterceptLyricFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sc = null;
    target.ll_main = null;
    target.rl_top = null;
    target.rl_bottom = null;
    target.tv_top = null;
    target.tv_bottom = null;
    target.wholeBtn = null;
    target.climaxBtn = null;

    // Listeners capture the fragment, so they are removed here; otherwise a click after unbind
    // would still call into the fragment.
    wholeView.setOnClickListener(null);
    wholeView = null;
    climaxView.setOnClickListener(null);
    climaxView = null;
    contentLayoutView.setOnClickListener(null);
    contentLayoutView = null;
    backView.setOnClickListener(null);
    backView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
