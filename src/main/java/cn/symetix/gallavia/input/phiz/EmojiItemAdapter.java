/*
 * Each bind forces the cell's size, pads its image and sets a tap handler. A tap turns the cell's
 * place on the page into an index of EmojiParser.mEmojiTexts, adds emoji spans to that text and
 * posts both on the default EventBus.
 */
package cn.symetix.gallavia.input.phiz;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * One page of the emoji board: each cell shows an emoji picture; a tap posts {@link EmojiClick} with the
 * emoji's text (index start + position of {@link EmojiParser#mEmojiTexts}).
 */
class EmojiItemAdapter extends BaseRecyclerAdapter<Integer> {
    private final int start;
    private final int itemHeight;
    private final int itemWidth;
    private final int itemPadding;

    EmojiItemAdapter(Context context, int layoutId, int start, int itemHeight, int itemWidth, int itemPadding) {
        super(context, layoutId);
        this.start = start;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.itemPadding = itemPadding;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, Integer data, final int position) {
        View item = holder.itemView;
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        // A view not yet attached may have no layout params; the size is set on every bind because
        // recycled cells keep old values.
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        }
        lp.width = itemWidth;
        lp.height = itemHeight;
        item.setLayoutParams(lp);
        // Depth-first: the cell itself if it is an ImageView, else the first ImageView among its
        // children in child order.
        ImageView image = findImage(item);
        if (image != null) {
            image.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            if (data != null) image.setImageResource(data);
        }
        item.setOnClickListener(v -> {
            // Example: a page starting at 20, cell at position 3 gives index 23.
            int index = start + position;
            // An index outside the text table, or a missing table, makes the tap do nothing.
            if (EmojiParser.mEmojiTexts == null || index < 0 || index >= EmojiParser.mEmojiTexts.length) return;
            String text = EmojiParser.mEmojiTexts[index];
            CharSequence span = EmojiParser.getInstance().addEmojiSpans(text, v.getContext());
            EventBus.getDefault().post(new EmojiClick(text, span));
        });
    }

    /**
     * Returns null when the tree holds no ImageView, which bindData skips.
     */
    private static ImageView findImage(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ImageView found = findImage(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
