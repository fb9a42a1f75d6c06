/*
 * Holds the picture, name and song-count views of one song-list row, with the row root kept in
 * mContainer. The three annotated fields are filled by ButterKnife only when the constructor's
 * fill flag is true.
 */
package cn.symetix.gallavia.songlist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

public class SongListListHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_songlist_pic)
    public ImageView iv_songlist_pic;

    @BindView(R.id.tv_songlist_name)
    public TextView tv_songlist_name;

    @BindView(R.id.tv_song_count)
    public TextView tv_song_count;

    public View mContainer;

    public SongListListHolder(View itemView, boolean fill) {
        super(itemView);
        mContainer = itemView;
        // If fill is false no binding runs, and the three annotated fields remain null.
        if (fill) ButterKnife.bind(this, itemView);
    }


}
