/*
 * Shows a list of recently viewed entries as rows for a refreshable RecyclerView, taking each
 * row's picture, name and song count from the entry's nested HeJiInfoBean. Callers fill or empty
 * the backing list with addAll and clear, and each call redraws every row. Pictures load through
 * GlideApp into a custom target. A weak map from image view to bound item lets a late load skip a
 * view that has since been rebound to another row. A row tap tags the tapped view with the whole
 * recently-viewed entry and forwards the view to the listener given at construction.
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
import com.garretra.kshare.bean.HeJiInfoBean;
import com.garretra.kshare.bean.HeJiRecentlyLookBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RecentlyHeJiAdapter extends BaseRecyclerAdapter<SongListListHolder> {

    protected List<HeJiRecentlyLookBean> mSongListList = new ArrayList<>();

    private View.OnClickListener mListener;

    /**
     * Records which item each picture view currently shows; weak keys let an entry drop out once
     * the view is no longer held elsewhere.
     */
    private final Map<View, HeJiInfoBean> mBoundItems = new WeakHashMap<>();

    public RecentlyHeJiAdapter(View.OnClickListener listener) {
        mListener = listener;
    }

    public void addAll(List<HeJiRecentlyLookBean> list) {
        if (list != null) {
            mSongListList.addAll(list);
        }
        // Redraws even when list is null, so a null argument still refreshes the rows.
        notifyDataSetChanged();
    }

    public void clear() {
        mSongListList.clear();
        notifyDataSetChanged();
    }

    @Override
    public SongListListHolder getViewHolder(View view) {
        // Wraps a view supplied by the base adapter with the flag false, while rows inflated in
        // onCreateViewHolder use true.
        return new SongListListHolder(view, false);
    }

    @Override
    public SongListListHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the RecyclerView.
        final SongListListHolder holder = new SongListListHolder(View.inflate(parent.getContext(),
                R.layout.item_search_heji, null), true);
        return holder;
    }

    @Override
    public void onBindViewHolder(SongListListHolder holder, int position, boolean isItem) {
        final HeJiRecentlyLookBean songList = mSongListList.get(position);
        final HeJiInfoBean songlist = songList.getSonglist();
        // Must be stored before the load starts, because both callbacks compare against it. If
        // this holder is rebound from item 2 to item 5, the map holds item 5, so item 2's late
        // callback sees a mismatch and returns.
        mBoundItems.put(holder.iv_songlist_pic, songlist);
        GlideApp.with(holder.iv_songlist_pic.getContext()).load(songlist.getPic()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                if (mBoundItems.get(holder.iv_songlist_pic) != songlist) {
                    return;
                }
                holder.iv_songlist_pic.setImageDrawable(drawable);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (mBoundItems.get(holder.iv_songlist_pic) != songlist) {
                    return;
                }
                // A failed load shows the stock song-list background, but only if the view still
                // belongs to this item.
                holder.iv_songlist_pic.setImageResource(R.drawable.bg_songlist);
            }
        });
        holder.tv_songlist_name.setText(songlist.getName());
        // The count is the size of the nested songs array, so three songs give the label suffix 3.
        int count = songlist.getSongsArr().size();
        holder.tv_song_count.setText("作品数量 " + count);

        holder.mContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener reads the item back from the view's tag, and the tag holds the
                    // outer recently-viewed entry, not the inner HeJiInfoBean.
                    v.setTag(songList);
                    mListener.onClick(v);
                }
            }
        });
    }

    @Override
    public int getAdapterItemCount() {
        // Guards against a null list, which yields zero rows.
        return mSongListList == null ? 0 : mSongListList.size();
    }

}
