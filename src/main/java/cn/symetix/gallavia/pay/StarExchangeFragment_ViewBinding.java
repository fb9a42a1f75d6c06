/*
 * Finds the RecyclerView with id mRecyclerView in the fragment's root view and assigns it to the
 * fragment, failing at bind time if it is missing; unbind clears the reference and throws if
 * called a second time.
 */
package cn.symetix.gallavia.pay;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class StarExchangeFragment_ViewBinding implements Unbinder {
  private StarExchangeFragment target;

  @UiThread
  public StarExchangeFragment_ViewBinding(StarExchangeFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StarExchangeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
