/*
 * Binds the five views of the finish fragment's layout from the given root view into the
 * fragment's fields, and clears them again on unbind. Each lookup fails with an error naming the
 * field if its id is missing or the view has another type.
 */
package cn.symetix.gallavia.room.tibao;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.gift.CircleImageView;

public class TiBaoFinishFragment_ViewBinding implements Unbinder {
  private TiBaoFinishFragment target;

  public TiBaoFinishFragment_ViewBinding(TiBaoFinishFragment target, View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    target.tiLayout = Utils.findRequiredViewAsType(source, R.id.tiLayout, "field 'tiLayout'", LinearLayout.class);
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
  }

  @Override
  public void unbind() {
    TiBaoFinishFragment target = this.target;
    // After the first unbind the target is null, so a second unbind throws; each binding unbinds
    // at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.tvScore = null;
    target.tiLayout = null;
    target.tvCountDown = null;
  }
}
