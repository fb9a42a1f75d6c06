/*
 * Binds Room objects to mic-room rows that show the portrait, mic and online counts, a name, the
 * owner's level badge and the owner's auth badge. getView reuses the ViewHolder kept in the row
 * tag and hands each non-null room to initDate, which fills the views. isFarmily switches the name
 * line to the owner's club name when one exists.
 */
package cn.symetix.gallavia.main;

import android.annotation.SuppressLint;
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
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;

public class MicRoomAdapter extends ArrayListAdapter<Room> {
	/**
	 * Read on every bind, so a change takes effect the next time getView runs.
	 */
	public boolean isFarmily = false;
	DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(1);
	DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
	int i = 0;
	private ImageLoader imgLoader;

	public MicRoomAdapter(Activity context) {
		super(context);
		imgLoader = ImageLoaderUtil.getInstance();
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

	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Room room = (Room) getItem(position);
		ViewHolder holder = null;
		// Only tagged views are reused; any other view is replaced by a freshly inflated row.
		if (convertView != null && convertView.getTag()!=null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_room_mic, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}
		// A null room returns the row without binding it.
		if (room != null) {

			initDate(room, holder);
		}
		return convertView;
	}
	
	public void initDate(Room room , ViewHolder holder){
		// For example, micnt 3 and onlineusers 40 give "3麦 / 40人".
		holder.mTvRoomMicNum.setText(room.micnt+"麦"+" / "+room.onlineusers+"人");
		
		//显示俱乐部名称
		if(isFarmily && room.owner!=null && room.owner.mClub !=null){
			holder.mTvUserName.setText(room.owner.mClub.mName);
		}else{
			holder.mTvUserName.setText(room.name);
		}
		
		imgLoader.displayImage(room.pic_mid, holder.mImgUserPortrait, options);
		
		// A room without an owner shows no level or auth badge. The level
		// badge is shown in the mImgGender view.
		if (room.owner == null) {
			imgLoader.displayImage(null, holder.mImgGender, levelOptions);
			// Hiding the badge matters because a recycled row may have shown it for an owner with
			// auth info.
			holder.authIcon.setVisibility(View.GONE);
			return;
		}
		imgLoader.displayImage(Level.getLevelStaticImage(Level.ImageSize.SIM, room.owner.mLevel), holder.mImgGender, levelOptions);
		
		// Same rule as the friends list: the badge shows only when auth_info is non-empty and
		// takes its image from authIcon.
		if(!TextUtils.isEmpty(room.owner.auth_info)) {
			ImageLoaderUtil.displayImageBg(holder.authIcon,room.owner.authIcon,levelOptions);
			holder.authIcon.setVisibility(View.VISIBLE);
		}else{
			holder.authIcon.setVisibility(View.GONE);
		}
		
	}
	
	public ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mImgUserPortrait = (ImageView) convertView
				.findViewById(R.id.room_img_usericon);
		holder.mImgGender = (ImageView) convertView
				.findViewById(R.id.room_img_gender);
		holder.mTvRoomMicNum = (TextView) convertView
				.findViewById(R.id.room_tv_mic_num);
		holder.mTvUserName = (TextView) convertView
				.findViewById(R.id.room_user_name);
		holder.authIcon = (ImageView)convertView.findViewById(R.id.room_img_auth);
		return holder;
	}

	
	/**
	 * Caches one row's view lookups, filled once by createHolder for each inflated row.
	 */
	private static class ViewHolder {
		public ImageView mImgUserPortrait;
	    public ImageView mImgGender;
	    public TextView mTvRoomMicNum;
	    public TextView mTvUserName;
	    public ImageView authIcon;
	}
}
