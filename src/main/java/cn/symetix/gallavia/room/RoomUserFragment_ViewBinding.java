/*
 * Butter Knife binder for RoomUserFragment. The constructor looks up four required views by id in
 * the inflated layout and assigns them to the fragment's fields. Utils.findRequiredViewAsType
 * throws if a view is missing or has the wrong type. unbind nulls those fields and the stored
 * target, so a second unbind throws IllegalStateException.
 */
package cn.symetix.gallavia.room;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.NoResultView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RoomUserFragment_ViewBinding implements Unbinder {
  private RoomUserFragment target;

  @UiThread
  public RoomUserFragment_ViewBinding(RoomUserFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.mRev = Utils.findRequiredViewAsType(source, R.id.rev, "field 'mRev'", RecyclerView.class);
    target.content_rl = Utils.findRequiredViewAsType(source, R.id.content_rl, "field 'content_rl'", RelativeLayout.class);
    target.noResultView = Utils.findRequiredViewAsType(source, R.id.no_result_vw, "field 'noResultView'", NoResultView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomUserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.mRev = null;
    target.content_rl = null;
    target.noResultView = null;
  }
}
