package cn.symetix.gallavia.room.card.adapter;

import android.content.Context;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

/**
 * The rows of the card game settings: the setting's title and its current value; a tap hands the
 * row to the listener (which opens the options).
 */
public class SettingAdapter extends BaseRecyclerAdapter<SettingAdapter.SettingItem> {

    public interface OnSettingItemClickListener {
        void onItemClick(SettingItem item);
    }

    private final OnSettingItemClickListener listener;

    public SettingAdapter(Context context, OnSettingItemClickListener listener) {
        super(context, R.layout.layout_recycler_view_text);
        this.listener = listener;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, SettingItem data, int position) {
        holder.setText(R.id.tvContent, TextUtils.isEmpty(data.text) ? data.key : data.key + "    " + data.text);
        holder.setVisible(R.id.ivSelect, false);
        holder.getView(R.id.root).setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
    }

    /**
     * One setting of a card game: key is its title, name the field of the game (see
     * CardGameMessage.DataCard.get/set), value the code sent and text the shown value.
     */
    public static class SettingItem {
        public String key;
        public String name;
        public String value;
        public String text;

        /** What the item stands for, for the click handler (e.g. the fan-club term it offers). */
        public java.io.Serializable tag;

        public SettingItem(String key, String name, String value, String text) {
            this.key = key;
            this.name = name;
            this.value = value;
            this.text = text;
        }

        /** A plain row: its title and the value it shows. */
        public SettingItem(String title, String showValue) {
            this(title, null, null, showValue);
        }
    }
}
