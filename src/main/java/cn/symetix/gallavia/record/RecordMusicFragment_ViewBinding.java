/*
 * Looks up the views of a RecordMusicFragment's layout and stores them in the fragment's fields,
 * then clears those fields again on unbind. The constructor takes the fragment and its root view
 * and resolves each field by resource id through Butterknife's Utils. unbind releases the same
 * fields, so the fragment keeps no view references after its view is torn down. The constructor
 * runs once before unbind, and unbind may run only once for each binding.
 */
package cn.symetix.gallavia.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.widget.GLScoreView;

import com.airbnb.lottie.LottieAnimationView;
import com.garretra.kshare.widget.KalaOKLyricView;

import project.android.imageprocessing.FastImageProcessingView;

public class RecordMusicFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields were filled. unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private RecordMusicFragment target;

  /**
   * Each lookup throws IllegalStateException naming the field if source lacks the id. The typed
   * lookups also fail if the view has a different class, so a layout change shows up here rather
   * than as a later NullPointerException.
   */
  public RecordMusicFragment_ViewBinding(RecordMusicFragment target, View source) {
    this.target = target;

    target.mScoreView = Utils.findRequiredViewAsType(source, R.id.scoreview, "field 'mScoreView'", GLScoreView.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.record_report_btn = Utils.findRequiredViewAsType(source, R.id.record_report_btn, "field 'record_report_btn'", ImageView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
    target.rl_pb = Utils.findRequiredViewAsType(source, R.id.rl_pb, "field 'rl_pb'", RelativeLayout.class);
    // This untyped lookup returns a plain View, so no class check is made for this field.
    target.ll_s = Utils.findRequiredView(source, R.id.ll_s, "field 'll_s'");
    target.record_start_video_type = Utils.findRequiredView(source, R.id.record_start_video_type, "field 'record_start_video_type'");
    target.record_bg_face = Utils.findRequiredViewAsType(source, R.id.record_bg_face, "field 'record_bg_face'", RelativeLayout.class);
    target.record_video = Utils.findRequiredViewAsType(source, R.id.record_video, "field 'record_video'", FastImageProcessingView.class);
    target.record_layout_1 = Utils.findRequiredViewAsType(source, R.id.record_layout_1, "field 'record_layout_1'", RelativeLayout.class);
    target.ll_video_setting = Utils.findRequiredView(source, R.id.ll_video_setting, "field 'll_video_setting'");
    target.record_ing_bottom = Utils.findRequiredView(source, R.id.record_ing_bottom, "field 'record_ing_bottom'");
    // The field name and the resource id differ here, so renaming either side must keep this
    // pairing. The quoted field name only feeds the error message.
    target.two_line_lyricview = Utils.findRequiredViewAsType(source, R.id.recordmusic_lyricsview_lyric_video, "field 'two_line_lyricview'", KalaOKLyricView.class);
    target.tv_achievement = Utils.findRequiredViewAsType(source, R.id.tv_achievement, "field 'tv_achievement'", TextView.class);
    target.tv_s = Utils.findRequiredViewAsType(source, R.id.tv_s, "field 'tv_s'", TextView.class);
    target.rl_hechang_cover = Utils.findRequiredView(source, R.id.rl_hechang_cover, "field 'rl_hechang_cover'");
    target.record_txt_audio = Utils.findRequiredView(source, R.id.record_txt_audio, "field 'record_txt_audio'");
    target.download_button = Utils.findRequiredViewAsType(source, R.id.download_button, "field 'download_button'", TextView.class);
    target.mMixVideoTouchView = Utils.findRequiredViewAsType(source, R.id.record_mixvideo_touchview, "field 'mMixVideoTouchView'", MixVideoTouchView.class);
    target.tv_climax = Utils.findRequiredViewAsType(source, R.id.tv_climax, "field 'tv_climax'", TextView.class);
    target.mDownloadAnimation = Utils.findRequiredViewAsType(source, R.id.download_animation_view, "field 'mDownloadAnimation'", LottieAnimationView.class);
    target.iv_test = Utils.findRequiredViewAsType(source, R.id.iv_test, "field 'iv_test'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecordMusicFragment target = this.target;
    // Clearing this.target before nulling the fields makes unbind one-shot: a repeated call hits
    // this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled here. A field added there must also be added
    // to this list, or the fragment keeps a reference to a detached view.
    target.mScoreView = null;
    target.head_title = null;
    target.record_report_btn = null;
    target.pb = null;
    target.tv_score = null;
    target.rl_pb = null;
    target.ll_s = null;
    target.record_start_video_type = null;
    target.record_bg_face = null;
    target.record_video = null;
    target.record_layout_1 = null;
    target.ll_video_setting = null;
    target.record_ing_bottom = null;
    target.two_line_lyricview = null;
    target.tv_achievement = null;
    target.tv_s = null;
    target.rl_hechang_cover = null;
    target.record_txt_audio = null;
    target.download_button = null;
    target.mMixVideoTouchView = null;
    target.tv_climax = null;
    target.mDownloadAnimation = null;
    target.iv_test = null;
  }
}
