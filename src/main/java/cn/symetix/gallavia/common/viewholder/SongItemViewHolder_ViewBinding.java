/*
 * Binds and releases the view fields of a SongItemViewHolder. The constructor looks up every field
 * in the row by id and stores it on the target, and unbind clears them again. ButterKnife.bind in
 * SongItemViewHolder.createViewHolder reaches this constructor, so the fields set here must match
 * the @BindView annotations there, id for id.
 */
package cn.symetix.gallavia.common.viewholder;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a non-null value is what lets unbind detect a second call.
   */
  private SongItemViewHolder target;

  public SongItemViewHolder_ViewBinding(SongItemViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException naming the field when the id is absent from
    // source, so a layout missing any of these views fails at bind time rather than later.
    target.song_item_btn_layout = Utils.findRequiredView(source, R.id.song_item_btn_layout, "field 'song_item_btn_layout'");
    target.song_has_downloaded = Utils.findRequiredView(source, R.id.song_have_downloeded, "field 'song_has_downloaded'");
    // The AsType variants also cast the view, failing with an error that names the field when it
    // has a different type.
    target.layout = Utils.findRequiredViewAsType(source, R.id.song_item_layout, "field 'layout'", RelativeLayout.class);
    target.song_pic = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'song_pic'", ImageView.class);
    target.singer_name = Utils.findRequiredViewAsType(source, R.id.song_item_singer, "field 'singer_name'", TextView.class);
    target.song_name = Utils.findRequiredViewAsType(source, R.id.song_item_name, "field 'song_name'", TextView.class);
    target.download_button = Utils.findRequiredViewAsType(source, R.id.song_item_btn, "field 'download_button'", Button.class);
    target.song_has_pitch = Utils.findRequiredViewAsType(source, R.id.song_has_pitch, "field 'song_has_pitch'", TextView.class);
    target.tv_grade = Utils.findRequiredViewAsType(source, R.id.song_grade, "field 'tv_grade'", TextView.class);
    target.tv_ismv = Utils.findRequiredViewAsType(source, R.id.tv_ismv, "field 'tv_ismv'", TextView.class);
    target.tv_song_type = Utils.findRequiredViewAsType(source, R.id.tv_song_type, "field 'tv_song_type'", TextView.class);
    target.mHeChangCount = Utils.findRequiredViewAsType(source, R.id.song_item_hechang_count, "field 'mHeChangCount'", TextView.class);
    target.song_addtime = Utils.findRequiredViewAsType(source, R.id.song_item_add_time, "field 'song_addtime'", TextView.class);
    target.song_record_duration = Utils.findRequiredViewAsType(source, R.id.song_record_duration, "field 'song_record_duration'", TextView.class);
    target.song_playing_anim = Utils.findRequiredViewAsType(source, R.id.song_playing_anim, "field 'song_playing_anim'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SongItemViewHolder target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is detached before its fields are cleared, so afterwards neither this binding nor
    // the holder keeps references to the row's views.
    this.target = null;

    target.song_item_btn_layout = null;
    target.song_has_downloaded = null;
    target.layout = null;
    target.song_pic = null;
    target.singer_name = null;
    target.song_name = null;
    target.download_button = null;
    target.song_has_pitch = null;
    target.tv_grade = null;
    target.tv_ismv = null;
    target.tv_song_type = null;
    target.mHeChangCount = null;
    target.song_addtime = null;
    target.song_record_duration = null;
    target.song_playing_anim = null;
  }
}
