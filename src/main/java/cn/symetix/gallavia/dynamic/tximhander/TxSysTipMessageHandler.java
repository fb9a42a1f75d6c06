/*
 * Shows a centered tip line in a chat. The line is either a recall notice worded for the viewer,
 * or the text of a TipsMessageBean rendered as HTML. This holder extends BaseRecylerViewHolder
 * rather than BaseMessageHandler, and binds its views itself in the constructor.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.tencent.qcloud.tuikit.tuichat.TUIChatConstants;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TipsMessageBean;

public class TxSysTipMessageHandler extends BaseRecylerViewHolder {

    @BindView(R.id.chat_tips_tv)
    TextView mChatTipsTv;

    @BindView(R.id.re_edit)
    TextView re_edit;

    public TxSysTipMessageHandler(FragmentActivity context, ViewGroup parentView, View containerView, ChatInfo chatInfo) {
        super(context, parentView, containerView, chatInfo);
        // The views are bound here, after the base constructor, so they are set before any bind
        // call uses them.
        ButterKnife.bind(this, containerView);
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean msg, Object object, int position) {
        super.handTxAcNewStyleMessage(msg, object, position);
        // 275: revoked message status
        if (msg.getStatus() == TUIMessageBean.MSG_STATUS_REVOKE) {
            // The default text is for a recall by another user. The viewer's own recall uses the
            // you variant. In a group, the sender's display name goes through covert2HTMLString
            // and is prefixed to the revoke_tips text.
            String revokeStr = itemView.getResources().getString(R.string.revoke_tips_other);
            if (msg.isSelf()) {
                revokeStr = itemView.getResources().getString(R.string.revoke_tips_you);
            } else if (msg.isGroup()) {
                revokeStr = TUIChatConstants.covert2HTMLString(msg.getUserDisplayName()) + itemView.getResources().getString(R.string.revoke_tips);
            }
            mChatTipsTv.setText(Html.fromHtml(revokeStr));
        }
        // This check runs after the recall branch, so a TipsMessageBean's own text replaces any
        // recall text set above.
        if (msg instanceof TipsMessageBean) {
            String text = ((TipsMessageBean) msg).getText();
            mChatTipsTv.setText(Html.fromHtml(text));
        }
    }
}
