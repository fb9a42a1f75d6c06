/*
 * Binds SongListListFragment's header title, back view and RecyclerView by id, and unbind nulls
 * them again.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongListListFragment_ViewBinding implements Unbinder {
  private SongListListFragment target;

  public SongListListFragment_ViewBinding(SongListListFragment target, View source) {
    this.target = target;

    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    // head_back is bound as a plain View, since the fragment only attaches a click listener to it.
    target.head_back = Utils.findRequiredView(source, R.id.head_back, "field 'head_back'");
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SongListListFragment target = this.target;
    // Unbinding twice throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;
    target.head_back = null;
    target.rcv = null;
  }
}
