/*
 * Fills each cell from a ResMetaInfo: the add cell gets a centered add icon, gifs are loaded as
 * animated gifs and other items as still images, and small marks show gif, video and selection.
 * The tapped cell's item is read back from the view's tag and passed to the listener, which
 * decides what a tap means in each mode.
 */
package cn.gallavia.djshow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.symetix.gallavia.R;

import com.bumptech.glide.Glide;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;

import java.util.List;

/**
 * The grid of pictures and gifs of the DJ keyboard pages (gif, like, history) and of the like
 * editor. A tap hands the item to the listener's onResMetaInfoSelect; the item of type -1 is the
 * "add" cell. In MODE_EDIT the mark of each cell shows whether the item is selected (isSelect).
 */
public class DJGifAndPicAdapter extends RecyclerView.Adapter<DJGifAndPicAdapter.ViewHolder> {
    /**
     * Mode constants: MODE_PICK cells never show the selection mark, MODE_EDIT cells show it for
     * selected items.
     */
    public static final int MODE_PICK = 1;
    public static final int MODE_EDIT = 2;

    private final List<ResMetaInfo> list;
    private final KeyboardListener listener;
    private final int mode;
    private boolean hideGif;

    public DJGifAndPicAdapter(List<ResMetaInfo> list, KeyboardListener listener, int mode) {
        this.list = list;
        this.listener = listener;
        this.mode = mode;
    }

    /** Leaves out the gif tag on the cells (a page where everything is a gif). */
    public void hideGif() {
        hideGif = true;
        notifyDataSetChanged();
    }

    private static boolean isGif(ResMetaInfo info) {
        // Local and network gifs both count as gifs, for the animated load and for the gif tag.
        return info.getType() == ResMetaInfo.TYPE_LOCAL_GIF || info.getType() == ResMetaInfo.TYPE_NET_GIF;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dj_item_res_meta_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ResMetaInfo info = list.get(position);
        if (info.getType() == ResMetaInfo.TYPE_EMPTY) {
            // The add icon is centered unscaled, while pictures are cropped to fill the cell; both
            // scale types are set each time because holders are reused.
            holder.iv_res_icon.setScaleType(ImageView.ScaleType.CENTER);
            holder.iv_res_icon.setImageResource(android.R.drawable.ic_input_add);
        } else {
            holder.iv_res_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (isGif(info)) {
                Glide.with(holder.itemView.getContext()).asGif().load(info.getPath()).into(holder.iv_res_icon);
            } else {
                // Still images are loaded through the application instance instead of the cell's
                // context.
                GlideApp.with(KShareApplication.getInstance()).load(info.getPath()).into(holder.iv_res_icon);
            }
        }
        holder.iv_gif_tag.setVisibility(!hideGif && isGif(info) ? View.VISIBLE : View.GONE);
        holder.iv_play_tag.setVisibility(info.getType() == ResMetaInfo.TYPE_LOCAL_VIDEO ? View.VISIBLE : View.GONE);
        // The add cell never gets the selection mark, even in MODE_EDIT.
        boolean editable = mode == MODE_EDIT && info.getType() != ResMetaInfo.TYPE_EMPTY;
        holder.iv_delete.setVisibility(editable && info.isSelect ? View.VISIBLE : View.GONE);
        // The selected state is set even where the mark is hidden, so a reused holder never keeps
        // an older item's state.
        holder.iv_delete.setSelected(info.isSelect);
        // The item goes on the view's tag so the click handler reports the item bound at tap time,
        // not the one from when the holder was created.
        holder.itemView.setTag(info);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResMetaInfoSelect((ResMetaInfo) v.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_res_icon;
        final ImageView iv_delete;
        final ImageView iv_gif_tag;
        final ImageView iv_play_tag;

        ViewHolder(View itemView) {
            super(itemView);
            iv_res_icon = itemView.findViewById(R.id.iv_res_icon);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_gif_tag = itemView.findViewById(R.id.iv_gif_tag);
            iv_play_tag = itemView.findViewById(R.id.iv_play_tag);
        }
    }
}
