/*
 * Wires MoreFucDialog's views for ButterKnife. The constructor looks up the three menu entries in
 * the inflated layout and stores two of them in the dialog's fields. It routes clicks on all three
 * to the dialog's single onClick, which tells them apart by view id. The view references kept here
 * exist only so unbind can detach the listeners and clear the dialog's fields.
 */
package cn.symetix.gallavia.pay;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MoreFucDialog_ViewBinding implements Unbinder {
  private MoreFucDialog target;

  private View txRecordView;

  private View closeTxView;

  private View detailView;

  public MoreFucDialog_ViewBinding(final MoreFucDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // and castView fails if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tx_record_tv, "field 'tx_record_tv' and method 'onClick'");
    target.tx_record_tv = Utils.castView(view, R.id.tx_record_tv, "field 'tx_record_tv'", TextView.class);
    txRecordView = view;
    // The debouncing listener drops a click that arrives before the previous debounced click has
    // been processed, so a double tap cannot open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_tx_tv, "field 'close_tx_tv' and method 'onClick'");
    target.close_tx_tv = Utils.castView(view, R.id.close_tx_tv, "field 'close_tx_tv'", TextView.class);
    closeTxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // detail_tv has no field in the dialog, so only its click is bound and the view is kept just
    // for unbind.
    view = Utils.findRequiredView(source, R.id.detail_tv, "method 'onClick'");
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MoreFucDialog target = this.target;
    // A second unbind is rejected with an exception rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tx_record_tv = null;
    target.close_tx_tv = null;

    txRecordView.setOnClickListener(null);
    txRecordView = null;
    closeTxView.setOnClickListener(null);
    closeTxView = null;
    detailView.setOnClickListener(null);
    detailView = null;
  }
}
