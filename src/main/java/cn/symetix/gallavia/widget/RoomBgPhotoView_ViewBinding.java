/*
 * Binds RoomBgPhotoView's pendant, avatar, nickname, timer, leave-mic and follow widgets from a
 * source view. Taps on the avatar, the leave-mic text and the follow icon are forwarded to the
 * view's onClick(View), which dispatches on the view id. The three clickable views are also kept
 * privately so unbind() can detach their listeners. unbind() may run only once, since it nulls the
 * target before clearing fields and listeners.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RoomBgPhotoView_ViewBinding implements Unbinder {
  private RoomBgPhotoView target;

  private View viewUserHeadImage;

  private View viewDownMic;

  private View viewFollow;

  /**
   * Searches within the target view itself rather than a separate source.
   */
  public RoomBgPhotoView_ViewBinding(RoomBgPhotoView target) {
    this(target, target);
  }

  public RoomBgPhotoView_ViewBinding(final RoomBgPhotoView target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, naming the field from
    // the quoted text. When RoomBgPhotoView binds itself, the source is its inflated layout.
    target.pv = Utils.findRequiredViewAsType(source, R.id.pv, "field 'pv'", PendantView.class);
    view = Utils.findRequiredView(source, R.id.user_head_image, "field 'user_head_image' and method 'onClick'");
    target.user_head_image = Utils.castView(view, R.id.user_head_image, "field 'user_head_image'", ImageView.class);
    viewUserHeadImage = view;
    // The debouncing listener drops rapid repeat taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.nickname_tv = Utils.findRequiredViewAsType(source, R.id.nickname_tv, "field 'nickname_tv'", TextView.class);
    target.time_tv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'time_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.down_mic_tv, "field 'down_mic_tv' and method 'onClick'");
    target.down_mic_tv = Utils.castView(view, R.id.down_mic_tv, "field 'down_mic_tv'", TextView.class);
    viewDownMic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_iv, "field 'follow_iv' and method 'onClick'");
    target.follow_iv = Utils.castView(view, R.id.follow_iv, "field 'follow_iv'", ImageView.class);
    viewFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RoomBgPhotoView target = this.target;
    // A second call fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pv = null;
    target.user_head_image = null;
    target.nickname_tv = null;
    target.time_tv = null;
    target.down_mic_tv = null;
    target.follow_iv = null;

    viewUserHeadImage.setOnClickListener(null);
    viewUserHeadImage = null;
    viewDownMic.setOnClickListener(null);
    viewDownMic = null;
    viewFollow.setOnClickListener(null);
    viewFollow = null;
  }
}
