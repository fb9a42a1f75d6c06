/*
 * Shows a centered tip line in the chat. The constructor binds its single TextView itself. For
 * TxAcTipBeanMsg messages, it renders the message's display string as HTML; other message types
 * leave the previous text untouched.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TxAcTipBeanMsg;

public class TxAcTipMessageHandler extends BaseRecylerViewHolder {
    TextView mChatTipsTv;

    public TxAcTipMessageHandler(FragmentActivity context, ViewGroup rightItemHolder, View content, ChatInfo chatInfo) {
        super(context,rightItemHolder,content,chatInfo);
        // ButterKnife.bind runs TxAcTipMessageHandler_ViewBinding, which fills mChatTipsTv before
        // any message is handled.
        ButterKnife.bind(this, content);
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean msg, Object payload, int position) {
        super.handTxAcNewStyleMessage(msg, payload, position);
        if (msg instanceof TxAcTipBeanMsg) {
            TxAcTipBeanMsg tipBeanMsg = (TxAcTipBeanMsg) msg;
            if (tipBeanMsg != null) {
                // fromHtml turns markup in the display string into styled spans instead of showing
                // the tags as text.
                mChatTipsTv.setText(Html.fromHtml(tipBeanMsg.onGetDisplayString()));
            }
        }
    }
}
