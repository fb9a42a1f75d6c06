/*
 * Binds the tip text view and re_edit into the holder, and clears both on unbind. It implements
 * Unbinder directly and calls no super unbind.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxSysTipMessageHandler_ViewBinding implements Unbinder {
  private TxSysTipMessageHandler target;

  @UiThread
  public TxSysTipMessageHandler_ViewBinding(TxSysTipMessageHandler target, View source) {
    this.target = target;

    target.mChatTipsTv = Utils.findRequiredViewAsType(source, R.id.chat_tips_tv, "field 'mChatTipsTv'", TextView.class);
    target.re_edit = Utils.findRequiredViewAsType(source, R.id.re_edit, "field 're_edit'", TextView.class);
  }

  @Override
  public void unbind() {
    TxSysTipMessageHandler target = this.target;
    // After the first unbind, target is null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChatTipsTv = null;
    target.re_edit = null;
  }
}
