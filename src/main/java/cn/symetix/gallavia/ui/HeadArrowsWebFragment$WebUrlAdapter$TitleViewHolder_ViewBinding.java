/*
 * Looks up the title_tv TextView in a holder's item view and stores it in the holder's titleView
 * field, then clears that field on unbind. The holder's constructor sets this off through
 * ButterKnife.bind.
 */
package cn.symetix.gallavia.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class HeadArrowsWebFragment$WebUrlAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private HeadArrowsWebFragment.WebUrlAdapter.TitleViewHolder target;

  @UiThread
  public HeadArrowsWebFragment$WebUrlAdapter$TitleViewHolder_ViewBinding(HeadArrowsWebFragment.WebUrlAdapter.TitleViewHolder target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeadArrowsWebFragment.WebUrlAdapter.TitleViewHolder target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
