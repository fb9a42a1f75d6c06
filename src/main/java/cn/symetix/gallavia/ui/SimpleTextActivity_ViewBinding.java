/*
 * Connects a SimpleTextActivity to its views: the constructor finds the title and content
 * TextViews and routes clicks on the back view to the activity's onClick, and unbind undoes each
 * of these steps. Clicks pass through a DebouncingOnClickListener, which drops rapid repeat taps.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SimpleTextActivity_ViewBinding implements Unbinder {
  private SimpleTextActivity target;

  private View viewHeadBack;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set.
   */
  public SimpleTextActivity_ViewBinding(SimpleTextActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SimpleTextActivity_ViewBinding(final SimpleTextActivity target, View source) {
    this.target = target;

    View view;
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.content_tv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'content_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.head_back, "method 'onClick'");
    // Kept so unbind can detach the click listener.
    viewHeadBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SimpleTextActivity target = this.target;
    // A second unbind fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;
    target.content_tv = null;

    viewHeadBack.setOnClickListener(null);
    viewHeadBack = null;
  }
}
