/*
 * Connects CardTestFragment to its layout. The constructor looks up each required view by id,
 * assigns the widgets to the fragment's public fields, and attaches a click listener to each of
 * eight buttons that forwards to the matching handler. It keeps every button so unbind can detach
 * the listeners and null the fields, after which the binding can't be used again.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.view.CardDesk;
import cn.symetix.gallavia.room.card.view.CardView;

public class CardTestFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as already cleared.
   */
  private CardTestFragment target;

  /**
   * These button references are kept only so unbind can detach their listeners.
   */
  private View viewSendCard;

  private View viewOpenClose;

  private View viewShowFrag;

  private View viewDispatchFrag;

  private View viewSetting;

  private View viewDownload;

  private View viewPokerRes;

  private View viewImage;

  /**
   * source must contain every id used here; Utils.findRequiredView throws IllegalStateException
   * and names the given field or method string when one is missing.
   */
  public CardTestFragment_ViewBinding(final CardTestFragment target, View source) {
    this.target = target;

    View view;
    // The typed lookup also checks that the found view is of the given class before it is
    // assigned.
    target.iv_test = Utils.findRequiredViewAsType(source, R.id.iv_test, "field 'iv_test'", ImageView.class);
    target.cardDesk = Utils.findRequiredViewAsType(source, R.id.cardDesk, "field 'cardDesk'", CardDesk.class);
    target.pv1 = Utils.findRequiredViewAsType(source, R.id.pv1, "field 'pv1'", CardView.class);
    target.pv2 = Utils.findRequiredViewAsType(source, R.id.pv2, "field 'pv2'", CardView.class);
    target.pv3 = Utils.findRequiredViewAsType(source, R.id.pv3, "field 'pv3'", CardView.class);
    target.ll_container = Utils.findRequiredView(source, R.id.ll_container, "field 'll_container'");
    target.ll_square = Utils.findRequiredView(source, R.id.ll_square, "field 'll_square'");
    // The local view is reused for each button, while the field keeps that button for unbind.
    view = Utils.findRequiredView(source, R.id.btn_send_card, "method 'onSendCardClick'");
    viewSendCard = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap runs the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendCardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_open_close, "method 'onOpenCloseClick'");
    viewOpenClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_show_frag, "method 'onShowClick'");
    viewShowFrag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dispatch_frag, "method 'onDispatchClick'");
    viewDispatchFrag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDispatchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting, "method 'onSettingClick'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_download, "method 'onDownloadClick'");
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDownloadClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_poker_res, "method 'onShowResClick'");
    viewPokerRes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowResClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_image, "method 'onLayoutImageClick'");
    viewImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayoutImageClick();
      }
    });
  }

  @Override
  public void unbind() {
    CardTestFragment target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_test = null;
    target.cardDesk = null;
    target.pv1 = null;
    target.pv2 = null;
    target.pv3 = null;
    target.ll_container = null;
    target.ll_square = null;

    // Clearing the listeners drops the anonymous classes that hold target, so the views no longer
    // reach the fragment.
    viewSendCard.setOnClickListener(null);
    viewSendCard = null;
    viewOpenClose.setOnClickListener(null);
    viewOpenClose = null;
    viewShowFrag.setOnClickListener(null);
    viewShowFrag = null;
    viewDispatchFrag.setOnClickListener(null);
    viewDispatchFrag = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
    viewPokerRes.setOnClickListener(null);
    viewPokerRes = null;
    viewImage.setOnClickListener(null);
    viewImage = null;
  }
}
