/*
 * Holds the views of one favourite song-list row: a user-info area with avatar, level view, name
 * and time, three song-list pictures, the list name, a description and a play icon. mContainer
 * keeps the row root. The annotated fields are filled by ButterKnife only when fill is true.
 */
package cn.symetix.gallavia.songlist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.LevelSvgaView;

public class SongListFavoriteHolder extends RecyclerView.ViewHolder {


    /**
     * Declared as a plain View, so any view class at rl_user_info can be bound here.
     */
    @BindView(R.id.rl_user_info)
    public View rl_user_info;

    @BindView(R.id.iv_face)
    public ImageView iv_face;

    /**
     * Uses the project's own LevelSvgaView class, so the layout must place that class at iv_level
     * for the binding to succeed.
     */
    @BindView(R.id.iv_level)
    public LevelSvgaView iv_level;

    @BindView(R.id.tv_username)
    public TextView tv_username;

    @BindView(R.id.tv_time)
    public TextView tv_time;

    @BindView(R.id.iv_songlist_pic3)
    public ImageView iv_songlist_pic3;

    @BindView(R.id.iv_songlist_pic2)
    public ImageView iv_songlist_pic2;

    @BindView(R.id.iv_songlist_pic)
    public ImageView iv_songlist_pic;

    @BindView(R.id.tv_songlist_name)
    public TextView tv_songlist_name;

    @BindView(R.id.tv_song_desc)
    public TextView tv_song_desc;

    @BindView(R.id.iv_play)
    public ImageView iv_play;

    public View mContainer;

    public SongListFavoriteHolder(View itemView, boolean fill) {
        super(itemView);
        mContainer = itemView;
        // When fill is false, all eleven annotated fields stay null and only mContainer holds the
        // row.
        if (fill) ButterKnife.bind(this, itemView);
    }

}
