/*
 * Generated ButterKnife binding. Its constructor looks up the nine views of one history list row
 * by id and stores them in the matching ViewHolder fields, and unbind sets those fields back to
 * null. Each lookup uses a required-view helper, so a row layout that lacks any of these ids fails
 * at bind time, and the error names the quoted field.
 */
package cn.symetix.gallavia.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PlayListHistoryFragment$ViewHolder_ViewBinding implements Unbinder {
  private PlayListHistoryFragment.ViewHolder target;

  @UiThread
  public PlayListHistoryFragment$ViewHolder_ViewBinding(PlayListHistoryFragment.ViewHolder target, View source) {
    this.target = target;

    target.song_item_layout = Utils.findRequiredViewAsType(source, R.id.song_item_layout, "field 'song_item_layout'", LinearLayout.class);
    target.song_item_image = Utils.findRequiredViewAsType(source, R.id.song_item_image, "field 'song_item_image'", ImageView.class);
    target.song_item_name = Utils.findRequiredViewAsType(source, R.id.song_item_name, "field 'song_item_name'", TextView.class);
    target.song_item_singer = Utils.findRequiredViewAsType(source, R.id.song_item_singer, "field 'song_item_singer'", TextView.class);
    target.tv_ismv = Utils.findRequiredViewAsType(source, R.id.tv_ismv, "field 'tv_ismv'", TextView.class);
    // The field name differs from the id here: tv_heOrinvite is bound from R.id.tv_song_type.
    target.tv_heOrinvite = Utils.findRequiredViewAsType(source, R.id.tv_song_type, "field 'tv_heOrinvite'", TextView.class);
    target.song_playing_anim = Utils.findRequiredViewAsType(source, R.id.song_playing_anim, "field 'song_playing_anim'", ImageView.class);
    // This lookup is untyped because the field is declared as a plain View.
    target.song_item_btn_layout = Utils.findRequiredView(source, R.id.song_item_btn_layout, "field 'song_item_btn_layout'");
    target.iv_context_menu = Utils.findRequiredViewAsType(source, R.id.iv_context_menu, "field 'iv_context_menu'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayListHistoryFragment.ViewHolder target = this.target;
    // Unbinding works only once: target is cleared before the fields, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.song_item_layout = null;
    target.song_item_image = null;
    target.song_item_name = null;
    target.song_item_singer = null;
    target.tv_ismv = null;
    target.tv_heOrinvite = null;
    target.song_playing_anim = null;
    target.song_item_btn_layout = null;
    target.iv_context_menu = null;
  }
}
