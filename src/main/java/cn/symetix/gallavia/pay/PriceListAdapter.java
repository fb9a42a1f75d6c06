/*
 * Feeds a list of top-up price options into a RecyclerView and reports taps to a
 * ChargeItemListener. addAll replaces the data and appends one extra entry built from
 * "other_price"; onBindViewHolder draws any item whose uid is "other_price" as an "other amount"
 * cell, and every other item shows its label, price and optional bonus text. Holders built through
 * onCreateViewHolder get their views bound, while those from getViewHolder do not.
 */
package cn.symetix.gallavia.pay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

/**
 * 充值adapter
 */
public class PriceListAdapter extends BaseRecyclerAdapter<PriceListAdapter.ChargeListHolder> {

    private static final String TAG = "OrderAdapter";
    private List<PayOderInfo> mList = new ArrayList<PayOderInfo>();
    ChargeItemListener chargeItemListener;
    Context context;

    public PriceListAdapter(Context context, ChargeItemListener chargeItemListener){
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
     * The old options are cleared before the new ones are copied, so repeated calls never stack up
     * duplicates; the "other_price" entry is always added last, so even an empty list yields one
     * cell.
     */
    public void addAll(List<PayOderInfo> list){
        mList.clear();
        mList.addAll(list);
        mList.add(new PayOderInfo("other_price"));
        notifyDataSetChanged();
    }

    @Override
    public ChargeListHolder getViewHolder(View view) {
        // Holders made here skip binding, so their view fields stay null and only mContainer is
        // set.
        return new ChargeListHolder(view, false);
    }

    @Override
    public ChargeListHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        ChargeListHolder viewHolder;
        viewHolder = new ChargeListHolder(View.inflate(parent.getContext(),
                R.layout.item_pay_price_v4, null), true);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ChargeListHolder holder, int position, boolean isItem) {
        PayOderInfo obj = getItem(position);
        try {
            // This branch hides the price, bonus and icon views; because holders are recycled, the
            // else branch must set them back to VISIBLE.
            if("other_price".equals(obj.uid)){
                holder.tv_aibi.setText("其他金额");
                holder.tv_price.setVisibility(View.GONE);
                holder.rl_presenter.setVisibility(View.GONE);
                holder.iv_rmb.setVisibility(View.GONE);
                holder.aibi_iv.setVisibility(View.GONE);
            }else {
                holder.aibi_iv.setVisibility(View.VISIBLE);
                holder.tv_price.setVisibility(View.VISIBLE);
                holder.rl_presenter.setVisibility(View.VISIBLE);
                holder.iv_rmb.setVisibility(View.VISIBLE);
                // Keeps the label up to the first "(" and drops "爱币" from it, so "100爱币(送10)"
                // becomes "100"; a label with no "(" is kept whole, and a null text throws into
                // the catch below.
                String tv = obj.text.split("\\(")[0];
                holder.tv_aibi.setText(tv.replace("爱币", ""));
                holder.tv_price.setText(String.valueOf(obj.price));

                ULog.out("PriceListAdapter.ratio_txt:" + obj.ratio_txt);
                if(!TextUtils.isEmpty(obj.ratio_txt)){
                    // This overrides the visibility set above: the bonus row shows only when
                    // ratio_txt is non-empty.
                    holder.rl_presenter.setVisibility(View.VISIBLE);
                    holder.tv_presenter.setText(obj.ratio_txt);
                }else {
                    holder.rl_presenter.setVisibility(View.GONE);
                }
            }

        }catch (Exception e){
            ULog.out("PriceListAdapter.err:" + e.getMessage());
        }


        if (chargeItemListener != null) {
            // The lambda captures this position's obj, so a tap reports the item bound most
            // recently to this holder.
            holder.mContainer.setOnClickListener(v -> {
                if("other_price".equals(obj.uid)) {
                    chargeItemListener.onOtherPriceClick();
                }else{
                    chargeItemListener.onItemClick(obj);
                }

            });
        }

    }

    public static class ChargeListHolder extends RecyclerView.ViewHolder {
        public View mContainer;

        public ImageView aibi_iv;
        public TextView tv_aibi;
        public View iv_rmb;
        public TextView tv_price;
        public View rl_presenter;
        public TextView tv_presenter;


        public ChargeListHolder(View view, boolean isItem) {
            super(view);
            mContainer = view;

            if (isItem) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * This adapter calls the one-argument onItemClick for ordinary entries and onOtherPriceClick
     * for the appended entry; the two-argument form adds an ExchangeModel and is the one
     * StarListAdapter calls.
     */
    public interface ChargeItemListener {
        public void onItemClick(PayOderInfo obj);

        void onOtherPriceClick();

        void onItemClick(PayOderInfo obj, ExchangeModel Diamond);

        public enum ExchangeModel{
            Diamond, Star
        }
    }
}
