/*
 * Holds the views of one song row that has an action button, for use in a RecyclerView. The
 * constructor keeps the row's root view in mContainer and asks ButterKnife to fill the six
 * annotated fields from that row only when fill is true.
 */
package cn.symetix.gallavia.songlist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

public class HeJiDiangeItemHolder extends RecyclerView.ViewHolder {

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

    @BindView(R.id.song_item_btn)
    public Button song_item_btn;
    public View mContainer;

    public HeJiDiangeItemHolder(View itemView, boolean fill) {
        super(itemView);
        mContainer = itemView;
        // When fill is false no lookup runs, so the six annotated fields stay null and only
        // mContainer can be used.
        if (fill) ButterKnife.bind(this, itemView);
    }
}
