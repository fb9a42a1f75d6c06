/*
 * Builds each cell in code, without a layout file, and hands its image and title to the ViewHolder
 * so that binding needs no view lookups. onCreateViewHolder makes the views once per cell, and
 * onBindViewHolder fills them from the item at the position each time a cell is shown or reused.
 * The theme list is kept as the reference passed in, so edits made to it by the caller show after
 * the adapter is notified.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.GuangChang;

import java.util.List;

/**
 * The themes of one accompaniment category, as a grid of cells (image over title) inside a row of
 * BanzouCategoryOutterAdapter; a tap opens the theme as every square item opens
 * (UIUtils.GuangChangItemEntry).
 */
public class BanzouCategoryInnerAdapter extends RecyclerView.Adapter<BanzouCategoryInnerAdapter.ViewHolder> {
    private final Context context;
    private final List<GuangChang.Item> themes;

    public BanzouCategoryInnerAdapter(Context context, List<GuangChang.Item> themes) {
        this.context = context;
        this.themes = themes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(6);
        cell.setPadding(pad, pad, pad, pad);
        // RecyclerView.LayoutParams is used because the parent is the RecyclerView; the width
        // fills whatever space the layout manager gives the cell.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A fixed 90 by 90 dp, center-cropped image keeps every cell the same size whatever the
        // shape of the source picture.
        cell.addView(image, new LinearLayout.LayoutParams(dp(90), dp(90)));
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(cell, image, title);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GuangChang.Item item = themes.get(position);
        holder.title.setText(item.title);
        // Prefers image and falls back to icon; for example an item with an empty image and a
        // non-empty icon shows the icon.
        String image = !TextUtils.isEmpty(item.image) ? item.image : item.icon;
        if (!TextUtils.isEmpty(image)) {
            GlideApp.with(context).load(image).into(holder.image);
        } else {
            GlideApp.with(context).clear(holder.image);
            holder.image.setImageDrawable(null);
        }
        // The listener is set on every bind so that a reused cell opens its current item, captured
        // as final above, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.GuangChangItemEntry(context, item, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return themes == null ? 0 : themes.size();
    }

    /**
     * Converts dp to pixels for this screen, truncating; at density 2, dp(6) gives 12 and dp(90)
     * gives 180.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View itemView, ImageView image, TextView title) {
            super(itemView);
            this.image = image;
            this.title = title;
        }
    }
}
