/*
 * Shows a ranked list of songs with rank badge, singer picture, name, singer and pitch or
 * downloaded markers. The button starts singing and tapping the row opens details. Songs live in
 * mSongs, appended by addItem and emptied by clearItem, each followed by a full refresh. goSing,
 * goDetail and reslayout are overridable hooks a subclass uses to change the actions and the row
 * layout.
 */
package cn.symetix.gallavia.sing.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.SimpleAccompanyActivity;
import cn.symetix.gallavia.sing.holder.HotSongHolder;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.utils.RoomUtil;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class HotSongAdapter extends BaseRecyclerAdapter<HotSongHolder> {

    /**
     * getAdapterItemCount and onBindViewHolder index this list, so change it only through
     * clearItem and addItem, which notify the view.
     */
    private List<Song> mSongs = new ArrayList<>();
    private Context mContext;

    public HotSongAdapter(Context context) {
        mContext = context;
    }


    public void clearItem() {
        mSongs.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so a reload needs clearItem first.
     */
    public void addItem(List<Song> songList) {
        mSongs.addAll(songList);
        notifyDataSetChanged();
    }

    @Override
    public HotSongHolder getViewHolder(View view) {
        return new HotSongHolder(view, false);
    }

    @Override
    public HotSongHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean footer) {
        // Inflates whatever reslayout returns, so a subclass swaps the row layout without
        // overriding this method.
        return new HotSongHolder(android.view.LayoutInflater.from(mContext).inflate(reslayout(), parent, false), true);   // the row spans the list
    }

    @Override
    public void onBindViewHolder(HotSongHolder holder, int position, boolean footer) {
        Song song = mSongs.get(position);

        // tv_seq_no may be absent from some layouts. Positions 0 to 2 show medal drawables with no
        // text; later rows drop the background and show the 1-based rank, e.g. position 3 shows
        // "4". Each branch resets both text and background because holders are recycled.
        if (holder.tv_seq_no != null){
            if (position == 0){
                holder.tv_seq_no.setText(null);
                holder.tv_seq_no.setBackgroundResource(R.drawable.bb_rank_small_1_icon);
            } else if(position == 1){
                holder.tv_seq_no.setText(null);
                holder.tv_seq_no.setBackgroundResource(R.drawable.bb_rank_small_2_icon);
            } else if(position == 2){
                holder.tv_seq_no.setText(null);
                holder.tv_seq_no.setBackgroundResource(R.drawable.bb_rank_small_3_icon);
            } else {
                holder.tv_seq_no.setBackground(null);
                holder.tv_seq_no.setText(String.valueOf(position + 1));
            }
        }

        Glide.with(mContext).load(song.singer_pic).into(holder.song_item_image);
        // Reset every optional view before applying this song's flags, since a recycled holder
        // still carries the previous row's state.
        holder.tv_ismv.setVisibility(View.GONE);
        holder.tv_grade.setVisibility(View.GONE);
        holder.song_has_pitch.setVisibility(View.GONE);
        holder.song_have_downloeded.setVisibility(View.GONE);
        holder.song_item_singer.setVisibility(View.VISIBLE);
        holder.song_item_hechang_count.setVisibility(View.GONE);
        holder.song_item_btn.setVisibility(View.VISIBLE);
        holder.song_item_name.setText(song.name);
        holder.song_item_singer.setText(song.singer);
        if (song.hasPitch)
            holder.song_has_pitch.setVisibility(View.VISIBLE);

        if (Song.isDownloaded(song.uid))
            holder.song_have_downloeded.setVisibility(View.VISIBLE);
        else
            holder.song_have_downloeded.setVisibility(View.GONE);

        // Chorus songs label the button "合唱"; other songs use the begin_down string.
        if (song.is_hechang)
            holder.song_item_btn.setText("合唱");
        else
            holder.song_item_btn.setText(R.string.begin_down);

        // Calls goSing through virtual dispatch, so a subclass override takes effect here.
        holder.song_item_btn.setOnClickListener(v -> {
            goSing(mContext, song);
        });
        holder.container.setOnClickListener(v -> {
            goDetail(mContext, song);
        });
    }

    /**
     * 开始演唱，优先使用已下载的歌曲
     */
    public void goSing(Context mContext, Song song) {
        // If a downloaded record exists for the same uid it replaces the list entry; mContext must
        // be an Activity for the cast below.
        Song downloadSong = Channel.getDownloadSong(song.uid);
        if (downloadSong != null) {
            song = downloadSong;
        }

        RoomUtil.getMicAndRecord((Activity) mContext, song);
    }

    /**
     * 查看合唱详情,,跟唱详情
     *
     * @param mContext
     * @param song
     */
    public void goDetail(Context mContext, Song song) {
        // Does nothing while the "is_paimai" preference is true.
        if (PreferencesUtils.loadPrefBooleanWriteable(mContext, "is_paimai", false)) {
            return;
        }
        // Invited songs open the chorus participant list keyed by fcid; other songs open the
        // accompaniment page.
        if (song.is_invite) {
            WeiBoList weiBoList = new WeiBoList(WeiBoList.WeiBoListType.ListHeChang);
            weiBoList.yqid = song.fcid;
            weiBoList.mTitle = "参与合唱列表";

            WeiBoListSimpleActivity.launch(mContext, weiBoList, song.fcid);
        } else {
            SimpleAccompanyActivity.launch(mContext, song);
        }
    }

    protected int reslayout() {
        return R.layout.songlist_song_item2;
    }

    @Override
    public int getAdapterItemCount() {
        return mSongs.size();
    }
}
