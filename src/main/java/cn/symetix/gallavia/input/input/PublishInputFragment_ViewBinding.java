/*
 * Binds PublishInputFragment's at button, topic button and state icon from the inflated view,
 * failing if any id is missing. Debounced clicks go to onAtClick, onTopicClick and onIvStateClick.
 * Each view is also held here so unbind can clear the fragment's fields and remove all three click
 * listeners. Calling unbind a second time throws IllegalStateException.
 */
package cn.symetix.gallavia.input.input;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PublishInputFragment_ViewBinding implements Unbinder {
  private PublishInputFragment target;

  private View btnForwardAtView;

  private View btnHotHuatiView;

  private View ivStateView;

  /**
   * Runs when PublishInputFragment calls ButterKnife.bind. The fields are therefore set before
   * onViewCreated changes their visibility.
   */
  public PublishInputFragment_ViewBinding(final PublishInputFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_forward_at, "field 'btn_forward_at' and method 'onAtClick'");
    target.btn_forward_at = Utils.castView(view, R.id.btn_forward_at, "field 'btn_forward_at'", TextView.class);
    btnForwardAtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAtClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hot_huati, "field 'btn_hot_huati' and method 'onTopicClick'");
    target.btn_hot_huati = Utils.castView(view, R.id.btn_hot_huati, "field 'btn_hot_huati'", TextView.class);
    btnHotHuatiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopicClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_state, "field 'iv_state' and method 'onIvStateClick'");
    target.iv_state = Utils.castView(view, R.id.iv_state, "field 'iv_state'", ImageView.class);
    ivStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvStateClick();
      }
    });
  }

  @Override
  public void unbind() {
    PublishInputFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_forward_at = null;
    target.btn_hot_huati = null;
    target.iv_state = null;

    // Removing the listeners drops the click callbacks, which hold the final target reference to
    // the fragment.
    btnForwardAtView.setOnClickListener(null);
    btnForwardAtView = null;
    btnHotHuatiView.setOnClickListener(null);
    btnHotHuatiView = null;
    ivStateView.setOnClickListener(null);
    ivStateView = null;
  }
}
