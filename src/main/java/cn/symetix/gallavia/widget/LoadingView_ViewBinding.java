/*
 * Looks up the image view for a LoadingView, assigns it to the view's field, and clears it again
 * on unbind.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class LoadingView_ViewBinding implements Unbinder {
  private LoadingView target;

  public LoadingView_ViewBinding(LoadingView target) {
    // With no separate source, the view searches its own hierarchy.
    this(target, target);
  }

  public LoadingView_ViewBinding(LoadingView target, View source) {
    this.target = target;

    // Fails if the id is absent or the view is not an ImageView.
    target.loading_iv = Utils.findRequiredViewAsType(source, R.id.loading_iv, "field 'loading_iv'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoadingView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading_iv = null;
  }
}
