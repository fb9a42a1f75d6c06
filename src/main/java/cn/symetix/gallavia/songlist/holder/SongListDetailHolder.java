/*
 * Holds the views of a detailed song row: a checkbox area, image, grade, MV and type labels, name,
 * singer, private label, listen count, a sing button and a move handle. mContainer keeps the row
 * root. ButterKnife fills the annotated fields only when fill is true.
 */
package cn.symetix.gallavia.songlist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

public class SongListDetailHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.ll_checkbox)
    public ViewGroup ll_checkbox;

    @BindView(R.id.checkBox)
    public CheckBox checkBox;

    @BindView(R.id.song_item_image)
    public ImageView song_item_image;

    /**
     * The field name differs from its id: tv_grade is bound to the view with id song_grade.
     */
    @BindView(R.id.song_grade)
    public TextView tv_grade;

    @BindView(R.id.tv_ismv)
    public TextView tv_ismv;

    @BindView(R.id.tv_song_type)
    public TextView tv_song_type;

    @BindView(R.id.song_item_name)
    public TextView song_item_name;

    @BindView(R.id.song_item_singer)
    public TextView song_item_singer;

    @BindView(R.id.tv_private)
    public TextView tv_private;

    @BindView(R.id.tv_listen_count)
    public TextView tv_listen_count;

    @BindView(R.id.btn_sing)
    public Button btn_sing;

    @BindView(R.id.ll_move)
    public ViewGroup ll_move;

    @BindView(R.id.iv_move)
    public ImageView iv_move;
    public View mContainer;

    public SongListDetailHolder(View itemView, boolean fill) {
        super(itemView);
        mContainer = itemView;
        // With fill false the thirteen annotated fields stay null and only mContainer is set.
        if (fill) ButterKnife.bind(this, itemView);
    }

}
