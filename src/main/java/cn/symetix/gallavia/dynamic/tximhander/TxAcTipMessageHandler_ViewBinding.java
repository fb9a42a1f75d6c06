/*
 * Binds the tip handler's only view and clears it on unbind. Unlike the other bindings, it
 * implements Unbinder directly and has no base binding to chain to.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxAcTipMessageHandler_ViewBinding implements Unbinder {
  private TxAcTipMessageHandler target;

  public TxAcTipMessageHandler_ViewBinding(TxAcTipMessageHandler target, View source) {
    this.target = target;

    target.mChatTipsTv = Utils.findRequiredViewAsType(source, R.id.chat_tips_tv, "field 'mChatTipsTv'", TextView.class);
  }

  @Override
  public void unbind() {
    TxAcTipMessageHandler target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChatTipsTv = null;
  }
}
