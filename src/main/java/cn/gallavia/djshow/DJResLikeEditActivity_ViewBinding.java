/*
 * Fills the like-edit screen's four view fields and sends clicks on tv_top, tv_delete and back to
 * the activity's single onClick, which tells them apart. unbind nulls the fields and detaches all
 * three listeners. A second unbind call throws IllegalStateException.
 */
package cn.gallavia.djshow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class DJResLikeEditActivity_ViewBinding implements Unbinder {
  private DJResLikeEditActivity target;

  private View tvTopView;

  private View tvDeleteView;

  private View backView;

  public DJResLikeEditActivity_ViewBinding(DJResLikeEditActivity target) {
    // Uses the window's decor view as the lookup root, so the ids are searched across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public DJResLikeEditActivity_ViewBinding(final DJResLikeEditActivity target, View source) {
    this.target = target;

    View view;
    target.rv_like_container = Utils.findRequiredViewAsType(source, R.id.rv_like_container, "field 'rv_like_container'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_top, "field 'tv_top' and method 'onClick'");
    target.tv_top = Utils.castView(view, R.id.tv_top, "field 'tv_top'", TextView.class);
    tvTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tv_delete' and method 'onClick'");
    target.tv_delete = Utils.castView(view, R.id.tv_delete, "field 'tv_delete'", TextView.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    // back gets a listener but no field. That is why the activity's onClick matches it by id
    // instead of by reference.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DJResLikeEditActivity target = this.target;
    // Refuses a second unbind, since the fields and stored views were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_like_container = null;
    target.tv_top = null;
    target.tv_delete = null;
    target.head_title = null;

    // Removing the listeners drops their captured reference to the activity.
    tvTopView.setOnClickListener(null);
    tvTopView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
