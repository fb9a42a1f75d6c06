/*
 * Wires the views of the video player screen into fields of a VideoPlayActivity and routes clicks
 * on five of them to its onClick method. The constructor looks up each id under a source view and
 * casts it to the field's type. For each clickable view it also keeps the view in a private field
 * and attaches a debounced listener. unbind must follow the constructor and may run only once: it
 * nulls the activity's fields, then detaches the listeners through the kept views.
 */
package cn.gallavia.djshow;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.ui.PlayerVideoView;

public class VideoPlayActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value here marks the bindings as cleared.
   */
  private VideoPlayActivity target;

  /**
   * These five fields keep the clickable views themselves, so unbind can still detach their
   * listeners after the activity's fields have been nulled.
   */
  private View viewVideoNormal;

  private View viewVideoClose;

  private View viewVideoMore;

  private View viewVideoFullscreen;

  private View viewReplayIcon;

  public VideoPlayActivity_ViewBinding(VideoPlayActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set; every lookup
    // below is a required one and fails when an id is absent.
    this(target, target.getWindow().getDecorView());
  }

  public VideoPlayActivity_ViewBinding(final VideoPlayActivity target, View source) {
    this.target = target;

    View view;
    target.dj_ltt_player = Utils.findRequiredViewAsType(source, R.id.dj_ltt_player, "field 'dj_ltt_player'", PlayerVideoView.class);
    // The same four steps repeat for each clickable view: find it, cast it into the typed activity
    // field, keep the raw view for unbind, and attach the listener. The quoted text only names the
    // field and method in the failure message.
    view = Utils.findRequiredView(source, R.id.app_comment_video_normal, "field 'app_comment_video_normal' and method 'onClick'");
    target.app_comment_video_normal = Utils.castView(view, R.id.app_comment_video_normal, "field 'app_comment_video_normal'", ImageView.class);
    viewVideoNormal = view;
    // The debouncing listener ignores further clicks that arrive right after one it has just
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five listeners call the same onClick, so the activity must branch on v's id to tell
        // the normal, close, more, fullscreen and replay views apart.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_comment_video_close, "field 'app_comment_video_close' and method 'onClick'");
    target.app_comment_video_close = Utils.castView(view, R.id.app_comment_video_close, "field 'app_comment_video_close'", ImageView.class);
    viewVideoClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_comment_video_more, "field 'app_comment_video_more' and method 'onClick'");
    target.app_comment_video_more = Utils.castView(view, R.id.app_comment_video_more, "field 'app_comment_video_more'", ImageView.class);
    viewVideoMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_comment_video_fullscreen, "field 'app_comment_video_fullscreen' and method 'onClick'");
    target.app_comment_video_fullscreen = Utils.castView(view, R.id.app_comment_video_fullscreen, "field 'app_comment_video_fullscreen'", ImageView.class);
    viewVideoFullscreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The following views get fields only and no listener, so the play icon and seek bar are not
    // wired for clicks here; v_bg is kept as a plain View with no cast.
    target.rl_comment_bottom_container = Utils.findRequiredViewAsType(source, R.id.rl_comment_bottom_container, "field 'rl_comment_bottom_container'", RelativeLayout.class);
    target.app_comment_video_currentTime = Utils.findRequiredViewAsType(source, R.id.app_comment_video_currentTime, "field 'app_comment_video_currentTime'", TextView.class);
    target.app_comment_video_endTime = Utils.findRequiredViewAsType(source, R.id.app_comment_video_endTime, "field 'app_comment_video_endTime'", TextView.class);
    target.app_comment_video_seekBar = Utils.findRequiredViewAsType(source, R.id.app_comment_video_seekBar, "field 'app_comment_video_seekBar'", SeekBar.class);
    target.app_comment_video_play = Utils.findRequiredViewAsType(source, R.id.app_comment_video_play, "field 'app_comment_video_play'", ImageView.class);
    target.v_bg = Utils.findRequiredView(source, R.id.v_bg, "field 'v_bg'");
    view = Utils.findRequiredView(source, R.id.iv_replay_icon, "field 'iv_replay_icon' and method 'onClick'");
    target.iv_replay_icon = Utils.castView(view, R.id.iv_replay_icon, "field 'iv_replay_icon'", ImageView.class);
    viewReplayIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    VideoPlayActivity target = this.target;
    // Reading target into a local and nulling the field first makes a second unbind throw instead
    // of touching already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dj_ltt_player = null;
    target.app_comment_video_normal = null;
    target.app_comment_video_close = null;
    target.app_comment_video_more = null;
    target.app_comment_video_fullscreen = null;
    target.rl_comment_bottom_container = null;
    target.app_comment_video_currentTime = null;
    target.app_comment_video_endTime = null;
    target.app_comment_video_seekBar = null;
    target.app_comment_video_play = null;
    target.v_bg = null;
    target.iv_replay_icon = null;

    // Each anonymous listener captures target, so removing them stops the views from keeping the
    // activity reachable.
    viewVideoNormal.setOnClickListener(null);
    viewVideoNormal = null;
    viewVideoClose.setOnClickListener(null);
    viewVideoClose = null;
    viewVideoMore.setOnClickListener(null);
    viewVideoMore = null;
    viewVideoFullscreen.setOnClickListener(null);
    viewVideoFullscreen = null;
    viewReplayIcon.setOnClickListener(null);
    viewReplayIcon = null;
  }
}
