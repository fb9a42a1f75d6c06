/*
 * Adapter for a list of songs: each row shows the singer picture, song name, singer and a pitch
 * marker when the song has one. Clicks on the sing button or on the row go to click_listener when
 * one is set. Otherwise the button starts the mic-and-record flow and a row tap opens the
 * accompaniment screen, unless the "is_paimai" preference is true.
 */
package cn.symetix.gallavia.main;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.utils.RoomUtil;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.PreferencesUtils;

import java.util.List;

public class BanzouCategorySongsAdapter extends BaseRecyclerAdapter<BanzouCategorySongsAdapter.ViewHolder> {
    private List<Song> datas;
    private Context context;
    public interface ClickListener {
        void onClick(ViewHolder vh, View view, Song song);
    }
    /**
     * When set, this receives both button and row clicks and replaces both default actions.
     */
    public ClickListener click_listener;

    public BanzouCategorySongsAdapter(Context context, List<Song> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = View.inflate(context, R.layout.songlist_song_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position, boolean isItem) {
        final Song song = datas.get(position);
        // The image request is started on each bind for the row's own singer picture, so a
        // recycled row's picture is replaced.
        Glide.with(context)
                .load(song.singer_pic)
                .into(holder.song_item_image);
        holder.song_item_name.setText(song.name);
        holder.song_item_singer.setText(song.singer);
        // GONE rather than INVISIBLE, so rows without pitch data leave no empty slot.
        if (song.hasPitch)
            holder.song_has_pitch.setVisibility(View.VISIBLE);
        else
            holder.song_has_pitch.setVisibility(View.GONE);
        holder.song_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (click_listener != null)
                    click_listener.onClick(holder, view, song);
                else {
                    // 演唱按钮
                    Song dsong = Channel.getDownloadSong(song.uid);
                    // Prefers the downloaded copy found by uid and falls back to the listed song
                    // when there is none. The cast means the adapter's context must be an Activity
                    // for this path.
                    RoomUtil.getMicAndRecord((Activity) context, dsong == null ? song : dsong);
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click_listener != null)
                    click_listener.onClick(holder, v, song);
                else {
                    // When "is_paimai" is true, a row tap does nothing.
                    // BanzouListInCategoryActivity sets it to true when opened with a URL.
                    if (!PreferencesUtils.loadPrefBooleanWriteable(context, "is_paimai", false)) {
                        SimpleAccompanyActivity.launch(context, song);
                    }
                }
            }
        });
    }

    @Override
    public int getAdapterItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView song_item_image;
        public TextView song_item_name;
        public TextView song_item_singer;
        public TextView song_has_pitch;
        public Button song_item_btn;

        public ViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                container = itemView;
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
