/*
 * Lists the WeiBo works of a collection as rows, and highlights the row whose tid matches the tid
 * passed at construction. One addAll inserts at a position and one appends, and both notify only
 * the inserted range; removeAll and clear redraw everything. Binding splits on isDynamicWeibo.
 * Dynamic posts show their text, or a fixed label when empty, and a thumbnail chosen from their
 * first media entry; other works show the song name and cover. A private work owned by another
 * account is dimmed and shows a toast when tapped instead of reaching the listener.
 */
package cn.symetix.gallavia.songlist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.holder.SongCollectionItemHolder;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SongCollectionAdapter extends BaseRecyclerAdapter<SongCollectionItemHolder> {

    protected List<WeiBo> mWeibos = new ArrayList<>();

    private View.OnClickListener listener;

    /**
     * Id of the row to highlight; it is compared with each work's tid during binding.
     */
    private String tid;


    public SongCollectionAdapter(View.OnClickListener listener, String tid) {
        this.listener = listener;
        this.tid = tid;

    }


    /**
     * position must lie between 0 and the current size, or List.addAll throws
     * IndexOutOfBoundsException. For example, position 0 with three items notifies rows 0 to 2 as
     * inserted.
     */
    public void addAll(int position, List<WeiBo> list) {
        if(list != null) {
            mWeibos.addAll(position,list);
            notifyItemRangeInserted(position,list.size());
        }
    }

    public void addAll(List<WeiBo> list) {
        if(list != null) {
            mWeibos.addAll(list);
            // The start index is computed after appending: with 10 existing and 4 new items the
            // size is 14, so the range starts at 10 and spans 4.
            notifyItemRangeInserted(mWeibos.size() - list.size(), list.size());
        }
    }

    public void removeAll(List<WeiBo> list) {
        if(list != null) {
            // Removal matches by equals, and a full redraw follows even when list is null.
            mWeibos.removeAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mWeibos.clear();
        notifyDataSetChanged();
    }

    public List<WeiBo> getList() {
        // Hands out the backing list itself, so changes made through it are not followed by any
        // notify call here.
        return mWeibos;
    }

    @Override
    public SongCollectionItemHolder getViewHolder(View view) {
        return new SongCollectionItemHolder(view, false);
    }

    @Override
    public SongCollectionItemHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        final SongCollectionItemHolder holder = new SongCollectionItemHolder(View.inflate(parent.getContext(), R.layout.item_song_collection,  null), true);
        return holder;
    }

    @Override
    public void onBindViewHolder(SongCollectionItemHolder holder, int position, boolean isItem) {
        final WeiBo bo = mWeibos.get(position);
        Context context=holder.mContainer.getContext();
        // Dynamic posts take their text and image from the nested fanchang weibo; other works use
        // song_name and the cover URL.
        if(bo.isDynamicWeibo()){
               String content=bo.getFanchangWeibo().real_content;
               // A null or empty text falls back to the fixed label.
               if(TextUtils.isEmpty(content)){
                   holder.song_item_name.setText("日常动态");
               }else{
                   holder.song_item_name.setText(content);
               }
                // Only the first media entry is used: an image loads its URL, a video loads its
                // cover, and any other type gets the default drawable set directly. No media loads
                // the same default through Glide.
                if(bo.getFanchangWeibo().mediaContent!=null&&bo.getFanchangWeibo().mediaContent.size()>0){
                    DynamicMediaBean bean=bo.getFanchangWeibo().mediaContent.get(0);
                    if("image".equals(bean.getType())){
                        GlideApp.with(context).load(bean.getUrl()).into(holder.song_item_image);
                    }else if("video".equals(bean.getType())){
                        GlideApp.with(context).load(bean.getCover()).into(holder.song_item_image);
                    }else{
                        holder.song_item_image.setImageDrawable(context.getResources().getDrawable(R.drawable.default_my));
                    }
                }else{
                    GlideApp.with(context).load(R.drawable.default_my).into(holder.song_item_image);
                }
        }else{
                holder.song_item_name.setText(bo.song_name);
                GlideApp.with(holder.mContainer.getContext()).load(bo.getCoverImageUrl()).into(holder.song_item_image);
        }
        // Integer division by 1000 drops the remainder before formatting, so a duration of 185999
        // becomes 185.
        holder.song_time.setText(CommonUtil.timeConversion(bo.duration/1000L));
        holder.tv_listen_count.setText(bo.listend_count);
        holder.mContainer.setAlpha(1f);
        // private works of other users are dimmed and cannot be opened
        if(bo.is_private==1&&!Session.getCurrentAccount().uid.equalsIgnoreCase(bo.getFanchangWeibo().uid)){
            // Needs a current account from Session, and compares its uid, ignoring case, with the
            // owner uid on the fanchang weibo.
            holder.tv_private.setVisibility(View.VISIBLE);
            holder.mContainer.setAlpha(0.4f);
            holder.mContainer.setOnClickListener(v -> ToastUtil.showLong(context.getString(R.string.song_have_private2)));
        }else{
            // The owner's own private works still show the private label but stay clickable.
            holder.tv_private.setVisibility(bo.is_private==1?View.VISIBLE:View.GONE);
            holder.mContainer.setAlpha(1f);
            holder.mContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        v.setTag(bo);
                        listener.onClick(v);
                    }
                }
            });

        }
        // TextUtils.equals treats two nulls as equal, so a null tid highlights every work whose
        // tid is also null.
        if(TextUtils.equals(bo.tid,tid)){
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_232632));
        }else{
            // The background is cleared explicitly because holders are reused and could keep an
            // earlier highlight.
            holder.itemView.setBackground(null);
        }

    }

    @Override
    public int getAdapterItemCount() {
        // A null list gives zero rows.
        if(mWeibos == null){
            return 0;
        }
        return mWeibos.size();
    }

}
