/*
 * Binds the two views of a hot-club list row into its holder and clears them again. The
 * constructor looks up tite_tv and recycler_view in the row view, failing if either id is missing,
 * and unbind nulls both.
 */
package cn.symetix.gallavia.room.farmily;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ClubHotListAdapter$ClubsItemHoder_ViewBinding implements Unbinder {
  private ClubHotListAdapter.ClubsItemHoder target;

  public ClubHotListAdapter$ClubsItemHoder_ViewBinding(ClubHotListAdapter.ClubsItemHoder target,
      View source) {
    this.target = target;

    target.tite_tv = Utils.findRequiredViewAsType(source, R.id.tite_tv, "field 'tite_tv'", TextView.class);
    target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ClubHotListAdapter.ClubsItemHoder target = this.target;
    // A second unbind throws here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tite_tv = null;
    target.recycler_view = null;
  }
}
