/*
 * Shows diamond purchase offers in a RecyclerView and reports a tapped offer to the listener as a
 * Diamond exchange. addAll replaces the whole list and refreshes. onCreateViewHolder inflates item
 * rows whose holder finds the icon and two texts, and onBindViewHolder fills them from the
 * PayOderInfo at that position and sets the tap handler. getViewHolder makes holders with isItem
 * false, whose child views stay null.
 */
package cn.symetix.gallavia.pay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import cn.symetix.gallavia.R;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

/**
 * Price list of diamonds (what each costs), the diamond sibling of StarListAdapter: no "other_price" entry,
 * and a tap reports the item with {@link PriceListAdapter.ChargeItemListener.ExchangeModel#Diamond}.
 */
public class DiamondListAdapter extends BaseRecyclerAdapter<DiamondListAdapter.ChargeListHolder> {

    private static final String TAG = "DiamondListAdapter";
    /**
     * Owned by the adapter; addAll clears it before copying, so passing an empty list empties the
     * adapter.
     */
    private List<PayOderInfo> mList = new ArrayList<PayOderInfo>();

    /**
     * May be null, in which case rows get no click handler.
     */
    PriceListAdapter.ChargeItemListener chargeItemListener;
    Context context;

    public DiamondListAdapter(Context context, PriceListAdapter.ChargeItemListener chargeItemListener){
        this.chargeItemListener = chargeItemListener;
        this.context = context;
    }

    @Override
    public int getAdapterItemCount() {
        return mList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public PayOderInfo getItem(int position){
        return mList.get(position);
    }

    public void addAll(List<PayOderInfo> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ChargeListHolder getViewHolder(View view) {
        // Only mContainer is set on this holder; if it were bound, the null child views would
        // raise inside the try below and be logged.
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
        // Any exception while filling is logged, and the row keeps what the recycled views last
        // showed; the click handler is still set.
        try {
            holder.currency_iv.setImageResource(R.drawable.mini_icon_diamond);
            holder.tv_diamond.setText(obj.diamond_desc);
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_price.setText(String.valueOf(obj.money_desc));
        }catch (Exception e){
            ULog.out("DiamondListAdapter.err:" + e.getMessage());
        }


        if (chargeItemListener != null) {
            // Set on every bind, replacing the handler from the holder's previous position, so a
            // recycled row reports the item it now shows.
            holder.mContainer.setOnClickListener(v -> chargeItemListener.onItemClick(obj, PriceListAdapter.ChargeItemListener.ExchangeModel.Diamond));

        }

    }

    public static class ChargeListHolder extends RecyclerView.ViewHolder {
        public View mContainer;

        public ImageView currency_iv;
        public TextView tv_diamond;
        public TextView tv_price;


        /**
         * With isItem false the three child fields are not looked up and remain null.
         */
        public ChargeListHolder(View view, boolean isItem) {
            super(view);
            mContainer = view;

            if (isItem) {
                currency_iv = (ImageView) view.findViewById(R.id.currency_iv);
                tv_diamond = (TextView) view.findViewById(R.id.tv_diamond);
                tv_price = (TextView) view.findViewById(R.id.tv_price);
            }
        }
    }
}
