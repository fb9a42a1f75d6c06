/*
 * Binds smsText to tvGameMessage when constructed, and clears it before the base unbind. Calling
 * unbind twice throws IllegalStateException.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiTextView;

public class TxAcGameMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private TxAcGameMessageHandler target;

  public TxAcGameMessageHandler_ViewBinding(TxAcGameMessageHandler target, View source) {
    super(target, source);

    this.target = target;

    target.smsText = Utils.findRequiredViewAsType(source, R.id.tvGameMessage, "field 'smsText'", EmojiTextView.class);
  }

  @Override
  public void unbind() {
    TxAcGameMessageHandler target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smsText = null;

    super.unbind();
  }
}
