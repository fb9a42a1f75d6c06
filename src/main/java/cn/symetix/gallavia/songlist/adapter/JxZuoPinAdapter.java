/*
 * Binds a list of WeiBo works, each showing a cover loaded by Glide, the song name and a
 * listen-count label. Covers load into a custom target, so the adapter keeps a weak map from each
 * cover view to the item last bound to it and drops results that arrive for an item the view no
 * longer shows. Clicks on a row's button pass the item to the constructor's listener as the view
 * tag.
 */
package cn.symetix.gallavia.songlist.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.holder.HejiZuopinHolder;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.WeiBo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class JxZuoPinAdapter extends BaseRecyclerAdapter<HejiZuopinHolder> {

    protected List<WeiBo> mWeiBos = new ArrayList<>();
    private View.OnClickListener mListener;

    /**
     * Weak keys let recycled or detached views be collected without being held by this map.
     */
    private final Map<View, WeiBo> mBoundItems = new WeakHashMap<>();

    public JxZuoPinAdapter(View.OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * A null list adds nothing but still triggers a full refresh.
     */
    public void addAll(List<WeiBo> solos) {
        if (solos != null) {
            mWeiBos.addAll(solos);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mWeiBos.clear();
        notifyDataSetChanged();
    }

    @Override
    public HejiZuopinHolder getViewHolder(View itemView) {
        return new HejiZuopinHolder(itemView, false);
    }


    @Override
    public HejiZuopinHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        HejiZuopinHolder holder = new HejiZuopinHolder(View.inflate(parent.getContext(), R.layout.item_jx_zuopin, null), true);
        return holder;
    }

    @Override
    public void onBindViewHolder(HejiZuopinHolder holder, final int position, boolean isItem) {
        final WeiBo weibo = mWeiBos.get(position);
        // Recorded before the load starts so both callbacks below can compare against the current
        // binding.
        mBoundItems.put(holder.iv_songlist_pic, weibo);

        GlideApp.with(holder.iv_songlist_pic.getContext()).load(weibo.getCoverImageUrl()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // Reference comparison: if the view was rebound while this load ran, the result
                // belongs to an older item and is discarded.
                if (mBoundItems.get(holder.iv_songlist_pic) != weibo) {
                    return;
                }
                holder.iv_songlist_pic.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (mBoundItems.get(holder.iv_songlist_pic) != weibo) {
                    return;
                }
                // A failed load for the current item shows the default song-list background
                // instead.
                holder.iv_songlist_pic.setImageResource(R.drawable.bg_songlist);
            }
        });
        holder.tv_songlist_name.setText(weibo.song_name);

        holder.tv_song_count.setText("收听人数 " + weibo.listend_count);

        holder.song_item_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    v.setTag(weibo);
                    mListener.onClick(v);
                }
            }
        });
    }


    @Override
    public int getAdapterItemCount() {
        return mWeiBos == null ? 0 : mWeiBos.size();
    }
}
