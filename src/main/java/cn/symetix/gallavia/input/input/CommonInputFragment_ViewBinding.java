/*
 * ButterKnife view binding for CommonInputFragment. The constructor finds each required view in
 * the inflated source by id, casts it to the field's type and assigns it to the fragment. It also
 * attaches debounced click listeners that call onIvStateClick and onSendBtnClick. The two clicked
 * views are kept so unbind can detach their listeners. unbind sets every bound field to null,
 * removes those listeners, and may be called only once.
 */
package cn.symetix.gallavia.input.input;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.FastInputView;
import cn.symetix.gallavia.widget.PublishEditText;

public class CommonInputFragment_ViewBinding implements Unbinder {
  private CommonInputFragment target;

  private View ivStateView;

  private View btnSendView;

  public CommonInputFragment_ViewBinding(final CommonInputFragment target, View source) {
    this.target = target;

    View view;
    // Throws if an id is missing or the view has the wrong type, so the layout must contain each
    // of these ids.
    target.fiv = Utils.findRequiredViewAsType(source, R.id.fiv, "field 'fiv'", FastInputView.class);
    target.ll_extra_main = Utils.findRequiredViewAsType(source, R.id.ll_extra_main, "field 'll_extra_main'", ViewGroup.class);
    target.ll_extra_left = Utils.findRequiredViewAsType(source, R.id.ll_extra_left, "field 'll_extra_left'", ViewGroup.class);
    target.ll_extra_right = Utils.findRequiredViewAsType(source, R.id.ll_extra_right, "field 'll_extra_right'", ViewGroup.class);
    target.et_msg = Utils.findRequiredViewAsType(source, R.id.et_msg, "field 'et_msg'", PublishEditText.class);
    view = Utils.findRequiredView(source, R.id.iv_state, "field 'iv_state' and method 'onIvStateClick'");
    target.iv_state = Utils.castView(view, R.id.iv_state, "field 'iv_state'", ImageView.class);
    ivStateView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap triggers the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIvStateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btn_send' and method 'onSendBtnClick'");
    target.btn_send = view;
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendBtnClick();
      }
    });
    target.tv_send = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tv_send'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonInputFragment target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fiv = null;
    target.ll_extra_main = null;
    target.ll_extra_left = null;
    target.ll_extra_right = null;
    target.et_msg = null;
    target.iv_state = null;
    target.btn_send = null;
    target.tv_send = null;

    // Removing the listeners stops the detached views from keeping the fragment reachable through
    // the click callbacks.
    ivStateView.setOnClickListener(null);
    ivStateView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
