/*
 * Fills RecordMusicFragment's view fields from a layout that must contain every listed view. Each
 * lookup is required, so a missing id or a view of the wrong type throws IllegalStateException in
 * the constructor, naming the field. Only tv_climax gets a listener: a debounced click handler
 * that calls climaxOnClick. Its view is saved so that unbind can detach the listener. unbind
 * clears every field and may be called only once.
 */
package cn.symetix.gallavia.record.realtime;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.widget.GLScoreView;

import com.airbnb.lottie.LottieAnimationView;
import com.garretra.kshare.widget.KalaOKLyricView;

import project.android.imageprocessing.FastImageProcessingView;

public class RecordMusicFragment_ViewBinding implements Unbinder {
  private RecordMusicFragment target;

  /**
   * Always non-null once the constructor completes, because the climax lookup is required. unbind
   * relies on this and does not null-check it.
   */
  private View climaxClickView;

  /**
   * Every lookup runs eagerly against source. If one throws partway, the fields assigned before it
   * stay set on the target and no binding object is returned.
   */
  public RecordMusicFragment_ViewBinding(final RecordMusicFragment target, View source) {
    this.target = target;

    View view;
    target.mScoreView = Utils.findRequiredViewAsType(source, R.id.scoreview, "field 'mScoreView'", GLScoreView.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.record_report_btn = Utils.findRequiredViewAsType(source, R.id.record_report_btn, "field 'record_report_btn'", ImageView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
    target.rl_pb = Utils.findRequiredViewAsType(source, R.id.rl_pb, "field 'rl_pb'", RelativeLayout.class);
    // Fields typed as plain View use findRequiredView, which checks presence but does no cast.
    target.ll_s = Utils.findRequiredView(source, R.id.ll_s, "field 'll_s'");
    target.record_start_video_type = Utils.findRequiredView(source, R.id.record_start_video_type, "field 'record_start_video_type'");
    target.record_bg_face = Utils.findRequiredViewAsType(source, R.id.record_bg_face, "field 'record_bg_face'", RelativeLayout.class);
    target.record_video = Utils.findRequiredViewAsType(source, R.id.record_video, "field 'record_video'", FastImageProcessingView.class);
    target.record_layout_1 = Utils.findRequiredViewAsType(source, R.id.record_layout_1, "field 'record_layout_1'", RelativeLayout.class);
    target.ll_video_setting = Utils.findRequiredView(source, R.id.ll_video_setting, "field 'll_video_setting'");
    target.record_ing_bottom = Utils.findRequiredView(source, R.id.record_ing_bottom, "field 'record_ing_bottom'");
    target.two_line_lyricview = Utils.findRequiredViewAsType(source, R.id.recordmusic_lyricsview_lyric_video, "field 'two_line_lyricview'", KalaOKLyricView.class);
    target.tv_achievement = Utils.findRequiredViewAsType(source, R.id.tv_achievement, "field 'tv_achievement'", TextView.class);
    target.tv_s = Utils.findRequiredViewAsType(source, R.id.tv_s, "field 'tv_s'", TextView.class);
    target.rl_hechang_cover = Utils.findRequiredView(source, R.id.rl_hechang_cover, "field 'rl_hechang_cover'");
    target.record_txt_audio = Utils.findRequiredView(source, R.id.record_txt_audio, "field 'record_txt_audio'");
    target.ll_skipheader = Utils.findRequiredView(source, R.id.ll_skipheader, "field 'll_skipheader'");
    target.tv_timeleft = Utils.findRequiredViewAsType(source, R.id.tv_timeleft, "field 'tv_timeleft'", TextView.class);
    target.tv_skipheader = Utils.findRequiredView(source, R.id.tv_skipheader, "field 'tv_skipheader'");
    target.iv_skipheader = Utils.findRequiredView(source, R.id.iv_skipheader, "field 'iv_skipheader'");
    target.ll_skipfooter = Utils.findRequiredView(source, R.id.ll_skipfooter, "field 'll_skipfooter'");
    target.tv_skipfooter = Utils.findRequiredView(source, R.id.tv_skipfooter, "field 'tv_skipfooter'");
    target.iv_skipfooter = Utils.findRequiredView(source, R.id.iv_skipfooter, "field 'iv_skipfooter'");
    target.download_button = Utils.findRequiredViewAsType(source, R.id.download_button, "field 'download_button'", TextView.class);
    // The field name mMixVideoTouchView differs from the id record_mixvideo_touchview. Renaming
    // either one means keeping this lookup in step.
    target.mMixVideoTouchView = Utils.findRequiredViewAsType(source, R.id.record_mixvideo_touchview, "field 'mMixVideoTouchView'", MixVideoTouchView.class);
    // The description names both the field and the handler method, so a missing tv_climax produces
    // an error that points at both bindings.
    view = Utils.findRequiredView(source, R.id.tv_climax, "field 'tv_climax' and method 'climaxOnClick'");
    // castView throws IllegalStateException if the found view is not a TextView. A non-null view
    // is already guaranteed by the required lookup above.
    target.tv_climax = Utils.castView(view, R.id.tv_climax, "field 'tv_climax'", TextView.class);
    climaxClickView = view;
    // Debounced: once a click is handled, more taps are ignored until the main thread runs the
    // posted re-enable. A quick double tap therefore calls climaxOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.climaxOnClick(p0);
      }
    });
    target.mDownloadAnimation = Utils.findRequiredViewAsType(source, R.id.download_animation_view, "field 'mDownloadAnimation'", LottieAnimationView.class);
    target.iv_test = Utils.findRequiredViewAsType(source, R.id.iv_test, "field 'iv_test'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecordMusicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the stored target before clearing anything makes a repeated unbind fail fast with
    // IllegalStateException.
    this.target = null;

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
    target.ll_skipheader = null;
    target.tv_timeleft = null;
    target.tv_skipheader = null;
    target.iv_skipheader = null;
    target.ll_skipfooter = null;
    target.tv_skipfooter = null;
    target.iv_skipfooter = null;
    target.download_button = null;
    target.mMixVideoTouchView = null;
    target.tv_climax = null;
    target.mDownloadAnimation = null;
    target.iv_test = null;

    // No null check is needed because a successful constructor always set this view. Removing the
    // listener drops the anonymous handler that captured the fragment.
    climaxClickView.setOnClickListener(null);
    climaxClickView = null;
  }
}
