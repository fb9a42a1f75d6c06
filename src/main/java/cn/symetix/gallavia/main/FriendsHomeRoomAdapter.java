/*
 * Feeds a ListView from a list of User entries in which some entries are markers, not users: uids
 * starting with "!splitter!" become section headers or a "more" row, and all others become room
 * rows. The "more" row asks FriendsRoomFragment for the next page through getNextFriendRoom. Room
 * rows combine a title block, portrait, online count, lock icon, status text and a media-type
 * icon. The row's source list, carried in user.tag as an APIKey, decides which extras appear, and
 * a password room overrides several of them last. getView writes the derived media type back onto
 * each Room. The adapter is also the click listener for the message button, which reads the row
 * position from the view tag.
 */
package cn.symetix.gallavia.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageActivity2;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

public class FriendsHomeRoomAdapter extends ArrayListAdapter<User> implements
		android.view.View.OnClickListener {

	DisplayImageOptions options;
	DisplayImageOptions levelOptions;
	/**
	 * Starts as the bundled lock drawable and is replaced in the constructor by the theme's value.
	 */
	private int lockIcon = R.drawable.bb_icon_lock;

	int index = 0;

	FriendsRoomFragment fragment;
	private ImageLoader imgLoader;

	public FriendsHomeRoomAdapter(Activity context,
			FriendsRoomFragment fragment) {
		super(context);
		options = ImageUtil.getOvalDefaultOption();

		levelOptions = ImageUtil.getDefaultLevelOption();
		this.fragment = fragment;
		imgLoader = ImageLoaderUtil.getInstance();
		// Resolves the theme attribute icon_lock, falling back to bb_icon_lock when the theme does
		// not define it.
		lockIcon = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.icon_lock, R.drawable.bb_icon_lock);
	}

	@Override
	public int getCount() {
		// The count includes marker entries, so headers and "more" rows each take a position.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		User user = (User) getItem(position);

		ViewGroup root = null;
		// Marker rows are inflated fresh every time and never tagged, so if one is later passed
		// back as convertView, the tag check below discards it.
		if (user.mUid.startsWith("!splitter!")) {
			// Uids "!splitter!-online" and "!splitter!-recommed", spelled as here, become headers;
			// any other "!splitter!" uid becomes the "more" row.
			if (user.mUid.equals("!splitter!-online")
					|| user.mUid.equals("!splitter!-recommed")) {
				root = (ViewGroup) mInflater.inflate(R.layout.item_room_head,
						null);
				TextView acount = (TextView) root.findViewById(R.id.tv_name);
				if (user.mUid.equals("!splitter!-online")) {
					acount.setText("在线好友");
				} else if (user.mUid.equals("!splitter!-recommed")) {
					acount.setText("在线达人");
				}

				// Every header except one at the very top gets a 10dp top margin, separating it
				// from the section above.
				if (position != 0) {
					LinearLayout layout = (LinearLayout) root.getChildAt(0);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
							.getLayoutParams();
					params.setMargins(0, DisplayUtils.dip2px(mContext, 10.0f), 0, 0);
				}

				return root;
			} else {
				root = (ViewGroup) mInflater.inflate(R.layout.item_room_more,
						null);
				root.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fragment.getNextFriendRoom();
					}
				});
				return root;
			}
		} else {
			ViewHolder holder = null;
			// Only views that carry a ViewHolder tag are reused; untagged marker views and a null
			// convertView both lead to a fresh inflate.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.item_home_room_friend,
						null);
				holder = this.createHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The title block is filled before the room check, so a user with no room still shows
			// name, level and badges.
			TitleController.getInstance("首页在线", convertView.findViewById(R.id.ll_test))
					.lowKey(user.getExtension().lowkey, user.getExtension().peerage_lowkey)
					.titleW(user.getFullName(), R.style.bb_medium_medium_dp_text_view)
					.level(user.mLevel)
					.auth(user.authIcon)
					.pendant(convertView.findViewById(R.id.pv), user.getExtension());

			Room mRoom = user.mRoom;
			// Without a room, the portrait, count, status and icons are not updated in this call.
			if (user.mRoom == null) {
				return convertView;
			}
			imgLoader.displayImage(user.getFace(null), holder.mImgUserPortrait,
					options);
			// The position tag is what onClick reads for the portrait branch.
			holder.mImgUserPortrait.setTag(position);
			holder.mTvRoomUserNum.setText(mRoom.onlineusers + "人");
			if (mRoom.needpwd) {
				holder.mRoomIsNeedPassword.setImageResource(lockIcon);
			} else {
				holder.mRoomIsNeedPassword.setImageDrawable(null);
			}
			// onClick reads this position tag to find the user to message.
			holder.mSendMessage.setTag(position);
			holder.mSendMessage.setOnClickListener(this);

			if (user.mRoom.micUser != null && user.mUid.equals(user.mRoom.micUser.mUid)) {
				ULog.out("******************1");
				if (mRoom.micUser != null && mRoom.micUser.mBanzou != null) {
					ULog.out("******************3");
					holder.tv_sing_label.setVisibility(View.VISIBLE);
					holder.mTvRoomName.setText(mRoom.micUser.mBanzou.name);
					if ("直播中".equals(mRoom.micUser.mBanzou.name) || TextUtils.isEmpty(mRoom.micUser.mBanzou.name)) {
						holder.tv_sing_label.setVisibility(View.GONE);
						holder.mTvRoomName.setText("聊天中");
					}
					if ("未知".equals(mRoom.micUser.mBanzou.name)) {
						holder.mTvRoomName.setText("手机伴奏");
					}
					// A multi-user room with an empty song name ends on "聊天中" with the label
					// hidden.
					if (mRoom.isMultiRoom() && TextUtils.isEmpty(mRoom.micUser.mBanzou.name)) {
						holder.tv_sing_label.setVisibility(View.GONE);
						holder.mTvRoomName.setText("聊天中");
					}
				} else {
					ULog.out("******************4");
					holder.tv_sing_label.setVisibility(View.GONE);
					holder.mTvRoomName.setText("聊天中");
				}

			} else {
				ULog.out("******************2");
				holder.tv_sing_label.setVisibility(View.GONE);
				holder.mTvRoomName.setText("正在 " + mRoom.name);
			}
			ULog.out("-----------------------------------------:" + mRoom.name);
			// The media type is derived in order, and each later check overrides the earlier ones:
			// Audio by default, then Audio or Video from micUser.mMedia, then Multi_Call for a
			// multi-user room, then Multi_Mic when more than one mic exists. For example, a
			// multi-user room with two mics ends as Multi_Mic. The result is stored on the Room
			// object itself.
			try {
				mRoom.mOnMicMediaType = Room.RoomOnMicMediaType.Audio;
				if (mRoom.micUser != null) {
					if (mRoom.micUser.mMedia.equalsIgnoreCase("audio")) {
						mRoom.mOnMicMediaType = Room.RoomOnMicMediaType.Audio;
					} else {
						mRoom.mOnMicMediaType = Room.RoomOnMicMediaType.Video;
					}
				}
				if(mRoom.isMultiRoom()){
					mRoom.mOnMicMediaType = Room.RoomOnMicMediaType.Multi_Call;
				}
				if(mRoom.mics != null && mRoom.mics.size() > 1){
					mRoom.mOnMicMediaType = Room.RoomOnMicMediaType.Multi_Mic;
				}
				switch (mRoom.mOnMicMediaType) {
					case Audio:
						holder.iv_type.setVisibility(View.GONE);
						holder.iv_type.setImageDrawable(null);
						break;
					case Multi_Mic:
						holder.iv_type.setVisibility(View.VISIBLE);
						holder.iv_type.setImageResource(R.drawable.icon_online_mic);
						break;
					case Video:
						holder.iv_type.setVisibility(View.VISIBLE);
						holder.iv_type.setImageResource(R.drawable.icon_online_video);
						break;
					case Multi_Call:
						holder.iv_type.setVisibility(View.VISIBLE);
						holder.iv_type.setImageResource(R.drawable.multi_call);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				holder.iv_type.setVisibility(View.GONE);
			}

			// A friends-list entry shows the message button and user count and hides the label. A
			// recommended entry hides both and shows the label only when it is non-empty. Any
			// other key leaves these views as they were.
			if (user.tag != null) {
				APIKey key = (APIKey) user.tag;
				switch (key) {
					case APIKey_Friends_ROOM:
						holder.ll_label.setVisibility(View.GONE);
						holder.mSendMessage.setVisibility(View.VISIBLE);
						holder.mTvRoomUserNum.setVisibility(View.VISIBLE);
						break;
					case APIKey_Friends_Recommend_ROOM:
						holder.mSendMessage.setVisibility(View.GONE);
						holder.mTvRoomUserNum.setVisibility(View.GONE);
						if (TextUtils.isEmpty(user.label)) {
							holder.ll_label.setVisibility(View.GONE);
						} else {
							holder.ll_label.setVisibility(View.VISIBLE);
							holder.tv_label.setText(user.label);
						}
						break;
				}
			}
			// This runs last, so it decides the message button for every room row: it is visible
			// only for password rooms, which also show the fixed text "正在 私密房间" and hide the count
			// and type icon.
			if (mRoom.needpwd) {

				holder.tv_sing_label.setVisibility(View.GONE);
				holder.mTvRoomName.setText("正在 私密房间");
				holder.mTvRoomUserNum.setVisibility(View.GONE);
				holder.mSendMessage.setVisibility(View.VISIBLE);
				holder.iv_type.setVisibility(View.GONE);
			} else {
				holder.mSendMessage.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();

		holder.mImgUserPortrait = (ImageView) convertView
				.findViewById(R.id.room_img_usericon);
		holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
		holder.mRoomIsNeedPassword = (ImageView) convertView
				.findViewById(R.id.room_is_need_password);
		// The lock view stays visible, and each bind sets either the lock image or no image.
		holder.mRoomIsNeedPassword.setVisibility(View.VISIBLE);
		holder.mTvRoomName = (TextView) convertView
				.findViewById(R.id.room_tv_room_name);
		holder.mTvRoomUserNum = (TextView) convertView
				.findViewById(R.id.room_tv_user_num);
		holder.mSendMessage = convertView.findViewById(R.id.room_tv_send_message);
		holder.ll_label = (LinearLayout) convertView.findViewById(R.id.ll_label);
		holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
		holder.tv_sing_label = (TextView) convertView.findViewById(R.id.tv_sing_label);
		return holder;
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		if (id == R.id.room_img_usericon) {
			// 头像
			int position = (Integer) view.getTag();
			this.mList.size();

		} else if (id == R.id.room_tv_send_message) {
			// 私信
			if (Session.getCurrentAccount().isAnonymous() == false) {
				int position = (Integer) view.getTag();
				// The tag was set at bind time, so the position is checked against the current
				// list size before use.
				if (position < this.mList.size() && position > -1) {
					User user = mList.get(position);
					MessageActivity2.launch(mContext, user.getAccount());
				}
			} else {
				KShareUtil.tipLoginDialog(mContext);
			}
		}

	}

	/**
	 * Stored as the tag of each room row view, which is how getView tells a reusable row from a
	 * marker row.
	 */
	private static class ViewHolder {
		public ImageView mImgUserPortrait;
		public ImageView mRoomIsNeedPassword;
		public TextView mTvRoomName;
		public TextView mTvRoomUserNum;
		public View mSendMessage;
		public ImageView iv_type;
		public LinearLayout ll_label;
		public TextView tv_label;
		public TextView tv_sing_label;
	}
}
