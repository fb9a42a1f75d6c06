/*
 * Shows SongList objects as rows holding a cover, a name and a song count, and forwards row taps
 * to a listener given at construction with the SongList set as the view's tag. addAll appends and
 * clear empties the backing list, and both redraw every row. Covers load through GlideApp into a
 * custom target. A weak map from cover view to bound SongList makes a late callback leave a
 * recycled view alone once it shows a different item. A public isAddSong flag is set from the
 * constructor.
 */
package cn.symetix.gallavia.songlist.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.holder.SongListListHolder;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.SongList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SongListListAdapter extends BaseRecyclerAdapter<SongListListHolder> {

    protected List<SongList> mSongListList = new ArrayList<>();

    private View.OnClickListener mListener;

    /**
     * Holds the item each cover view was last bound to; weak keys release views no longer
     * referenced elsewhere.
     */
    private final Map<View, SongList> mBoundItems = new WeakHashMap<>();

    /**
     * Public and settable from outside as well as through the constructor.
     */
    public boolean isAddSong = false;

    public SongListListAdapter(boolean isAddSong, View.OnClickListener listener) {
        this.isAddSong = isAddSong;
        mListener = listener;
    }

    public void addAll(List<SongList> list) {
        if (list != null) {
            mSongListList.addAll(list);
        }
        // Redraws even when list is null.
        notifyDataSetChanged();
    }

    public void clear() {
        mSongListList.clear();
        notifyDataSetChanged();
    }

    @Override
    public SongListListHolder getViewHolder(View view) {
        return new SongListListHolder(view, false);
    }

    @Override
    public SongListListHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the RecyclerView.
        final SongListListHolder holder = new SongListListHolder(View.inflate(parent.getContext(),
                R.layout.item_songlist, null), true);
        return holder;
    }

    @Override
    public void onBindViewHolder(SongListListHolder holder, int position, boolean isItem) {
        final SongList songList = mSongListList.get(position);
        // Stored before the load so the callbacks can compare; a holder rebound from item 1 to
        // item 7 makes item 1's late image return early.
        mBoundItems.put(holder.iv_songlist_pic, songList);
        GlideApp.with(holder.iv_songlist_pic.getContext()).load(songList.pic).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                if (mBoundItems.get(holder.iv_songlist_pic) != songList) {
                    return;
                }
                holder.iv_songlist_pic.setImageDrawable(drawable);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (mBoundItems.get(holder.iv_songlist_pic) != songList) {
                    return;
                }
                // The fallback background goes on only while the view still shows this item.
                holder.iv_songlist_pic.setImageResource(R.drawable.bg_songlist);
            }
         });
        holder.tv_songlist_name.setText(songList.name);
        // A null songsArr counts as zero songs.
        int count = songList.songsArr == null ? 0 : songList.songsArr.size();
        holder.tv_song_count.setText("作品数量 " + count);

        holder.mContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener gets the SongList from the view's tag; nothing happens when no
                    // listener was given.
                    v.setTag(songList);
                    mListener.onClick(v);
                }
            }
        });
    }

    @Override
    public int getAdapterItemCount() {
        // A null list gives zero rows.
        return mSongListList == null ? 0 : mSongListList.size();
    }

}
