/*
 * Binds each TxDetailBean to a history row, filling in the title, apply time, amount and status
 * text. The status text also gets a background picked from the status code.
 */
package cn.symetix.gallavia.pay;

import android.content.Context;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.bean.TxDetailBean;

public class TxRecordAdapter extends BaseRecyclerAdapter<TxDetailBean> {

    public TxRecordAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindData(RecyclerViewHolder holder, TxDetailBean txDetailBean, int pos) {
        holder.setText(R.id.tx_title_tv, txDetailBean.getTitle());
        holder.setText(R.id.order_time, txDetailBean.getApptime());
        holder.setText(R.id.tx_detail_tv, txDetailBean.getMonney());
        holder.setText(R.id.tx_status_tv, txDetailBean.getStatus_desc());
        // Status 0, 1 and 2 select the yellow, green and red backgrounds; any other value leaves
        // the background unchanged.
        if (txDetailBean.getStatus() == 0) {
            holder.getView(R.id.tx_status_tv).setBackgroundResource(R.drawable.shape_tx_status_yellow_bg);
        }
        else if (txDetailBean.getStatus() == 1) {
            holder.getView(R.id.tx_status_tv).setBackgroundResource(R.drawable.shape_tx_status_green_bg);
        }
        else if (txDetailBean.getStatus() == 2) {
            holder.getView(R.id.tx_status_tv).setBackgroundResource(R.drawable.shape_tx_status_red_bg);
        }
    }
}
