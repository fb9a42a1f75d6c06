/*
 * Looks up the four ImageViews of one grid cell and stores them in the holder. Each lookup throws
 * if the item layout lacks the id or the view is not an ImageView. No listeners are set here, so
 * unbind only nulls the fields. It may run once per binding.
 */
package cn.gallavia.djshow;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class DJResMetaAdapter$ResMetaInfoViewHolder_ViewBinding implements Unbinder {
  private DJResMetaAdapter.ResMetaInfoViewHolder target;

  public DJResMetaAdapter$ResMetaInfoViewHolder_ViewBinding(DJResMetaAdapter.ResMetaInfoViewHolder target,
      View source) {
    this.target = target;

    target.iv_res_icon = Utils.findRequiredViewAsType(source, R.id.iv_res_icon, "field 'iv_res_icon'", ImageView.class);
    target.iv_delete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
    target.iv_gif_tag = Utils.findRequiredViewAsType(source, R.id.iv_gif_tag, "field 'iv_gif_tag'", ImageView.class);
    target.iv_play_tag = Utils.findRequiredViewAsType(source, R.id.iv_play_tag, "field 'iv_play_tag'", ImageView.class);
  }

  @Override
  public void unbind() {
    DJResMetaAdapter.ResMetaInfoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_res_icon = null;
    target.iv_delete = null;
    target.iv_gif_tag = null;
    target.iv_play_tag = null;
  }
}
