/*
 * Binds a list of WeiBo records into rows of three image cells, with the first cell of the first
 * row used as a back button that finishes the host activity. getView reuses a ViewHolder stored in
 * the row's tag, shows a footer on the last row, and passes through showHotSongs, which prepares
 * the back cell, to showSongs, which resets the cells, maps each cell to a list index and fills in
 * image, title and click target. A click on a filled cell reads the WeiBo or Account stored in the
 * image's tag and opens the player or the profile screen.
 */
package cn.symetix.gallavia.main.hot;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerActivity;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

@SuppressWarnings("deprecation")
public class HotWeiBoAdapter extends ArrayListAdapter<WeiBo> implements OnClickListener {

	private static final String TAG = "HotWeiBoAdapter";
	/**
	 * Display options shared by every cover image load in showSongs.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultScaleAnimationOption();
	/**
	 * Image for the back cell; it is read on every bind of row 0, so a value set through
	 * setBackImage shows on the next redraw.
	 */
	int mBackImageRes = R.drawable.bg_btn_hot_songs_v3;
	private Activity activity;
	private static final int ITEM_MARGE = 20;
	private static final int ITEMS= 3;
	private ImageLoader imgLoader;

	public HotWeiBoAdapter(Activity context) {
		super(context);
		activity = context;
		imgLoader = ImageLoader.getInstance();
	}

	public void setBackImage(int back_res) {
		mBackImageRes = back_res;
	}

	/**
	 * Row height in pixels, computed once by initHolderHeight; -1 means not yet computed.
	 */
	private int item_height = -1;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A convertView without a tag has no holder yet, so it is inflated fresh rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.hot_weibo_view_v3, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The footer is hidden first because a recycled row may have been the last row before;
		// then only the last row shows it.
		holder.footer.setVisibility(View.GONE);
		if(position == getCount() - 1) {
			holder.footer.setVisibility(View.VISIBLE);
		}
		// Only row 0 carries the back cell.
		boolean showback = position == 0 ? true : false;
		
		showHotSongs(holder, position, showback);

		return convertView;
	}

	@Override
	public int getCount() {
		int count = 0;
		
		
		// One slot is taken by the back cell, so the item count is shifted by one before dividing,
		// rounding up. For example, 5 items give 2 rows (back,0,1 / 2,3,4), and 0 items give one
		// row holding only the back cell.
		count = (mList.size() + 1 + 2) / 3;
		return count;
	}

	private void showBack(ViewHolder holder) {
		holder.image01.setTag(null);
		holder.image01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	private void showSongs(ViewHolder holder, int position, boolean showback) {
		ImageView[] images = { holder.image01, holder.image02,holder.image03 };
		ImageView[] posters = { holder.poster01, holder.poster02,holder.poster03 };
		ImageView[] listens = { holder.listen01, holder.listen02,holder.listen03 };
		TextView[] titles = { holder.title01,holder.title02,holder.title03 };
		for (int i = 0; i < images.length; i++) {
			// Row 0 skips this reset so the back image just set by showHotSongs is kept; on every
			// other row each cell goes back to the default image, drops its tag and hides its
			// texts before being refilled.
			if (!showback || position != 0) {
				// Cancelling a pending load stops an earlier row's image from landing in this
				// recycled view.
				imgLoader.cancelDisplayTask(images[i]);
				images[i].setImageResource(R.drawable.default_my);
				images[i].setTag(null);
				titles[i].setVisibility(View.GONE);
				posters[i].setVisibility(View.GONE);
				listens[i].setVisibility(View.GONE);
			}
		}
		WeiBo[] weibos = new WeiBo[3];
		int size = mList.size();
		for (int i =0;i< 3;i++) {
			// Cell i of row position shows list item position*3+i-1, the -1 making room for the
			// back cell: row 0 shows items 0 and 1 in cells 1 and 2, and row 1 shows items 2, 3
			// and 4. Cells past the end of the list stay null and keep the reset look.
			if(i == 0 && showback && position ==0)
				weibos[0] = null;
				else if(position*3+i -1< size)
					weibos[i] = mList.get(position*3+i -1);
			else {
				weibos[i] = null;
			}
		}

		for ( int i = 0 ; i <weibos.length; i++) {
			WeiBo weibo = weibos[i];
			// The back cell gets its finishing listener; a null weibo leaves its cell as reset.
			if(i ==0 && showback && position == 0)
				showBack(holder);
			else if(weibo != null) {
				titles[i].setVisibility(View.VISIBLE);
				posters[i].setVisibility(View.GONE);
				listens[i].setVisibility(View.GONE);
				imgLoader.displayImage(weibo.face, images[i], options);
				String title = weibo.song_name;
				// Duet and invite records get a localized prefix before the song name; other types
				// show the name alone.
				switch(weibo.getFanChangType()) {
				case HECHANG:
					title = mContext.getResources().getString(R.string.hot_hechang) + title;
					break;
				case INVITE:
					title = mContext.getResources().getString(R.string.hot_invate) + title;
					break;
				default:
					break;
				}
				
				// The tag carries the record to onClick, which picks the screen from its type.
				images[i].setTag(weibo);
				titles[i].setText(title);
				images[i].setOnClickListener(this);
			}
		}
	}

	private void showHotSongs(ViewHolder holder, int position, boolean showback) {
		// The back cell replaces cell 0's image and text with the back drawable and label; other
		// rows hide the label because the view may be recycled from row 0.
		if (showback) {
			imgLoader.cancelDisplayTask(holder.image01);
			holder.image01.setImageResource(mBackImageRes);
			holder.title01.setVisibility(View.GONE);
			holder.backTV.setVisibility(View.VISIBLE);
			holder.backTV.setText("<<"+holder.title01.getContext().getString(R.string.hot_btn_back_text));
			holder.listen01.setVisibility(View.GONE);
			holder.poster01.setVisibility(View.GONE);
		}
		else {
			holder.backTV.setVisibility(View.GONE);
		}
		showSongs(holder, position, showback);

	}

	/**
	 * Prepares the back cell like showHotSongs, but leaves the back label's visibility unchanged.
	 */
	private void showNewSongs(ViewHolder holder, int position, boolean showback) {
		if (showback) {
			imgLoader.cancelDisplayTask(holder.image01);
			holder.image01.setImageResource(mBackImageRes);
			holder.title01.setVisibility(View.GONE);
			holder.backTV.setText("<<"+holder.title01.getContext().getString(R.string.hot_btn_back_text));
			holder.listen01.setVisibility(View.GONE);
			holder.poster01.setVisibility(View.GONE);
			
		}
		showSongs(holder, position, showback);

	}
	
	private void initHolderHeight(View convertView) {
		// Width left after a 20 dp margin, split over three cells; for example, a 1080 px screen
		// at density 3 gives (1080 - 60) / 3 = 340 px.
		if(item_height < 0)
			item_height = (UIUtil.getInstance().getmScreenWidth() -  (int) (ITEM_MARGE * UIUtil.getInstance().getDensity()))/ITEMS;
		View view = convertView.findViewById(R.id.hot_item_layout_top);
		ViewGroup.LayoutParams params = view.getLayoutParams();

		params.height = item_height;
		view.setLayoutParams(params);
		ULog.d(TAG, "item_height: " + item_height);
		
	}

	/**
	 * Called once per inflated row; sizes the row before looking up the views of its three cells.
	 */
	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		initHolderHeight(convertView);
		holder.image01 = (ImageView) convertView
				.findViewById(R.id.hot_item_image_01);
		holder.image02 = (ImageView) convertView
				.findViewById(R.id.hot_item_image_02);
		holder.image03 = (ImageView) convertView
				.findViewById(R.id.hot_item_image_03);

		holder.listen01 = (ImageView) convertView
				.findViewById(R.id.hot_item_listen_btn_01);
		holder.listen02 = (ImageView) convertView
				.findViewById(R.id.hot_item_listen_btn_02);
		holder.listen03 = (ImageView) convertView
				.findViewById(R.id.hot_item_listen_btn_03);
		holder.poster01 = (ImageView) convertView
				.findViewById(R.id.hot_item_song_poster_01);
		holder.poster02 = (ImageView) convertView
				.findViewById(R.id.hot_item_song_poster_02);
		holder.poster03 = (ImageView) convertView
				.findViewById(R.id.hot_item_song_poster_03);
		holder.title01 = (TextView) convertView
				.findViewById(R.id.hot_item_text_01);
		holder.backTV = (TextView) convertView
				.findViewById(R.id.hot_back_item_text);
		holder.title02 = (TextView) convertView
				.findViewById(R.id.hot_item_text_02);
		holder.title03 = (TextView) convertView
				.findViewById(R.id.hot_item_text_03);
		holder.footer = convertView.findViewById(R.id.listview_item_footer);

		return holder;
	}

	class ViewHolder {
		TextView backTV;
		ImageView image01, image02,image03;
		ImageView poster01, poster02,poster03;
		ImageView listen01, listen02,listen03;
		
		TextView title01, title02,title03;
		View footer;
	}

	@Override
	public void onClick(View v) {
		// Only the three image ids are handled, and the tag decides the target; a null tag opens
		// nothing.
		switch(v.getId()) {
		case R.id.hot_item_image_01:
		case R.id.hot_item_image_02:
		case R.id.hot_item_image_03:
			Object object = v.getTag();
			if (object instanceof WeiBo) {
				PlayerActivity.launch(activity, (WeiBo) object);
			}
			if(object instanceof Account)
				ZoneActivity.launch(activity, (Account)object);
			break;
			
		}
	}
}
