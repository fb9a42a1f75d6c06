/*
 * Connects a RedBagViewContainer to its inflated views. It assigns each annotated field by id and
 * makes both the big card and the mini layout call redBagClick. unbind clears those fields and the
 * two click listeners, and can run only once.
 */
package cn.symetix.gallavia.room.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RedBagViewContainer_ViewBinding implements Unbinder {
  private RedBagViewContainer target;

  private View bigLayoutView;

  private View miniLayoutView;

  public RedBagViewContainer_ViewBinding(RedBagViewContainer target) {
    // The container is its own view source, since initView inflates the layout into it.
    this(target, target);
  }

  public RedBagViewContainer_ViewBinding(RedBagViewContainer target, View source) {
    this.target = target;

    View view;
    // A missing id fails here; the description string names the field and method in that failure
    // message.
    view = Utils.findRequiredView(source, R.id.big_red_bag_layout, "field 'bigLayout' and method 'redBagClick'");
    target.bigLayout = Utils.castView(view, R.id.big_red_bag_layout, "field 'bigLayout'", ViewGroup.class);
    bigLayoutView = view;
    // The debouncing listener ignores a second click that comes before the pending one is handled,
    // so redBagClick runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.redBagClick();
      }
    });
    target.bigFromUser = Utils.findRequiredViewAsType(source, R.id.big_from_user_icon, "field 'bigFromUser'", ImageView.class);
    target.bigValue = Utils.findRequiredViewAsType(source, R.id.big_red_bag_value, "field 'bigValue'", TextView.class);
    target.redBagStatus = Utils.findRequiredViewAsType(source, R.id.red_bag_status, "field 'redBagStatus'", TextView.class);
    target.smallLayout = Utils.findRequiredViewAsType(source, R.id.small_red_bag_layout, "field 'smallLayout'", ViewGroup.class);
    target.fromUser = Utils.findRequiredViewAsType(source, R.id.from_user_icon, "field 'fromUser'", ImageView.class);
    target.redBagNum = Utils.findRequiredViewAsType(source, R.id.red_bag_num_text, "field 'redBagNum'", TextView.class);
    target.money_type_iv = Utils.findRequiredViewAsType(source, R.id.money_type_iv, "field 'money_type_iv'", ImageView.class);
    // The mini layout has no field; it is looked up only to attach the click handler and is kept
    // so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.mini_red_bag_layout, "method 'redBagClick'");
    miniLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.redBagClick();
      }
    });
  }

  @Override
  public void unbind() {
    RedBagViewContainer target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bigLayout = null;
    target.bigFromUser = null;
    target.bigValue = null;
    target.redBagStatus = null;
    target.smallLayout = null;
    target.fromUser = null;
    target.redBagNum = null;
    target.money_type_iv = null;

    // Removing the listeners lets the views stop referencing the container through these anonymous
    // classes.
    bigLayoutView.setOnClickListener(null);
    bigLayoutView = null;
    miniLayoutView.setOnClickListener(null);
    miniLayoutView = null;
  }
}
