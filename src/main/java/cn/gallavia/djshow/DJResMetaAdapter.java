/*
 * Shows ResMetaInfo items in a RecyclerView, one cell per item, loading each path with Glide.
 * Types 2 and 5 load as animated gifs and show a gif badge; type 3 shows a play badge. Tapping a
 * cell's delete icon reports that item to the KeyboardListener. The list is held by reference, so
 * a caller that changes it has to notify the adapter itself.
 */
package cn.gallavia.djshow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.bumptech.glide.Glide;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;

import java.util.List;

public class DJResMetaAdapter extends RecyclerView.Adapter<DJResMetaAdapter.ResMetaInfoViewHolder> {

    private List<ResMetaInfo> list;
    private KeyboardListener  listener;

    public DJResMetaAdapter(List<ResMetaInfo> list, KeyboardListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ResMetaInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the item layout's root are
        // not applied.
        return new ResMetaInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dj_item_res_meta_info, null));
    }

    @Override
    public void onBindViewHolder(ResMetaInfoViewHolder holder, int position) {
        ResMetaInfo info = this.list.get(position);
        // types 2 and 5 are animated gifs
        if(info.getType() == 2 || info.getType() == 5){
            Glide.with(holder.itemView.getContext()).asGif().load(info.getPath()).into(holder.iv_res_icon);
        }else{
            // Non-gif paths load through the application-scoped GlideApp, so these loads are not
            // tied to the cell's own context.
            GlideApp.with(KShareApplication.getInstance()).load(info.getPath()).into(holder.iv_res_icon);
        }
        // The item travels in the view's tag, and each bind sets a new listener. A recycled holder
        // therefore always reports the item it currently shows.
        holder.iv_delete.setTag(info);
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResMetaInfoDelete((ResMetaInfo) v.getTag());
            }
        });
        holder.iv_gif_tag.setVisibility((info.getType() == 2 || info.getType() == 5)?View.VISIBLE:View.GONE);
        holder.iv_play_tag.setVisibility(info.getType()==3?View.VISIBLE:View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return list==null?0:list.size();
    }

    public class ResMetaInfoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_res_icon)
        public ImageView iv_res_icon;
        @BindView(R.id.iv_delete)
        public ImageView iv_delete;
        @BindView(R.id.iv_gif_tag)
        public ImageView iv_gif_tag;
        @BindView(R.id.iv_play_tag)
        public ImageView iv_play_tag;

        public ResMetaInfoViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through
            // DJResMetaAdapter$ResMetaInfoViewHolder_ViewBinding, so they are set before any
            // onBindViewHolder call.
            ButterKnife.bind(this,itemView);
        }
    }
}
