/*
 * Binds the dialog's views by id under a given root into its fields, and sends clicks on tv_name,
 * tv_content and cancel_tv through DebouncingOnClickListener to the dialog's onClick. unbind()
 * nulls every bound field and removes the three click listeners. It throws IllegalStateException
 * when called again after the target is cleared. A missing id or a view of the wrong type makes
 * the constructor throw.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class NoLikeFragment_ViewBinding implements Unbinder {
  private NoLikeFragment target;

  /**
   * tvNameView, tvContentView and cancelTvView keep the clicked views so unbind() can detach their
   * listeners after the dialog's fields are nulled.
   */
  private View tvNameView;

  private View tvContentView;

  private View cancelTvView;

  public NoLikeFragment_ViewBinding(NoLikeFragment target) {
    // Binds against the dialog window's decor view; the dialog's own constructor instead passes
    // its root_view as the source.
    this(target, target.getWindow().getDecorView());
  }

  public NoLikeFragment_ViewBinding(final NoLikeFragment target, View source) {
    this.target = target;

    View view;
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_name, "field 'tv_name' and method 'onClick'");
    target.tv_name = view;
    tvNameView = view;
    // All three handlers call the same onClick, which compares the view with cancel_tv to tell
    // confirm apart from the two toggles.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_content, "field 'tv_content' and method 'onClick'");
    target.tv_content = view;
    tvContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // root must be a SizeChangedLinearLayout; a view of another type makes this lookup throw.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", SizeChangedLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancel_tv' and method 'onClick'");
    target.cancel_tv = Utils.castView(view, R.id.cancel_tv, "field 'cancel_tv'", TextView.class);
    cancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.input_extra_area = Utils.findRequiredViewAsType(source, R.id.input_extra_area, "field 'input_extra_area'", TextView.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
  }

  @Override
  public void unbind() {
    NoLikeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_icon = null;
    target.tv_name = null;
    target.tv_content = null;
    target.root = null;
    target.cancel_tv = null;
    target.input_extra_area = null;
    target.tv_count = null;

    tvNameView.setOnClickListener(null);
    tvNameView = null;
    tvContentView.setOnClickListener(null);
    tvContentView = null;
    cancelTvView.setOnClickListener(null);
    cancelTvView = null;
  }
}
