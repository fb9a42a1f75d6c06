/*
 * Looks up the twelve shared message-row views in an inflated item view, stores them in a
 * BaseMessageHandler's fields, and clears them again in unbind. The constructor does every lookup
 * eagerly, so each id must exist in the item layout or construction fails. Subclass bindings call
 * this constructor first and call this unbind last.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.PendantView;

public class BaseMessageHandler_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. Once it is null, the binding is spent.
   */
  private BaseMessageHandler target;

  public BaseMessageHandler_ViewBinding(BaseMessageHandler target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class. The quoted
    // field name is used only in the failure message when the id is missing or the view has
    // another type.
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.sms_send_time, "field 'timeTextView'", TextView.class);
    target.avatarLeft = Utils.findRequiredViewAsType(source, R.id.pv1, "field 'avatarLeft'", PendantView.class);
    target.left_nickname_tv = Utils.findRequiredViewAsType(source, R.id.left_nickname_tv, "field 'left_nickname_tv'", TextView.class);
    target.avatarRight = Utils.findRequiredViewAsType(source, R.id.pv2, "field 'avatarRight'", PendantView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.message_item_progress, "field 'progressBar'", ProgressBar.class);
    target.smsFail = Utils.findRequiredViewAsType(source, R.id.sms_fail, "field 'smsFail'", ImageView.class);
    target.body_contral_ll = Utils.findRequiredViewAsType(source, R.id.body_contral_ll, "field 'body_contral_ll'", LinearLayout.class);
    target.tv_alert_msg = Utils.findRequiredViewAsType(source, R.id.tv_alert_msg, "field 'tv_alert_msg'", TextView.class);
    target.bodyContainer = Utils.findRequiredViewAsType(source, R.id.message_item_body, "field 'bodyContainer'", LinearLayout.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.message_item_content, "field 'contentContainer'", FrameLayout.class);
    target.message_item_portrait_right = Utils.findRequiredViewAsType(source, R.id.message_item_portrait_right, "field 'message_item_portrait_right'", ImageView.class);
    target.message_item_portrait_left = Utils.findRequiredViewAsType(source, R.id.message_item_portrait_left, "field 'message_item_portrait_left'", ImageView.class);
  }

  @Override
  public void unbind() {
    BaseMessageHandler target = this.target;
    // A second unbind throws instead of passing silently, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the views, so they are not kept alive
    // through the handler object.
    target.timeTextView = null;
    target.avatarLeft = null;
    target.left_nickname_tv = null;
    target.avatarRight = null;
    target.progressBar = null;
    target.smsFail = null;
    target.body_contral_ll = null;
    target.tv_alert_msg = null;
    target.bodyContainer = null;
    target.contentContainer = null;
    target.message_item_portrait_right = null;
    target.message_item_portrait_left = null;
  }
}
