/*
 * Binds the single text view of a TxErrorMessageTipHandler after the base bindings and clears it
 * again on unbind, which may run only once.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiTextView;

public class TxErrorMessageTipHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
    private TxErrorMessageTipHandler target;

    public TxErrorMessageTipHandler_ViewBinding(TxErrorMessageTipHandler target, View source) {
        super(target, source);
        this.target = target;

        target.smsText = Utils.findRequiredViewAsType(source, R.id.sms_TextView01, "field 'smsText'", EmojiTextView.class);
    }

    @Override
    public void unbind() {
        TxErrorMessageTipHandler target = this.target;
        // A null target means the bindings were already released, so a repeated unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.smsText = null;

        super.unbind();
    }
}
