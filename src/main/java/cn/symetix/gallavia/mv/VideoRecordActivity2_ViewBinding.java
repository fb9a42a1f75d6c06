/*
 * Binds the views of VideoRecordActivity2's window layout to that activity's fields, and later
 * releases them. The constructors look up 24 views by resource id under a root view and assign
 * each one to a field of the target. unbind() then sets those same fields back to null. The
 * binding must be created after the activity's content is inflated and unbound at most once,
 * because a second unbind() throws.
 */
package cn.symetix.gallavia.mv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.symetix.gallavia.R;

import com.garretra.kshare.widget.KalaOKLyricView;

public class VideoRecordActivity2_ViewBinding implements Unbinder {
  /**
   * Holds the activity only while bound; unbind() sets it to null, and that null is how a repeated
   * unbind() is detected.
   */
  private VideoRecordActivity2 target;

  /**
   * Searches from the window's decor view, so setContentView must already have run; otherwise the
   * required lookups find nothing and throw.
   */
  public VideoRecordActivity2_ViewBinding(VideoRecordActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each Butterknife lookup finds the id under source, checks the view against the given class and
   * throws IllegalStateException naming the quoted field if the id is missing or the type differs;
   * fields assigned before a failing lookup keep their values.
   */
  public VideoRecordActivity2_ViewBinding(VideoRecordActivity2 target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RecordRootView.class);
    // In this layout the record surface is a FrameLayout, so the target field must be able to hold
    // a FrameLayout.
    target.newSurfaceView = Utils.findRequiredViewAsType(source, R.id.record_video_surface, "field 'newSurfaceView'", FrameLayout.class);
    target.mCameraSwitch = Utils.findRequiredViewAsType(source, R.id.btn_camera_switch, "field 'mCameraSwitch'", ImageView.class);
    target.mRecordFilter = Utils.findRequiredViewAsType(source, R.id.record_btn_filter, "field 'mRecordFilter'", ImageView.class);
    target.mRecordChangeFace = Utils.findRequiredViewAsType(source, R.id.record_btn_change_face, "field 'mRecordChangeFace'", ImageView.class);
    target.mRecordHorizontalScrollview = Utils.findRequiredViewAsType(source, R.id.filter_parent_layout, "field 'mRecordHorizontalScrollview'", ViewGroup.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.action_bar_container, "field 'mToolBar'", ViewGroup.class);
    target.mControlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'mControlLayout'", ViewGroup.class);
    target.lyricLayout = Utils.findRequiredViewAsType(source, R.id.lyric_layout, "field 'lyricLayout'", ViewGroup.class);
    target.changeFaceParent = Utils.findRequiredViewAsType(source, R.id.change_face_parent, "field 'changeFaceParent'", ViewGroup.class);
    target.startLayout = Utils.findRequiredViewAsType(source, R.id.startLayout, "field 'startLayout'", FrameLayout.class);
    target.bgVideoRecord = Utils.findRequiredViewAsType(source, R.id.video_record_bg, "field 'bgVideoRecord'", AcProgressView.class);
    target.startBtn = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'startBtn'", TextView.class);
    target.mLyricView = Utils.findRequiredViewAsType(source, R.id.lyricView, "field 'mLyricView'", KalaOKLyricView.class);
    target.recordStatusLayout = Utils.findRequiredViewAsType(source, R.id.record_status_layout, "field 'recordStatusLayout'", LinearLayout.class);
    target.mFaceMatch = Utils.findRequiredViewAsType(source, R.id.ivFaceMatch, "field 'mFaceMatch'", ImageView.class);
    target.countDownView = Utils.findRequiredViewAsType(source, R.id.record_count_down, "field 'countDownView'", ImageView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_right_action, "field 'ivMore'", ImageView.class);
    target.recordTime = Utils.findRequiredViewAsType(source, R.id.record_time, "field 'recordTime'", TextView.class);
    target.pauseAndRecord = Utils.findRequiredViewAsType(source, R.id.pauseAndRecord, "field 'pauseAndRecord'", LinearLayout.class);
    target.recordStop = Utils.findRequiredViewAsType(source, R.id.record_btn_stop, "field 'recordStop'", TextView.class);
    target.reRecord = Utils.findRequiredViewAsType(source, R.id.record_btn_rerecord, "field 'reRecord'", TextView.class);
    target.recordStatusIcon = Utils.findRequiredViewAsType(source, R.id.record_status_icon, "field 'recordStatusIcon'", ImageView.class);
    target.recordStatus = Utils.findRequiredViewAsType(source, R.id.record_status, "field 'recordStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoRecordActivity2 target = this.target;
    // Calling unbind() twice throws here rather than doing nothing, because the first call already
    // cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding no longer references the activity even
    // while the field writes below run.
    this.target = null;

    // Each field bound in the constructor is set to null here, so the activity no longer keeps
    // these views reachable after unbinding.
    target.rootView = null;
    target.newSurfaceView = null;
    target.mCameraSwitch = null;
    target.mRecordFilter = null;
    target.mRecordChangeFace = null;
    target.mRecordHorizontalScrollview = null;
    target.mToolBar = null;
    target.mControlLayout = null;
    target.lyricLayout = null;
    target.changeFaceParent = null;
    target.startLayout = null;
    target.bgVideoRecord = null;
    target.startBtn = null;
    target.mLyricView = null;
    target.recordStatusLayout = null;
    target.mFaceMatch = null;
    target.countDownView = null;
    target.ivMore = null;
    target.recordTime = null;
    target.pauseAndRecord = null;
    target.recordStop = null;
    target.reRecord = null;
    target.recordStatusIcon = null;
    target.recordStatus = null;
  }
}
