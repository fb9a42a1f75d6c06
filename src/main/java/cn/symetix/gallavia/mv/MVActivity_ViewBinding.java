/*
 * Binds MVActivity's view fields to the views in its layout by id through ButterKnife, and clears
 * them again on unbind. The one-argument constructor searches the window's decor view, so the
 * activity's content must already be set when it runs. Every lookup is required: a missing id or a
 * view of another type makes construction fail with an exception naming the field. After unbind
 * the binding keeps no reference to the activity, and a second unbind throws
 * IllegalStateException.
 */
package cn.symetix.gallavia.mv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.FixedTab;

import org.cocos2dx.lib.Cocos2dxSurfaceView;

public class MVActivity_ViewBinding implements Unbinder {
  private MVActivity target;

  @UiThread
  public MVActivity_ViewBinding(MVActivity target) {
    // The decor view is the root of the window, so it contains everything added through
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MVActivity_ViewBinding(MVActivity target, View source) {
    this.target = target;

    // Each call finds the id under source and casts it to the given class. If the view is absent,
    // the error uses the quoted field name.
    target.recordVideoLayout = Utils.findRequiredViewAsType(source, R.id.recordVideoLayout, "field 'recordVideoLayout'", FrameLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.record_video_play, "field 'mSurfaceView'", Cocos2dxSurfaceView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.record_progressbar, "field 'mSeekBar'", SeekBar.class);
    target.mTimerTextLeft = Utils.findRequiredViewAsType(source, R.id.seek_bar_text, "field 'mTimerTextLeft'", TextView.class);
    target.mTimerTextEscaped = Utils.findRequiredViewAsType(source, R.id.record_time_escaped_text, "field 'mTimerTextEscaped'", TextView.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.controlLayout, "field 'controlLayout'", RelativeLayout.class);
    target.record_bottom_btn_layout = Utils.findRequiredViewAsType(source, R.id.record_bottom_btn_layout, "field 'record_bottom_btn_layout'", LinearLayout.class);
    target.themeFilterLayout = Utils.findRequiredViewAsType(source, R.id.themeFilterLayout, "field 'themeFilterLayout'", LinearLayout.class);
    target.reRecord = Utils.findRequiredViewAsType(source, R.id.record_btn_rerecord, "field 'reRecord'", TextView.class);
    target.pauseAndPlay = Utils.findRequiredViewAsType(source, R.id.pause_and_play, "field 'pauseAndPlay'", ImageView.class);
    target.saveBtn = Utils.findRequiredViewAsType(source, R.id.record_btn_save, "field 'saveBtn'", TextView.class);
    target.uploadBtn = Utils.findRequiredViewAsType(source, R.id.record_btn_upload, "field 'uploadBtn'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", FixedTab.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.btn_start = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btn_start'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this, or the fields bound here stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is read and cleared before the fields are nulled, so a repeated call fails at the
    // null check.
    MVActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views so they are not used after
    // teardown.
    target.recordVideoLayout = null;
    target.mSurfaceView = null;
    target.mSeekBar = null;
    target.mTimerTextLeft = null;
    target.mTimerTextEscaped = null;
    target.controlLayout = null;
    target.record_bottom_btn_layout = null;
    target.themeFilterLayout = null;
    target.reRecord = null;
    target.pauseAndPlay = null;
    target.saveBtn = null;
    target.uploadBtn = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.btn_start = null;
  }
}
