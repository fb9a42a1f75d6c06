/*
 * Binds eleven view fields of ChoseMvThemeActivity to views in its layout by id and expected type,
 * and nulls them all on unbind. The one-argument constructor searches the activity window's decor
 * view, so it must run after the content view is set. Each lookup fails with an exception when its
 * view is absent or of another type, so the layout and these fields must change together.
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

public class ChoseMvThemeActivity_ViewBinding implements Unbinder {
  private ChoseMvThemeActivity target;

  @UiThread
  public ChoseMvThemeActivity_ViewBinding(ChoseMvThemeActivity target) {
    // The decor view is the root so any view in the window's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChoseMvThemeActivity_ViewBinding(ChoseMvThemeActivity target, View source) {
    this.target = target;

    // Several field names differ from their ids: mSurfaceView is record_video_play, mSeekBar is
    // record_progressbar, mTimerTextLeft is seek_bar_text and mTimerTextEscaped is
    // record_time_escaped_text.
    target.recordVideoLayout = Utils.findRequiredViewAsType(source, R.id.recordVideoLayout, "field 'recordVideoLayout'", FrameLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.record_video_play, "field 'mSurfaceView'", Cocos2dxSurfaceView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.record_progressbar, "field 'mSeekBar'", SeekBar.class);
    target.mTimerTextLeft = Utils.findRequiredViewAsType(source, R.id.seek_bar_text, "field 'mTimerTextLeft'", TextView.class);
    target.mTimerTextEscaped = Utils.findRequiredViewAsType(source, R.id.record_time_escaped_text, "field 'mTimerTextEscaped'", TextView.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.controlLayout, "field 'controlLayout'", RelativeLayout.class);
    target.pauseAndPlay = Utils.findRequiredViewAsType(source, R.id.pause_and_play, "field 'pauseAndPlay'", ImageView.class);
    target.themeFilterLayout = Utils.findRequiredViewAsType(source, R.id.themeFilterLayout, "field 'themeFilterLayout'", LinearLayout.class);
    // tabLayout must be the custom FixedTab widget in the layout, or the type check throws.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", FixedTab.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.btn_start = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btn_start'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoseMvThemeActivity target = this.target;
    // Unbind may run once; a second call throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the activity drop its view references after unbind.
    target.recordVideoLayout = null;
    target.mSurfaceView = null;
    target.mSeekBar = null;
    target.mTimerTextLeft = null;
    target.mTimerTextEscaped = null;
    target.controlLayout = null;
    target.pauseAndPlay = null;
    target.themeFilterLayout = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.btn_start = null;
  }
}
