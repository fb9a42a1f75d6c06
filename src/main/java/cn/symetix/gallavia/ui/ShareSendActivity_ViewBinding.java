/*
 * Binds views from a send-share screen's layout into fields of a ShareSendActivity and routes six
 * clickable views to its single onClick method. The constructor finds and casts each view, stores
 * it on the target, and keeps its own reference to every view that got a listener. unbind() is the
 * matching teardown: it nulls the target's view fields and detaches those listeners, and it may
 * run only once per binding.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;
import cn.symetix.gallavia.widget.PublishEditText;

public class ShareSendActivity_ViewBinding implements Unbinder {
  private ShareSendActivity target;

  private View viewConfirmSend;

  private View viewSina;

  private View viewCover;

  private View viewReply;

  private View viewReplyToggle;

  private View viewBack;

  /**
   * Uses the window's decor view as the search root, so every id is looked up across the
   * activity's whole view tree.
   */
  public ShareSendActivity_ViewBinding(ShareSendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is "required": a view missing from the layout makes binding fail at once instead
   * of leaving a null field. The description strings name the field and method so such a failure
   * points at the binding that broke.
   */
  public ShareSendActivity_ViewBinding(final ShareSendActivity target, View source) {
    this.target = target;

    View view;
    target.editSendMessage = Utils.findRequiredViewAsType(source, R.id.sendmessage_edittext_edit, "field 'editSendMessage'", PublishEditText.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'mTitle'", TextView.class);
    // The same view serves as both the target's field and the click source. It is also kept here
    // so unbind can remove its listener after the target's fields are cleared.
    view = Utils.findRequiredView(source, R.id.btn_confirm_send, "field 'btnConfirmSend' and method 'onClick'");
    target.btnConfirmSend = Utils.castView(view, R.id.btn_confirm_send, "field 'btnConfirmSend'", Button.class);
    viewConfirmSend = view;
    // A debouncing listener drops clicks that arrive in quick succession, then hands the clicked
    // view to target.onClick. That method must tell the six sources apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sendmessage_tv_sina, "field 'tvSina' and method 'onClick'");
    target.tvSina = Utils.castView(view, R.id.sendmessage_tv_sina, "field 'tvSina'", ImageView.class);
    viewSina = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cover, "field 'iv_cover' and method 'onClick'");
    target.iv_cover = Utils.castView(view, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    viewCover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_cover = Utils.findRequiredViewAsType(source, R.id.tv_cover, "field 'tv_cover'", TextView.class);
    // ll_reply is stored as a plain View, so no cast check is made for it.
    view = Utils.findRequiredView(source, R.id.ll_reply, "field 'll_reply' and method 'onClick'");
    target.ll_reply = view;
    viewReply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sb_reply, "field 'sb_reply' and method 'onClick'");
    target.sb_reply = Utils.castView(view, R.id.sb_reply, "field 'sb_reply'", MyToggleButtonRed.class);
    viewReplyToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The back area gets only a listener, no target field, so unbind has nothing to null for it on
    // the target.
    view = Utils.findRequiredView(source, R.id.head_layout_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Calling unbind a second time throws, because the target reference is cleared on the first
   * call.
   */
  @Override
  public void unbind() {
    ShareSendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editSendMessage = null;
    target.mTitle = null;
    target.btnConfirmSend = null;
    target.tvSina = null;
    target.iv_cover = null;
    target.tv_cover = null;
    target.ll_reply = null;
    target.sb_reply = null;

    // Removing each listener breaks the link from the views back to the anonymous listeners, which
    // hold the target activity.
    viewConfirmSend.setOnClickListener(null);
    viewConfirmSend = null;
    viewSina.setOnClickListener(null);
    viewSina = null;
    viewCover.setOnClickListener(null);
    viewCover = null;
    viewReply.setOnClickListener(null);
    viewReply = null;
    viewReplyToggle.setOnClickListener(null);
    viewReplyToggle = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
