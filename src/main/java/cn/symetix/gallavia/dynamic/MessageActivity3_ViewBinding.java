/*
 * Adds the content panel and input spacer fields to the MessageActivity2 binding. The parent binds
 * first in the constructor. unbind clears these two fields and then delegates, so the parent's
 * repeat check and listener removal still run.
 */
package cn.symetix.gallavia.dynamic;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MessageActivity3_ViewBinding extends MessageActivity2_ViewBinding {
  /**
   * Separate from the parent's private target, so this level can detect a repeated unbind on its
   * own.
   */
  private MessageActivity3 target;

  public MessageActivity3_ViewBinding(MessageActivity3 target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessageActivity3_ViewBinding(MessageActivity3 target, View source) {
    super(target, source);

    this.target = target;

    target.contentLL = Utils.findRequiredViewAsType(source, R.id.content_ll, "field 'contentLL'", ViewGroup.class);
    target.v_input_holder = Utils.findRequiredView(source, R.id.v_input_holder, "field 'v_input_holder'");
  }

  @Override
  public void unbind() {
    MessageActivity3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLL = null;
    target.v_input_holder = null;

    super.unbind();
  }
}
