/*
 * Shows a fixed "not supported" text for any message routed to this handler, whichever entry point
 * delivers it: a new-style TUI message bean, or an old local/received message pair. Each override
 * lets the base class bind the message first and then overwrites the text view. smsText is filled
 * by the companion view binding from the layout named in getContentResId, so that layout must
 * contain the text view it looks up.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.message.model.Message;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class TxErrorMessageTipHandler extends BaseMessageHandler {
    EmojiTextView smsText;

    public TxErrorMessageTipHandler(FragmentActivity context, ViewGroup parent, View adapterView, ChatInfo chatInfo) {
        super(context, parent, adapterView, chatInfo);
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean data, Object message, int position) {
        super.handTxAcNewStyleMessage(data, message, position);
        // Only the string resource is shown, so the content of the message itself never reaches
        // the screen.
        smsText.setText(mContext.getString(R.string.no_support_msg));
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message localMessage, Message revdMessage, int position) {
        super.handAcOldMessageLocalOrRevdByTx(localMessage, revdMessage, position);
        smsText.setText(mContext.getString(R.string.no_support_msg));
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_text;
    }

}
