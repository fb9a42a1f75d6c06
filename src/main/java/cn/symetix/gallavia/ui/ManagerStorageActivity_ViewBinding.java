/*
 * Binds ManagerStorageActivity's title, permission tips and change-storage text views from the
 * layout, throwing if any is missing. unbind sets them to null and refuses a second call.
 */
package cn.symetix.gallavia.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ManagerStorageActivity_ViewBinding implements Unbinder {
  private ManagerStorageActivity target;

  @UiThread
  public ManagerStorageActivity_ViewBinding(ManagerStorageActivity target) {
    // The decor view is the lookup root, so this must run after the content view is set, as it
    // does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManagerStorageActivity_ViewBinding(ManagerStorageActivity target, View source) {
    this.target = target;

    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    // Field tipsTv maps to permission_tips_tv and changeStorageTv maps to change_storage_tv, so
    // renaming either ID means updating this lookup.
    target.tipsTv = Utils.findRequiredViewAsType(source, R.id.permission_tips_tv, "field 'tipsTv'", TextView.class);
    target.changeStorageTv = Utils.findRequiredViewAsType(source, R.id.change_storage_tv, "field 'changeStorageTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagerStorageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;
    target.tipsTv = null;
    target.changeStorageTv = null;
  }
}
