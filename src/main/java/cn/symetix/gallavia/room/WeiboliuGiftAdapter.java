/*
 * Shows a list of gifts, each row with an icon, name, price and badge, and passes a tapped gift to
 * a registered callback. getView inflates a row or reuses one, keeps its child views in a
 * ViewHolder stored as the row's tag, and fills them from the Gift at that position. The icon is
 * loaded through the shared image loader with the default gift display options. The adapter is
 * also the list's item click listener, so the list must register it for setOnGiftItemClick to take
 * effect.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.utils.ImageUtil;

public class WeiboliuGiftAdapter extends ArrayListAdapter<Gift>
		implements AdapterView.OnItemClickListener {

	private Activity context;
	private ImageLoader imgLoader;
	
	DisplayImageOptions options = ImageUtil.getDefaultOptionForGift();

	private OnGiftItemClick onGiftItemClick = null;

	public WeiboliuGiftAdapter(Activity context) {
		super(context);
		this.context =  context;
		imgLoader = ImageLoaderUtil.getInstance();
	}

	public void setOnGiftItemClick(OnGiftItemClick onGiftItemClick) {
		this.onGiftItemClick = onGiftItemClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row without a tag counts as fresh, so it is inflated again rather than cast to a
		// ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_send_gift_weiboliu,null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Gift item = (Gift) getItem(position);
		holder.mGiftName.setText(item.name);
		// mShowValue takes priority over price when it is not empty, and either one gets the same
		// currency suffix.
		if(TextUtils.isEmpty(item.mShowValue))
		{
			holder.mGiftValue.setText(item.price+"爱币");
		}else
		{
			holder.mGiftValue.setText(item.mShowValue+"爱币");
		}
		// Badge priority: an mGlobal of "1" gets the all-room icon even if the gift has a sound, a
		// sound path gets the sound tip, and otherwise the badge is hidden. Each branch sets
		// visibility because a recycled row keeps the previous gift's state.
		if ("1".equalsIgnoreCase(item.mGlobal)) {
			holder.mGiftSoundIcon
					.setImageResource(R.drawable.all_room_gift);
			holder.mGiftSoundIcon.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(item.mSoundPath)) {
			holder.mGiftSoundIcon
					.setImageResource(R.drawable.gift_sound_tip);
			holder.mGiftSoundIcon.setVisibility(View.VISIBLE);
		} else {
			holder.mGiftSoundIcon.setVisibility(View.GONE);
		}
		
		// VIP vehicle gifts of type A, B or C replace whatever badge was chosen above and force it
		// visible.
		if(item.mPrivilegeType == Gift.GiftPrivilegeType.VIP && (item.mType == Gift.GiftType.Vehicle_A || item.mType == Gift.GiftType.Vehicle_B || item.mType == Gift.GiftType.Vehicle_C))
		{
			holder.mGiftSoundIcon
			.setImageResource(R.drawable.gift_car_vip);
			holder.mGiftSoundIcon.setVisibility(View.VISIBLE);
		}

		imgLoader.displayImage(item.icon, holder.mGiftIcon, options);

		return convertView;
	}

	private ViewHolder createHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.mGiftIcon = (ImageView) view
				.findViewById(R.id.gift_item_image);
		holder.mGiftName = (TextView) view.findViewById(R.id.gift_item_name);
		holder.mGiftValue = (TextView) view.findViewById(R.id.gift_item_value);
		holder.mGiftSoundIcon = (ImageView) view
				.findViewById(R.id.gift_type_icon);
		return holder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the data are ignored, and so are clicks when no callback is set.
		if (position < getCount() && null != onGiftItemClick) {
			Gift gift = (Gift) getItem(position);
			onGiftItemClick.OnGiftClick(gift);
		}
	}
	
	private static class ViewHolder
	{
		public ImageView mGiftIcon;
		public TextView mGiftName;
		public TextView mGiftValue;
		public ImageView mGiftSoundIcon;
	}

	public interface OnGiftItemClick {
		public void OnGiftClick(Gift item);
	}
}
