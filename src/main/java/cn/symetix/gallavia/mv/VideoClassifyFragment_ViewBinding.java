/*
 * Binds the fragment's annotated view fields. The constructor looks up each of the six views by id
 * in the source view and assigns it to the fragment's field, typing the close button as ImageView
 * and both tips as TextView. A missing required view makes the lookup fail at once. unbind clears
 * every field and the target reference.
 */
package cn.symetix.gallavia.mv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class VideoClassifyFragment_ViewBinding implements Unbinder {
  private VideoClassifyFragment target;

  @UiThread
  public VideoClassifyFragment_ViewBinding(VideoClassifyFragment target, View source) {
    this.target = target;

    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.closeBtn, "field 'closeBtn'", ImageView.class);
    target.videoRecord = Utils.findRequiredView(source, R.id.videoRecord, "field 'videoRecord'");
    target.mvMaker = Utils.findRequiredView(source, R.id.mvMaker, "field 'mvMaker'");
    target.oldRecord = Utils.findRequiredView(source, R.id.oldRecord, "field 'oldRecord'");
    target.tv_mv_event_audio = Utils.findRequiredViewAsType(source, R.id.tv_mv_event_audio, "field 'tv_mv_event_audio'", TextView.class);
    target.tv_mv_event_video = Utils.findRequiredViewAsType(source, R.id.tv_mv_event_video, "field 'tv_mv_event_video'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoClassifyFragment target = this.target;
    // Clearing target first means a second unbind call reaches this check and throws, instead of
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeBtn = null;
    target.videoRecord = null;
    target.mvMaker = null;
    target.oldRecord = null;
    target.tv_mv_event_audio = null;
    target.tv_mv_event_video = null;
  }
}
