/*
 * List adapter for gift purchase records: each row shows the gift name and count, the record's
 * description and its receive time formatted by DateUtil. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package cn.symetix.gallavia.pay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.ConsumeRecord;
import com.garretra.kshare.utils.DateUtil;

public class ConsumeRecordAdapter extends ArrayListAdapter<ConsumeRecord> {

    public ConsumeRecordAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConsumeRecord record = (ConsumeRecord)getItem(position);
        ViewHolder holder = null;
        // A new row is inflated when there is no view to reuse or the reused view has no tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_conmuse_record_v4, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            if (convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder)convertView.getTag();
            } else {
                // A recycled view tagged with anything else is returned as is, without this
                // record's data.
                return convertView;
            }
        }
        // The subject joins a fixed prefix with the gift name and the count in full-width
        // parentheses; desc fills the amount field.
        holder.consume_subject.setText("购买礼物： " + record.giftname + "（" + record.giftcount + "）");
        holder.consume_gold.setText(record.desc);
        holder.consume_time.setText(DateUtil.converDayTimeDF(record.recvtime));
        return convertView;
    }

    private ViewHolder createHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.consume_subject = (TextView)v.findViewById(R.id.consume_subject);
        holder.consume_gold = (TextView)v.findViewById(R.id.consume_gold);
        holder.consume_time = (TextView)v.findViewById(R.id.consume_time);
        return holder;
    }

    /**
     * Caches the three text views so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        public TextView consume_subject;
        public TextView consume_gold;
        public TextView consume_time;
    }
}
