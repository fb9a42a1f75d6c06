/*
 * Binds SongListFavoriteFragment's list and empty-state views by id from the inflated layout, and
 * unbind clears those fields again.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongListFavoriteFragment_ViewBinding implements Unbinder {
  private SongListFavoriteFragment target;

  public SongListFavoriteFragment_ViewBinding(SongListFavoriteFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted text
    // names the field in the error.
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.no_result_layout = Utils.findRequiredView(source, R.id.no_result_layout, "field 'no_result_layout'");
    target.no_result_icon = Utils.findRequiredViewAsType(source, R.id.no_result_icon, "field 'no_result_icon'", ImageView.class);
    target.no_result_text_tip = Utils.findRequiredViewAsType(source, R.id.no_result_text_tip, "field 'no_result_text_tip'", TextView.class);
  }

  @Override
  public void unbind() {
    SongListFavoriteFragment target = this.target;
    // Calling unbind a second time fails, because the target reference has already been set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
    target.no_result_layout = null;
    target.no_result_icon = null;
    target.no_result_text_tip = null;
  }
}
