/*
 * Binds a list of Room objects to rows of the item_farmily_room_hot layout. getView reuses a
 * recycled row when it carries a ViewHolder tag; otherwise it inflates a new row and caches the
 * row's child views through createHolder. It then fills the row from the Room at that position.
 * When getItem returns null past the end of the list, the row's previous content is left
 * untouched.
 */
package cn.symetix.gallavia.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;

public class RoomRordAdapter extends ArrayListAdapter<Room> {

	/**
	 * One options object is created per adapter and shared by every row's image request.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultOption();

	private ImageLoader imgLoader = ImageLoaderUtil.getInstance();

	public RoomRordAdapter(Activity context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row with no tag is treated like a missing row, so holder is never null below.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_farmily_room_hot, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Room room = (Room) this.getItem(position);
		if(room != null) {
			// The owner falls back to an empty string when the room has no owner, so the label
			// still shows the ID part.
			String owner = "";
			if (room.owner != null){
				owner = room.owner.mNickname;
			}

			holder.mTvRoomNotice.setText("ID:" + room.rid + "   房主:" + owner);
			holder.mTvRoomName.setText(room.name);
			imgLoader.displayImage(room.pic_mid, holder.mImgUserPortrait, options);

			holder.mImgUserPortrait.setTag(position);
			holder.mTvRoomUserNum.setVisibility(View.GONE);
			if(room.needpwd) {
				holder.mRoomIsNeedPassword.setImageResource(R.drawable.icon_livehall_needpwd);
			} else {
				// Clearing the drawable matters because a recycled row may still show the lock
				// icon of an earlier room that needed a password.
				holder.mRoomIsNeedPassword.setImageDrawable(null);
			}
			holder.videoIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mImgUserPortrait = (ImageView) convertView.findViewById(R.id.room_img_usericon);
		holder.mRoomIsNeedPassword = (ImageView) convertView.findViewById(R.id.room_is_need_password);
		holder.mTvRoomNotice = (TextView) convertView.findViewById(R.id.room_tv_user_notice);
		holder.mTvRoomName = (TextView) convertView.findViewById(R.id.room_user_name);
		holder.mTvRoomUserNum = (TextView) convertView.findViewById(R.id.room_tv_user_num);
		holder.videoIcon = (ImageView) convertView.findViewById(R.id.icon_video);
		return holder;
	}

	private static class ViewHolder {
		public ImageView mImgUserPortrait;
		public ImageView mRoomIsNeedPassword;
		public TextView mTvRoomNotice;
		public TextView mTvRoomName;
		public TextView mTvRoomUserNum;
		public ImageView videoIcon;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position at or past its size; for example, size 3 and
		// position 3 gives null.
		return (null != mList && mList.size() > position ? mList.get(position) : null);
	}

}
