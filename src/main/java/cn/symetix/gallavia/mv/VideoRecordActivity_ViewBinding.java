/*
 * Binds the views of VideoRecordActivity's layout to that activity's fields, and later releases
 * them. The constructors resolve 45 views by resource id under a root view: most are type-checked
 * against a widget class, and seven are taken as plain Views. unbind() sets the same 45 fields
 * back to null. The binding needs the content view already inflated, and unbind() may run only
 * once. Compared with VideoRecordActivity2_ViewBinding, the record surface is a SurfaceView rather
 * than a FrameLayout, changeFaceParent is a RelativeLayout rather than a ViewGroup, and there are
 * extra filter, seek-bar and advanced-setting views.
 */
package cn.symetix.gallavia.mv;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.symetix.gallavia.R;

import com.garretra.kshare.widget.KalaOKLyricView;

public class VideoRecordActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); the null left afterwards makes any later unbind()
   * fail.
   */
  private VideoRecordActivity target;

  /**
   * Uses the window's decor view as the search root, which only contains the layout's views once
   * setContentView has run.
   */
  public VideoRecordActivity_ViewBinding(VideoRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in the order written; the first missing id or wrong view type throws
   * IllegalStateException naming the quoted field, and it leaves the fields assigned before it
   * set.
   */
  public VideoRecordActivity_ViewBinding(VideoRecordActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RecordRootView.class);
    // Bound as a SurfaceView, so the layout's view with this id must be a SurfaceView or a
    // subclass, or binding fails here.
    target.newSurfaceView = Utils.findRequiredViewAsType(source, R.id.record_video_surface, "field 'newSurfaceView'", SurfaceView.class);
    target.mCameraSwitch = Utils.findRequiredViewAsType(source, R.id.btn_camera_switch, "field 'mCameraSwitch'", ImageView.class);
    target.mRecordFilter = Utils.findRequiredViewAsType(source, R.id.record_btn_filter, "field 'mRecordFilter'", ImageView.class);
    target.mRecordChangeFace = Utils.findRequiredViewAsType(source, R.id.record_btn_change_face, "field 'mRecordChangeFace'", ImageView.class);
    target.mFilterContentLayout = Utils.findRequiredViewAsType(source, R.id.filter_content_layout, "field 'mFilterContentLayout'", LinearLayout.class);
    target.mRecordHorizontalScrollview = Utils.findRequiredViewAsType(source, R.id.filter_parent_layout, "field 'mRecordHorizontalScrollview'", ViewGroup.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.action_bar_container, "field 'mToolBar'", ViewGroup.class);
    target.mControlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'mControlLayout'", ViewGroup.class);
    target.lyricLayout = Utils.findRequiredViewAsType(source, R.id.lyric_layout, "field 'lyricLayout'", ViewGroup.class);
    target.mBtnNenFu = Utils.findRequiredViewAsType(source, R.id.bottom_btn_nenfu, "field 'mBtnNenFu'", ImageView.class);
    target.mBtnDaYan = Utils.findRequiredViewAsType(source, R.id.bottom_btn_dayan, "field 'mBtnDaYan'", ImageView.class);
    target.mBtnShouLian = Utils.findRequiredViewAsType(source, R.id.bottom_btn_shoulian, "field 'mBtnShouLian'", ImageView.class);
    // These seven lookups (newfu0 to newfu5 and gaoji) use findRequiredView, which checks only
    // that the id exists and does no type check, so the target fields receive a plain View.
    target.newfu0 = Utils.findRequiredView(source, R.id.newfu0, "field 'newfu0'");
    target.newfu1 = Utils.findRequiredView(source, R.id.newfu1, "field 'newfu1'");
    target.newfu2 = Utils.findRequiredView(source, R.id.newfu2, "field 'newfu2'");
    target.newfu3 = Utils.findRequiredView(source, R.id.newfu3, "field 'newfu3'");
    target.newfu4 = Utils.findRequiredView(source, R.id.newfu4, "field 'newfu4'");
    target.newfu5 = Utils.findRequiredView(source, R.id.newfu5, "field 'newfu5'");
    target.gaoji = Utils.findRequiredView(source, R.id.gaoji, "field 'gaoji'");
    target.mBtnTitle = Utils.findRequiredViewAsType(source, R.id.bottom_btn_title, "field 'mBtnTitle'", TextView.class);
    target.mNewFuScrollView = Utils.findRequiredViewAsType(source, R.id.newfu_scrollview, "field 'mNewFuScrollView'", LinearLayout.class);
    target.mNewFuLayout = Utils.findRequiredViewAsType(source, R.id.newfu_layout, "field 'mNewFuLayout'", LinearLayout.class);
    target.mRLFilterTop = Utils.findRequiredViewAsType(source, R.id.rl_filter_top, "field 'mRLFilterTop'", RelativeLayout.class);
    target.mRLAdvancedSetting = Utils.findRequiredViewAsType(source, R.id.rl_advanced_setting, "field 'mRLAdvancedSetting'", RelativeLayout.class);
    target.tvAdvancedBreak = Utils.findRequiredViewAsType(source, R.id.tv_advanced_break, "field 'tvAdvancedBreak'", ImageView.class);
    // Each SeekBar is bound separately from the TextView that follows it; any link between a bar's
    // progress and that text is made by the activity, not here.
    target.mBtnSeekBarCheek = Utils.findRequiredViewAsType(source, R.id.btn_seekbar_cheek, "field 'mBtnSeekBarCheek'", SeekBar.class);
    target.tvCheekNumber = Utils.findRequiredViewAsType(source, R.id.tv_cheek_number, "field 'tvCheekNumber'", TextView.class);
    target.mBtnSeekBarJew = Utils.findRequiredViewAsType(source, R.id.btn_seekbar_jew, "field 'mBtnSeekBarJew'", SeekBar.class);
    target.tvJewNumber = Utils.findRequiredViewAsType(source, R.id.tv_jew_number, "field 'tvJewNumber'", TextView.class);
    // Bound as a RelativeLayout, so the view with this id in this layout has to be a
    // RelativeLayout, unlike the ViewGroup check in the other record binding.
    target.changeFaceParent = Utils.findRequiredViewAsType(source, R.id.change_face_parent, "field 'changeFaceParent'", RelativeLayout.class);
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
    VideoRecordActivity target = this.target;
    // A repeated unbind() throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so the binding itself stops holding the activity.
    this.target = null;

    // Clears the same 45 fields the constructor set, so the activity no longer keeps references to
    // views from the torn-down layout.
    target.rootView = null;
    target.newSurfaceView = null;
    target.mCameraSwitch = null;
    target.mRecordFilter = null;
    target.mRecordChangeFace = null;
    target.mFilterContentLayout = null;
    target.mRecordHorizontalScrollview = null;
    target.mToolBar = null;
    target.mControlLayout = null;
    target.lyricLayout = null;
    target.mBtnNenFu = null;
    target.mBtnDaYan = null;
    target.mBtnShouLian = null;
    // The untyped views from findRequiredView are cleared too; a field left out here would keep
    // its view reachable after unbind().
    target.newfu0 = null;
    target.newfu1 = null;
    target.newfu2 = null;
    target.newfu3 = null;
    target.newfu4 = null;
    target.newfu5 = null;
    target.gaoji = null;
    target.mBtnTitle = null;
    target.mNewFuScrollView = null;
    target.mNewFuLayout = null;
    target.mRLFilterTop = null;
    target.mRLAdvancedSetting = null;
    target.tvAdvancedBreak = null;
    target.mBtnSeekBarCheek = null;
    target.tvCheekNumber = null;
    target.mBtnSeekBarJew = null;
    target.tvJewNumber = null;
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
