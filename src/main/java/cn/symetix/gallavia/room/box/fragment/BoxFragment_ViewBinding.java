/*
 * Connects a BoxFragment to the views inside the layout view `source`. The constructor looks up
 * each view by id, stores it in the fragment's fields, and attaches click listeners that forward
 * to the fragment's onClick, goPrizePage, btn_switch_page and btn_update_send_gift methods. unbind
 * reverses all of this by clearing the fragment's fields, detaching the listeners and dropping its
 * own references. The constructor must run before unbind, and unbind may run only once, because a
 * second call throws.
 */
package cn.symetix.gallavia.room.box.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.airbnb.lottie.LottieAnimationView;

public class BoxFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind call is detected.
   */
  private BoxFragment target;

  /**
   * Each of these View fields holds a view that received a click listener, so unbind can detach it
   * later. Some of them, such as btnPrizePageView, have no matching fragment field, so this is the
   * only reference kept to those views.
   */
  private View ivCloseView;

  private View llGiftrankView;

  private View btnSendgiftView;

  private View btnPrizePageView;

  private View llPrizePage1View;

  private View llPrizePage2View;

  private View roomKongbaiLayoutView;

  private View containerView;

  private View btnSwitchPageView;

  private View btnUpdateSendGiftView;

  /**
   * Runs in field order against `source`. Any required id that is absent makes the Utils lookup
   * throw, and the quoted description string names the field or method in that error. Because of
   * this, a layout missing even one of these ids fails here instead of leaving a null field.
   */
  @UiThread
  public BoxFragment_ViewBinding(final BoxFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onClick'");
    // castView checks that the found view is an ImageView. A view of another class raises an error
    // that quotes the given field description.
    target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
    ivCloseView = view;
    // The anonymous listener captures `target`, so the fragment stays reachable through this view
    // until unbind removes the listener. DebouncingOnClickListener passes a click to doClick only
    // after filtering out rapid repeats, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_box_anim = Utils.findRequiredViewAsType(source, R.id.iv_box_anim, "field 'iv_box_anim'", LottieAnimationView.class);
    target.iv_spacial_gift = Utils.findRequiredViewAsType(source, R.id.iv_spacial_gift, "field 'iv_spacial_gift'", ImageView.class);
    target.iv_prize_gift = Utils.findRequiredViewAsType(source, R.id.iv_prize_gift, "field 'iv_prize_gift'", ImageView.class);
    target.tv_prize_gift_count = Utils.findRequiredViewAsType(source, R.id.tv_prize_gift_count, "field 'tv_prize_gift_count'", TextView.class);
    target.iv_entry_gift = Utils.findRequiredViewAsType(source, R.id.iv_entry_gift, "field 'iv_entry_gift'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_giftrank, "field 'll_giftrank' and method 'onClick'");
    target.ll_giftrank = view;
    llGiftrankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_special = Utils.findRequiredViewAsType(source, R.id.ll_special, "field 'll_special'", LinearLayout.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.tv_progress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tv_progress'", TextView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_sendgift, "field 'btn_sendgift' and method 'onClick'");
    target.btn_sendgift = Utils.castView(view, R.id.btn_sendgift, "field 'btn_sendgift'", Button.class);
    btnSendgiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_rate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'tv_rate'", TextView.class);
    target.rl_game_info = Utils.findRequiredView(source, R.id.rl_game_info, "field 'rl_game_info'");
    target.fl_prize_info = Utils.findRequiredView(source, R.id.fl_prize_info, "field 'fl_prize_info'");
    target.rl_result_zhubo = Utils.findRequiredView(source, R.id.rl_result_zhubo, "field 'rl_result_zhubo'");
    target.rl_result_prize = Utils.findRequiredView(source, R.id.rl_result_prize, "field 'rl_result_prize'");
    target.rl_result_text = Utils.findRequiredView(source, R.id.rl_result_text, "field 'rl_result_text'");
    target.tv_result_prize = Utils.findRequiredViewAsType(source, R.id.tv_result_prize, "field 'tv_result_prize'", TextView.class);
    target.tv_result_text = Utils.findRequiredViewAsType(source, R.id.tv_result_text, "field 'tv_result_text'", TextView.class);
    target.iv_small_gift = Utils.findRequiredViewAsType(source, R.id.iv_small_gift, "field 'iv_small_gift'", ImageView.class);
    target.iv_result_prize = Utils.findRequiredViewAsType(source, R.id.iv_result_prize, "field 'iv_result_prize'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_prize_page, "method 'goPrizePage'");
    btnPrizePageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPrizePage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_prize_page1, "method 'goPrizePage'");
    llPrizePage1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPrizePage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_prize_page2, "method 'goPrizePage'");
    llPrizePage2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPrizePage(p0);
      }
    });
    // Five views share onClick: iv_close, ll_giftrank, btn_sendgift, room_kongbai_layout and
    // container. onClick therefore has to branch on p0, for example on p0.getId(), to know which
    // one was tapped.
    view = Utils.findRequiredView(source, R.id.room_kongbai_layout, "method 'onClick'");
    roomKongbaiLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Unlike the handlers above, btn_switch_page and btn_update_send_gift are called with no
    // argument, so the clicked view is not passed along.
    view = Utils.findRequiredView(source, R.id.btn_switch_page, "method 'btn_switch_page'");
    btnSwitchPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_switch_page();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_update_send_gift, "method 'btn_update_send_gift'");
    btnUpdateSendGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_update_send_gift();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared right away while the fragment is still
    // reachable through the local.
    BoxFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field the constructor assigned. After this, the fragment holds no views
    // from the discarded layout, and any code that still reads these fields gets null.
    target.iv_close = null;
    target.iv_box_anim = null;
    target.iv_spacial_gift = null;
    target.iv_prize_gift = null;
    target.tv_prize_gift_count = null;
    target.iv_entry_gift = null;
    target.ll_giftrank = null;
    target.ll_special = null;
    target.tv_desc = null;
    target.tv_progress = null;
    target.pb = null;
    target.btn_sendgift = null;
    target.tv_rate = null;
    target.rl_game_info = null;
    target.fl_prize_info = null;
    target.rl_result_zhubo = null;
    target.rl_result_prize = null;
    target.rl_result_text = null;
    target.tv_result_prize = null;
    target.tv_result_text = null;
    target.iv_small_gift = null;
    target.iv_result_prize = null;

    // Detaching each listener breaks the view-to-fragment link that the captured `target` created.
    // Nulling the field afterwards lets this binding object also drop its hold on the view.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    llGiftrankView.setOnClickListener(null);
    llGiftrankView = null;
    btnSendgiftView.setOnClickListener(null);
    btnSendgiftView = null;
    btnPrizePageView.setOnClickListener(null);
    btnPrizePageView = null;
    llPrizePage1View.setOnClickListener(null);
    llPrizePage1View = null;
    llPrizePage2View.setOnClickListener(null);
    llPrizePage2View = null;
    roomKongbaiLayoutView.setOnClickListener(null);
    roomKongbaiLayoutView = null;
    containerView.setOnClickListener(null);
    containerView = null;
    btnSwitchPageView.setOnClickListener(null);
    btnSwitchPageView = null;
    btnUpdateSendGiftView.setOnClickListener(null);
    btnUpdateSendGiftView = null;
  }
}
