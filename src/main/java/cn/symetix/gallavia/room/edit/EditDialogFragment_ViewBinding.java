/*
 * Binds EditDialogFragment's head_title text view and routes clicks on the back view to its
 * clickBack method through a debouncing listener that ignores rapid repeat taps; unbind reverses
 * both and may run only once.
 */
package cn.symetix.gallavia.room.edit;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class EditDialogFragment_ViewBinding implements Unbinder {
  private EditDialogFragment target;

  private View view2131297692;

  public EditDialogFragment_ViewBinding(final EditDialogFragment target, View source) {
    this.target = target;

    View view;
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'clickBack'");
    view2131297692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
  }

  @Override
  public void unbind() {
    EditDialogFragment target = this.target;
    // A second unbind finds target already null and fails here, so each binding is released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;

    // Removing the click listener stops the view from calling back into a fragment whose bindings
    // were cleared.
    view2131297692.setOnClickListener(null);
    view2131297692 = null;
  }
}
