/*
 * Shows a user's album pictures four to a row. The uid from the launch intent is put into an
 * Account, whose getUserAlbums call reports to albumListener. That listener appends account.albums
 * to the adapter and sets the title to the album count followed by 张. The adapter maps row p to
 * items p*4 through p*4+3 and sizes row height once from the screen width. It tags each image with
 * its item index, so a tap opens ImageDetailActivity at that index for the same uid. Request
 * failures are ignored.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.zone.ImageDetailActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserAlbum;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

public class ImageListActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private ImageListAdapter mAdapter;
	private Button backBtn;
	private TextView mTitle;
	private Account account;

	public static void launch(Context c, String uid) {
		Intent intent = new Intent(c, ImageListActivity.class);
		intent.putExtra("UID", uid);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_list);
		findViews();
		initDate();
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.imagedetail_btn_back);
		backBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.imagedetail_tv_title);

		mListView = (ListView) findViewById(R.id.public_items_listview);

		// Adds a blank header row above the grid. Image taps use their own click listeners, so the
		// header does not shift the indexes they pass on.
		View headView = getLayoutInflater().inflate(R.layout.empty_marge, null);
		mListView.addHeaderView(headView);

		// Image loading pauses only while the list flings, not during a slow drag.
		boolean pauseOnScroll = false;
		boolean pauseOnFling = true;
		PauseOnScrollListener listener = new PauseOnScrollListener(
				pauseOnScroll, pauseOnFling);
		mListView.setOnScrollListener(listener);
	}

	private void initDate() {

		mAdapter = new ImageListAdapter(ImageListActivity.this);
		mListView.setAdapter(mAdapter);
		account = new Account();
		account.uid = getIntent().getStringExtra("UID");
		// The listener is attached before getUserAlbums, so the result is not missed.
		account.setListener(albumListener);
		account.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_AlwaysUseCache);
		account.getUserAlbums();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagedetail_btn_back:
			this.finish();
			break;
		default:
			break;
		}

	}

	private SimpleRequestListener albumListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			// Albums are appended to the adapter. With 9 albums the title reads "9张" and the list
			// shows 3 rows.
			mAdapter.addItem(account.albums);
			mTitle.setText(account.albums.size() + "张");
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {

		}
	};

	private class ImageListAdapter extends ArrayListAdapter<UserAlbum> implements
			View.OnClickListener {
		DisplayImageOptions options = ImageUtil.getDefaultOption();
		/**
		 * -1 means not yet computed. The height is worked out once, when the first holder is
		 * created, and reused for every row after that.
		 */
		private int item_height = -1;
		private ImageLoader imgLoader;
		private static final int ITEMS = 4;
		private static final int ITEM_MARGE = 15;

		public ImageListAdapter(Activity context) {
			super(context);
			imgLoader = ImageLoader.getInstance();
		}

		/**
		 * Rows are found by ceiling division. 9 albums give (9+3)/4 = 3 rows, the last holding one
		 * image; 0 albums give 0 rows.
		 */
		@Override
		public int getCount() {
			// Each row shows ITEMS images
			return (mList.size() + ITEMS - 1) / ITEMS;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is inflated fresh rather than reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.photo_list_item, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The array order gives the column order, so ITEMS must equal the four holder fields.
			ImageView[] images = new ImageView[] { holder.image01,
					holder.image02, holder.image03, holder.image04 };

			for (int i = 0; i < ITEMS; i++) {
				// Maps a row and column to a list index. Row 2, column 1 gives 2*4+1 = 9.
				int convertPos = position * ITEMS + i;
				if (convertPos < mList.size()) {
					images[i].setVisibility(View.VISIBLE);
					UserAlbum userAlbum = mList.get(convertPos);
					// The tag is reset on every bind because recycled views carry a stale index;
					// onClick reads it.
					images[i].setTag(new Integer(convertPos));
					if (userAlbum != null) {
						imgLoader.displayImage(userAlbum.simage, images[i],options);
					} else {
						// Null entries show the default drawable instead of loading an image.
						images[i].setImageResource(R.drawable.default_my);
					}
				} else
					images[i].setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private void initHolderHeight(View convertView) {
			if (item_height < 0) {
				// ITEM_MARGE is scaled by density, and the remaining width is split across four
				// columns. On a 1080 px screen with density 3 this gives (1080 - 45) / 4 = 258 px.
				item_height = (UIUtil.getInstance().getmScreenWidth() - (int) (ITEM_MARGE
						* UIUtil.getInstance().getDensity())) / ITEMS;
			}
			View view = convertView.findViewById(R.id.photo_list_layout);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = item_height;
			view.setLayoutParams(params);
		}

		private ViewHolder createHolder(View convertView) {
			ViewHolder holder = new ViewHolder();

			// The row height is fixed when the holder is created, before any image is bound.
			initHolderHeight(convertView);
			holder.image01 = (ImageView) convertView
					.findViewById(R.id.imageview01);
			holder.image01.setOnClickListener(this);
			holder.image02 = (ImageView) convertView
					.findViewById(R.id.imageview02);
			holder.image02.setOnClickListener(this);
			holder.image03 = (ImageView) convertView
					.findViewById(R.id.imageview03);
			holder.image03.setOnClickListener(this);
			holder.image04 = (ImageView) convertView
					.findViewById(R.id.imageview04);
			holder.image04.setOnClickListener(this);
			return holder;
		}

		class ViewHolder {
			ImageView image01;
			ImageView image02;
			ImageView image03;
			ImageView image04;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageview01:
			case R.id.imageview02:
			case R.id.imageview03:
			case R.id.imageview04: {
				Object obj = v.getTag();
				// The instanceof check skips an image whose tag has not yet been set by getView.
				if (obj instanceof Integer) {
					// Opens the detail screen with the same uid and the tapped album's absolute
					// index.
					ImageDetailActivity.launch(mContext, account.uid, (Integer)obj);
				}
				break;
			}
			default:
				break;
			}

		}
	}
}
