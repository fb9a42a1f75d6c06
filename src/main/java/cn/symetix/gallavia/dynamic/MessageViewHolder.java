package cn.symetix.gallavia.dynamic;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holder of one chat bubble view of the older chat list: finds its child views by id once and
 * keeps them.
 */
public class MessageViewHolder {
    private final View mItemView;
    private final SparseArray<View> mViews = new SparseArray<View>();

    public MessageViewHolder(View itemView) {
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View v = mViews.get(id);
        if (v == null) {
            v = mItemView.findViewById(id);
            mViews.put(id, v);
        }
        return (T) v;
    }

    public MessageViewHolder setText(int id, CharSequence text) {
        TextView tv = getView(id);
        if (tv != null) {
            tv.setText(text);
        }
        return this;
    }
}
