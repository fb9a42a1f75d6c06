/*
 * Fills RecordVideoMakeThemeBaseFragment's view fields from source, without any click listeners.
 * Most lookups are required and throw IllegalStateException when their view is missing, but lsv
 * and rl_info are optional. Those two are left null when the layout lacks them, so the fragment's
 * code must allow for that. unbind nulls every field and may run only once.
 */
package cn.symetix.gallavia.record.realtime;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.LineScoreView;

public class RecordVideoMakeThemeBaseFragment_ViewBinding implements Unbinder {
  private RecordVideoMakeThemeBaseFragment target;

  /**
   * All lookups run eagerly here. A failing required lookup leaves the fields assigned before it
   * set on the target.
   */
  public RecordVideoMakeThemeBaseFragment_ViewBinding(RecordVideoMakeThemeBaseFragment target,
      View source) {
    this.target = target;

    target.header_layout = Utils.findRequiredView(source, R.id.header_layout, "field 'header_layout'");
    target.record_buttom_btn_layout = Utils.findRequiredView(source, R.id.record_buttom_btn_layout, "field 'record_buttom_btn_layout'");
    target.iv_score = Utils.findRequiredViewAsType(source, R.id.iv_score, "field 'iv_score'", ImageView.class);
    target.tv_report = Utils.findRequiredViewAsType(source, R.id.tv_report, "field 'tv_report'", TextView.class);
    target.tv_addvideo = Utils.findRequiredViewAsType(source, R.id.tv_addvideo, "field 'tv_addvideo'", TextView.class);
    target.record_btn_upload = Utils.findRequiredViewAsType(source, R.id.record_btn_upload, "field 'record_btn_upload'", TextView.class);
    target.record_player_layout = Utils.findRequiredViewAsType(source, R.id.record_player_layout, "field 'record_player_layout'", RelativeLayout.class);
    // musicControllerContainer is bound from the id playmusic_imgbtn_pauseorplay_layout, not a
    // same-named id. Renaming either one means keeping this lookup in step.
    target.musicControllerContainer = Utils.findRequiredViewAsType(source, R.id.playmusic_imgbtn_pauseorplay_layout, "field 'musicControllerContainer'", RelativeLayout.class);
    // This lookup is optional: layouts without lsv leave the field null rather than failing the
    // bind. rl_info below behaves the same way.
    target.lsv = Utils.findOptionalViewAsType(source, R.id.lsv, "field 'lsv'", LineScoreView.class);
    target.btn_pianduan = Utils.findRequiredView(source, R.id.btn_pianduan, "field 'btn_pianduan'");
    target.rl_info = Utils.findOptionalViewAsType(source, R.id.rl_info, "field 'rl_info'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The stored target is nulled first, so a repeated unbind throws IllegalStateException rather
    // than clearing the fields again.
    RecordVideoMakeThemeBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header_layout = null;
    target.record_buttom_btn_layout = null;
    target.iv_score = null;
    target.tv_report = null;
    target.tv_addvideo = null;
    target.record_btn_upload = null;
    target.record_player_layout = null;
    target.musicControllerContainer = null;
    target.lsv = null;
    target.btn_pianduan = null;
    target.rl_info = null;
  }
}
