package cn.symetix.gallavia.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

/**
 * The diamond offers of the wallet (buy diamonds, exchange coins for diamonds): each row shows the
 * diamonds and the price, and a tap reports the offer with ExchangeModel.Diamond. The rows are
 * the star list's rows (same layout and holder).
 */
public class DiamondListAdapter extends BaseRecyclerAdapter<StarListAdapter.ChargeListHolder> {

    private final List<PayOderInfo> mList = new ArrayList<PayOderInfo>();
    private final PriceListAdapter.ChargeItemListener chargeItemListener;
    private final Context context;

    public DiamondListAdapter(Context context, PriceListAdapter.ChargeItemListener chargeItemListener) {
        this.chargeItemListener = chargeItemListener;
        this.context = context;
    }

    @Override
    public int getAdapterItemCount() {
        return mList.size();
    }

    public PayOderInfo getItem(int position) {
        return mList.get(position);
    }

    /** Replaces the whole list and redraws it. */
    public void addAll(List<PayOderInfo> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public StarListAdapter.ChargeListHolder getViewHolder(View view) {
        return new StarListAdapter.ChargeListHolder(view, false);
    }

    @Override
    public StarListAdapter.ChargeListHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return new StarListAdapter.ChargeListHolder(View.inflate(parent.getContext(),
                R.layout.item_diamond_price_v4, null), true);
    }

    @Override
    public void onBindViewHolder(StarListAdapter.ChargeListHolder holder, int position, boolean isItem) {
        final PayOderInfo obj = getItem(position);
        try {
            holder.currency_iv.setImageResource(R.drawable.mini_icon_diamond);
            holder.tv_diamond.setText(obj.diamond_desc);
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_price.setText(String.valueOf(obj.money_desc));
        } catch (Exception e) {
            ULog.out("DiamondListAdapter.err:" + e.getMessage());
        }
        if (chargeItemListener != null) {
            holder.mContainer.setOnClickListener(v -> chargeItemListener.onItemClick(obj,
                    PriceListAdapter.ChargeItemListener.ExchangeModel.Diamond));
        }
    }
}
