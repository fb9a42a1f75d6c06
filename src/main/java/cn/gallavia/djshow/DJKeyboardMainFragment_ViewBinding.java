/*
 * Binds the keyboard fragment's views into its fields and sends clicks on the send button and the
 * six icon views to target.onViewClick, which gets the clicked view. The constructor looks up
 * every view and attaches the listeners. unbind undoes that: it nulls the target's fields and
 * removes each listener. The private View fields keep the clicked views reachable after the
 * target's fields are cleared. unbind works once per binding.
 */
package cn.gallavia.djshow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class DJKeyboardMainFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value means the bindings were already
   * released.
   */
  private DJKeyboardMainFragment target;

  /**
   * Each of these View fields holds a view that got a click listener, so unbind can still reach it
   * after the target's matching field has been nulled.
   */
  private View barBtnSendView;

  private View ivEmotionView;

  private View ivPicView;

  private View ivVideoView;

  private View ivGifView;

  private View ivLikeView;

  private View ivHistoryView;

  public DJKeyboardMainFragment_ViewBinding(final DJKeyboardMainFragment target, View source) {
    this.target = target;

    View view;
    target.bar_edit_text = Utils.findRequiredViewAsType(source, R.id.bar_edit_text, "field 'bar_edit_text'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bar_btn_send, "field 'bar_btn_send'");
    target.bar_btn_send = Utils.castView(view, R.id.bar_btn_send, "field 'bar_btn_send'", Button.class);
    barBtnSendView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that come in too close together. A
    // quick double tap then reaches onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.rv_pic_and_video = Utils.findRequiredViewAsType(source, R.id.rv_pic_and_video, "field 'rv_pic_and_video'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_emotion, "field 'iv_emotion'");
    target.iv_emotion = Utils.castView(view, R.id.iv_emotion, "field 'iv_emotion'", ImageView.class);
    ivEmotionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pic, "field 'iv_pic'");
    target.iv_pic = Utils.castView(view, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    ivPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // iv_video is optional: findViewById returns null when the layout lacks it. castView passes
    // null through, so the field stays null and no listener is set.
    view = source.findViewById(R.id.iv_video);
    target.iv_video = Utils.castView(view, R.id.iv_video, "field 'iv_video'", ImageView.class);
    if (view != null) {
      ivVideoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClick(p0);
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.iv_gif, "field 'iv_gif'");
    target.iv_gif = Utils.castView(view, R.id.iv_gif, "field 'iv_gif'", ImageView.class);
    ivGifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_like, "field 'iv_like'");
    target.iv_like = Utils.castView(view, R.id.iv_like, "field 'iv_like'", ImageView.class);
    ivLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_history, "field 'iv_history'");
    target.iv_history = Utils.castView(view, R.id.iv_history, "field 'iv_history'", ImageView.class);
    ivHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The field name differs from the layout id (vp_layout), and the view is cast to the custom
    // pager type, so a plain ViewPager in the layout would fail here.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_layout, "field 'viewPager'", DJNoScrollViewPager.class);
    target.ll_root_view = Utils.findRequiredViewAsType(source, R.id.ll_root_view, "field 'll_root_view'", LinearLayout.class);
    // Kept as a plain View with no cast, so any view type with this id is accepted.
    target.v_trans_bg = Utils.findRequiredView(source, R.id.v_trans_bg, "field 'v_trans_bg'");
  }

  @Override
  public void unbind() {
    DJKeyboardMainFragment target = this.target;
    // A second unbind call fails here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bar_edit_text = null;
    target.bar_btn_send = null;
    target.rv_pic_and_video = null;
    target.iv_emotion = null;
    target.iv_pic = null;
    target.iv_video = null;
    target.iv_gif = null;
    target.iv_like = null;
    target.iv_history = null;
    target.viewPager = null;
    target.ll_root_view = null;
    target.v_trans_bg = null;

    // The listeners capture target, so clearing them also drops the views' last reference to the
    // fragment through this binding.
    barBtnSendView.setOnClickListener(null);
    barBtnSendView = null;
    ivEmotionView.setOnClickListener(null);
    ivEmotionView = null;
    ivPicView.setOnClickListener(null);
    ivPicView = null;
    // Matches the optional lookup of iv_video: no listener was stored when the view was missing.
    if (ivVideoView != null) {
      ivVideoView.setOnClickListener(null);
      ivVideoView = null;
    }
    ivGifView.setOnClickListener(null);
    ivGifView = null;
    ivLikeView.setOnClickListener(null);
    ivLikeView = null;
    ivHistoryView.setOnClickListener(null);
    ivHistoryView = null;
  }
}
