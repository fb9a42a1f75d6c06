/*
 * Holds the views of one song list row. createViewHolder binds the fields from an inflated row
 * through ButterKnife and then resets the row: the cover image is made visible and every badge,
 * counter and extra label listed in initHolder is hidden, leaving callers to reveal the ones an
 * item needs.
 */
package cn.symetix.gallavia.common.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

public class SongItemViewHolder {
    @BindView(R.id.song_item_btn_layout)
    public View song_item_btn_layout;
    @BindView(R.id.song_have_downloeded)
    public View song_has_downloaded;
    @BindView(R.id.song_item_layout)
    public RelativeLayout layout;
    @BindView(R.id.song_item_image)
    public ImageView song_pic;
    @BindView(R.id.song_item_singer)
    public TextView singer_name;
    @BindView(R.id.song_item_name)
    public TextView song_name;
    @BindView(R.id.song_item_btn)
    public Button download_button;
    @BindView(R.id.song_has_pitch)
    public TextView song_has_pitch;
    @BindView(R.id.song_grade)
    public TextView tv_grade;
    @BindView(R.id.tv_ismv)
    public TextView tv_ismv;
    @BindView(R.id.tv_song_type)
    public TextView tv_song_type;

    @BindView(R.id.song_item_hechang_count)
    public TextView mHeChangCount;


    @BindView(R.id.song_item_add_time)
    public TextView song_addtime;//添加歌曲到收藏或者历史记录的时间
    @BindView(R.id.song_record_duration)
    public TextView song_record_duration;//歌曲录制时长
    @BindView(R.id.song_playing_anim)
    public ImageView song_playing_anim;//正在播放的标识
    public String id;

    /**
     * Returns null for a null view; binding throws if a required view is missing from the layout.
     */
    public static SongItemViewHolder createViewHolder(View view) {
        if (view == null) {
            return null;
        }
        SongItemViewHolder vh = new SongItemViewHolder();
        ButterKnife.bind(vh, view);
        vh.initHolder();
        return vh;
    }

    /**
     * Only sets visibility, so it can be run again on a reused row; title, singer, button and
     * container views are left untouched.
     */
    public void initHolder() {
        song_pic.setVisibility(View.VISIBLE);
        song_has_downloaded.setVisibility(View.GONE);
        mHeChangCount.setVisibility(View.GONE);
        song_has_pitch.setVisibility(View.GONE);
        tv_grade.setVisibility(View.GONE);
        tv_ismv.setVisibility(View.GONE);
        tv_song_type.setVisibility(View.GONE);
        song_addtime.setVisibility(View.GONE);
        song_record_duration.setVisibility(View.GONE);
        song_playing_anim.setVisibility(View.GONE);
    }
}
