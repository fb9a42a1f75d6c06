/*
 * Turns a list of room users into list rows, each showing an avatar, a nickname, level and auth
 * badges, a title icon picked from the user's admin, vip and vice flags and the list type, and an
 * animated status icon for a user who is performing or on multi-mic. getView inflates a row or
 * reuses one whose ViewHolder is kept in the view's tag. It then fills the row in a fixed order in
 * which later steps overwrite the title icon set by earlier ones. Last, it caps the nickname width
 * using pixel widths computed once at construction. Clickable views carry their row position as a
 * tag and share this adapter as their click listener, so onClick can read the tag back and pass
 * the matching user to the UserItemClick callback if one is set.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class PeopleAdapter extends ArrayListAdapter<User> implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "PeopleAdapter";
	/**
	 * Oval display options used for portraits; levelOptions below is used for both the level and
	 * the auth badge.
	 */
	DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
	DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
	/**
	 * When true, the accompaniment line is shown, row 0 gets the animated performing icon, and
	 * only vip users get a title icon.
	 */
	public boolean mShowBanzou = true;
	/**
	 * In connect-mic mode, vip title icons are hidden, and the connect-mic button replaces the
	 * message button when the room allows it.
	 */
	private boolean mIsConnectMic = false;
	boolean bgWhite = false;

	private boolean isSimple = false;
	private boolean showPos = false;
	private boolean hasAdmin = false;
	private Room mRoom;

	/**
	 * Pixel widths set by initUserNameMaxWidth and used at the end of getView to cap the nickname.
	 */
	private int mWOnPlayIcon;
	private int mWNoTitle;
	private int mWWithTitle;
	/**
	 * Decides whether vip/svip icons override titles and whether friends are forced online;
	 * setType changes it for rows bound afterwards.
	 */
	private SimpleUserListFragment.UserListType mType = SimpleUserListFragment.UserListType.Watcher_List;
	int i = 0;

	/**
	 * Connect-mic list: no rank numbers and no accompaniment line.
	 */
	public PeopleAdapter(Activity activity, Room room, boolean isConnect) {
		super(activity);
		this.showPos = false;
		this.mRoom = room;
		this.mShowBanzou = false;
		this.mIsConnectMic = isConnect;
		initUserNameMaxWidth();
	}

	public PeopleAdapter(Activity activity, boolean showPos, Room room,
			boolean showbanzou) {
		super(activity);
		this.showPos = showPos;
		this.mRoom = room;
		this.mShowBanzou = showbanzou;
		initUserNameMaxWidth();
	}

	public PeopleAdapter(Activity activity, boolean showPos, Room room,
			boolean showbanzou, boolean bgWhite) {
		this(activity, showPos, room, showbanzou);
		this.bgWhite = bgWhite;
	}

	/**
	 * Converts dp to pixels with the screen density; with a 1080 px screen and density 3 this
	 * gives 75 for the play icon, 600 without a title and 585 with one.
	 */
	private void initUserNameMaxWidth() {
		int screen = UIUtil.getInstance().getmScreenWidth();
		mWOnPlayIcon = (int) (25.0 * UIUtil.getInstance().getDensity());
		mWNoTitle = (int) (screen - 160.0 * UIUtil.getInstance().getDensity());
		mWWithTitle = (int) (screen - 165.0 * UIUtil.getInstance().getDensity());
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
		// Ids are plain positions, so they do not follow a user when the list changes.
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	private static class ViewHolder {
		public ImageView authIcon;
		public ImageView mImgUserPortrait;
		public TextView mTvNickname;
		public TextView mTvSignature;
		public TextView mTvPaiming;
		public View itemView;
		public View mLeftView;
		public ImageView mUserTitle;
		public ImageView mUserStatus;
		public ImageView mImgVideoIcon;
		public ImageView mImgLevel;
		public View mKingge;
		public ImageView mSendMessage; // 发送会话信息
		public View mConnectMic;
		public View item_line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int mPos = position;
		User user = (User) getItem(position);
		ViewHolder holder = null;
		// A recycled view whose tag is not a ViewHolder is returned unchanged and shows stale
		// content.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_mic_user_v3, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			if (convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				return convertView; // 防止viewholder尚未创建
			}
		}
		boolean hasOnPlayIcon = false;
		// Starts at the no-title width; a title narrows it to mWWithTitle, and the play icon and a
		// visible title each take off mWOnPlayIcon below.
		int mMaxWidthForNick = mWNoTitle;
		if (showPos) {
			holder.mTvPaiming.setVisibility(View.VISIBLE);
			// Shows the zero-based position as the rank.
			holder.mTvPaiming.setText("" + position);
		}
		String nickname = user.getFullName();
		// Title and status icons are reset to hidden because a recycled row may still show the
		// previous user's icons.
		holder.mUserTitle.setVisibility(View.GONE);
		holder.mTvNickname.setText(nickname);
		holder.mUserStatus.setVisibility(View.GONE);
		if (user.mLevel > 0) {
			holder.mImgLevel.setVisibility(View.VISIBLE);
			imgLoader.displayImage(user.mLevelImage, holder.mImgLevel,
					levelOptions);
		} else {
			holder.mImgLevel.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(user.auth_info)) {
			ImageLoaderUtil.displayImageBg(holder.authIcon, user.authIcon,
					levelOptions);
			holder.authIcon.setVisibility(View.VISIBLE);
			// Both branches set a third of the screen, but the final setMaxWidth at the end of
			// getView replaces it.
			holder.mTvNickname.setMaxWidth(UIUtil.getInstance()
					.getmScreenWidth() / 3);
		} else {
			holder.authIcon.setVisibility(View.GONE);
			holder.mTvNickname.setMaxWidth(UIUtil.getInstance()
					.getmScreenWidth() / 3);
		}

		// Shows the song as "name-singer" and applies the colour style.
		if (user.mBanzou != null && mShowBanzou) {
			holder.mTvSignature.setVisibility(View.VISIBLE);
			holder.mTvSignature.setText(user.mBanzou.name + "-"
					+ user.mBanzou.singer);
			bindRowStyle(holder, user);

		} else {
			// Rank lists without accompaniment treat row 0 as live with an animated icon; every
			// other row reads as queued. These rows skip bindRowStyle.
			if (showPos) {
				holder.mTvSignature.setVisibility(View.VISIBLE);
				if (mPos == 0) {
					holder.mTvSignature.setText("直播中");
					holder.mUserStatus.setVisibility(View.VISIBLE);
					holder.mTvPaiming.setVisibility(View.GONE);
					// The cast below only works because the resource is an animation-list, which
					// makes getDrawable return an AnimationDrawable.
					holder.mUserStatus.setImageResource(R.anim.room_online);
					AnimationDrawable anim = (AnimationDrawable) holder.mUserStatus
							.getDrawable();
					anim.start();
					hasOnPlayIcon = true;
				} else {
					holder.mTvSignature.setText("排麦中");
				}
			} else {
				holder.mTvSignature.setVisibility(View.GONE);
				bindRowStyle(holder, user);
			}
		}

		ULog.d("mMedia", "mMedia =" + user.mMedia);
		// 视频
		if (user.mMedia.equalsIgnoreCase("video")
				|| user.mMedia.equalsIgnoreCase("V")) {
			holder.mImgVideoIcon.setVisibility(View.VISIBLE);
		} else {
			holder.mImgVideoIcon.setVisibility(View.GONE);
		}

		// Row 0 in accompaniment mode, or any multi-mic user, gets the animated status icon in
		// place of the rank number.
		if (mShowBanzou && position == 0) {
			holder.mUserStatus.setVisibility(View.VISIBLE);
			holder.mTvPaiming.setVisibility(View.GONE);
			holder.mUserStatus.setImageResource(R.anim.room_online);
			AnimationDrawable anim = (AnimationDrawable) holder.mUserStatus
					.getDrawable();
			anim.start();
			hasOnPlayIcon = true;
		} else if (user.mIsMultiMic) {
			holder.mUserStatus.setVisibility(View.VISIBLE);
			holder.mTvPaiming.setVisibility(View.GONE);
			holder.mUserStatus.setImageResource(R.anim.room_online);
			AnimationDrawable anim = (AnimationDrawable) holder.mUserStatus
					.getDrawable();
			anim.start();
			hasOnPlayIcon = true;
		}

		// Friends have no online flag, so the shared User object is marked online before the icon
		// and colour choices read it.
		if (mType == SimpleUserListFragment.UserListType.Watcher_Friends_List) { // 好友没有onLine属性
			user.onLine = true;
		}
		if (mShowBanzou) {
			// 歌手

			if (user.isVip
					|| SimpleLiveRoomActivity.isVipUser(user.mUid)) { // 名流
				if (mIsConnectMic) {
					holder.mUserTitle.setVisibility(View.GONE);
				} else {
					holder.mUserTitle.setVisibility(View.VISIBLE);
					holder.mUserTitle
							.setImageResource(R.drawable.room_indentity_online);
					mMaxWidthForNick = mWWithTitle;
				}
			} else { // 其他
				holder.mUserTitle.setVisibility(View.GONE);
			}
		} else {
			// The title is made visible first, so the vip branch keeps it shown unless connect-mic
			// hides it.
			holder.mUserTitle.setVisibility(View.VISIBLE);
			if (user.isAdmin) {
				holder.mUserTitle.setVisibility(View.VISIBLE);
				holder.mUserTitle.setImageResource(R.drawable.room_manager_online);
				mMaxWidthForNick = mWWithTitle;
			} else if (user.isVip
					|| SimpleLiveRoomActivity.isVipUser(user.mUid)) { // 名流
				if (showPos) {
					holder.mUserTitle
							.setImageResource(user.onLine ? R.drawable.room_indentity_online
									: R.drawable.room_indentity_online);
				} else if (mIsConnectMic) {
					holder.mUserTitle.setVisibility(View.GONE);
				} else {
					holder.mUserTitle
							.setImageResource(user.onLine ? R.drawable.room_indentity_online
									: R.drawable.room_indentity_offline);
				}
				// The width is narrowed even when connect-mic hid the title.
				mMaxWidthForNick = mWWithTitle;
			} else if (user.isVice) { // 副房
				holder.mUserTitle.setVisibility(View.VISIBLE);
				holder.mUserTitle.setImageResource(R.drawable.room_vice_online);
				mMaxWidthForNick = mWWithTitle;
			} else { // 其他
				holder.mUserTitle.setVisibility(View.GONE);
			}
		}
		// Runs after the rules above and can replace their icon. In the watcher list, admins keep
		// the icon chosen above and vice users get the vice icon again. Other users, and everyone
		// in the other non-VIP lists, get the vip or svip icon from the mVip string. This path
		// does not change mMaxWidthForNick.
		if (mType != SimpleUserListFragment.UserListType.VIP_List) {
			if (mType == SimpleUserListFragment.UserListType.Watcher_List) {
				if (user.isAdmin || user.isVice) {
					if (user.isVice) {
						holder.mUserTitle.setVisibility(View.VISIBLE);
						holder.mUserTitle
								.setImageResource(R.drawable.room_vice_online);
					}
				} else {
					if ("vip".equalsIgnoreCase(user.mVip)) {
						holder.mUserTitle.setVisibility(View.VISIBLE);
						holder.mUserTitle.setImageResource(R.drawable.vip_icon);
					} else if ("svip".equalsIgnoreCase(user.mVip)) {
						holder.mUserTitle.setVisibility(View.VISIBLE);
						holder.mUserTitle
								.setImageResource(R.drawable.svip_icon);
					}
				}
			} else {
				if ("vip".equalsIgnoreCase(user.mVip)) {
					holder.mUserTitle.setVisibility(View.VISIBLE);
					holder.mUserTitle.setImageResource(R.drawable.vip_icon);
				} else if ("svip".equalsIgnoreCase(user.mVip)) {
					holder.mUserTitle.setVisibility(View.VISIBLE);
					holder.mUserTitle.setImageResource(R.drawable.svip_icon);
				}
			}
		}

		// The tag equals the position; onClick reads it back to find the user.
		int mPos_Image = mPos + 0;
		String mLastUrl = user.getFace(null);
		imgLoader.displayImage(mLastUrl, holder.mImgUserPortrait, options);
		holder.mImgUserPortrait.setTag(mPos_Image);
		holder.mImgUserPortrait.setOnClickListener(this);
		holder.itemView.setTag(mPos_Image);
		holder.itemView.setOnClickListener(this);
		holder.mSendMessage.setTag(mPos_Image);
		holder.mSendMessage.setOnClickListener(this);
		// The connect-mic button is only shown when the list is in connect-mic mode and the room
		// permits it.
		if (mIsConnectMic && SimpleLiveRoomActivity.canDoConnectMic()) {
			holder.mSendMessage.setVisibility(View.GONE);
			holder.mConnectMic.setVisibility(View.VISIBLE);
			holder.mConnectMic.setTag(mPos_Image);
			holder.mConnectMic.setOnClickListener(this);
		}

		// Example: no title gives 600, the play icon brings it to 525, and a visible title takes
		// off another 75, leaving 450.
		if (hasOnPlayIcon) { 
			mMaxWidthForNick -= mWOnPlayIcon;
		}

		if (holder.mUserTitle.getVisibility() == View.VISIBLE) {
			holder.mTvNickname.setMaxWidth(mMaxWidthForNick - mWOnPlayIcon);
		} else {
			holder.mTvNickname.setMaxWidth(mMaxWidthForNick);
		}

		return convertView;
	}

	/**
	 * A white background uses dark nickname text, grey when the user is offline, a black chat icon
	 * and a divider. Otherwise the text is white and the divider is hidden.
	 */
	private void bindRowStyle(ViewHolder holder, User user) {
		if (bgWhite) {
			holder.mTvNickname.setTextColor(holder.mTvNickname.getContext()
					.getResources().getColor(user.onLine ? R.color.color_4c4c4c
							: R.color.color_b2b2b2));
			holder.mSendMessage
					.setImageResource(R.drawable.main_friend_chat_black);
			holder.item_line.setVisibility(View.VISIBLE);
		} else {
			holder.mTvNickname.setTextColor(holder.mTvNickname.getContext()
					.getResources().getColor(R.color.white));
			holder.item_line.setVisibility(View.GONE);
			holder.mSendMessage.setImageResource(R.drawable.main_friend_chat);
		}
	}

	/**
	 * Looks up each child once by id from item_mic_user_v3; mLeftView and mKingge are left null.
	 */
	private ViewHolder createHolder(View convertView) {

		ViewHolder holder = new ViewHolder();
		holder.mImgUserPortrait = (ImageView) convertView
				.findViewById(R.id.useritem_img_usericon);
		holder.mTvNickname = (TextView) convertView
				.findViewById(R.id.useritem_tv_username);
		holder.mTvSignature = (TextView) convertView
				.findViewById(R.id.useritem_tv_signature);
		holder.itemView = convertView.findViewById(R.id.item_layout);
		holder.mUserTitle = (ImageView) convertView
				.findViewById(R.id.useritem_img_title);
		holder.mUserStatus = (ImageView) convertView
				.findViewById(R.id.mic_process_btn);
		holder.mImgLevel = (ImageView) convertView
				.findViewById(R.id.useritem_img_level);
		holder.authIcon = (ImageView) convertView
				.findViewById(R.id.useritem_img_auth);
		holder.mImgVideoIcon = (ImageView) convertView
				.findViewById(R.id.icon_video);
		holder.mSendMessage = (ImageView) convertView
				.findViewById(R.id.room_tv_send_message);
		holder.mConnectMic = (View) convertView
				.findViewById(R.id.room_tv_connect_mic_btn);
		holder.item_line = (View) convertView.findViewById(R.id.item_line);
		holder.mTvPaiming = (TextView) convertView
				.findViewById(R.id.useritem_tv_paiming);

		return holder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only logs; rows handle their own clicks through onClick.
		ULog.d(TAG, "POSITION:" + position + ",id:" + id);
	}

	@Override
	public void onClick(View v) {
		int pos = 0;

		// Dispatches by view id; every handled view got an Integer position tag in getView.
		switch (v.getId()) {

		case R.id.item_layout:
			pos = (Integer) v.getTag();
			// The size check skips clicks whose stored position is past the end of a list that
			// shrank after binding.
			if (pos < mList.size() && mUserItemClick != null) {
				mUserItemClick.onUserProcessClick((User) mList.get(pos), pos);
			}
			break;
		case R.id.useritem_img_usericon:
			pos = (Integer) v.getTag();
			if (pos < mList.size() && mUserItemClick != null) {
				mUserItemClick.onUserIconClick((User) mList.get(pos), pos);
			}
			break;
		case R.id.room_tv_send_message:// 发送会话
			pos = (Integer) v.getTag();
			if (pos < mList.size() && mUserItemClick != null) {
				mUserItemClick.onSendMessageClick((User) mList.get(pos), pos);
			}
			break;
		case R.id.room_tv_connect_mic_btn:// 点击连麦
			pos = (Integer) v.getTag();
			if (pos < mList.size() && mUserItemClick != null) {
				mUserItemClick.onConnectMicClick(v, (User) mList.get(pos), pos);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * While null, clicks on rows, avatars and buttons do nothing.
	 */
	private UserItemClick mUserItemClick = null;

	public UserItemClick getUserItemClick() {
		return mUserItemClick;
	}

	public void setUserItemClick(UserItemClick mUserItemClick) {
		this.mUserItemClick = mUserItemClick;
	}

	/**
	 * Instance initializers run before any constructor body, so the loader is set before getView
	 * can use it.
	 */
	private ImageLoader imgLoader = ImageLoaderUtil.getInstance();

	public boolean isHasAdmin() {
		return hasAdmin;
	}

	public void setHasAdmin(boolean hasAdmin) {
		this.hasAdmin = hasAdmin;
	}

	public SimpleUserListFragment.UserListType getType() {
		return mType;
	}

	public void setType(SimpleUserListFragment.UserListType mType) {
		this.mType = mType;
	}
}
