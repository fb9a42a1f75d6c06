/*
 * Binds TxCrashFragment's views. After the base binding, the constructor looks up ensure_tv and
 * gives all_tx_tv, convert_aibi_tv and agreement_ll debounced click listeners that forward to
 * target.onClick. unbind reverses this and may run only once.
 */
package cn.symetix.gallavia.pay;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxCrashFragment_ViewBinding extends TxBaseFragment_ViewBinding {
  private TxCrashFragment target;

  /**
   * The clicked views are kept so that unbind can detach their listeners.
   */
  private View view2131296353;

  private View view2131296910;

  private View view2131296338;

  public TxCrashFragment_ViewBinding(final TxCrashFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks ensure_tv, so a layout change fails when the view is created, not
    // on first use.
    target.ensure_tv = Utils.findRequiredViewAsType(source, R.id.ensure_tv, "field 'ensure_tv'", TextView.class);
    view2131296353 = Utils.findRequiredView(source, R.id.all_tx_tv, "method 'onClick'");
    view2131296353.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view2131296910 = Utils.findRequiredView(source, R.id.convert_aibi_tv, "method 'onClick'");
    view2131296910.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view2131296338 = Utils.findRequiredView(source, R.id.agreement_ll, "method 'onClick'");
    view2131296338.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TxCrashFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ensure_tv = null;

    view2131296353.setOnClickListener(null);
    view2131296353 = null;
    view2131296910.setOnClickListener(null);
    view2131296910 = null;
    view2131296338.setOnClickListener(null);
    view2131296338 = null;

    // The base bindings are cleared last, after this class's own views.
    super.unbind();
  }
}
