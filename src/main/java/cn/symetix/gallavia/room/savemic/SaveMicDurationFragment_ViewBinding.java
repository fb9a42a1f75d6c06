/*
 * Connects a SaveMicDurationFragment to its views. The constructor finds the content layout and
 * the title by id, and makes the back button call onBackClick. unbind clears all of it again, and
 * it may run only once.
 */
package cn.symetix.gallavia.room.savemic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.symetix.gallavia.R;

public class SaveMicDurationFragment_ViewBinding implements Unbinder {
  private SaveMicDurationFragment target;

  private View backClickView;

  public SaveMicDurationFragment_ViewBinding(final SaveMicDurationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not in source, so a layout without these views
    // fails here at bind time instead of failing later with a null.
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", ViewGroup.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_click, "method 'onBackClick'");
    backClickView = view;
    // The debouncing listener ignores a click that comes before the previous one has been handled,
    // so a quick double tap goes back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    SaveMicDurationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_content = null;
    target.head_title = null;

    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
