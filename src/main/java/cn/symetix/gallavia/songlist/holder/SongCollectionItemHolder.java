/*
 * Holds the image, name, time, private-label and listen-count views of a song row, with the row
 * root in mContainer. The fields are bound by ButterKnife only when the constructor receives fill
 * as true.
 */
package cn.symetix.gallavia.songlist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

public class SongCollectionItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.song_item_image)
    public ImageView song_item_image;

    @BindView(R.id.song_item_name)
    public TextView song_item_name;

    @BindView(R.id.song_time)
    public TextView song_time;

    @BindView(R.id.tv_private)
    public TextView tv_private;

    @BindView(R.id.tv_listen_count)
    public TextView tv_listen_count;
    public View mContainer;

    public SongCollectionItemHolder(View itemView, boolean fill) {
        super(itemView);
        mContainer = itemView;
        // When fill is false the five view fields are left null, and only mContainer refers to the
        // row.
        if (fill) ButterKnife.bind(this, itemView);
    }
}
