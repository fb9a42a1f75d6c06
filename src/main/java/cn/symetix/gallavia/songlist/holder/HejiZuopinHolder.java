/*
 * Holds the views of one song-list row with a picture, a name, a song count and a button.
 * mContainer keeps the row root, and ButterKnife fills the other fields only when fill is true.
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

public class HejiZuopinHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_songlist_pic)
    public ImageView iv_songlist_pic;

    @BindView(R.id.tv_songlist_name)
    public TextView tv_songlist_name;

    @BindView(R.id.tv_song_count)
    public TextView tv_song_count;

    @BindView(R.id.song_item_btn)
    public Button song_item_btn;
    public View mContainer;

    public HejiZuopinHolder(View itemView, boolean fill) {
        super(itemView);
        mContainer = itemView;
        // Skipping the bind when fill is false leaves all four annotated fields null.
        if (fill) ButterKnife.bind(this, itemView);
    }
}
