/*
 * Binds each HotItem to one list row made of a header tile (icon and title) and five thumbnail
 * slots, which it fills with rooms, accounts or songs depending on the item's type. getView reuses
 * rows through a ViewHolder stored as the view tag, sizes each new row from the screen width,
 * attaches one ImageOnClickListen per item, then resets and refills the slots. A header click
 * opens a full list screen built from the item's backing list, a slot click opens the object
 * tagged on that view, and a song's listen button adds the song to the application's online
 * playlist. Every row inflated here is also kept in mViews, so cleanImageView can later clear the
 * images of all of them.
 */
package cn.symetix.gallavia.main.hot;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.object.HotItem;
import cn.symetix.gallavia.player.PlayerActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

/**
 * Also registered as a plain click listener, but per-row clicks are handled by ImageOnClickListen
 * instances.
 */
public class HotAdapter extends ArrayListAdapter<HotItem> implements View.OnClickListener{

	private static final String TAG = "HotAdapter";
	/**
	 * One option set shared by every displayImage call in showRooms, showPeoples and showSongs.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultScaleAnimationOption();
	/**
	 * Context handed to every launch call made from ImageOnClickListen.
	 */
	private Activity activity;

	private OnHeadBtnClick mOnHeadBtn = null;
	/**
	 * Holds the process-wide ImageLoader singleton; the constructor runs init on it before any row
	 * can call displayImage.
	 */
	private ImageLoader imgLoader;

	/**
	 * Gets every row getView inflates and nothing here removes them, so it grows with the number
	 * of distinct row views the list creates; cleanImageView walks it.
	 */
	private List<View> mViews;
	/**
	 * -1 means not yet computed; initHolderHeight fills it on the first inflated row and reuses it
	 * for every later one.
	 */
	private int item_height = -1;
	
	/**
	 * A dp amount; initHolderHeight multiplies it by the screen density to get pixels before
	 * subtracting it from the width.
	 */
	private final static int ITEM_MARGE = 20;
	
	public HotAdapter(Activity a) {
		super(a);
		mViews = new ArrayList<View>();
		activity = a;
		imgLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration imgLoaderConfig = ImageUtil.getScreenDipConfig();
		ImageLoader.getInstance().init(imgLoaderConfig);
	}
	
	/**
	 * Sets up the same state as the one-argument constructor.
	 */
	public HotAdapter(Activity a, List<HotItem> hotList) {
		super(a);
		mViews = new ArrayList<View>();
		activity = a;
		imgLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration imgLoaderConfig = ImageUtil.getScreenDipConfig();
		ImageLoader.getInstance().init(imgLoaderConfig);
	}

	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ULog.d(TAG, "get view");
		ViewHolder viewHolder = null;
		// A recycled view with no tag has no holder to reuse, so it is inflated from scratch just
		// like a null convertView.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.hot_item_view_v3, null);
			viewHolder = createHolder(convertView);
			convertView.setTag(viewHolder);
			// Only new rows are recorded, so each view object appears in mViews once even though
			// it is rebound many times.
			mViews.add(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final HotItem item = (HotItem) getItem(position);

		// The comparison is by reference: a row rebound to the same HotItem instance keeps its
		// listener, and only a different item gets a new ImageOnClickListen.
		if (viewHolder.item == null || viewHolder.item != item) {
			initOnClickListen(viewHolder, item);
			viewHolder.item = item;
		}
		
		// Reset before the check, because a recycled row may previously have been the last one and
		// still show its footer.
		viewHolder.footer.setVisibility(View.GONE);
		if (position == getCount() - 1) {
			viewHolder.footer.setVisibility(View.VISIBLE);
		}
		
		// Hides all five count labels here because only showRooms turns them back on; without this
		// a row recycled from a room item would keep stale counts under people or songs.
		initPeopleNum(viewHolder);
		
		// A type outside these four skips slot binding, so the slots keep whatever the recycled
		// row last showed.
		switch (item.mType) {
		case HOT_SINGER:
			showHotSinger(viewHolder, item);
			break;
		case HOT_SONGS:
			showHotSongs(viewHolder, item);
			break;
		case NEW_SONGS:
			showNewSongs(viewHolder, item);
			break;
		case HOT_ROOM:
			showHotRooms(viewHolder, item);
			break;
		default:
			break;
		}
		return convertView;
	}

	private void initPeopleNum(ViewHolder holder){
		if(holder != null){
			holder.peopleNum2.setVisibility(View.GONE);
			holder.peopleNum3.setVisibility(View.GONE);
			holder.peopleNum4.setVisibility(View.GONE);
			holder.peopleNum5.setVisibility(View.GONE);
			holder.peopleNum6.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showHotRooms(ViewHolder viewHolder, HotItem item) {
		viewHolder.image01.setImageResource(item.mIconRes);
		if (TextUtils.isEmpty(item.mTitle)) {
			viewHolder.title01.setText(item.mTitleRes);
		} else {
			viewHolder.title01.setText(item.mTitle);
		}
		
		viewHolder.poster01.setVisibility(View.GONE);
		viewHolder.xianchang01.setVisibility(View.GONE);
		
		showRooms(viewHolder, item);
	}

	@SuppressWarnings("deprecation")
	private void showHotSinger(ViewHolder viewHolder, HotItem item) {
		viewHolder.image01.setImageResource(item.mIconRes);
		if (TextUtils.isEmpty(item.mTitle)) {
			viewHolder.title01.setText(item.mTitleRes);
		} else {
			viewHolder.title01.setText(item.mTitle);
		}
		
		viewHolder.poster01.setVisibility(View.GONE);
		viewHolder.xianchang01.setVisibility(View.GONE);
		
		showPeoples(viewHolder, item);
	}
	
	@SuppressWarnings("deprecation")
	private void showHotSongs(ViewHolder viewHolder, HotItem item) {
		viewHolder.image01.setImageResource(item.mIconRes);
		if (TextUtils.isEmpty(item.mTitle)) {
			viewHolder.title01.setText(item.mTitleRes);
		} else {
			viewHolder.title01.setText(item.mTitle);
		}
		
		viewHolder.poster01.setVisibility(View.GONE);
		viewHolder.xianchang01.setVisibility(View.GONE);
		
		showSongs(viewHolder, item);
	}
	
	@SuppressWarnings("deprecation")
	private void showNewSongs(ViewHolder viewHolder, HotItem item) {
		viewHolder.image01.setImageResource(item.mIconRes);
		if (TextUtils.isEmpty(item.mTitle)) {
			viewHolder.title01.setText(item.mTitleRes);
		} else {
			viewHolder.title01.setText(item.mTitle);
		}
		
		viewHolder.poster01.setVisibility(View.GONE);
		viewHolder.xianchang01.setVisibility(View.GONE);
		
		showSongs(viewHolder, item);
	}

	/**
	 * The six arrays are index-aligned, so index i always means slot i+2 across image, poster,
	 * marker, listen button, title and count. The first pass resets all five slots to the
	 * placeholder image, hides every extra and clears the tags. That way an empty or shorter list
	 * leaves no content or click target from an earlier binding.
	 */
	private void showRooms(ViewHolder viewHolder, HotItem item) {
		ImageView[] mImageViews = new ImageView[] { viewHolder.image02,
				viewHolder.image03, viewHolder.image04, viewHolder.image05,
				viewHolder.image06 };
		ImageView[] mPosterViews = new ImageView[] { viewHolder.poster02,
				viewHolder.poster03, viewHolder.poster04, viewHolder.poster05,
				viewHolder.poster06 };
		ImageView[] mXianChangViews = new ImageView[] { viewHolder.xianchang02,
				viewHolder.xianchang03, viewHolder.xianchang04, viewHolder.xianchang05,
				viewHolder.xianchang06 };
		ImageView[] mListenViews = new ImageView[] { viewHolder.listen02,
				viewHolder.listen03, viewHolder.listen04, viewHolder.listen05,
				viewHolder.listen06 };
		
		TextView[] mTitleViews = new TextView[] { viewHolder.title02,
				viewHolder.title03, viewHolder.title04, viewHolder.title05,
				viewHolder.title06 };

		TextView[] mPeopleViews = new TextView[] { viewHolder.peopleNum2,
				viewHolder.peopleNum3, viewHolder.peopleNum4, viewHolder.peopleNum5,
				viewHolder.peopleNum6 };

		int i;
		for (i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setImageResource(R.drawable.default_my);
			mTitleViews[i].setVisibility(View.GONE);
			mPosterViews[i].setVisibility(View.GONE);
			mListenViews[i].setVisibility(View.GONE);
			mXianChangViews[i].setVisibility(View.GONE);
			mPeopleViews[i].setVisibility(View.GONE);
			mImageViews[i].setTag(null);
			mListenViews[i].setTag(null);
		}
		
		// Entry i goes into slot i, so mList must hold only Room objects and at most five of them,
		// one per slot.
		if(item != null && item.mList != null && item.mList.size() > 0){
			for (i = 0; i < item.mList.size(); i++) {
				Room room = (Room) item.mList.get(i);
	
				mTitleViews[i].setVisibility(View.VISIBLE);
				mPosterViews[i].setVisibility(View.GONE);
				mListenViews[i].setVisibility(View.VISIBLE);
				mXianChangViews[i].setVisibility(View.VISIBLE);
				mPeopleViews[i].setVisibility(View.VISIBLE);
				imgLoader.displayImage(room.pic_mid, mImageViews[i], options);
				// onClick reads this tag to launch the room; the listen button tag stays null, so
				// clicking it for a room does nothing.
				mImageViews[i].setTag(room);
				mTitleViews[i].setText(room.name);
				// The online user count is shown with a fixed text suffix appended.
				mPeopleViews[i].setText(room.onlineusers + "人");
				
				// Password rooms get fresh WRAP_CONTENT params pinning the button to the parent's
				// top-right corner. The else branch only clears the drawable, so those params stay
				// on the view when it later shows an open room.
				if (room.needpwd) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					mListenViews[i].setLayoutParams(lp);
					mListenViews[i].setImageResource(R.drawable.icon_hothall_needpwd);
				} else {
					mListenViews[i].setImageDrawable(null);
				}
			}
		}
	}
	
	/**
	 * Uses the same reset-then-fill pattern as showRooms but never touches the count labels, which
	 * initPeopleNum has already hidden. Entries must be Account objects, at most five. The listen
	 * button here only shows a gender icon; its tag stays null, so a click on it reaches onClick
	 * and does nothing.
	 */
	private void showPeoples(ViewHolder viewHolder, HotItem item) {
		ImageView[] mImageViews = new ImageView[] { viewHolder.image02,
				viewHolder.image03, viewHolder.image04, viewHolder.image05,
				viewHolder.image06 };
		ImageView[] mPosterViews = new ImageView[] { viewHolder.poster02,
				viewHolder.poster03, viewHolder.poster04, viewHolder.poster05,
				viewHolder.poster06 };
		ImageView[] mXianChangViews = new ImageView[] { viewHolder.xianchang02,
				viewHolder.xianchang03, viewHolder.xianchang04, viewHolder.xianchang05,
				viewHolder.xianchang06 };
		ImageView[] mListenViews = new ImageView[] { viewHolder.listen02,
				viewHolder.listen03, viewHolder.listen04, viewHolder.listen05,
				viewHolder.listen06 };
		TextView[] mTitleViews = new TextView[] { viewHolder.title02,
				viewHolder.title03, viewHolder.title04, viewHolder.title05,
				viewHolder.title06 };

		int i;
		for (i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setImageResource(R.drawable.default_my);
			mTitleViews[i].setVisibility(View.GONE);
			mPosterViews[i].setVisibility(View.GONE);
			mListenViews[i].setVisibility(View.GONE);
			mXianChangViews[i].setVisibility(View.GONE);
			mImageViews[i].setTag(null);
			mListenViews[i].setTag(null);
		}
		
		if(item != null && item.mList != null && item.mList.size() > 0){
			for (i = 0; i < item.mList.size(); i++) {
				Account accounts = (Account) item.mList.get(i);
	
				mTitleViews[i].setVisibility(View.VISIBLE);
				mPosterViews[i].setVisibility(View.GONE);
				mListenViews[i].setVisibility(View.VISIBLE);
				imgLoader.displayImage(accounts.getFace(), mImageViews[i], options);
				mImageViews[i].setTag(accounts);
				mTitleViews[i].setText(accounts.getFullName());
				// A gender value of 1 selects the man icon; any other value, including 0, selects
				// the woman icon.
				if(((Account) item.mList.get(i)).gender == 1) {
					mListenViews[i].setImageResource(R.drawable.public_hotsinger_man_m);
				}
				else{
					mListenViews[i].setImageResource(R.drawable.public_hotsinger_woman_m);
				}
			}
		}
	}

	/**
	 * Entries must be WeiBo objects, at most five. Unlike the other fillers it tags both the image
	 * and the listen button with the song, so the image click plays it and the listen click queues
	 * it. Filled slots also show their poster mark, while the xianchang marks stay hidden.
	 */
	private void showSongs(ViewHolder viewHolder, HotItem item) {
		ImageView[] mImageViews = new ImageView[] { viewHolder.image02,
				viewHolder.image03, viewHolder.image04, viewHolder.image05,
				viewHolder.image06 };
		ImageView[] mPosterViews = new ImageView[] { viewHolder.poster02,
				viewHolder.poster03, viewHolder.poster04, viewHolder.poster05,
				viewHolder.poster06 };
		ImageView[] mXianChangViews = new ImageView[] { viewHolder.xianchang02,
				viewHolder.xianchang03, viewHolder.xianchang04, viewHolder.xianchang05,
				viewHolder.xianchang06 };
		ImageView[] mListenViews = new ImageView[] { viewHolder.listen02,
				viewHolder.listen03, viewHolder.listen04, viewHolder.listen05,
				viewHolder.listen06 };
		TextView[] mTitleViews = new TextView[] { viewHolder.title02,
				viewHolder.title03, viewHolder.title04, viewHolder.title05,
				viewHolder.title06 };

		int i;
		for (i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setImageResource(R.drawable.default_my);
			mTitleViews[i].setVisibility(View.GONE);
			mPosterViews[i].setVisibility(View.GONE);
			mListenViews[i].setVisibility(View.GONE);
			mXianChangViews[i].setVisibility(View.GONE);
			mImageViews[i].setTag(null);
			mListenViews[i].setTag(null);
		}
		
		if(item != null && item.mList != null && item.mList.size() > 0){
			for (i = 0; i < item.mList.size(); i++) {
				WeiBo songs = (WeiBo) item.mList.get(i);
	
				mTitleViews[i].setVisibility(View.VISIBLE);
				mPosterViews[i].setVisibility(View.VISIBLE);
				mListenViews[i].setVisibility(View.VISIBLE);
				mListenViews[i].setImageResource(R.drawable.weibo_music_add);
				imgLoader.displayImage(songs.face, mImageViews[i], options);
				mImageViews[i].setTag(songs);
				mListenViews[i].setTag(songs);
				mTitleViews[i].setText(songs.song_name);
			}
		}
	}

	/**
	 * One instance is created per bound HotItem and shared by the header and all ten slot views of
	 * that row; onClick tells the views apart by their ids.
	 */
	class ImageOnClickListen implements View.OnClickListener, Animation.AnimationListener {

		private HotItem item;
		private Animation mAnimation;

		public ImageOnClickListen(HotItem item) {
			this.item = item;
		}
		
		/**
		 * Returns the entry at position, or null when the position is negative, past the end, or
		 * the item or its list is null.
		 */
		private Object getItemObject(HotItem item, int position) {
			if (position >= 0 && item != null && item.mList != null && item.mList.size() > position) {
				return item.mList.get(position);
			}
			return null;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hot_item_image_01:
				// The three instanceof checks are separate ifs, and each builds a new list of the
				// matching type, adds the source's entries, passes both to that type's copy method
				// and launches its screen with the returned list. A backing list of any other
				// type, or null, matches none and the click does nothing.
				Object object = item.mHotList;
				if (object instanceof WeiBoList) {
					WeiBoList weibolist = new WeiBoList(((WeiBoList) object).type, 21);
					weibolist.getList().addAll(((WeiBoList) object).getList());
					weibolist = WeiBoList.copy((WeiBoList) object, weibolist);
					HotWeiBoActivity.launch(activity, weibolist, item.mBackRes);
				}
				if (object instanceof UserList) {
					UserList userlist = new UserList(((UserList) object).type);
					userlist.getList().addAll(((UserList) object).getList());
					userlist = UserList.copy((UserList) object, userlist);
					HotPeopleActivity.launch(activity, userlist, item.mBackRes);
				}
				if (object instanceof RoomList) {
					RoomList roomlist = new RoomList(((RoomList) object).mType);
					roomlist.getList().addAll(((RoomList) object).getList());
					roomlist = RoomList.copy((RoomList) object, roomlist);
					HotRoomActivity.launch(activity, roomlist, item.mBackRes);
				}

				break;
			// the thumbnails fall through and open whatever object is tagged on the clicked view
			case R.id.hot_item_image_02:
				getItemObject(item, 0);
			case R.id.hot_item_image_03:
				getItemObject(item, 1);
			case R.id.hot_item_image_04:
				getItemObject(item, 2);
			case R.id.hot_item_image_05:
				getItemObject(item, 3);
			case R.id.hot_item_image_06:
				getItemObject(item, 4);
				// The tag was set by showRooms, showPeoples or showSongs for filled slots and
				// cleared for empty ones, so clicking an empty slot does nothing.
				Object obj = v.getTag();
				if (obj != null){
					// Separate checks, but a tag is one object, so at most one launch runs per
					// click.
					if (obj instanceof WeiBo) {
						PlayerActivity.launch(activity, (WeiBo)obj);
					} 
					if (obj instanceof Account) {		
						//导航至个人页面
						ZoneActivity.launch(activity, (Account)obj);
					}
					if (obj instanceof Room) {
						LiveRoomShareObject.launch(activity, (Room)obj);
					}
				}
				break;
			// the listen buttons fall through and add the tagged song to the online playlist
			case R.id.hot_item_listen_btn_02:
				getItemObject(item, 0);
			case R.id.hot_item_listen_btn_03:
				getItemObject(item, 1);
			case R.id.hot_item_listen_btn_04:
				getItemObject(item, 2);
			case R.id.hot_item_listen_btn_05:
				getItemObject(item, 3);
			case R.id.hot_item_listen_btn_06:
				getItemObject(item, 4);
				// Only showSongs tags listen buttons, so for room and account rows this is null
				// and the click is ignored.
				Object objs = v.getTag();
				if (objs != null) {
					if (objs instanceof WeiBo) {
						// Adds to the playlist held by the application singleton, so the entry
						// outlives this adapter and its activity.
						KShareApplication.getInstance().getOnlinePlaylist().addPlaylistEntry((WeiBo) objs);
					}
					if (objs instanceof Account) {

					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			final Object obj = item.mHotList;

			if (obj instanceof WeiBoList) {
				final WeiBoList weibolist = new WeiBoList(
						((WeiBoList) obj).type,
						21);
				weibolist.getList().addAll(((WeiBoList) obj).getList());
				WeiBoList.copy((WeiBoList) obj, weibolist);
			}

			if (obj instanceof UserList) {
				final UserList userlist = new UserList(
						((UserList) obj).type);
				userlist.getList().addAll(((UserList) obj).getList());
				UserList.copy((UserList) obj, userlist);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	}

	/**
	 * Setting the listener replaces the previous one on a recycled row, so the header, five images
	 * and five listen buttons all point at the listener of the item just bound.
	 */
	private void initOnClickListen(ViewHolder vh, HotItem item) {
		ImageOnClickListen listen = new ImageOnClickListen(item);

		vh.image01.setOnClickListener(listen);
		vh.image02.setOnClickListener(listen);
		vh.image03.setOnClickListener(listen);
		vh.image04.setOnClickListener(listen);
		vh.image05.setOnClickListener(listen);
		vh.image06.setOnClickListener(listen);

		vh.listen02.setOnClickListener(listen);
		vh.listen03.setOnClickListener(listen);
		vh.listen04.setOnClickListener(listen);
		vh.listen05.setOnClickListener(listen);
		vh.listen06.setOnClickListener(listen);
	}

	/**
	 * Computes the row height once as a third of the screen width minus the margin in pixels. For
	 * example, a 1080-pixel-wide screen at density 3 gives 20 × 3 = 60, then (1080 − 60) / 3 =
	 * 340. The same height goes to both the top and bottom halves of the row, which makes the
	 * tiles square-sized by width.
	 */
	private void initHolderHeight(View contentview) {
		if (item_height < 0) {
			item_height = (UIUtil.getInstance().getmScreenWidth() - (int) (ITEM_MARGE * UIUtil
					.getInstance().getDensity())) / 3;
		}

		View top = contentview.findViewById(R.id.hot_item_layout_top);
		ViewGroup.LayoutParams lp = top.getLayoutParams();
		lp.height = item_height;
		top.setLayoutParams(lp);
		
		ULog.d(TAG, "item_height: " + item_height);

		View down = contentview.findViewById(R.id.hot_item_layout_down);
		lp = down.getLayoutParams();
		lp.height = item_height;
		down.setLayoutParams(lp);
	}

	/**
	 * Runs only for newly inflated rows; sizing happens first, then every view the binders use is
	 * looked up once and cached on the holder.
	 */
	private ViewHolder createHolder(View contentview) {
		ViewHolder holder;
		holder = new ViewHolder();

		initHolderHeight(contentview);

		holder.image01 = (ImageView) contentview
				.findViewById(R.id.hot_item_image_01);
		holder.image02 = (ImageView) contentview
				.findViewById(R.id.hot_item_image_02);
		holder.image03 = (ImageView) contentview
				.findViewById(R.id.hot_item_image_03);
		holder.image04 = (ImageView) contentview
				.findViewById(R.id.hot_item_image_04);
		holder.image05 = (ImageView) contentview
				.findViewById(R.id.hot_item_image_05);
		holder.image06 = (ImageView) contentview
				.findViewById(R.id.hot_item_image_06);

		holder.listen02 = (ImageView) contentview
				.findViewById(R.id.hot_item_listen_btn_02);
		holder.listen03 = (ImageView) contentview
				.findViewById(R.id.hot_item_listen_btn_03);
		holder.listen04 = (ImageView) contentview
				.findViewById(R.id.hot_item_listen_btn_04);
		holder.listen05 = (ImageView) contentview
				.findViewById(R.id.hot_item_listen_btn_05);
		holder.listen06 = (ImageView) contentview
				.findViewById(R.id.hot_item_listen_btn_06);

		holder.poster01 = (ImageView) contentview
				.findViewById(R.id.hot_item_song_poster_01);
		holder.poster02 = (ImageView) contentview
				.findViewById(R.id.hot_item_song_poster_02);
		holder.poster03 = (ImageView) contentview
				.findViewById(R.id.hot_item_song_poster_03);
		holder.poster04 = (ImageView) contentview
				.findViewById(R.id.hot_item_song_poster_04);
		holder.poster05 = (ImageView) contentview
				.findViewById(R.id.hot_item_song_poster_05);
		holder.poster06 = (ImageView) contentview
				.findViewById(R.id.hot_item_song_poster_06);

		holder.title01 = (TextView) contentview
				.findViewById(R.id.hot_item_text_01);
		holder.title02 = (TextView) contentview
				.findViewById(R.id.hot_item_text_02);
		holder.title03 = (TextView) contentview
				.findViewById(R.id.hot_item_text_03);
		holder.title04 = (TextView) contentview
				.findViewById(R.id.hot_item_text_04);
		holder.title05 = (TextView) contentview
				.findViewById(R.id.hot_item_text_05);
		holder.title06 = (TextView) contentview
				.findViewById(R.id.hot_item_text_06);

		holder.xianchang01 = (ImageView) contentview
				.findViewById(R.id.hot_item_xianchang_01);
		holder.xianchang02 = (ImageView) contentview
				.findViewById(R.id.hot_item_xianchang_02);
		holder.xianchang03 = (ImageView) contentview
				.findViewById(R.id.hot_item_xianchang_03);
		holder.xianchang04 = (ImageView) contentview
				.findViewById(R.id.hot_item_xianchang_04);
		holder.xianchang05 = (ImageView) contentview
				.findViewById(R.id.hot_item_xianchang_05);
		holder.xianchang06 = (ImageView) contentview
				.findViewById(R.id.hot_item_xianchang_06);
		
		holder.peopleNum2 = (TextView) contentview.findViewById(R.id.hot_item_num_02);
		holder.peopleNum3 = (TextView) contentview.findViewById(R.id.hot_item_num_03);
		holder.peopleNum4 = (TextView) contentview.findViewById(R.id.hot_item_num_04);
		holder.peopleNum5 = (TextView) contentview.findViewById(R.id.hot_item_num_05);
		holder.peopleNum6 = (TextView) contentview.findViewById(R.id.hot_item_num_06);

		// Shown only on the last position by getView.
		holder.footer = contentview.findViewById(R.id.listview_item_footer);
		return holder;
	}

	/**
	 * Cached views of one row; slots 02 to 06 map to mList indexes 0 to 4. item is the HotItem
	 * this row was last bound to, which getView compares to decide whether to attach a new
	 * listener.
	 */
	class ViewHolder {
		HotItem item;

		ImageView image01;
		ImageView image02;
		ImageView image03;
		ImageView image04;
		ImageView image05;
		ImageView image06;

		ImageView listen02;
		ImageView listen03;
		ImageView listen04;
		ImageView listen05;
		ImageView listen06;

		ImageView poster01;
		ImageView poster02;
		ImageView poster03;
		ImageView poster04;
		ImageView poster05;
		ImageView poster06;

		ImageView xianchang01;
		ImageView xianchang02;
		ImageView xianchang03;
		ImageView xianchang04;
		ImageView xianchang05;
		ImageView xianchang06;
		
		TextView peopleNum2;
		TextView peopleNum3;
		TextView peopleNum4;
		TextView peopleNum5;
		TextView peopleNum6;

		TextView title01;
		TextView title02;
		TextView title03;
		TextView title04;
		TextView title05;
		TextView title06;

		View footer;
	}

	/**
	 * Drops the header and thumbnail drawables of every row this adapter has inflated, including
	 * rows not currently on screen. A row stays blank until getView binds it again. The exact
	 * class check skips tags of any other type, including subclasses.
	 */
	public void cleanImageView() {
		for(View contentview :mViews){
			if (contentview != null && contentview.getTag() != null) {
				Object tag = contentview.getTag();
				if (tag.getClass() == ViewHolder.class) {
					ViewHolder holder = (ViewHolder) tag;
					holder.image01.setImageDrawable(null);
					holder.image02.setImageDrawable(null);
					holder.image03.setImageDrawable(null);
					holder.image04.setImageDrawable(null);
					holder.image05.setImageDrawable(null);
					holder.image06.setImageDrawable(null);
				}
				// Logs once for each row that has a tag, not once per call.
				ULog.d(TAG, "cleanImageView size = " + mViews.size());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}
	
	/**
	 * Callback that receives a row position.
	 */
	public interface OnHeadBtnClick {
		public void OnHeadBtnClick(int position);
	}
	
	
	
}
