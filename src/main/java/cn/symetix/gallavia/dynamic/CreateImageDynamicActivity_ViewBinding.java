/*
 * Butter Knife view binding for CreateImageDynamicActivity. It fills six view fields and routes
 * debounced clicks from head_right, add_image_iv, remove_image_iv and head_back to the activity's
 * single onClick, which receives the tapped view. unbind clears the fields, detaches each
 * listener, and may run only once.
 */
package cn.symetix.gallavia.dynamic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.PublishEditText;

public class CreateImageDynamicActivity_ViewBinding implements Unbinder {
  private CreateImageDynamicActivity target;

  private View headRightView;

  private View addImageView;

  private View removeImageView;

  private View onClickView;

  /**
   * Binds against the window's decor view, so the content view must already be set or the required
   * lookups throw.
   */
  public CreateImageDynamicActivity_ViewBinding(CreateImageDynamicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateImageDynamicActivity_ViewBinding(final CreateImageDynamicActivity target,
      View source) {
    this.target = target;

    View view;
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    // findRequiredView throws if the id is absent, and castView throws if the view is not a
    // TextView.
    view = Utils.findRequiredView(source, R.id.head_right, "field 'head_right' and method 'onClick'");
    target.head_right = Utils.castView(view, R.id.head_right, "field 'head_right'", TextView.class);
    headRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_image_iv, "field 'add_image_iv' and method 'onClick'");
    target.add_image_iv = Utils.castView(view, R.id.add_image_iv, "field 'add_image_iv'", ImageView.class);
    addImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_image_iv, "field 'remove_image_iv' and method 'onClick'");
    target.remove_image_iv = Utils.castView(view, R.id.remove_image_iv, "field 'remove_image_iv'", ImageView.class);
    removeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etInput = Utils.findRequiredViewAsType(source, R.id.etInput, "field 'etInput'", PublishEditText.class);
    target.textNumLimit = Utils.findRequiredViewAsType(source, R.id.textNumLimit, "field 'textNumLimit'", TextView.class);
    // head_back is bound for its click only, so no activity field is set and only the view
    // reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.head_back, "method 'onClick'");
    onClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CreateImageDynamicActivity target = this.target;
    // Use after unbind is rejected with an exception, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;
    target.head_right = null;
    target.add_image_iv = null;
    target.remove_image_iv = null;
    target.etInput = null;
    target.textNumLimit = null;

    // Each listener is removed so the views stop referencing the activity through their anonymous
    // click handlers.
    headRightView.setOnClickListener(null);
    headRightView = null;
    addImageView.setOnClickListener(null);
    addImageView = null;
    removeImageView.setOnClickListener(null);
    removeImageView = null;
    onClickView.setOnClickListener(null);
    onClickView = null;
  }
}
