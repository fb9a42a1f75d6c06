/*
 * Connects the views inside a TiBaoLayout's hierarchy to its fields through ButterKnife lookups,
 * and later disconnects them. The constructor finds each id under a source view, checks it against
 * the expected widget class and stores it on the target. unbind() sets the same fields back to
 * null and drops the target reference. The intended order is to construct, then call unbind once;
 * a second call throws.
 */
package cn.symetix.gallavia.room.tibao.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TiBaoLayout_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private TiBaoLayout target;

  @UiThread
  public TiBaoLayout_ViewBinding(TiBaoLayout target) {
    // Uses the layout itself as the search root, so every id below must be found among its own
    // descendants.
    this(target, target);
  }

  @UiThread
  public TiBaoLayout_ViewBinding(TiBaoLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted name is used in that error. Fields are assigned in order, so a failure leaves the
    // earlier fields already set.
    target.ivTi = Utils.findRequiredViewAsType(source, R.id.ivTi, "field 'ivTi'", TextView.class);
    target.ivBao = Utils.findRequiredViewAsType(source, R.id.ivBao, "field 'ivBao'", TextView.class);
    target.tiOuterLayout = Utils.findRequiredViewAsType(source, R.id.tiOuterLayout, "field 'tiOuterLayout'", FrameLayout.class);
    target.baoOuterLayout = Utils.findRequiredViewAsType(source, R.id.baoOuterLayout, "field 'baoOuterLayout'", FrameLayout.class);
    target.tiInnerLayout = Utils.findRequiredViewAsType(source, R.id.tiInnerLayout, "field 'tiInnerLayout'", FrameLayout.class);
    target.baoInnerLayout = Utils.findRequiredViewAsType(source, R.id.baoInnerLayout, "field 'baoInnerLayout'", FrameLayout.class);
    target.tiScoreView = Utils.findRequiredViewAsType(source, R.id.tiScoreView, "field 'tiScoreView'", TextView.class);
    target.baoScoreView = Utils.findRequiredViewAsType(source, R.id.baoScoreView, "field 'baoScoreView'", TextView.class);
    target.hostMicControl = Utils.findRequiredViewAsType(source, R.id.hostMicControl, "field 'hostMicControl'", LinearLayout.class);
    target.hostTiView = Utils.findRequiredViewAsType(source, R.id.hostTiView, "field 'hostTiView'", TextView.class);
    target.hostNextView = Utils.findRequiredViewAsType(source, R.id.hostNextView, "field 'hostNextView'", TextView.class);
    target.hostBaoView = Utils.findRequiredViewAsType(source, R.id.hostBaoView, "field 'hostBaoView'", TextView.class);
    target.tiRView = Utils.findRequiredViewAsType(source, R.id.tiRView, "field 'tiRView'", RecyclerView.class);
    target.baoRView = Utils.findRequiredViewAsType(source, R.id.baoRView, "field 'baoRView'", RecyclerView.class);
    target.tiHighestRView = Utils.findRequiredViewAsType(source, R.id.tiHighestRView, "field 'tiHighestRView'", RecyclerView.class);
    target.baoHighestRView = Utils.findRequiredViewAsType(source, R.id.baoHighestRView, "field 'baoHighestRView'", RecyclerView.class);
    target.pkLayout = Utils.findRequiredViewAsType(source, R.id.pkLayout, "field 'pkLayout'", RelativeLayout.class);
    target.hostNextJuView = Utils.findRequiredViewAsType(source, R.id.hostNextJuView, "field 'hostNextJuView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TiBaoLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated call reaches the check above and throws.
    this.target = null;

    // After this point, any code in the layout that reads these fields sees null.
    target.ivTi = null;
    target.ivBao = null;
    target.tiOuterLayout = null;
    target.baoOuterLayout = null;
    target.tiInnerLayout = null;
    target.baoInnerLayout = null;
    target.tiScoreView = null;
    target.baoScoreView = null;
    target.hostMicControl = null;
    target.hostTiView = null;
    target.hostNextView = null;
    target.hostBaoView = null;
    target.tiRView = null;
    target.baoRView = null;
    target.tiHighestRView = null;
    target.baoHighestRView = null;
    target.pkLayout = null;
    target.hostNextJuView = null;
  }
}
