/*
 * Binds FaceVerificationSucActivity's three TextViews and its back-button click. The one-argument
 * constructor searches the activity window's decor view. The two-argument constructor looks up
 * each id in source and fails if a view is absent or of the wrong type. It also wires iv_back to
 * target.onClick through a debouncing listener. unbind reverses all of this once, nulling the
 * fields and removing the click listener.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FaceVerificationSucActivity_ViewBinding implements Unbinder {
  private FaceVerificationSucActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View viewBack;

  public FaceVerificationSucActivity_ViewBinding(FaceVerificationSucActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FaceVerificationSucActivity_ViewBinding(final FaceVerificationSucActivity target,
                                                 View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.realNameTv = Utils.findRequiredViewAsType(source, R.id.real_name_value_tv, "field 'realNameTv'", TextView.class);
    target.certifyIdTv = Utils.findRequiredViewAsType(source, R.id.certificate_id_value_tv, "field 'certifyIdTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    FaceVerificationSucActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.realNameTv = null;
    target.certifyIdTv = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
