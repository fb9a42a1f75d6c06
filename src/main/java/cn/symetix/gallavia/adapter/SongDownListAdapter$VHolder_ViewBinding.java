/*
 * Binds the view fields of a SongDownListAdapter.VHolder to the children of an inflated row, and
 * later clears them. The constructor runs once per holder: it looks up each child by resource id
 * and assigns it to the matching holder field. unbind releases those references and can succeed
 * only once per binding.
 */
package cn.symetix.gallavia.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongDownListAdapter$VHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. unbind sets it to null, which is how a second unbind call is detected.
   */
  private SongDownListAdapter.VHolder target;

  /**
   * Each lookup uses ButterKnife's required-view helpers, which throw when the id is absent from
   * source. A row layout missing any of these ids therefore fails when the holder is created, not
   * later when it is bound. The quoted string names the field in that error.
   */
  public SongDownListAdapter$VHolder_ViewBinding(SongDownListAdapter.VHolder target, View source) {
    this.target = target;

    target.song_item_btn_layout = Utils.findRequiredView(source, R.id.song_item_btn_layout, "field 'song_item_btn_layout'");
    // The downloaded marker is bound to the song_have_downloeded id. The adapter also looks up
    // that same id directly with findViewById.
    target.song_has_downloaded = Utils.findRequiredView(source, R.id.song_have_downloeded, "field 'song_has_downloaded'");
    // The AsType variants also cast the found view to the given class and fail if the view is of
    // another type.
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
  public void unbind() {
    SongDownListAdapter.VHolder target = this.target;
    // Reading and clearing the target before nulling the fields makes a repeated unbind fail here
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
