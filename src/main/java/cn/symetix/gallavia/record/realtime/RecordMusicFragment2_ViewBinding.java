/*
 * Fills RecordMusicFragment2's view fields from the layout passed in as source. Almost every
 * lookup tolerates a missing id and leaves the field null, so the fragment can run on layouts that
 * hold only some of these views. Four views get debounced click listeners that call back into the
 * fragment. The binding keeps its own reference to each of those four so that unbind can detach
 * the listeners later. All binding happens in the constructor, and unbind may run only once after
 * it: it clears every field on the target and then removes the listeners.
 */
package cn.symetix.gallavia.record.realtime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.widget.GLScoreView2;

import com.airbnb.lottie.LottieAnimationView;
import com.garretra.kshare.widget.KalaOKLyricView;

import org.cocos2dx.lib.Cocos2dxSurfaceView;

public class RecordMusicFragment2_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind. It becomes null at the start of unbind, which is how a
   * second unbind call is detected and rejected.
   */
  private RecordMusicFragment2 target;

  /**
   * Kept only so unbind can remove this view's click listener. It stays null when the layout has
   * no such view, so unbind checks it before use. The same holds for the other three click-view
   * fields below.
   */
  private View recordSongFragmentClickView;

  private View themeClickView;

  private View mvTopicClickView;

  private View climaxClickView;

  /**
   * Searches the whole source tree eagerly, once. target is final because the anonymous listeners
   * capture it and call the fragment directly. Only record_video_surface is required: if that id
   * is absent or not a FrameLayout, ButterKnife throws IllegalStateException naming the field. Any
   * fields assigned before that line remain set on the target.
   */
  public RecordMusicFragment2_ViewBinding(final RecordMusicFragment2 target, View source) {
    this.target = target;

    View view;
    target.btn_video11 = Utils.findOptionalViewAsType(source, R.id.btn_video11, "field 'btn_video11'", LinearLayout.class);
    target.btn_video11_iv = Utils.findOptionalViewAsType(source, R.id.btn_video11_iv, "field 'btn_video11_iv'", ImageView.class);
    // Fields typed as plain View use findViewById directly. No cast is needed, and an absent id
    // simply yields null, as the optional lookups do.
    target.record_btn_voice_video = source.findViewById(R.id.record_btn_voice_video);
    target.record_btn_original = Utils.findOptionalViewAsType(source, R.id.record_btn_original, "field 'record_btn_original'", TextView.class);
    // This is the only required lookup in the constructor. Every other field here may legitimately
    // be null.
    target.record_video_surface = Utils.findRequiredViewAsType(source, R.id.record_video_surface, "field 'record_video_surface'", FrameLayout.class);
    target.theme_video_view = Utils.findOptionalViewAsType(source, R.id.theme_video_view, "field 'theme_video_view'", PlayerImageView.class);
    target.jiege_container = Utils.findOptionalViewAsType(source, R.id.jiege_container, "field 'jiege_container'", FrameLayout.class);
    // The field is assigned even when the lookup returns null. The listener and the saved click
    // view are set only when the view exists.
    view = source.findViewById(R.id.record_btn_song_fragment);
    target.record_btn_song_fragment = view;
    if (view != null) {
      recordSongFragmentClickView = view;
      // ButterKnife's debouncing listener ignores further clicks on debounced views until the main
      // thread runs the re-enable it posts after a handled click. A quick double tap therefore
      // reaches fragmentClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // record_btn_song_fragment and btn_theme both route here with the clicked view.
          // fragmentClick must therefore tell them apart by p0, for example by its id.
          target.fragmentClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.btn_theme);
    target.btn_theme = view;
    if (view != null) {
      themeClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.fragmentClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.record_btn_mv_topic);
    target.record_btn_mv_topic = view;
    if (view != null) {
      mvTopicClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Unlike the other three handlers, this one passes no view, so mvTopicClick cannot see
          // which view was tapped.
          target.mvTopicClick();
        }
      });
    }
    target.top_shadow = source.findViewById(R.id.top_shadow);
    target.mScoreView = Utils.findOptionalViewAsType(source, R.id.scoreview, "field 'mScoreView'", GLScoreView2.class);
    // ScoreAnimView has no import, so it resolves to a type in this same package. DragLyricView on
    // a later line does the same.
    target.score_anim_view = Utils.findOptionalViewAsType(source, R.id.score_anim_view, "field 'score_anim_view'", ScoreAnimView.class);
    target.head_title = Utils.findOptionalViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.record_report_btn = Utils.findOptionalViewAsType(source, R.id.record_report_btn, "field 'record_report_btn'", ImageView.class);
    target.pb = Utils.findOptionalViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.tv_score = Utils.findOptionalViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
    target.rl_pb = Utils.findOptionalViewAsType(source, R.id.rl_pb, "field 'rl_pb'", RelativeLayout.class);
    target.ll_s = source.findViewById(R.id.ll_s);
    target.record_start_video_type = source.findViewById(R.id.record_start_video_type);
    target.record_bg_face = Utils.findOptionalViewAsType(source, R.id.record_bg_face, "field 'record_bg_face'", RelativeLayout.class);
    target.record_layout_1 = Utils.findOptionalViewAsType(source, R.id.record_layout_1, "field 'record_layout_1'", RelativeLayout.class);
    target.header_layout = source.findViewById(R.id.header_layout);
    target.ll_video_setting = source.findViewById(R.id.ll_video_setting);
    target.record_ing_bottom = source.findViewById(R.id.record_ing_bottom);
    target.recordmusic_lyricsview_lyric = Utils.findOptionalViewAsType(source, R.id.recordmusic_lyricsview_lyric, "field 'recordmusic_lyricsview_lyric'", DragLyricView.class);
    target.iv_toogle_loop = source.findViewById(R.id.iv_toogle_loop);
    target.loop_container = source.findViewById(R.id.loop_container);
    // The field name differs from the id: two_line_lyricview is bound from
    // recordmusic_lyricsview_lyric_video. Renaming either one means keeping this lookup in step.
    target.two_line_lyricview = Utils.findOptionalViewAsType(source, R.id.recordmusic_lyricsview_lyric_video, "field 'two_line_lyricview'", KalaOKLyricView.class);
    target.tv_achievement = Utils.findOptionalViewAsType(source, R.id.tv_achievement, "field 'tv_achievement'", TextView.class);
    target.tv_s = Utils.findOptionalViewAsType(source, R.id.tv_s, "field 'tv_s'", TextView.class);
    target.record_txt_audio = source.findViewById(R.id.record_txt_audio);
    target.record_txt_video = source.findViewById(R.id.record_txt_video);
    target.ll_skipheader = source.findViewById(R.id.ll_skipheader);
    target.tv_timeleft = Utils.findOptionalViewAsType(source, R.id.tv_timeleft, "field 'tv_timeleft'", TextView.class);
    target.tv_skipheader = source.findViewById(R.id.tv_skipheader);
    target.iv_skipheader = source.findViewById(R.id.iv_skipheader);
    target.ll_skipfooter = source.findViewById(R.id.ll_skipfooter);
    target.tv_skipfooter = source.findViewById(R.id.tv_skipfooter);
    target.iv_skipfooter = source.findViewById(R.id.iv_skipfooter);
    target.download_button = Utils.findOptionalViewAsType(source, R.id.download_button, "field 'download_button'", TextView.class);
    target.record_mixvideo_touchview = Utils.findOptionalViewAsType(source, R.id.record_mixvideo_touchview, "field 'record_mixvideo_touchview'", MixVideoTouchView.class);
    view = source.findViewById(R.id.tv_climax);
    // castView passes a null view through unchanged. It throws IllegalStateException only when the
    // view exists but is not a TextView. A layout without tv_climax therefore leaves the field
    // null and attaches no listener.
    target.tv_climax = Utils.castView(view, R.id.tv_climax, "field 'tv_climax'", TextView.class);
    if (view != null) {
      climaxClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.climaxOnClick(p0);
        }
      });
    }
    target.mDownloadAnimation = Utils.findOptionalViewAsType(source, R.id.download_animation_view, "field 'mDownloadAnimation'", LottieAnimationView.class);
    target.record_start_bottom = source.findViewById(R.id.record_start_bottom);
    target.bigMvPreviewParent = Utils.findOptionalViewAsType(source, R.id.big_mv_preview_parent, "field 'bigMvPreviewParent'", FrameLayout.class);
    target.bigMvPreviewView = Utils.findOptionalViewAsType(source, R.id.big_mv_preview_view, "field 'bigMvPreviewView'", Cocos2dxSurfaceView.class);
    target.mvEventTop = Utils.findOptionalViewAsType(source, R.id.tv_mv_event_top, "field 'mvEventTop'", TextView.class);
    target.mvEventBottom = Utils.findOptionalViewAsType(source, R.id.tv_mv_event_bottom, "field 'mvEventBottom'", TextView.class);
    target.douyin_board_container = Utils.findOptionalViewAsType(source, R.id.douyin_board_container, "field 'douyin_board_container'", ViewGroup.class);
    target.change_face_parent = Utils.findOptionalViewAsType(source, R.id.change_face_parent, "field 'change_face_parent'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    // Reading target into a local and nulling the field first means a second unbind throws at once
    // instead of clearing fields again.
    RecordMusicFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the fragment must not use any of these fields. Each one is null until a new
    // binding is made against a fresh layout.
    target.btn_video11 = null;
    target.btn_video11_iv = null;
    target.record_btn_voice_video = null;
    target.record_btn_original = null;
    target.record_video_surface = null;
    target.theme_video_view = null;
    target.jiege_container = null;
    target.record_btn_song_fragment = null;
    target.btn_theme = null;
    target.record_btn_mv_topic = null;
    target.top_shadow = null;
    target.mScoreView = null;
    target.score_anim_view = null;
    target.head_title = null;
    target.record_report_btn = null;
    target.pb = null;
    target.tv_score = null;
    target.rl_pb = null;
    target.ll_s = null;
    target.record_start_video_type = null;
    target.record_bg_face = null;
    target.record_layout_1 = null;
    target.header_layout = null;
    target.ll_video_setting = null;
    target.record_ing_bottom = null;
    target.recordmusic_lyricsview_lyric = null;
    target.iv_toogle_loop = null;
    target.loop_container = null;
    target.two_line_lyricview = null;
    target.tv_achievement = null;
    target.tv_s = null;
    target.record_txt_audio = null;
    target.record_txt_video = null;
    target.ll_skipheader = null;
    target.tv_timeleft = null;
    target.tv_skipheader = null;
    target.iv_skipheader = null;
    target.ll_skipfooter = null;
    target.tv_skipfooter = null;
    target.iv_skipfooter = null;
    target.download_button = null;
    target.record_mixvideo_touchview = null;
    target.tv_climax = null;
    target.mDownloadAnimation = null;
    target.record_start_bottom = null;
    target.bigMvPreviewParent = null;
    target.bigMvPreviewView = null;
    target.mvEventTop = null;
    target.mvEventBottom = null;
    target.douyin_board_container = null;
    target.change_face_parent = null;

    // The null checks are needed because any of the four clickable views may be missing from the
    // layout. Detaching each listener releases the anonymous object that captured the fragment.
    if (recordSongFragmentClickView != null) {
      recordSongFragmentClickView.setOnClickListener(null);
      recordSongFragmentClickView = null;
    }
    if (themeClickView != null) {
      themeClickView.setOnClickListener(null);
      themeClickView = null;
    }
    if (mvTopicClickView != null) {
      mvTopicClickView.setOnClickListener(null);
      mvTopicClickView = null;
    }
    if (climaxClickView != null) {
      climaxClickView.setOnClickListener(null);
      climaxClickView = null;
    }
  }
}
