/*
 * Builds list rows in code for PayOderInfo items: a vertical pair of texts, the title from amount
 * and the content from subject, both empty for a null item. Rows are recycled through convertView,
 * with a Holder kept as the row's tag so recycled rows skip view creation.
 */
package cn.symetix.gallavia.pay;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.PayOderInfo;

/**
 * The charge events on offer: each row its title (amount) and what it gives (content).
 */
public class PayEventNoticeAdapter extends ArrayListAdapter<PayOderInfo> {

    public PayEventNoticeAdapter(Activity c) {
        super(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // 10 dp in pixels, e.g. 30 px at density 3.0.
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.title = new TextView(mContext);
            holder.title.setTextColor(Color.parseColor("#333333"));
            holder.content = new TextView(mContext);
            holder.content.setTextColor(Color.parseColor("#888888"));
            row.addView(holder.title);
            row.addView(holder.content);
            row.setTag(holder);
            convertView = row;
        } else {
            // Assumes convertView is a row built above, since only those carry a Holder tag.
            holder = (Holder) convertView.getTag();
        }
        // Cast because the base adapter's getItem returns Object.
        PayOderInfo info = (PayOderInfo) getItem(position);
        holder.title.setText(info == null ? "" : info.amount);
        holder.content.setText(info == null ? "" : info.subject);
        return convertView;
    }

    private static class Holder {
        TextView title;
        TextView content;
    }
}
