/*
 * Recycler adapter for exchange records. Each item shows the record's apptime in order_time and
 * its desc in convert_detail_tv, so the layout passed to the constructor must contain both ids.
 */
package cn.symetix.gallavia.pay;

import android.content.Context;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.bean.ConvertDetailBean;

public class CovertAdapter extends BaseRecyclerAdapter<ConvertDetailBean> {

    public CovertAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindData(RecyclerViewHolder holder, ConvertDetailBean data, int position) {
        holder.setText(R.id.order_time, data.getApptime());
        holder.setText(R.id.convert_detail_tv, data.getDesc());
    }
}
