/*
 * Binds the fragment's wv field to the progress_wb InterceptWebView in the given view, failing if
 * it is missing, and clears the field on unbind.
 */
package cn.symetix.gallavia.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.InterceptWebView;

public class FamilyTaskWebFragment_ViewBinding implements Unbinder {
  private FamilyTaskWebFragment target;

  public FamilyTaskWebFragment_ViewBinding(FamilyTaskWebFragment target, View source) {
    this.target = target;

    target.wv = Utils.findRequiredViewAsType(source, R.id.progress_wb, "field 'wv'", InterceptWebView.class);
  }

  @Override
  public void unbind() {
    FamilyTaskWebFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wv = null;
  }
}
