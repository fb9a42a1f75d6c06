/*
 * Binds a list of Gift items to rows that show the name, a price label, an icon loaded through the
 * shared image loader, and an optional badge. getView reuses rows by keeping a ViewHolder, built
 * by createHolder, as each view's tag. The adapter is also the list's item-click listener and
 * passes the tapped Gift to one registered OnGiftItemClick callback.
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

public class GiftAdapter extends ArrayListAdapter<Gift> implements AdapterView.OnItemClickListener {

	/**
	 * Holds the four child views of a row, so a reused row is rebound without calling findViewById
	 * again.
	 */
	private static class ViewHolder {
		public TextView mGiftName;
		public ImageView mGiftIcon;
		public TextView mGiftValue;
		public ImageView mGiftSoundIcon;
	}


	/**
	 * One options object is used for every icon load made by this adapter.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultOptionForGift();
	private Activity context = null;
	private ImageLoader imgLoader = null;

	public GiftAdapter(Activity context) {
		super(context);
		this.context = context;
		this.imgLoader = ImageLoaderUtil.getInstance();
	}


	/**
	 * Only one callback is kept, and a later call replaces it; until one is set, onItemClick does
	 * nothing.
	 */
	public void setOnGiftItemClick(OnGiftItemClick clk){
		this.onGiftItemClick = clk;
	}

	private OnGiftItemClick onGiftItemClick = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A recycled view that has no tag is also re-inflated, so the cast in the else branch only
		// ever sees a view tagged here.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_gift_v3, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Gift gift = (Gift) this.getItem(position);
		holder.mGiftName.setText(gift.name);

		// A non-empty mShowValue wins over price; for example, price 10 with an empty mShowValue
		// shows "10" followed by the fixed suffix.
		if(TextUtils.isEmpty(gift.mShowValue)){
			holder.mGiftValue.setText(gift.price + "爱币");
		} else {
			holder.mGiftValue.setText(gift.mShowValue + "爱币");
		}
		
		// Badge order: mGlobal equal to "1" gives the all-room badge even when a sound path
		// exists, a sound path alone gives the sound badge, and otherwise the badge is hidden so a
		// reused row drops its old badge.
		if("1".equalsIgnoreCase(gift.mGlobal)){
			holder.mGiftSoundIcon.setImageResource(R.drawable.all_room_gift);
			holder.mGiftSoundIcon.setVisibility(View.VISIBLE);
		} else if(!TextUtils.isEmpty(gift.mSoundPath)){
			holder.mGiftSoundIcon.setImageResource(R.drawable.gift_sound_tip_white);
			holder.mGiftSoundIcon.setVisibility(View.VISIBLE);
		}else{
			holder.mGiftSoundIcon.setVisibility(View.GONE);
		}
		
		// This runs after the chain above, so a VIP-privilege gift of any of the four vehicle
		// types shows the VIP car badge in place of whatever was set there.
		if(gift.mPrivilegeType == Gift.GiftPrivilegeType.VIP && (gift.mType == Gift.GiftType.Vehicle_A || gift.mType == Gift.GiftType.Vehicle_B || gift.mType == Gift.GiftType.Vehicle_C || gift.mType == Gift.GiftType.Vehicle_D)){
			holder.mGiftSoundIcon.setImageResource(R.drawable.gift_car_vip);
			holder.mGiftSoundIcon.setVisibility(View.VISIBLE);
		}
		imgLoader.displayImage(gift.icon, holder.mGiftIcon, options);

		return convertView;
	}

	private ViewHolder createHolder(View itemView) {
		ViewHolder holder = new ViewHolder();
		holder.mGiftIcon = (ImageView) itemView.findViewById(R.id.gift_item_image);
		holder.mGiftName = (TextView) itemView.findViewById(R.id.gift_item_name);
		holder.mGiftValue = (TextView) itemView.findViewById(R.id.gift_item_value);
		holder.mGiftSoundIcon = (ImageView) itemView.findViewById(R.id.gift_type_icon);
		return holder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions at or past getCount() are ignored, as is any click made while no callback is
		// registered.
		if(position < getCount() && null != onGiftItemClick){
			final Gift item = (Gift) getItem(position);
			onGiftItemClick.OnGiftClick(item);
		}
	}


	public interface OnGiftItemClick
    {
        void OnGiftClick(Gift user);
    }
}
