/*
 * Renders PayOderInfo rows for an order list in one of two modes chosen by a flag. Exchange rows
 * show the money field, a fixed success label and the tm time. Payment rows show the price in
 * yuan, a status text mapped from payStatus, and the payTime time. Rows are recycled through a
 * ViewHolder stored as the row view's tag.
 */
package cn.symetix.gallavia.pay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ULog;

public class OrderAdapter extends ArrayListAdapter<PayOderInfo> implements AdapterView.OnItemClickListener{
	private static final String TAG = "OrderAdapter";
	/**
	 * Defaults to false, which means payment rows. Both setExchange and setDiamond write this
	 * flag, and it applies to every row drawn after the change.
	 */
	private boolean exchange = false;

	public OrderAdapter(Activity activity){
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
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayOderInfo info = (PayOderInfo) getItem(position);

		ViewHolder holder = null;
		// A missing row, or a recycled row without a tag, gets a fresh inflation and a new holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_pay_order_v4, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			if (convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				// A recycled row tagged with something other than a ViewHolder is returned
				// untouched and still shows whatever it held before.
				return convertView;
			}
		}

		if(exchange){
			holder.orderSubject.setText(info.desc);
			// In exchange mode the status label is fixed, and the item's payStatus is not read.
			holder.orderTotalFee.setText("支付爱币："+info.money);
			holder.orderStatus.setText("兑换成功");
			holder.orderTime.setText(DateUtil.converDayTimeDF(info.tm));
		}else{
			holder.orderSubject.setText(info.desc);
			holder.orderTotalFee.setText("支付金额：" + info.price + "元");
			holder.orderStatus.setText(getPayStatusStr(info.payStatus));
			holder.orderTime.setText(DateUtil.converDayTimeDF(info.payTime));
		}
		return convertView;
	}

	private ViewHolder createHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.orderSubject = (TextView) view.findViewById(R.id.order_subject);
		holder.orderTotalFee = (TextView) view.findViewById(R.id.order_total_fee);
		holder.orderStatus = (TextView) view.findViewById(R.id.order_status);
		holder.orderTime = (TextView) view.findViewById(R.id.order_time);
		return holder;
	}

	public void setExchange(boolean exchange){
		this.exchange = exchange;
	}

	/** Diamond orders are exchanges of coins for diamonds: their rows read like exchange rows. */
	public void setDiamond(boolean diamond){
		this.exchange = diamond;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Only logs the tapped position and id.
		ULog.d(TAG, "POSITION:" + pos + ",id:" + id);
	}

	/**
	 * Maps 1 to the unpaid label and 2 to the paid-successfully label. Any other value, such as 0
	 * or 3, falls through to the processing label.
	 */
	private String getPayStatusStr(int status) {
		switch (status) {
		case 1:
			return "未支付";
		case 2:
			return "支付成功";
		}
		return "处理中";
	}


	private static class ViewHolder {
		public TextView orderSubject;
		public TextView orderTotalFee;
		public TextView orderStatus;
		public TextView orderTime;
	}
}
