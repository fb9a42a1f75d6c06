/*
 * Binds six views of a LuckyActivity layout to its fields and clears them again. The constructor
 * looks each id up inside a source view and casts the result to Button or ProgressLayout, so the
 * layout must already be set and must hold all six ids. unbind nulls the six fields and the stored
 * target.
 */
package cn.symetix.gallavia.game.test;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.game.widget.ProgressLayout;

public class LuckyActivity_ViewBinding implements Unbinder {
  private LuckyActivity target;

  @UiThread
  public LuckyActivity_ViewBinding(LuckyActivity target) {
    // Without an explicit source, the whole window's decor view is searched, which covers the
    // content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LuckyActivity_ViewBinding(LuckyActivity target, View source) {
    this.target = target;

    target.luckyBtn = Utils.findRequiredViewAsType(source, R.id.luckyBtn, "field 'luckyBtn'", Button.class);
    target.scoreBtn = Utils.findRequiredViewAsType(source, R.id.scoreBtn, "field 'scoreBtn'", Button.class);
    target.mcPkScoreBtn = Utils.findRequiredViewAsType(source, R.id.mcPkScoreBtn, "field 'mcPkScoreBtn'", Button.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", ProgressLayout.class);
    target.progressLayout2 = Utils.findRequiredViewAsType(source, R.id.progressLayout2, "field 'progressLayout2'", ProgressLayout.class);
    target.progressLayout3 = Utils.findRequiredViewAsType(source, R.id.progressLayout3, "field 'progressLayout3'", ProgressLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LuckyActivity target = this.target;
    // The target is cleared before the fields, so a second unbind finds null here and throws
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.luckyBtn = null;
    target.scoreBtn = null;
    target.mcPkScoreBtn = null;
    target.progressLayout = null;
    target.progressLayout2 = null;
    target.progressLayout3 = null;
  }
}
