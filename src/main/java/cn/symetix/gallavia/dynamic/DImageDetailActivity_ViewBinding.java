/*
 * Binds the image detail activity's photo view and more-action icon into its fields. It sends
 * clicks on the more-action icon and the close icon to the activity's onClick through debouncing
 * listeners. unbind releases those references and listeners, and only one call is allowed.
 */
package cn.symetix.gallavia.dynamic;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.github.chrisbanes.photoview.PhotoView;

public class DImageDetailActivity_ViewBinding implements Unbinder {
  private DImageDetailActivity target;

  private View viewCloseIv;

  private View viewMoreActionIv;

  /**
   * Uses the window's decor view as the root, so every id is looked up across the whole activity
   * layout.
   */
  public DImageDetailActivity_ViewBinding(DImageDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DImageDetailActivity_ViewBinding(final DImageDetailActivity target, View source) {
    this.target = target;

    View view;
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo_iv, "field 'photoView'", PhotoView.class);
    view = Utils.findRequiredView(source, R.id.more_action_iv, "field 'more_action_iv' and method 'onClick'");
    target.more_action_iv = Utils.castView(view, R.id.more_action_iv, "field 'more_action_iv'", ImageView.class);
    viewMoreActionIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The close icon has no field. Only the view is kept, so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.close_iv, "method 'onClick'");
    viewCloseIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DImageDetailActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of running again on views
    // that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoView = null;
    target.more_action_iv = null;

    viewMoreActionIv.setOnClickListener(null);
    viewMoreActionIv = null;
    viewCloseIv.setOnClickListener(null);
    viewCloseIv = null;
  }
}
