/*
 * Lays out a list of rooms as rows of three tiles. It can also give the first tile of the first
 * row to a back button that finishes the host activity. getCount turns the room count into a row
 * count. getView reuses or inflates a row, shows the footer only on the last row, and passes the
 * row to showHotSinger. showHotSinger sets up the back tile when needed and then calls showRooms,
 * which resets the tiles, picks the row's rooms and binds their picture, name, online count and
 * password icon. A tap on a room picture reaches onClick through the Room stored in the picture's
 * tag.
 */
package cn.symetix.gallavia.room.livehall;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerActivity;
import cn.symetix.gallavia.room.LiveRoomActivity;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class HotRoomAdapter extends ArrayListAdapter<Room> implements View.OnClickListener {
	private static final String TAG = "HotRoomAdapter";
	/**
	 * Tiles per row. It drives getCount, the index arithmetic in showRooms and the tile-width
	 * division in initHolderHeight.
	 */
	private static final int ITEMS = 3;
	DisplayImageOptions options = ImageUtil.getDefaultScaleAnimationOption();
	private ImageLoader imgLoader;
	private Activity activity;
	/**
	 * When true, row 0 tile 0 is the back button, so every room index in showRooms shifts down by
	 * one.
	 */
	private boolean showback = false;
	/**
	 * Drawable shown on the back tile; setBackImage replaces it.
	 */
	int mBackImageRes = R.drawable.bg_btn_hot_songs_v3;
	
	private static final int ITEM_MARGE = 20;// view的总边距
	/**
	 * Cached row height in pixels. The value -1 means not yet computed, so the first holder
	 * created computes it and later holders reuse it.
	 */
	private int item_height = - 1;
	
	public HotRoomAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
		imgLoader = ImageLoader.getInstance();
	}
	
	public HotRoomAdapter(Activity activity, boolean showback) {
		super(activity);
		this.activity = activity;
		imgLoader = ImageLoader.getInstance();
		this.showback = showback;
	}
	
	public void setBackImage(int back_res) {
		
		mBackImageRes = back_res;
	}

	/**
	 * Holds one inflated row's views for all three tiles and is stored as that row's tag, so
	 * recycled rows skip findViewById.
	 */
	static class ViewHolder {
		View item1, item2, item3;
		ImageView image01, image02, image03;
		ImageView listen01, listen02, listen03;
		ImageView poster01, poster02, poster03;
		TextView title01, title02, title03;
		TextView peopleNum1, peopleNum2, peopleNum3;
		TextView backTV;
		View footer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view with no tag is not cast; a fresh row is inflated instead.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.hot_weibo_view_v3, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}
		
		// The footer is reset first because a recycled row may have been the last row before.
		holder.footer.setVisibility(View.GONE);
		if(position == getCount() - 1) {
			holder.footer.setVisibility(View.VISIBLE);
		}
		boolean back = false;
		if(showback) {
			if(position == 0) {
				back = true;
			} else {
				back = false;
			}
		}
		showHotSinger(holder, position, back);
		return convertView;
	}

	@Override
	public int getCount() {
		// Each row holds ITEMS rooms; with a back button it takes one extra slot. A partial last
		// row is rounded up: 7 rooms give 3 rows, or 3 rows with a back button (8 slots).
		return showback ? (mList.size() + 1 + ITEMS - 1) / ITEMS : (mList.size() + ITEMS - 1) / ITEMS;
	}

	/**
	 * This parameter shadows the field and is true only for row 0 when the back button is enabled.
	 */
	private void showHotSinger(ViewHolder holder, int postion, boolean showback) {

		if(showback) {
			// Cancels any pending load on this tile so a recycled room picture cannot later
			// overwrite the back image.
			imgLoader.cancelDisplayTask(holder.image01);
			holder.image01.setImageResource(mBackImageRes);
			holder.title01.setVisibility(View.GONE);
			holder.backTV.setVisibility(View.VISIBLE);
			holder.backTV.setText("<<" + holder.title01.getContext().getString(R.string.hot_btn_back_text));
			holder.listen01.setVisibility(View.GONE);
			holder.poster01.setVisibility(View.GONE);
			holder.peopleNum1.setVisibility(View.GONE);
		} else {
			holder.backTV.setVisibility(View.GONE);
		}

		showRooms(holder, postion, showback);
	}
	
	/**
	 * Clears any Room tag left by a recycled row and replaces the adapter listener, so a tap
	 * finishes the host activity instead of opening a room.
	 */
	private void showBack(ViewHolder holder) {
		holder.image01.setTag(null);
		holder.image01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				activity.finish();
			}
		});
		
	}

	private void showRooms(ViewHolder holder, int position, boolean showback) {

		View[] views = new View[] { holder.item1, holder.item2, holder.item3 };
		ImageView[] images = new ImageView[] { holder.image01, holder.image02, holder.image03 };
		ImageView[] posters = new ImageView[] { holder.poster01, holder.poster02, holder.poster03 };
		ImageView[] listens = new ImageView[] { holder.listen01, holder.listen02, holder.listen03 };
		TextView[] titles = new TextView[] { holder.title01, holder.title02, holder.title03 };
		TextView[] peopleNum = new TextView[] { holder.peopleNum1, holder.peopleNum2, holder.peopleNum3 };
		// On the back row this per-tile reset is skipped for all three tiles, and only the
		// containers are made visible again.
		for (int i = 0; i < images.length; i++) {
			views[i].setVisibility(View.VISIBLE);
			if(showback && position == 0) {
				;// 如果是back按钮行则跳过
			} else {
				images[i].setVisibility(View.VISIBLE);
				images[i].setImageResource(R.drawable.default_my);
				titles[i].setVisibility(View.GONE);
				posters[i].setVisibility(View.GONE);
				listens[i].setVisibility(View.GONE);
				peopleNum[i].setVisibility(View.GONE);
			}
		}
		// Slot mapping: with the back button, row r tile i takes room r*3+i-1, so row 0 tiles 1
		// and 2 get rooms 0 and 1, and row 1 gets rooms 2, 3 and 4. Without it, row 1 gets rooms
		// 3, 4 and 5.
		Room rooms[] = new Room[ITEMS];
		int size = mList.size();
		for (int i = 0; i < ( ITEMS ); i++) {
			if(i == 0 && showback && position == 0) {
				rooms[0] = null;
			} else if(showback) {
				if (position * ITEMS + i - 1< size) {
					rooms[i] = mList.get(position * ITEMS + i - 1);
				} else {
					rooms[i] = null;
				}
			} else {
				if (position * ITEMS + i < size) {
					rooms[i] = mList.get(position * ITEMS + i);
				} else {
					rooms[i] = null;
					// After the first missing room the loop stops; the later slots are already
					// null from the array's creation.
					break;
				}
			}
		}
		for (int i = 0; i < rooms.length; i++) {
			Room room = rooms[i];
			if(i == 0 && showback && position == 0) {
				showBack(holder);
			} else if (room == null) {
				// INVISIBLE rather than GONE keeps the empty tile's space, so the remaining tiles
				// stay in their columns.
				views[i].setVisibility(View.INVISIBLE);
				continue;
			} else {
				titles[i].setVisibility(View.VISIBLE);
				posters[i].setVisibility(View.GONE);
				listens[i].setVisibility(View.VISIBLE);
				peopleNum[i].setVisibility(View.VISIBLE);
				imgLoader.displayImage(room.pic_mid, images[i], options);
				// onClick reads the Room back from this tag.
				images[i].setTag(room);
				listens[i].setTag(room);
				titles[i].setText(room.name);
				// Puts the adapter back as the listener, replacing the back-button listener that a
				// recycled row 0 may still carry.
				images[i].setOnClickListener(this);
				peopleNum[i].setText(room.onlineusers + "人");
				// Rooms that need a password show the lock icon. Other rooms clear the icon so a
				// recycled tile does not keep it.
				if (room.needpwd) {
					listens[i].setImageResource(R.drawable.icon_livehall_needpwd);
				} else {
					listens[i].setImageDrawable(null);
				}
			}
		}
	}
	
	/**
	 * Example: a 1080 px wide screen at density 3 gives (1080 - 20*3) / 3 = 340 px for the row's
	 * top area.
	 */
	private void initHolderHeight(View convertView) {
		if (item_height < 0) {
			item_height = (UIUtil.getInstance().getmScreenWidth() - ((int) (ITEM_MARGE * UIUtil.getInstance().getDensity()))) / ITEMS;
		}
		View view = convertView.findViewById(R.id.hot_item_layout_top);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = item_height;
		view.setLayoutParams(params);
		ULog.d(TAG, "item_height: " + item_height);
	}

	/**
	 * Sizes the row before looking up its views; called only for freshly inflated rows.
	 */
	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		initHolderHeight(convertView);
		holder.item1 = convertView.findViewById(R.id.hot_item_01);
		holder.item2 = convertView.findViewById(R.id.hot_item_02);
		holder.item3 = convertView.findViewById(R.id.hot_item_03);

		holder.image01 = (ImageView) convertView.findViewById(R.id.hot_item_image_01);
		holder.image02 = (ImageView) convertView.findViewById(R.id.hot_item_image_02);
		holder.image03 = (ImageView) convertView.findViewById(R.id.hot_item_image_03);

		holder.listen01 = (ImageView) convertView.findViewById(R.id.hot_item_listen_btn_01);
		holder.listen02 = (ImageView) convertView.findViewById(R.id.hot_item_listen_btn_02);
		holder.listen03 = (ImageView) convertView.findViewById(R.id.hot_item_listen_btn_03);

		holder.poster01 = (ImageView) convertView.findViewById(R.id.hot_item_song_poster_01);
		holder.poster02 = (ImageView) convertView.findViewById(R.id.hot_item_song_poster_02);
		holder.poster03 = (ImageView) convertView.findViewById(R.id.hot_item_song_poster_03);

		holder.title01 = (TextView) convertView.findViewById(R.id.hot_item_text_01);
		holder.backTV = (TextView) convertView.findViewById(R.id.hot_back_item_text);
		holder.title02 = (TextView) convertView.findViewById(R.id.hot_item_text_02);
		holder.title03 = (TextView) convertView.findViewById(R.id.hot_item_text_03);

		holder.peopleNum1 = (TextView) convertView.findViewById(R.id.hot_item_num_01);
		holder.peopleNum2 = (TextView) convertView.findViewById(R.id.hot_item_num_02);
		holder.peopleNum3 = (TextView) convertView.findViewById(R.id.hot_item_num_03);
		
		holder.footer = convertView.findViewById(R.id.listview_item_footer);
		return holder;
	}

	/**
	 * Launches a screen by the tag's type. In this adapter, picture tags are only ever set to a
	 * Room or to null.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_item_image_01:
		case R.id.hot_item_image_02:
		case R.id.hot_item_image_03:
			Object obj = v.getTag();
			if (obj instanceof WeiBo) {
				PlayerActivity.launch(activity, (WeiBo) obj);
			}
			if (obj instanceof Account) {
				ZoneActivity.launch(activity, (Account) obj);
			}
			if(obj instanceof Room) {
				LiveRoomActivity.launch(activity, (Room)obj);
			}
			break;
		default:
			break;
		}

	}

}
