/*
 * Connects SongChooseFragment's view fields to the views with matching ids in an inflated layout,
 * and clears them again on request. ButterKnife.bind in the fragment reaches this class; its
 * constructor does every lookup once, and unbind drops every reference so the views can be
 * released.
 */
package cn.symetix.gallavia.room;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SongChooseFragment_ViewBinding implements Unbinder {
  private SongChooseFragment target;

  /**
   * Each required lookup throws IllegalStateException naming the field when the id is absent or
   * the view has another type; note tvChooseSongTip is filled from the id chooseSongTip.
   */
  public SongChooseFragment_ViewBinding(SongChooseFragment target, View source) {
    this.target = target;

    target.songListView = Utils.findRequiredViewAsType(source, R.id.songListView, "field 'songListView'", RecyclerView.class);
    target.chooseSongBtn = Utils.findRequiredViewAsType(source, R.id.chooseSongBtn, "field 'chooseSongBtn'", TextView.class);
    target.tvEmptyView = Utils.findRequiredViewAsType(source, R.id.tvEmptyView, "field 'tvEmptyView'", TextView.class);
    target.notHostLayout = Utils.findRequiredViewAsType(source, R.id.notHostLayout, "field 'notHostLayout'", LinearLayout.class);
    target.hostLayout = Utils.findRequiredViewAsType(source, R.id.hostLayout, "field 'hostLayout'", LinearLayout.class);
    target.controlMic = Utils.findRequiredViewAsType(source, R.id.controlMic, "field 'controlMic'", TextView.class);
    target.controlGetSong = Utils.findRequiredViewAsType(source, R.id.controlGetSong, "field 'controlGetSong'", TextView.class);
    target.tvAnchorTip = Utils.findRequiredViewAsType(source, R.id.tvAnchorTip, "field 'tvAnchorTip'", TextView.class);
    target.tvChooseSongTip = Utils.findRequiredViewAsType(source, R.id.chooseSongTip, "field 'tvChooseSongTip'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", RelativeLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SongChooseFragment target = this.target;
    // Clearing target first means a second unbind call is detected and throws rather than silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songListView = null;
    target.chooseSongBtn = null;
    target.tvEmptyView = null;
    target.notHostLayout = null;
    target.hostLayout = null;
    target.controlMic = null;
    target.controlGetSong = null;
    target.tvAnchorTip = null;
    target.tvChooseSongTip = null;
    target.contentLayout = null;
    target.rootLayout = null;
  }
}
