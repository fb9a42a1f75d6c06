/*
 * Binds each Gift into an item_gift_v3 row, reusing row views through a ViewHolder kept as the
 * view's tag. The value line takes the first case that applies: in-use text, end time, days left,
 * else empty. Subclasses override showsInUse. setShowInUseSelect changes the default answer and
 * redraws the list.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.utils.ImageUtil;

/**
 * Grid of cars (Gift items): icon, name, and under it the car in use ("使用中", only while the
 * in-use mark is shown), else its end time or days left.
 */
public class CarGridAdapter extends ArrayListAdapter<Gift> {

	private final DisplayImageOptions options = ImageUtil.getDefaultOptionForGift();
	private final ImageLoader imgLoader;
	private boolean showInUseSelect = true;

	public CarGridAdapter(Activity activity) {
		super(activity);
		imgLoader = ImageLoaderUtil.getInstance();
	}

	public void setShowInUseSelect(boolean show) {
		showInUseSelect = show;
		notifyDataSetChanged();
	}

	protected boolean showsInUse() {
		return showInUseSelect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is replaced by a fresh inflation, not cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_gift_v3, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.gift_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.gift_item_name);
			holder.value = (TextView) convertView.findViewById(R.id.gift_item_value);
			holder.selected = (ImageView) convertView.findViewById(R.id.gift_type_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Gift car = (Gift) getItem(position);
		holder.name.setText(car.name);
		// Example: a car with inuse 1 while showsInUse is false falls through to its end time or
		// days, and its mark stays hidden.
		boolean inUse = showsInUse() && car.inuse == 1;
		if (inUse) {
			holder.value.setText("使用中");
		} else if (!TextUtils.isEmpty(car.endTime)) {
			holder.value.setText(car.endTime);
		} else if (car.days > 0) {
			// Example: days 30 shows "30天". No end time and days of 0 or less leave the line
			// blank, clearing any text from a recycled row.
			holder.value.setText(car.days + "天");
		} else {
			holder.value.setText("");
		}
		// The mark view is looked up by id and guarded against null.
		if (holder.selected != null) {
			holder.selected.setVisibility(inUse ? View.VISIBLE : View.GONE);
		}
		if (!TextUtils.isEmpty(car.icon)) {
			imgLoader.displayImage(car.icon, holder.icon, options);
		} else {
			// Clearing the image stops a recycled row from keeping the previous car's icon.
			holder.icon.setImageDrawable(null);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView value;
		ImageView selected;
	}
}
