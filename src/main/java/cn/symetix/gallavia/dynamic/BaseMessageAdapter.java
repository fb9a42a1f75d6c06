package cn.symetix.gallavia.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.symetix.gallavia.message.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the older (DB-backed) chat: holds the messages, oldest first. A subclass builds
 * the bubble view of a position (getItemLayout, which also picks the handler that binds it) and
 * binds it (onBindHolder). Each row is built by the handler chosen for it, so rows are not reused
 * across handlers.
 */
public abstract class BaseMessageAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final List<Message> mList = new ArrayList<Message>();

    public BaseMessageAdapter(Context context) {
        mContext = context;
    }

    public abstract View getItemLayout(int position, ViewGroup parent);

    public abstract void onBindHolder(MessageViewHolder holder, int position, ViewGroup parent);

    public List<Message> getList() {
        return mList;
    }

    /** Inserts the messages at index, in their order. */
    public void addItem(int index, List<Message> messages) {
        if (messages == null) {
            return;
        }
        mList.addAll(index, messages);
        notifyDataSetChanged();
    }

    public void addItem(Message message, boolean notify) {
        mList.add(message);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void removeItem(Message message, boolean notify) {
        mList.remove(message);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemLayout(position, parent);
        MessageViewHolder holder = new MessageViewHolder(view);
        view.setTag(holder);
        onBindHolder(holder, position, parent);
        return view;
    }
}
