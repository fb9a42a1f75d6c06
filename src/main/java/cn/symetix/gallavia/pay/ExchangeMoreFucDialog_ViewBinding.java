/*
 * Sends clicks on exchange_record_tv to ExchangeMoreFucDialog.onClick through ButterKnife's
 * DebouncingOnClickListener, which drops rapid repeated clicks. The clicked view is kept so unbind
 * can detach the listener, and a second unbind throws.
 */
package cn.symetix.gallavia.pay;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ExchangeMoreFucDialog_ViewBinding implements Unbinder {
  private ExchangeMoreFucDialog target;

  /**
   * Kept only so unbind can remove the listener it was given.
   */
  private View exchangeRecordView;

  public ExchangeMoreFucDialog_ViewBinding(final ExchangeMoreFucDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.exchange_record_tv, "method 'onClick'");
    exchangeRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passes the clicked view so the dialog's onClick can tell it apart by id.
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching the listener stops the view from calling back into a dialog that has been unbound.
    exchangeRecordView.setOnClickListener(null);
    exchangeRecordView = null;
  }
}
