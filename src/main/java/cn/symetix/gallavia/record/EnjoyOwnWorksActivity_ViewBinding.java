/*
 * Butter Knife binding for EnjoyOwnWorksActivity. The constructor looks up each view by id under a
 * root view and stores it in the matching activity field. unbind clears those fields and can run
 * only once. Each lookup fails with an exception naming the field if the id is missing or the view
 * has the wrong type, so the layout must contain every listed id.
 */
package cn.symetix.gallavia.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.LineScoreView;

import com.garretra.kshare.widget.OneLineLyricView;

public class EnjoyOwnWorksActivity_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can reach the activity's fields; set to null on unbind to mark the
   * bindings as cleared.
   */
  private EnjoyOwnWorksActivity target;

  public EnjoyOwnWorksActivity_ViewBinding(EnjoyOwnWorksActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's window are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public EnjoyOwnWorksActivity_ViewBinding(EnjoyOwnWorksActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType casts to the given class; the quoted field description appears in the
    // error if the lookup fails.
    target.mTimerTextEscaped = Utils.findRequiredViewAsType(source, R.id.record_time_escaped_text, "field 'mTimerTextEscaped'", TextView.class);
    target.mTimerTextLeft = Utils.findRequiredViewAsType(source, R.id.seek_bar_text, "field 'mTimerTextLeft'", TextView.class);
    target.mRecordSongName = Utils.findRequiredViewAsType(source, R.id.recordmusic_rl_recordtip, "field 'mRecordSongName'", TextView.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.record_progressbar, "field 'mSeekbar'", SeekBar.class);
    target.record_bg_face = Utils.findRequiredViewAsType(source, R.id.record_bg_face, "field 'record_bg_face'", ImageView.class);
    target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.pause_and_play, "field 'mPlayBtn'", ImageView.class);
    target.tv_mv_event = Utils.findRequiredViewAsType(source, R.id.tv_mv_event, "field 'tv_mv_event'", TextView.class);
    target.tv_addvideo = Utils.findRequiredViewAsType(source, R.id.tv_addvideo, "field 'tv_addvideo'", TextView.class);
    target.iv_score = Utils.findRequiredViewAsType(source, R.id.iv_score, "field 'iv_score'", ImageView.class);
    target.btn_pianduan = Utils.findRequiredViewAsType(source, R.id.btn_pianduan, "field 'btn_pianduan'", TextView.class);
    target.sv_container = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'sv_container'", ScrollView.class);
    target.record_player_layout = Utils.findRequiredViewAsType(source, R.id.record_player_layout, "field 'record_player_layout'", RelativeLayout.class);
    target.musicControllerContainer = Utils.findRequiredViewAsType(source, R.id.playmusic_imgbtn_pauseorplay_layout, "field 'musicControllerContainer'", RelativeLayout.class);
    target.lsv = Utils.findRequiredViewAsType(source, R.id.lsv, "field 'lsv'", LineScoreView.class);
    // Typed as ViewGroup, so any layout container with this id satisfies the binding.
    target.ll_bottom = Utils.findRequiredViewAsType(source, R.id.preview_buttom_btn_layout, "field 'll_bottom'", ViewGroup.class);
    target.btn_upload = Utils.findRequiredViewAsType(source, R.id.preview_btn_upload, "field 'btn_upload'", TextView.class);
    target.btn_rerecord = Utils.findRequiredViewAsType(source, R.id.preview_btn_rerecord, "field 'btn_rerecord'", TextView.class);
    target.btn_hesheng = Utils.findRequiredViewAsType(source, R.id.preview_btn_hechang, "field 'btn_hesheng'", TextView.class);
    target.container_fl = Utils.findRequiredViewAsType(source, R.id.container_fl, "field 'container_fl'", FrameLayout.class);
    target.lyricView = Utils.findRequiredViewAsType(source, R.id.recordmusic_lyricsview_lyric, "field 'lyricView'", OneLineLyricView.class);
  }

  @Override
  public void unbind() {
    EnjoyOwnWorksActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to these views once unbind has run.
    target.mTimerTextEscaped = null;
    target.mTimerTextLeft = null;
    target.mRecordSongName = null;
    target.mSeekbar = null;
    target.record_bg_face = null;
    target.mPlayBtn = null;
    target.tv_mv_event = null;
    target.tv_addvideo = null;
    target.iv_score = null;
    target.btn_pianduan = null;
    target.sv_container = null;
    target.record_player_layout = null;
    target.musicControllerContainer = null;
    target.lsv = null;
    target.ll_bottom = null;
    target.btn_upload = null;
    target.btn_rerecord = null;
    target.btn_hesheng = null;
    target.container_fl = null;
    target.lyricView = null;
  }
}
