/*
 * Binds the progress bar and content text of a FansView to the required views with ids pb and
 * tv_content under a source view, and clears both fields on unbind. The one-argument constructor
 * uses the FansView itself as the source.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FansView_ViewBinding implements Unbinder {
  private FansView target;

  public FansView_ViewBinding(FansView target) {
    this(target, target);
  }

  public FansView_ViewBinding(FansView target, View source) {
    this.target = target;

    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
  }

  @Override
  public void unbind() {
    FansView target = this.target;
    // Because the first unbind nulls target, a second call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pb = null;
    target.tv_content = null;
  }
}
