/*
 * Binds RegionSelectActivity's views by id and wires two debounced click handlers: ll_reloc calls
 * requestLoc and rl_top calls the no-argument selectRegion. Each required lookup throws if its
 * view is missing or has the wrong type. unbind clears the fields and listeners once and throws on
 * a second call.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RegionSelectActivity_ViewBinding implements Unbinder {
  private RegionSelectActivity target;

  private View llRelocView;

  private View rlTopView;

  public RegionSelectActivity_ViewBinding(RegionSelectActivity target) {
    // The single-argument form searches the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public RegionSelectActivity_ViewBinding(final RegionSelectActivity target, View source) {
    this.target = target;

    View view;
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tv_state'", TextView.class);
    target.tv_city = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tv_city'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_reloc, "field 'll_reloc' and method 'requestLoc'");
    target.ll_reloc = view;
    // A separate reference is kept so unbind can still remove the listener after it has nulled
    // target.ll_reloc.
    llRelocView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestLoc();
      }
    });
    // rl_top is not stored on the activity; only this binding keeps it, so it can detach the
    // listener later.
    view = Utils.findRequiredView(source, R.id.rl_top, "method 'selectRegion'");
    rlTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRegion();
      }
    });
  }

  @Override
  public void unbind() {
    RegionSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
    target.tv_state = null;
    target.tv_city = null;
    target.ll_reloc = null;

    llRelocView.setOnClickListener(null);
    llRelocView = null;
    rlTopView.setOnClickListener(null);
    rlTopView = null;
  }
}
