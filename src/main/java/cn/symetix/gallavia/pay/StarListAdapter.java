/*
 * Shows star exchange price options in a RecyclerView, each cell drawing a star icon, the option's
 * star_desc and its money_desc. addAll swaps in a new list without adding any extra entries, and a
 * tap on any cell reports the option with ExchangeModel.Star to the listener given at
 * construction.
 */
package cn.symetix.gallavia.pay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class StarListAdapter extends BaseRecyclerAdapter<StarListAdapter.ChargeListHolder> {

    private static final String TAG = "DiamondListAdapter";
    private List<PayOderInfo> mList = new ArrayList<PayOderInfo>();

    PriceListAdapter.ChargeItemListener chargeItemListener;
    Context context;

    public StarListAdapter(Context context, PriceListAdapter.ChargeItemListener chargeItemListener){
        this.chargeItemListener = chargeItemListener;
        this.context = context;
    }

    @Override
    public int getAdapterItemCount() {
        return mList.size();
    }

    public PayOderInfo getItem(int position){
        return mList.get(position);
    }

    /**
     * Replaces rather than appends, so a refresh never duplicates options; an empty list clears
     * the grid.
     */
    public void addAll(List<PayOderInfo> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ChargeListHolder getViewHolder(View view) {
        // These holders are not bound, so their currency_iv, tv_diamond and tv_price stay null.
        return new ChargeListHolder(view, false);
    }

    @Override
    public ChargeListHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        ChargeListHolder viewHolder;
        viewHolder = new ChargeListHolder(View.inflate(parent.getContext(),
                R.layout.item_diamond_price_v4, null), true);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ChargeListHolder holder, int position, boolean isItem) {
        PayOderInfo obj = getItem(position);
        try {
            // Every bound view is set again for each item, including the price's visibility, so
            // recycled holders carry nothing over from their last item.
            holder.currency_iv.setImageResource(R.drawable.mini_icon_star);
            holder.tv_diamond.setText(obj.star_desc);
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_price.setText(String.valueOf(obj.money_desc));
        }catch (Exception e){
            ULog.out("DiamondListAdapter.err:" + e.getMessage());
        }


        if (chargeItemListener != null) {
            // The captured obj is the item bound last to this holder, and the model is always Star
            // whatever the item.
            holder.mContainer.setOnClickListener(v -> chargeItemListener.onItemClick(obj, PriceListAdapter.ChargeItemListener.ExchangeModel.Star));

        }

    }

    public static class ChargeListHolder extends RecyclerView.ViewHolder {
        public View mContainer;

        public ImageView currency_iv;
        public TextView tv_diamond;
        public TextView tv_price;


        public ChargeListHolder(View view, boolean isItem) {
            super(view);
            mContainer = view;

            if (isItem) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
