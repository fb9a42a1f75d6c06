package cn.symetix.gallavia.dynamic.handler;

import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.dynamic.MessageViewHolder;
import cn.symetix.gallavia.dynamic.MultiMessageAdapter;

/**
 * Builds and binds the bubble view of one kind of message in the older chat list: getItemView is
 * the view it built, handle binds a message (with the one before it, or null) into it.
 */
public interface IViewHandler<T> {
    View getItemView();

    void handle(ViewGroup container, MessageViewHolder holder, T message, T previous, int position);

    void setOnMessageTouchListener(MultiMessageAdapter.OnMessageTouchListener listener);
}
