/*
 * Assigns RecordMakeFragment's view fields from a root view and releases them on unbind. Eight
 * lookups are required and fail if their id is absent. iv_cover, tv_score, lsv and rl_info are
 * optional and stay null when the layout lacks them, so fragment code must check those four before
 * use. The fragment's field types must match the classes passed here, because the typed lookups
 * cast to them.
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

public class RecordMakeFragment_ViewBinding implements Unbinder {
  private RecordMakeFragment target;

  public RecordMakeFragment_ViewBinding(RecordMakeFragment target, View source) {
    this.target = target;

    target.header_layout = Utils.findRequiredView(source, R.id.header_layout, "field 'header_layout'");
    target.record_buttom_btn_layout = Utils.findRequiredView(source, R.id.record_buttom_btn_layout, "field 'record_buttom_btn_layout'");
    target.iv_cover = Utils.findOptionalViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    target.tv_report = Utils.findRequiredViewAsType(source, R.id.tv_report, "field 'tv_report'", TextView.class);
    target.tv_score = Utils.findOptionalViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
    target.tv_addvideo = Utils.findRequiredViewAsType(source, R.id.tv_addvideo, "field 'tv_addvideo'", TextView.class);
    target.record_btn_upload = Utils.findRequiredViewAsType(source, R.id.record_btn_upload, "field 'record_btn_upload'", TextView.class);
    target.record_player_layout = Utils.findRequiredViewAsType(source, R.id.record_player_layout, "field 'record_player_layout'", RelativeLayout.class);
    // This field is bound to a layout id whose name differs from the field name.
    target.musicControllerContainer = Utils.findRequiredViewAsType(source, R.id.playmusic_imgbtn_pauseorplay_layout, "field 'musicControllerContainer'", RelativeLayout.class);
    target.lsv = Utils.findOptionalViewAsType(source, R.id.lsv, "field 'lsv'", LineScoreView.class);
    target.btn_pianduan = Utils.findRequiredView(source, R.id.btn_pianduan, "field 'btn_pianduan'");
    target.rl_info = Utils.findOptionalViewAsType(source, R.id.rl_info, "field 'rl_info'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    RecordMakeFragment target = this.target;
    // Target is cleared first, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All twelve fields are reset, including the optional ones that may already be null.
    target.header_layout = null;
    target.record_buttom_btn_layout = null;
    target.iv_cover = null;
    target.tv_report = null;
    target.tv_score = null;
    target.tv_addvideo = null;
    target.record_btn_upload = null;
    target.record_player_layout = null;
    target.musicControllerContainer = null;
    target.lsv = null;
    target.btn_pianduan = null;
    target.rl_info = null;
  }
}
