package cn.symetix.gallavia.room.card.adapter;

import android.content.Context;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.fragment.SelectorFragment;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

/**
 * The options of a card setting: the shown text (key), a mark on the picked one; a tap hands the
 * option to the listener.
 */
public class SelectorAdapter extends BaseRecyclerAdapter<SelectorFragment.SelectorItem> {

    private final SelectorFragment.SelectorListener listener;

    public SelectorAdapter(Context context, SelectorFragment.SelectorListener listener) {
        super(context, R.layout.layout_recycler_view_text);
        this.listener = listener;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, SelectorFragment.SelectorItem data, int position) {
        holder.setText(R.id.tvContent, data.key);
        holder.setVisible(R.id.ivSelect, data.isSelected);
        holder.getView(R.id.root).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelect(data);
            }
        });
    }
}
