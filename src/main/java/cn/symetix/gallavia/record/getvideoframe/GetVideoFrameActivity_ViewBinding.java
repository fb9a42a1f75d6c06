/*
 * Binds the activity's annotated view fields by id and clears them again on unbind. The
 * one-argument constructor looks the views up in the activity's decor view. unbind nulls every
 * field and can succeed only once.
 */
package cn.symetix.gallavia.record.getvideoframe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class GetVideoFrameActivity_ViewBinding implements Unbinder {
  private GetVideoFrameActivity target;

  /**
   * Uses the whole window's view tree as the lookup root, so this must run after setContentView.
   */
  public GetVideoFrameActivity_ViewBinding(GetVideoFrameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws an exception naming the field if the id is absent or the view has another
   * type, so the layout must contain all eight views.
   */
  public GetVideoFrameActivity_ViewBinding(GetVideoFrameActivity target, View source) {
    this.target = target;

    target.framePreview = Utils.findRequiredViewAsType(source, R.id.video_frame_preview, "field 'framePreview'", SimpleDraweeView.class);
    target.smallFramePreview = Utils.findRequiredViewAsType(source, R.id.small_video_frame_preview, "field 'smallFramePreview'", ImageView.class);
    target.videoFramesViews = Utils.findRequiredViewAsType(source, R.id.video_frames, "field 'videoFramesViews'", RecyclerView.class);
    target.getWebLoading = Utils.findRequiredViewAsType(source, R.id.get_frame_loadding, "field 'getWebLoading'", ProgressBar.class);
    target.curentTimeTx = Utils.findRequiredViewAsType(source, R.id.video_currenttime, "field 'curentTimeTx'", TextView.class);
    target.headOKText = Utils.findRequiredViewAsType(source, R.id.head_okTv, "field 'headOKText'", Button.class);
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    target.dragFrameLayout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'dragFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GetVideoFrameActivity target = this.target;
    // A second unbind throws instead of being ignored, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.framePreview = null;
    target.smallFramePreview = null;
    target.videoFramesViews = null;
    target.getWebLoading = null;
    target.curentTimeTx = null;
    target.headOKText = null;
    target.headTitle = null;
    target.dragFrameLayout = null;
  }
}
