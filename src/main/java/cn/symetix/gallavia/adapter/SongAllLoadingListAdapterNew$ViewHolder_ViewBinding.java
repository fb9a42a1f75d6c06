/*
 * Binds the views of a SongAllLoadingListAdapterNew ViewHolder. The parent binding fills the
 * shared song-row fields first, then this one fills the new and old row containers and the
 * more-text view; unbind clears them again.
 */
package cn.symetix.gallavia.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.common.viewholder.SongItemViewHolder_ViewBinding;

/**
 * Binds the song row's fields (through SongItemViewHolder_ViewBinding) and the three this ViewHolder adds: the
 * old row, the "load more" row and its text.
 */
public class SongAllLoadingListAdapterNew$ViewHolder_ViewBinding extends SongItemViewHolder_ViewBinding {
  private SongAllLoadingListAdapterNew.ViewHolder target;

  public SongAllLoadingListAdapterNew$ViewHolder_ViewBinding(SongAllLoadingListAdapterNew.ViewHolder target, View source) {
    super(target, source);
    this.target = target;
    // findRequiredView throws when the id is missing from the row layout, and the error names the
    // field.
    target.ll_parent_new = Utils.findRequiredView(source, R.id.ll_parent_new, "field 'll_parent_new'");
    target.ll_parent_old = Utils.findRequiredView(source, R.id.ll_parent_old, "field 'll_parent_old'");
    target.tv_simple_more = Utils.findRequiredViewAsType(source, R.id.tv_simple_more, "field 'tv_simple_more'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is taken into a local before super.unbind() so the three views can still be
    // nulled afterwards.
    SongAllLoadingListAdapterNew.ViewHolder target = this.target;
    super.unbind();
    target.ll_parent_new = null;
    target.ll_parent_old = null;
    target.tv_simple_more = null;
  }
}
