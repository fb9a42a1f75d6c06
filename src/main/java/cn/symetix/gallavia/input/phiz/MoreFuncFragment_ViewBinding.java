/*
 * ButterKnife view binding for MoreFuncFragment. The constructor looks up the four entry views in
 * the inflated layout and fills the fragment's photo_ll, view_holder and red_bag_ll fields. It
 * routes each entry's clicks through a debouncing listener to the fragment's onClick. unbind
 * undoes this and may run only once; a second call throws IllegalStateException.
 */
package cn.symetix.gallavia.input.phiz;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MoreFuncFragment_ViewBinding implements Unbinder {
  private MoreFuncFragment target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View photoLlView;

  private View redBagLlView;

  private View cameraLlView;

  private View zuopinLlView;

  public MoreFuncFragment_ViewBinding(final MoreFuncFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the layout lacks the id, so each of
    // these ids must exist in the layout.
    view = Utils.findRequiredView(source, R.id.photo_ll, "field 'photo_ll' and method 'onClick'");
    target.photo_ll = Utils.castView(view, R.id.photo_ll, "field 'photo_ll'", LinearLayout.class);
    photoLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.view_holder = Utils.findRequiredView(source, R.id.view_holder, "field 'view_holder'");
    view = Utils.findRequiredView(source, R.id.red_bag_ll, "field 'red_bag_ll' and method 'onClick'");
    target.red_bag_ll = view;
    redBagLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The camera and works entries get listeners only; the fragment holds no field for them.
    view = Utils.findRequiredView(source, R.id.camear_ll, "method 'onClick'");
    cameraLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zuopin_ll, "method 'onClick'");
    zuopinLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MoreFuncFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated call fails the check above.
    this.target = null;

    target.photo_ll = null;
    target.view_holder = null;
    target.red_bag_ll = null;

    photoLlView.setOnClickListener(null);
    photoLlView = null;
    redBagLlView.setOnClickListener(null);
    redBagLlView = null;
    cameraLlView.setOnClickListener(null);
    cameraLlView = null;
    zuopinLlView.setOnClickListener(null);
    zuopinLlView = null;
  }
}
