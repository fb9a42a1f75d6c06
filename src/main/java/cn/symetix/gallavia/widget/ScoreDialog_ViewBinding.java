/*
 * ButterKnife binder that assigns the seven view fields of a ScoreDialog from a source view and
 * sets them back to null on unbind.
 */
package cn.symetix.gallavia.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ScoreDialog_ViewBinding implements Unbinder {
  private ScoreDialog target;

  @UiThread
  public ScoreDialog_ViewBinding(ScoreDialog target) {
    // With no source given, views are looked up in the dialog's decor view, so the dialog's
    // content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScoreDialog_ViewBinding(ScoreDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing, and the typed lookups also throw if the view is of
    // another class, so a layout change fails at bind time.
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.iv_achievement = Utils.findRequiredViewAsType(source, R.id.iv_achievement, "field 'iv_achievement'", ImageView.class);
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
    target.iv_light = Utils.findRequiredViewAsType(source, R.id.iv_light, "field 'iv_light'", ImageView.class);
    target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
    target.v_overlay = Utils.findRequiredView(source, R.id.v_overlay, "field 'v_overlay'");
    target.tv_line_score = Utils.findRequiredView(source, R.id.tv_line_score, "field 'tv_line_score'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.iv_achievement = null;
    target.iv_close = null;
    target.iv_light = null;
    target.tv_score = null;
    target.v_overlay = null;
    target.tv_line_score = null;
  }
}
