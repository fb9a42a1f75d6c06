/*
 * Connects a CardDispatcherFragment to its inflated layout with Butter Knife: the constructor
 * looks up each view by id, stores most in the fragment's fields and routes six clickable views to
 * the fragment's single onClick, and unbind undoes all of it. The binding keeps its own reference
 * to every clicked view so unbind can detach listeners even from views with no fragment field.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.symetix.gallavia.R;

public class CardDispatcherFragment_ViewBinding implements Unbinder {
  private CardDispatcherFragment target;

  private View btnDispatchView;
  private View ivCloseView;
  private View roomKongbaiLayoutView;
  private View tvCardTypeView;
  private View tvCardCountView;
  private View tvRestartView;

  /**
   * source is the root of the fragment's inflated layout; findRequiredView throws, naming the
   * field or method, when an id is missing, and castView throws when the view has another type.
   */
  public CardDispatcherFragment_ViewBinding(final CardDispatcherFragment target, View source) {
    this.target = target;

    View view;
    target.rv_user = Utils.findRequiredViewAsType(source, R.id.rv_user, "field 'rv_user'", RecyclerView.class);
    target.tv_select_user_count = Utils.findRequiredViewAsType(source, R.id.tv_select_user_count, "field 'tv_select_user_count'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // Both arrows are stored as plain View, without a cast.
    target.iv_card_type_arrow = Utils.findRequiredView(source, R.id.iv_card_type_arrow, "field 'iv_card_type_arrow'");
    target.iv_card_count_arrow = Utils.findRequiredView(source, R.id.iv_card_count_arrow, "field 'iv_card_count_arrow'");
    view = Utils.findRequiredView(source, R.id.btn_dispatch, "method 'onClick'");
    btnDispatchView = view;
    // Every listener calls the same target.onClick with the clicked view, so the fragment must
    // tell the views apart by id; the debouncing listener ignores further clicks until its posted
    // reset runs on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onClick'");
    target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The blank area, like the dispatch and restart views, gets only a click handler and no
    // fragment field.
    view = Utils.findRequiredView(source, R.id.room_kongbai_layout, "method 'onClick'");
    roomKongbaiLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_card_type, "field 'tv_card_type' and method 'onClick'");
    target.tv_card_type = Utils.castView(view, R.id.tv_card_type, "field 'tv_card_type'", TextView.class);
    tvCardTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_card_count, "field 'tv_card_count' and method 'onClick'");
    target.tv_card_count = Utils.castView(view, R.id.tv_card_count, "field 'tv_card_count'", TextView.class);
    tvCardCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_restart, "method 'onClick'");
    tvRestartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CardDispatcherFragment target = this.target;
    // Clearing target first makes a second unbind throw rather than clear the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null the fragment's code must not use the view fields.
    target.iv_close = null;
    target.rv_user = null;
    target.tv_select_user_count = null;
    target.tv_title = null;
    target.tv_card_type = null;
    target.iv_card_type_arrow = null;
    target.tv_card_count = null;
    target.iv_card_count_arrow = null;

    // Each listener holds the fragment, so removing them stops a view that outlives the binding
    // from keeping it or calling onClick.
    btnDispatchView.setOnClickListener(null);
    btnDispatchView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    roomKongbaiLayoutView.setOnClickListener(null);
    roomKongbaiLayoutView = null;
    tvCardTypeView.setOnClickListener(null);
    tvCardTypeView = null;
    tvCardCountView.setOnClickListener(null);
    tvCardCountView = null;
    tvRestartView.setOnClickListener(null);
    tvRestartView = null;
  }
}
