/*
 * Lists gift count presets as rows. Each row shows a count and its text, and tapping a row hands
 * its CountDesc to the listener, if one is set. changeData replaces the contents of the held list
 * in place and redraws.
 */
package cn.symetix.gallavia.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.GiftCountConf;

import java.util.List;

public class GiftCountRecommedAdapter extends RecyclerView.Adapter<GiftCountRecommedAdapter.ItemHolder>{

    private List<GiftCountConf.CountDesc> data;

    private OnItemClickListener listener;

    public GiftCountRecommedAdapter(List<GiftCountConf.CountDesc> data) {
        // The list is kept by reference, so changeData clears and refills the caller's own list.
        // If null is passed, the list shows nothing, and changeData cannot fill it later.
        this.data = data;
    }

    public class ItemHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.gift_count_tv)
        TextView gift_count_tv;
        @BindView(R.id.gift_desc_tv)
        TextView gift_desc_tv;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null parent, the row's XML layout params are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_count_recommed, null);
        ItemHolder itemHolder = new ItemHolder(view);

        return itemHolder;

    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final GiftCountConf.CountDesc bean = data.get(position);

        if(holder instanceof ItemHolder){
            int cc = bean.getCount();
            // A count of -1 shows "All in". Any other value shows as a number, so 99 shows "99".
            holder.gift_count_tv.setText(cc == -1 ?"All in": String.valueOf(cc));
            holder.gift_desc_tv.setText(bean.getCount_text());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still applies.
                    // Clicks with no listener are ignored.
                    if(GiftCountRecommedAdapter.this.listener != null){
                        GiftCountRecommedAdapter.this.listener.onItemClick(bean);
                    }
                }
            });
        }

    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
        // The payload version defers to the two-argument bind through the RecyclerView base, so
        // partial updates rebind the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ?0:data.size();
    }

    /**
     * 数量改变的时候回调方法
     * @param data
     */
    public void changeData(List<GiftCountConf.CountDesc> data){
        //先判断数据集是否为空，否则会报空指针
        if(this.data != null){
            //移除data中的所有元素
            this.data.clear();
            //添加所有数据
            this.data.addAll(data);
            //通知视图重新绘制
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(GiftCountConf.CountDesc bean);

        void onOtherNumClick();
    }


    public GiftCountRecommedAdapter.OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(GiftCountRecommedAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
