/*
 * Binds the three views of AgoraInviteDialog by id from the inflated layout and clears them again
 * on unbind. The pager id comes from a different R class than the other two ids.
 */
package com.garretra.kshare.dialog;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.TabPageIndicator;

public class AgoraInviteDialog_ViewBinding implements Unbinder {
  private AgoraInviteDialog target;

  public AgoraInviteDialog_ViewBinding(AgoraInviteDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class.
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    target.mPager = Utils.findRequiredViewAsType(source, com.gallavia.douyin.R.id.pager, "field 'mPager'", ViewPager.class);
    target.empty_vw = Utils.findRequiredView(source, R.id.empty_vw, "field 'empty_vw'");
  }

  @Override
  public void unbind() {
    AgoraInviteDialog target = this.target;
    // unbind can run only once; a second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.mPager = null;
    target.empty_vw = null;
  }
}
