/*
 * Each bind asks the frame cache for its second's bitmap on the calling thread. When that frame is
 * not yet on disk, the cache cuts it there with ffmpeg before returning. A null result clears the
 * picture, leaving the dark grey background.
 */
package cn.symetix.gallavia.record.getvideoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.symetix.gallavia.R;

import java.util.List;

/**
 * The strip of thumbnails under the cover picker: one picture per listed second, from the frame
 * cache (an item is redrawn when its frame arrives). Thumbnails are view type 1.
 */
public class VideoFramesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_THUMBNAIL = 1;

    private final List<Integer> mTimes;
    private final VideoFrameCache mCache;

    public VideoFramesAdapter(List<Integer> times, VideoFrameCache cache) {
        mTimes = times;
        mCache = cache;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item is the same type.
        return TYPE_THUMBNAIL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ImageView iv = new ImageView(context);
        iv.setId(R.id.iv_thumbnail);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setBackgroundColor(0xFF333333);
        // A square cell of 48 dp; at density 2 that is 96 by 96 px.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        iv.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(iv) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView iv = (ImageView) holder.itemView;
        // The position indexes mTimes, and the stored value is the second passed to the cache.
        Bitmap bitmap = mCache.GetBitmap(mTimes.get(position));
        iv.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return mTimes.size();
    }
}
