/*
 * Connects a BoxFragment to its views and click handlers. It looks up each required id under the
 * given root view, casts it where the field needs a specific type, and installs debouncing
 * listeners. Those listeners forward taps to the target's onClick, goPrizePage, btn_switch_page or
 * btn_update_send_gift. The constructor does all of the binding in one pass, and unbind reverses
 * it exactly once, nulling the target's fields and removing every listener the constructor
 * installed.
 */
package cn.symetix.gallavia.room.game.box;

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
   * Held until unbind runs; a null value means the bindings are already cleared, and unbind relies
   * on that to reject a second call.
   */
  private BoxFragment target;

  /**
   * These views are kept only so unbind can reach them to remove their listeners; several of them,
   * such as the prize-page rows, the blank layout, the container and the two update buttons, have
   * no matching field on the target.
   */
  private View ivCloseView;
  private View llGiftrankView;
  private View btnSendgiftView;
  private View gameStopBtView;
  private View btnPrizePageView;
  private View llPrizePage1View;
  private View llPrizePage2View;
  private View roomKongbaiLayoutView;
  private View containerView;
  private View btnSwitchPageView;
  private View btnUpdateSendGiftView;

  /**
   * Each required lookup fails at bind time if the id is missing under source; the description
   * string names the field or method for that failure message.
   */
  public BoxFragment_ViewBinding(final BoxFragment target, View source) {
    this.target = target;

    View view;
    // iv_close is both a field and a click source, so it is found once as a plain View, cast for
    // the field, and the same instance keeps the listener.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onClick'");
    target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
    ivCloseView = view;
    // ButterKnife's debouncing listeners share one enabled flag, so a tap on one bound view
    // swallows taps on any other bound view until that flag is re-posted on the main thread.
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
    // ll_giftrank is stored as the plain View with no cast.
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
    // These containers are bound as plain Views and get no listener.
    target.rl_game_info = Utils.findRequiredView(source, R.id.rl_game_info, "field 'rl_game_info'");
    target.fl_prize_info = Utils.findRequiredView(source, R.id.fl_prize_info, "field 'fl_prize_info'");
    target.rl_result_zhubo = Utils.findRequiredView(source, R.id.rl_result_zhubo, "field 'rl_result_zhubo'");
    target.rl_result_prize = Utils.findRequiredView(source, R.id.rl_result_prize, "field 'rl_result_prize'");
    target.rl_result_text = Utils.findRequiredView(source, R.id.rl_result_text, "field 'rl_result_text'");
    target.tv_result_prize = Utils.findRequiredViewAsType(source, R.id.tv_result_prize, "field 'tv_result_prize'", TextView.class);
    target.tv_result_text = Utils.findRequiredViewAsType(source, R.id.tv_result_text, "field 'tv_result_text'", TextView.class);
    target.iv_small_gift = Utils.findRequiredViewAsType(source, R.id.iv_small_gift, "field 'iv_small_gift'", ImageView.class);
    target.iv_result_prize = Utils.findRequiredViewAsType(source, R.id.iv_result_prize, "field 'iv_result_prize'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.game_stop_bt, "field 'game_stop_bt' and method 'onClick'");
    target.game_stop_bt = Utils.castView(view, R.id.game_stop_bt, "field 'game_stop_bt'", Button.class);
    gameStopBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Three separate views (this button and both prize-page rows) all call goPrizePage, each
    // passing the view that was tapped.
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
    // The blank layout and the container feed the same onClick as the buttons above, so onClick
    // receives these views too.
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
    // These two handlers take no argument, so the tapped view is not forwarded.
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
  public void unbind() {
    // Copies the target to a local, then nulls this.target before doing any other work, so a
    // repeated unbind hits the exception instead of clearing things twice.
    BoxFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields stops it from holding onto a view tree that is no longer
    // shown.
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
    target.game_stop_bt = null;

    // Each anonymous listener captures the target, so removing the listeners drops the views'
    // references to the fragment.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    llGiftrankView.setOnClickListener(null);
    llGiftrankView = null;
    btnSendgiftView.setOnClickListener(null);
    btnSendgiftView = null;
    gameStopBtView.setOnClickListener(null);
    gameStopBtView = null;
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
