/*
 * Connects MyWalletFragment to its layout for ButterKnife. It binds a pager, a radio group, three
 * list buttons, three plain views with matching bottom ids, and three header radio buttons. Clicks
 * reach just three fragment handlers, for the coin, diamond and star lists. Each handler is
 * reachable from two places: the list button and the header radio button with the matching index.
 * Every view given a listener is also kept here so unbind can remove that listener after clearing
 * the fragment's fields.
 */
package cn.symetix.gallavia.pay;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MyWalletFragment_ViewBinding implements Unbinder {
  private MyWalletFragment target;

  /**
   * One reference per clickable view, held only so unbind can detach its listener.
   */
  private View coinListView;

  private View diamondListView;

  private View starListView;

  private View headRb0View;

  private View headRb1View;

  private View headRb2View;

  /**
   * Assigns the fragment's fields directly, so those fields must not be private and must have the
   * types named in each lookup.
   */
  public MyWalletFragment_ViewBinding(final MyWalletFragment target, View source) {
    this.target = target;

    View view;
    // Typed lookups fail if the id is absent or the view is of another class.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.groupHead = Utils.findRequiredViewAsType(source, R.id.head_rb_group, "field 'groupHead'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_coin_list, "field 'coinChargeListBtn' and method 'coinListBtnClick'");
    target.coinChargeListBtn = Utils.castView(view, R.id.btn_coin_list, "field 'coinChargeListBtn'", TextView.class);
    coinListView = view;
    // Debounced: a click that arrives before the previous debounced click has been handled is
    // dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.coinListBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_diamond_list, "field 'diamondChargeListBtn' and method 'diamondListBtnClick'");
    target.diamondChargeListBtn = Utils.castView(view, R.id.btn_diamond_list, "field 'diamondChargeListBtn'", TextView.class);
    diamondListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.diamondListBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_star_list, "field 'btn_star_list' and method 'starListBtnClick'");
    target.btn_star_list = Utils.castView(view, R.id.btn_star_list, "field 'btn_star_list'", TextView.class);
    starListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.starListBtnClick();
      }
    });
    // Bound as plain View with no listener; only the fragment's own code decides how they are
    // used.
    target.coinListBtnBottom = Utils.findRequiredView(source, R.id.btn_coin_list_bottom, "field 'coinListBtnBottom'");
    target.diamondListBtnBottom = Utils.findRequiredView(source, R.id.btn_diamond_list_bottom, "field 'diamondListBtnBottom'");
    target.btn_star_list_bottom = Utils.findRequiredView(source, R.id.btn_star_list_bottom, "field 'btn_star_list_bottom'");
    // The header radio buttons get no fragment field. They only forward to the same handlers as
    // the list buttons: index 0 to coin, 1 to diamond, 2 to star.
    view = Utils.findRequiredView(source, R.id.head_rb_0, "method 'coinListBtnClick'");
    headRb0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.coinListBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.head_rb_1, "method 'diamondListBtnClick'");
    headRb1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.diamondListBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.head_rb_2, "method 'starListBtnClick'");
    headRb2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.starListBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target reference is cleared first, so any later unbind call throws.
    MyWalletFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.groupHead = null;
    target.coinChargeListBtn = null;
    target.diamondChargeListBtn = null;
    target.btn_star_list = null;
    target.coinListBtnBottom = null;
    target.diamondListBtnBottom = null;
    target.btn_star_list_bottom = null;

    // Listeners are removed before the view references are dropped, so the views stop holding the
    // fragment through the anonymous listeners that capture it.
    coinListView.setOnClickListener(null);
    coinListView = null;
    diamondListView.setOnClickListener(null);
    diamondListView = null;
    starListView.setOnClickListener(null);
    starListView = null;
    headRb0View.setOnClickListener(null);
    headRb0View = null;
    headRb1View.setOnClickListener(null);
    headRb1View = null;
    headRb2View.setOnClickListener(null);
    headRb2View = null;
  }
}
