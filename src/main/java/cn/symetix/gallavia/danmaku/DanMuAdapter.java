/*
 * Binds danmaku entries to recycler rows, with DanMuMultiItemTypeSupport choosing each row's
 * layout. Only normal rows get their content written to the title view, and placeholder rows stay
 * as inflated.
 */
package cn.symetix.gallavia.danmaku;

import android.content.Context;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.BaseMultiRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.requestobjs.DanMu;

public class DanMuAdapter extends BaseMultiRecyclerAdapter<DanMu> {
    public DanMuAdapter(Context context, int layoutId, DanMuMultiItemTypeSupport multiItemTypeSupport) {
        super(context, layoutId, multiItemTypeSupport);
    }

    @Override
    public void bindData(RecyclerViewHolder holder, DanMu danMu, int position) {
        // Placeholder types skip binding, so their layouts are never searched for item_tv_title.
        if (getItemViewType(position) == DanMuMultiItemTypeSupport.TYPE_NORMAL) {
            holder.setText(R.id.item_tv_title, danMu.content);
        }
    }
}
