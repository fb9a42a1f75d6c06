/*
 * Binds the views of a RecordVideoMakeFragment's layout to its fields by resource id through
 * Butterknife's Utils, and releases them on unbind. The constructor runs before unbind, and unbind
 * works once; a second call throws.
 */
package cn.symetix.gallavia.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.LineScoreView;

public class RecordVideoMakeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind to mark the binding as released.
   */
  private RecordVideoMakeFragment target;

  public RecordVideoMakeFragment_ViewBinding(RecordVideoMakeFragment target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException naming the field when source lacks the id.
    // The typed ones also check the view's class.
    target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
    target.tv_cover = Utils.findRequiredViewAsType(source, R.id.tv_cover, "field 'tv_cover'", TextView.class);
    target.tv_tab_volum = Utils.findRequiredViewAsType(source, R.id.tv_tab_volum, "field 'tv_tab_volum'", TextView.class);
    target.tv_tab_effect = Utils.findRequiredViewAsType(source, R.id.tv_tab_effect, "field 'tv_tab_effect'", TextView.class);
    target.tv_tab_move = Utils.findRequiredViewAsType(source, R.id.tv_tab_move, "field 'tv_tab_move'", TextView.class);
    // Several fields are bound to ids with different names, such as volum_content here,
    // effect_content and musicControllerContainer, so a field rename must keep its id. Untyped
    // lookups like this one receive a plain View.
    target.volum_content = Utils.findRequiredView(source, R.id.btn_tonging_delay_layout, "field 'volum_content'");
    target.effect_content = Utils.findRequiredView(source, R.id.record_effect_horizontal_scrollview, "field 'effect_content'");
    target.ll_voice_move = Utils.findRequiredView(source, R.id.ll_voice_move, "field 'll_voice_move'");
    target.tv_report = Utils.findRequiredViewAsType(source, R.id.tv_report, "field 'tv_report'", TextView.class);
    target.tv_addvideo = Utils.findRequiredViewAsType(source, R.id.tv_addvideo, "field 'tv_addvideo'", TextView.class);
    target.record_player_layout = Utils.findRequiredViewAsType(source, R.id.record_player_layout, "field 'record_player_layout'", RelativeLayout.class);
    target.musicControllerContainer = Utils.findRequiredViewAsType(source, R.id.playmusic_imgbtn_pauseorplay_layout, "field 'musicControllerContainer'", RelativeLayout.class);
    target.lsv = Utils.findRequiredViewAsType(source, R.id.lsv, "field 'lsv'", LineScoreView.class);
    target.record_btn_upload = Utils.findRequiredViewAsType(source, R.id.record_btn_upload, "field 'record_btn_upload'", ImageView.class);
    target.record_layout_head = Utils.findRequiredView(source, R.id.record_layout_head, "field 'record_layout_head'");
  }

  @Override
  public void unbind() {
    RecordVideoMakeFragment target = this.target;
    // this.target is nulled before the fields, so a repeated unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list mirrors the constructor. A field bound there but not cleared here stays referenced
    // after unbind.
    target.tv_score = null;
    target.tv_cover = null;
    target.tv_tab_volum = null;
    target.tv_tab_effect = null;
    target.tv_tab_move = null;
    target.volum_content = null;
    target.effect_content = null;
    target.ll_voice_move = null;
    target.tv_report = null;
    target.tv_addvideo = null;
    target.record_player_layout = null;
    target.musicControllerContainer = null;
    target.lsv = null;
    target.record_btn_upload = null;
    target.record_layout_head = null;
  }
}
