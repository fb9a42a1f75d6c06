/*
 * ButterKnife binding for RecordMakeFragment. The constructor looks up eight required views under
 * the given root and stores them in the fragment's fields, and unbind() nulls them all.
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

public class RecordMakeFragment_ViewBinding implements Unbinder {
  private RecordMakeFragment target;

  /**
   * Only a root-view constructor is offered, because a fragment has no window to default to; the
   * caller passes the fragment's inflated view.
   */
  public RecordMakeFragment_ViewBinding(RecordMakeFragment target, View source) {
    this.target = target;

    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    target.tv_report = Utils.findRequiredViewAsType(source, R.id.tv_report, "field 'tv_report'", TextView.class);
    target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
    target.tv_addvideo = Utils.findRequiredViewAsType(source, R.id.tv_addvideo, "field 'tv_addvideo'", TextView.class);
    target.record_btn_upload = Utils.findRequiredViewAsType(source, R.id.record_btn_upload, "field 'record_btn_upload'", ImageView.class);
    target.record_player_layout = Utils.findRequiredViewAsType(source, R.id.record_player_layout, "field 'record_player_layout'", RelativeLayout.class);
    // The field name differs from its layout ID; the ID is what the lookup uses.
    target.musicControllerContainer = Utils.findRequiredViewAsType(source, R.id.playmusic_imgbtn_pauseorplay_layout, "field 'musicControllerContainer'", RelativeLayout.class);
    target.lsv = Utils.findRequiredViewAsType(source, R.id.lsv, "field 'lsv'", LineScoreView.class);
  }

  @Override
  public void unbind() {
    RecordMakeFragment target = this.target;
    // The first call clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // No superclass binding exists here, so unbind() ends after clearing these fields.
    target.iv_cover = null;
    target.tv_report = null;
    target.tv_score = null;
    target.tv_addvideo = null;
    target.record_btn_upload = null;
    target.record_player_layout = null;
    target.musicControllerContainer = null;
    target.lsv = null;
  }
}
