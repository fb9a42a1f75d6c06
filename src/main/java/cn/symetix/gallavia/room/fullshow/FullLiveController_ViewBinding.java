/*
 * ButterKnife binding for FullLiveController. The constructor finds the controller's views inside
 * the source view, assigns them to its fields, and sends clicks on the close and people-count
 * views to its OnClick through debouncing listeners. unbind may run once. It clears every field
 * the constructor set and detaches both listeners, so the views no longer reach the controller.
 */
package cn.symetix.gallavia.room.fullshow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FullLiveController_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws IllegalStateException.
   */
  private FullLiveController target;

  /**
   * The close view, kept only so unbind can detach its click listener.
   */
  private View view2131299540;

  /**
   * The people-count view, kept only so unbind can detach its click listener.
   */
  private View view2131299636;

  public FullLiveController_ViewBinding(final FullLiveController target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the quoted field and method, when the id is absent from the
    // layout.
    view = Utils.findRequiredView(source, R.id.room_close, "field 'roomCloseView' and method 'OnClick'");
    target.roomCloseView = view;
    view2131299540 = view;
    // DebouncingOnClickListener drops clicks that come too soon after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.fullLiveViewLayout = Utils.findRequiredViewAsType(source, R.id.full_live_view_layout, "field 'fullLiveViewLayout'", ViewGroup.class);
    target.firstMicLayout = Utils.findRequiredViewAsType(source, R.id.full_live_first_mic_layout, "field 'firstMicLayout'", ViewGroup.class);
    target.firstMicHead = Utils.findRequiredViewAsType(source, R.id.first_mic_head, "field 'firstMicHead'", ImageView.class);
    target.firstMicTextButton = Utils.findRequiredViewAsType(source, R.id.first_mic_button, "field 'firstMicTextButton'", TextView.class);
    target.firstMicNickname = Utils.findRequiredViewAsType(source, R.id.first_mic_nickname, "field 'firstMicNickname'", TextView.class);
    target.firstMicSongName = Utils.findRequiredViewAsType(source, R.id.first_mic_song_name, "field 'firstMicSongName'", TextView.class);
    target.secondaryMicLayout = Utils.findRequiredViewAsType(source, R.id.full_live_secondary_mic_layout, "field 'secondaryMicLayout'", ViewGroup.class);
    target.secondaryMicDown = Utils.findRequiredViewAsType(source, R.id.secondary_mic_down_button, "field 'secondaryMicDown'", TextView.class);
    target.secondaryFollowStatus = Utils.findRequiredViewAsType(source, R.id.secondary_follow_status, "field 'secondaryFollowStatus'", ImageView.class);
    target.secondaryMicHead = Utils.findRequiredViewAsType(source, R.id.secondary_mic_head, "field 'secondaryMicHead'", TextView.class);
    // Optional lookups leave the field null when the layout lacks the id, so audio_view_container,
    // mute_container and iv_song_image may be null in the controller.
    target.audio_view_container = Utils.findOptionalViewAsType(source, R.id.audio_view_container, "field 'audio_view_container'", ViewGroup.class);
    target.mute_container = Utils.findOptionalViewAsType(source, R.id.mute_container, "field 'mute_container'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.room_people_num, "field 'roomPeopleNum' and method 'OnClick'");
    // The view is found once, cast to TextView for the field, and reused for the listener.
    target.roomPeopleNum = Utils.castView(view, R.id.room_people_num, "field 'roomPeopleNum'", TextView.class);
    view2131299636 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.iv_song_image = Utils.findOptionalViewAsType(source, R.id.iv_song_image, "field 'iv_song_image'", ImageView.class);
  }

  @Override
  public void unbind() {
    FullLiveController target = this.target;
    // target is cleared first, so a repeated call fails at once instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomCloseView = null;
    target.fullLiveViewLayout = null;
    target.firstMicLayout = null;
    target.firstMicHead = null;
    target.firstMicTextButton = null;
    target.firstMicNickname = null;
    target.firstMicSongName = null;
    target.secondaryMicLayout = null;
    target.secondaryMicDown = null;
    target.secondaryFollowStatus = null;
    target.secondaryMicHead = null;
    target.audio_view_container = null;
    target.mute_container = null;
    target.roomPeopleNum = null;
    target.iv_song_image = null;

    // Removing the listeners drops the anonymous classes' reference to the controller.
    view2131299540.setOnClickListener(null);
    view2131299540 = null;
    view2131299636.setOnClickListener(null);
    view2131299636 = null;
  }
}
