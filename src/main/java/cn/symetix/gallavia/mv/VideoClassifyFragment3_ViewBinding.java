/*
 * Binds the views of VideoClassifyFragment3 for ButterKnife: the constructors look up each view by
 * id in the source view and store it in the target's fields, and unbind sets those fields back to
 * null. The one-argument constructor uses the target's window decor view as the source.
 */
package cn.symetix.gallavia.mv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class VideoClassifyFragment3_ViewBinding implements Unbinder {
  private VideoClassifyFragment3 target;

  public VideoClassifyFragment3_ViewBinding(VideoClassifyFragment3 target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoClassifyFragment3_ViewBinding(VideoClassifyFragment3 target, View source) {
    this.target = target;

    // findRequiredView throws an IllegalStateException naming the field if the id is not found in
    // the source view.
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.closeBtn, "field 'closeBtn'", ImageView.class);
    target.videoRecord = Utils.findRequiredView(source, R.id.videoRecord, "field 'videoRecord'");
    target.mvMaker = Utils.findRequiredView(source, R.id.mvMaker, "field 'mvMaker'");
    target.oldRecord = Utils.findRequiredView(source, R.id.oldRecord, "field 'oldRecord'");
    target.localVideoRl = Utils.findRequiredView(source, R.id.local_video_rl, "field 'localVideoRl'");
    target.tv_mv_event_audio = Utils.findRequiredViewAsType(source, R.id.tv_mv_event_audio, "field 'tv_mv_event_audio'", TextView.class);
    target.tv_mv_event_video = Utils.findRequiredViewAsType(source, R.id.tv_mv_event_video, "field 'tv_mv_event_video'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoClassifyFragment3 target = this.target;
    // A second unbind call throws, because the target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeBtn = null;
    target.videoRecord = null;
    target.mvMaker = null;
    target.oldRecord = null;
    target.localVideoRl = null;
    target.tv_mv_event_audio = null;
    target.tv_mv_event_video = null;
  }
}
