/*
 * Binds a list of Gift items to rows showing an icon, a name and a count, reusing rows through a
 * ViewHolder stored in each row's tag. getView inflates item_gift_v3 only when no reusable tagged
 * row is passed in, then fills the holder's views from the gift at that position.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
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

public class GiftAdapter extends ArrayListAdapter<Gift> {

	/**
	 * One option set shared by every row's image load.
	 */
	DisplayImageOptions	options	= ImageUtil.getDefaultOptionForGift();
	private ImageLoader	imgLoader;

	public GiftAdapter(Activity activity) {
		super(activity);
		imgLoader = ImageLoaderUtil.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled view without a tag is treated as fresh, so the cast below only runs on views
		// this adapter has tagged.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_gift_v3, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Gift gift = (Gift) getItem(position);
		holder.mGiftName.setText(gift.name);
		// Shows giftcount followed by a counter suffix, e.g. 5 becomes "5个".
		holder.mGiftValue.setText(gift.giftcount + "个");
		imgLoader.displayImage(gift.icon, holder.mGiftIcon, options);
		return convertView;
	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mGiftIcon = (ImageView) convertView.findViewById(R.id.gift_item_image);
		holder.mGiftName = (TextView) convertView.findViewById(R.id.gift_item_name);
		holder.mGiftValue = (TextView) convertView.findViewById(R.id.gift_item_value);
		return holder;
	}

	private static class ViewHolder {
		public ImageView	mGiftIcon;
		public TextView		mGiftName;
		public TextView		mGiftValue;
	}
}
