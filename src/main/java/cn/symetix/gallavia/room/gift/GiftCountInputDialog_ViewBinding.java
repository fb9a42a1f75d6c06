/*
 * Connects GiftCountInputDialog's view fields to views found in its window. It routes clicks on
 * the send button and the root layout to the dialog's onClick through debounced listeners. unbind
 * clears those fields and listeners and may be called only once.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class GiftCountInputDialog_ViewBinding implements Unbinder {
  private GiftCountInputDialog target;

  private View giftSendBtnView;

  private View rootviewLlView;

  public GiftCountInputDialog_ViewBinding(GiftCountInputDialog target) {
    // Looks views up from the dialog's decor view, so the dialog's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public GiftCountInputDialog_ViewBinding(final GiftCountInputDialog target, View source) {
    this.target = target;

    View view;
    target.count_et = Utils.findRequiredViewAsType(source, R.id.count_et, "field 'count_et'", EditText.class);
    view = Utils.findRequiredView(source, R.id.gift_send_btn, "field 'gift_send_btn' and method 'onClick'");
    target.gift_send_btn = Utils.castView(view, R.id.gift_send_btn, "field 'gift_send_btn'", TextView.class);
    giftSendBtnView = view;
    // The debouncing listener filters rapid repeat taps, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rootview_ll, "field 'rootview_ll' and method 'onClick'");
    target.rootview_ll = Utils.castView(view, R.id.rootview_ll, "field 'rootview_ll'", LinearLayout.class);
    rootviewLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    GiftCountInputDialog target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.count_et = null;
    target.gift_send_btn = null;
    target.rootview_ll = null;

    giftSendBtnView.setOnClickListener(null);
    giftSendBtnView = null;
    rootviewLlView.setOnClickListener(null);
    rootviewLlView = null;
  }
}
