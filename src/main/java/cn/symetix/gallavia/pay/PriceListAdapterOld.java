/*
 * Builds list rows in code for PayOderInfo price offers: on the left what the offer gives, on the
 * right its price with a yuan sign. Rows are recycled through convertView, with a Holder kept as
 * the row's tag.
 */
package cn.symetix.gallavia.pay;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.PayOderInfo;

/**
 * The older list form of PriceListAdapter (ChargeCrashActivity's ListView): each row a price
 * offer, what it gives (its text, else the amount of coins) and what it costs.
 */
public class PriceListAdapterOld extends ArrayListAdapter<PayOderInfo> {

    public PriceListAdapterOld(Activity c) {
        super(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.amount = new TextView(mContext);
            holder.amount.setTextColor(Color.parseColor("#333333"));
            // Zero width with weight 1 lets the amount fill what the price text leaves, pushing
            // the price to the right edge.
            holder.amount.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.price = new TextView(mContext);
            holder.price.setTextColor(Color.parseColor("#E0457B"));
            row.addView(holder.amount);
            row.addView(holder.price);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        PayOderInfo info = (PayOderInfo) getItem(position);
        // Shows text when it is non-empty, else amount; with text "" and amount "60", the row
        // shows "60". A null item shows nothing.
        holder.amount.setText(info == null ? "" : TextUtils.isEmpty(info.text) ? info.amount : info.text);
        // Prefixes the price with a yuan sign, so a price of 6 is shown as "￥6".
        holder.price.setText(info == null ? "" : "￥" + info.price);
        return convertView;
    }

    private static class Holder {
        TextView amount;
        TextView price;
    }
}
