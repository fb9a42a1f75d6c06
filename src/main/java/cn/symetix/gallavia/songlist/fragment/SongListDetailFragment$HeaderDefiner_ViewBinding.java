/*
 * Fills the view fields of a SongListDetailFragment.HeaderDefiner from an inflated header and
 * clears them again. The constructor looks up each id under the given root view and stores it in
 * the matching public field. ButterKnife's findRequired helpers throw if a view is missing or has
 * the wrong type. unbind nulls every field and works once; a second call throws.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongListDetailFragment$HeaderDefiner_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null, which is how a repeated unbind is detected.
   */
  private SongListDetailFragment.HeaderDefiner target;

  @UiThread
  public SongListDetailFragment$HeaderDefiner_ViewBinding(
      SongListDetailFragment.HeaderDefiner target, View source) {
    this.target = target;

    // Lookups search under source, the header root, not the fragment layout. user_info_ll,
    // ll_forword and ll_collect stay plain View because the fragment only sets click listeners on
    // them.
    target.user_info_ll = Utils.findRequiredView(source, R.id.user_info_ll, "field 'user_info_ll'");
    target.rl_add_song = Utils.findRequiredViewAsType(source, R.id.rl_add_song, "field 'rl_add_song'", ViewGroup.class);
    target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    target.iv_collect = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'iv_collect'", ImageView.class);
    target.iv_head_icon = Utils.findRequiredViewAsType(source, R.id.iv_head_icon, "field 'iv_head_icon'", ImageView.class);
    target.iv_batch = Utils.findRequiredViewAsType(source, R.id.iv_batch, "field 'iv_batch'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.rl_ctrl = Utils.findRequiredViewAsType(source, R.id.rl_ctrl, "field 'rl_ctrl'", ViewGroup.class);
    target.tv_playall = Utils.findRequiredViewAsType(source, R.id.tv_playall, "field 'tv_playall'", TextView.class);
    target.ll_play = Utils.findRequiredViewAsType(source, R.id.ll_play, "field 'll_play'", ViewGroup.class);
    target.ll_forword = Utils.findRequiredView(source, R.id.ll_forword, "field 'll_forword'");
    target.ll_collect = Utils.findRequiredView(source, R.id.ll_collect, "field 'll_collect'");
  }

  @Override
  public void unbind() {
    SongListDetailFragment.HeaderDefiner target = this.target;
    // Makes unbind single use: a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the holder from keeping references to the header views after
    // unbinding.
    target.user_info_ll = null;
    target.rl_add_song = null;
    target.iv_bg = null;
    target.iv_cover = null;
    target.iv_collect = null;
    target.iv_head_icon = null;
    target.iv_batch = null;
    target.tv_title = null;
    target.tv_username = null;
    target.tv_desc = null;
    target.rl_ctrl = null;
    target.tv_playall = null;
    target.ll_play = null;
    target.ll_forword = null;
    target.ll_collect = null;
  }
}
