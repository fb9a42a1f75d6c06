/*
 * Base row holder for a chat list that receives either a locally stored Message or a
 * TUIMessageBean and routes it to overridable hooks. handle() splits on the message's runtime
 * type. Locally stored messages and Tx-received old-style messages both end in
 * handAcOldMessageLocalOrRevdByTx with the inner Message unwrapped, while other TUIMessageBeans go
 * to handTxAcNewStyleMessage. Both hooks are empty here, so subclasses supply the rendering. On
 * the old-style path the previous message arrives as lastMsg, reduced to a Message or null.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.dynamic.txim.interfaces.IMsgOperationListener;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.TxReceiveAcOldMessage;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public abstract class BaseRecylerViewHolder extends RecyclerView.ViewHolder implements IViewHandler<Object> {
    protected FragmentActivity mContext;
    protected ChatInfo chatInfo;
    protected ViewGroup recyView;

    /**
     * Set through setListener after construction and null until then, so subclasses that read it
     * must allow for null.
     */
    protected IMsgOperationListener listener;

    public BaseRecylerViewHolder(FragmentActivity mContext, ViewGroup parent, View itemView, ChatInfo info) {
        super(itemView);
        this.mContext = mContext;
        this.chatInfo = info;
        this.recyView = parent;
    }

    /**
     * Anything that is not a Message is cast to TUIMessageBean, so a message of any other type
     * throws ClassCastException. A lastMsg that is null or not a Message reaches the old-style
     * hook as null.
     */
    @Override
    public void handle(Object message, Object lastMsg, int position) {
        if (message instanceof Message) {
            if (lastMsg instanceof Message) {
                handAcOldStyleMessageLocalStor(
                        (Message) message, (Message) lastMsg, position);
            } else {
                handAcOldStyleMessageLocalStor(
                        (Message) message, null, position);
            }
        } else {
            handleTxMessage((TUIMessageBean) message, lastMsg, position);
        }
    }

    public ViewGroup getRecyView() {
        return recyView;
    }

    /**
     * For a TxReceiveAcOldMessage, lastMsg is reduced to a Message: passed as is, unwrapped
     * through getmMessage(), or replaced by null. New-style messages receive lastMsg untyped.
     */
    public void handleTxMessage(TUIMessageBean message, Object lastMsg,
                                int position) {
        if (message instanceof TxReceiveAcOldMessage) {
            if (lastMsg instanceof Message) {
                handAcOldStyleMessageRevdByTx(
                        (TxReceiveAcOldMessage) message, (Message) lastMsg, position);
            } else if (lastMsg instanceof TxReceiveAcOldMessage) {
                handAcOldStyleMessageRevdByTx(
                        (TxReceiveAcOldMessage) message, ((TxReceiveAcOldMessage) lastMsg).getmMessage(), position);
            } else {
                handAcOldStyleMessageRevdByTx(
                        (TxReceiveAcOldMessage) message, null, position);
            }
        } else {
            handTxAcNewStyleMessage(message, lastMsg, position);
        }
    }

    /**
     * Both old-style entry points end in one hook, so a subclass renders a message the same way
     * whether it came from local storage or arrived wrapped by Tx.
     */
    public void handAcOldStyleMessageLocalStor(Message message, Message lastMsg,
                                               int position) {
        handAcOldMessageLocalOrRevdByTx(message, lastMsg, position);
    }

    public void handAcOldStyleMessageRevdByTx(TxReceiveAcOldMessage msgSpe, Message lastMsg,
                                              int position) {
        handAcOldMessageLocalOrRevdByTx(msgSpe.getmMessage(), lastMsg, position);
    }

    /**
     * Empty by default, so a subclass that only overrides the old-style hook renders nothing for
     * new-style messages.
     */
    public void handTxAcNewStyleMessage(TUIMessageBean message,
                                        Object lastMessage, int position) {
    }

    public void handAcOldMessageLocalOrRevdByTx(Message message, Message lastMessage,
                                                int position) {
    }

    public void setListener(IMsgOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Empty by default. Subclasses override it to react to a long press, and they receive the
     * message and the side flag.
     */
    protected void contentOnLongClick(Object message, boolean isLeft) {
    }
}
