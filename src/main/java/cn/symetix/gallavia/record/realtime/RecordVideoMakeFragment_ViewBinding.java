/*
 * Fills RecordVideoMakeFragment's view fields from source, using only required lookups and
 * attaching no click listeners. A missing id or wrong view type makes the constructor throw
 * IllegalStateException naming the field. unbind nulls every field and rejects a second call.
 */
package cn.symetix.gallavia.record.realtime;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.LineScoreView;

public class RecordVideoMakeFragment_ViewBinding implements Unbinder {
  private RecordVideoMakeFragment target;

  /**
   * Each lookup runs once, here. Fields typed as plain View use findRequiredView, so they are only
   * checked for presence, not cast.
   */
  public RecordVideoMakeFragment_ViewBinding(RecordVideoMakeFragment target, View source) {
    this.target = target;

    target.record_player_layout = Utils.findRequiredViewAsType(source, R.id.record_player_layout, "field 'record_player_layout'", RelativeLayout.class);
    // The field musicControllerContainer is bound from the id playmusic_layout, not from a
    // matching name. Renaming either one means keeping this lookup in step.
    target.musicControllerContainer = Utils.findRequiredViewAsType(source, R.id.playmusic_layout, "field 'musicControllerContainer'", RelativeLayout.class);
    target.lsv = Utils.findRequiredViewAsType(source, R.id.lsv, "field 'lsv'", LineScoreView.class);
    target.record_layout_head = Utils.findRequiredView(source, R.id.record_layout_head, "field 'record_layout_head'");
    target.tv_addvideo = Utils.findRequiredViewAsType(source, R.id.tv_addvideo, "field 'tv_addvideo'", TextView.class);
    target.btn_pianduan = Utils.findRequiredView(source, R.id.btn_pianduan, "field 'btn_pianduan'");
    target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
    target.tv_cover = Utils.findRequiredViewAsType(source, R.id.tv_cover, "field 'tv_cover'", TextView.class);
    target.tv_tab_volum = Utils.findRequiredViewAsType(source, R.id.tv_tab_volum, "field 'tv_tab_volum'", TextView.class);
    target.tv_tab_effect = Utils.findRequiredViewAsType(source, R.id.tv_tab_effect, "field 'tv_tab_effect'", TextView.class);
    target.tv_tab_move = Utils.findRequiredViewAsType(source, R.id.tv_tab_move, "field 'tv_tab_move'", TextView.class);
    target.tv_report = Utils.findRequiredViewAsType(source, R.id.tv_report, "field 'tv_report'", TextView.class);
  }

  @Override
  public void unbind() {
    // The stored target is nulled before the fields are cleared, so a second unbind throws instead
    // of running twice. After this the fragment must not use these fields.
    RecordVideoMakeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.record_player_layout = null;
    target.musicControllerContainer = null;
    target.lsv = null;
    target.record_layout_head = null;
    target.tv_addvideo = null;
    target.btn_pianduan = null;
    target.tv_score = null;
    target.tv_cover = null;
    target.tv_tab_volum = null;
    target.tv_tab_effect = null;
    target.tv_tab_move = null;
    target.tv_report = null;
  }
}
