/*
 * Binds ensure_tv and sends clicks on all_tx_tv, convert_aibi_tv and agreement_ll to
 * TxFenBeiFragment.onClick. It extends the base binding, whose constructor runs first. unbind
 * detaches these listeners before delegating to super.
 */
package cn.symetix.gallavia.pay;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxFenBeiFragment_ViewBinding extends TxBaseFragment_ViewBinding {
  private TxFenBeiFragment target;

  private View view2131296353;

  private View view2131296910;

  private View view2131296338;

  /**
   * Each required lookup throws if its id is missing from the layout, so these ids must stay in
   * the fragment's layout.
   */
  public TxFenBeiFragment_ViewBinding(final TxFenBeiFragment target, View source) {
    super(target, source);

    this.target = target;

    target.ensure_tv = Utils.findRequiredViewAsType(source, R.id.ensure_tv, "field 'ensure_tv'", TextView.class);
    view2131296353 = Utils.findRequiredView(source, R.id.all_tx_tv, "method 'onClick'");
    // DebouncingOnClickListener drops clicks that arrive immediately after another one.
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

  /**
   * A second call throws because target is already null. The views and listeners are released
   * before super.unbind clears the base bindings.
   */
  @Override
  public void unbind() {
    TxFenBeiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ensure_tv = null;

    view2131296353.setOnClickListener(null);
    view2131296353 = null;
    view2131296910.setOnClickListener(null);
    view2131296910 = null;
    view2131296338.setOnClickListener(null);
    view2131296338 = null;

    super.unbind();
  }
}
