/*
 * Binds a list of User entries, each carrying a Room, to rows that show the room name, owner name,
 * gender, level badge, portrait, online count, lock state and auth badge. getView reuses a row's
 * ViewHolder through the view tag and fills it only when the user has a room. It also stores the
 * row position on the message button, so the shared onClick can map a tap back to an mList entry.
 * Tapping that button asks anonymous accounts to log in and otherwise opens the message screen for
 * the user's account.
 */
package cn.symetix.gallavia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageActivity;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;

public class FriendsRoomAdapter extends ArrayListAdapter<User> implements
		View.OnClickListener {

	/**
	 * options draws round portraits. levelOptions is used for both the level badge and the auth
	 * badge.
	 */
	DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
	DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
	/**
	 * Only a default: the constructor replaces it with the theme's icon_lock attribute, falling
	 * back to the same drawable.
	 */
	private int lockIcon = R.drawable.bb_icon_lock;
	int i = 0;
	private ImageLoader imgLoader;

	public FriendsRoomAdapter(Activity context) {
		super(context);
		imgLoader = ImageLoaderUtil.getInstance();
		lockIcon = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.icon_lock,
				R.drawable.bb_icon_lock);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = (User) getItem(position);
		ViewHolder holder = null;
		// A recycled view without a tag is inflated anew, so every returned row carries a
		// ViewHolder in its tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_room_friend, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Room room = user.mRoom;
		// Only users with a room are bound; otherwise the row is returned as inflated or as last
		// bound.
		if (user.mRoom != null) {
			holder.mVideoIcon.setVisibility(View.GONE);
			holder.mTvRoomName.setText(room.name);
			holder.mTvUserName.setText(user.getFullName());
			// Only gender 1 shows the boy icon; every other value, including an unset one, shows
			// the girl icon.
			if (user.mGender == 1) {
				holder.mImgGender.setImageResource(R.drawable.zone_image_boy);
			} else {
				holder.mImgGender.setImageResource(R.drawable.zone_image_girl);
			}
			imgLoader.displayImage(Level.getLevelStaticImage(
					Level.ImageSize.SIM, user.mLevel), holder.mImgGrade,
					levelOptions);

			imgLoader.displayImage(user.getFace(null),
					holder.mImgUserPortrait, options);
			holder.mImgUserPortrait.setTag(Integer.valueOf(position));

			// The count is followed by the people suffix, e.g. 12 online users gives "12人".
			holder.mTvRoomUserNum
					.setText(room.onlineusers + "人");

			if (room.needpwd) {
				holder.mRoomIsNeedPassword.setImageResource(lockIcon);
			} else {
				// The drawable is cleared explicitly because a recycled row may still show the
				// lock from an earlier room.
				holder.mRoomIsNeedPassword.setImageDrawable(null);
			}
			
			// The auth badge is shown only when auth_info is non-empty, but its image comes from
			// authIcon.
			if(!TextUtils.isEmpty(user.auth_info)) {
				ImageLoaderUtil.displayImageBg(holder.authIcon,user.authIcon,levelOptions);
				holder.authIcon.setVisibility(View.VISIBLE);
			}else{
				holder.authIcon.setVisibility(View.GONE);
			}
			
			// The tag and listener are set on every bind, so a recycled button always points at
			// its current position.
			holder.mSendMessage.setTag(Integer.valueOf(position));
			holder.mSendMessage.setOnClickListener(this);
		}
		return convertView;
	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mImgUserPortrait = (ImageView) convertView
				.findViewById(R.id.room_img_usericon);
		holder.mRoomIsNeedPassword = (ImageView) convertView
				.findViewById(R.id.room_is_need_password);
		holder.mRoomIsNeedPassword.setVisibility(View.VISIBLE);
		holder.mImgGender = (ImageView) convertView
				.findViewById(R.id.room_img_gender);
		holder.mTvRoomName = (TextView) convertView
				.findViewById(R.id.room_tv_room_name);
		holder.mTvUserName = (TextView) convertView
				.findViewById(R.id.room_user_name);
		holder.mImgGrade = (ImageView) convertView
				.findViewById(R.id.room_img_grade);
		holder.mTvRoomUserNum = (TextView) convertView
				.findViewById(R.id.room_tv_user_num);

		holder.authIcon = (ImageView) convertView.findViewById(R.id.room_img_auth);
		
		holder.mSendMessage = convertView
				.findViewById(R.id.room_tv_send_message);
		holder.mVideoIcon = convertView.findViewById(R.id.icon_video);
		return holder;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.room_img_usericon:
			int pos = (Integer) v.getTag();
			if (pos < mList.size()) {
			}
			break;
		case R.id.room_tv_send_message:
			// Anonymous accounts get the login prompt and return before the tag is read.
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(mContext);
				return;
			}
			int pos1 = (Integer) v.getTag();
			// The bounds check covers a list that shrank after the row was bound, e.g. tag 5 on a
			// list of 3 opens nothing.
			if (pos1 < mList.size() && pos1 > -1) {
				User user = mList.get(pos1);
				MessageActivity.launch(mContext, user.getAccount());
			}
			break;
		}
	}

	/**
	 * Holds one row's view lookups so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private static class ViewHolder {
		public ImageView mImgUserPortrait;
		public ImageView mImgGender;
		public TextView mTvRoomName;
		public TextView mTvUserName;
		public ImageView mImgGrade;
		public TextView mTvRoomUserNum;
		public ImageView authIcon;
		public View mSendMessage;
		public ImageView mRoomIsNeedPassword;
		public View mVideoIcon;
	}
}
