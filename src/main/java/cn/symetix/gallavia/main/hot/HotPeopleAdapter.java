/*
 * Lays accounts out three per list row, with the first cell of row 0 taken by a back button that
 * finishes the activity. getCount and showPeoples share one index mapping: row p, column i shows
 * mList[p*3 + i - 1], the -1 making room for the back cell. getView recycles rows through
 * ViewHolder, resets cells, then fills those that have an account and tags each image with its
 * Account. onClick reads that tag to open the account's zone. Row height is worked out once from
 * the screen width and cached in item_height.
 */
package cn.symetix.gallavia.main.hot;

import android.app.Activity;
import android.view.View;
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

public class HotPeopleAdapter extends ArrayListAdapter<Account> implements View.OnClickListener{

	private static final String TAG = "HotPeopleAdapter";

	/**
	 * Display options handed to every displayImage call for account faces.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultScaleAnimationOption();
	int mBackImageRes = R.drawable.bg_btn_hot_songs_v3;
	private static final int ITEM_MARGE = 20; // 类似CSS的item外边距 20dip 
	private static final int ITEMS = 3; // 每行3个item
	/**
	 * -1 marks the height as not yet computed; initHolderHeight fills it on first use.
	 */
	private int item_height = -1;
	private ImageLoader imgLoader;
	private Activity activity;
	public HotPeopleAdapter (Activity activity) {
		super(activity);
		this.activity = activity;
		imgLoader = ImageLoader.getInstance();
	}
	
	public void setBackImage(int back_res){
		this.mBackImageRes = back_res;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is treated like a new one and inflated afresh.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.hot_weibo_view_v3, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset first because a recycled view may have been the last row; only the current last
		// row shows the footer.
		holder.footer.setVisibility(View.GONE);
		if(position == (this.getCount() - 1)){
			holder.footer.setVisibility(View.VISIBLE);
		}
		boolean showback = false;
		if(position == 0){
			showback = true;
		}
		showHotSinger(holder, position, showback);

		return convertView;
	}

	@Override
	public int getCount() {
		// One extra cell for the back button, then division by 3 rounded up. For example, 8 accounts
		// give 9/3 = 3 rows. 7 accounts give 8/3 rounded up = 3 rows, the last one partial.
		// 0 accounts give 1 row holding only the back button.
		return (mList.size() + 1 + ITEMS - 1) / ITEMS;
	}

	/**
	 * The back cell cancels any pending load on image01 first, otherwise an image still loading
	 * for the view's earlier row could overwrite the back image; other rows hide backTV, which a
	 * recycled row 0 may have shown.
	 */
	private void showHotSinger(ViewHolder holder, int postion, boolean showback) {
		if(showback){
			imgLoader.cancelDisplayTask(holder.image01);
			holder.image01.setImageResource(mBackImageRes);
			holder.title01.setVisibility(View.GONE);
			holder.backTV.setVisibility(View.VISIBLE);
			holder.backTV.setText("<<" + holder.title01.getContext().getString(R.string.hot_btn_back_text));
			holder.listen01.setVisibility(View.GONE);
			holder.poster01.setVisibility(View.GONE);
		}else{
			holder.backTV.setVisibility(View.GONE);
		}
		showPeoples(holder, postion, showback);
	}

	/**
	 * Clearing the tag keeps onClick's instanceof checks from firing for this cell, and the new
	 * listener finishes the hosting activity instead.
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

	private void showPeoples(ViewHolder holder, int position, boolean showback) {
		ImageView[] images = { holder.image01, holder.image02, holder.image03 };
		ImageView[] posters = { holder.poster01, holder.poster02, holder.poster03 };
		ImageView[] listens = { holder.listen01, holder.listen02, holder.listen03 };
		TextView[] titles = {holder.title01, holder.title02, holder.title03};
		// Every cell of rows other than 0 goes back to the placeholder with tag cleared and
		// overlays hidden, so recycled rows show nothing stale; row 0 skips this reset.
		for (int i = 0; i < images.length; i++) {
			if(showback && position == 0){
				
			}else{
				imgLoader.cancelDisplayTask(images[i]);
				images[i].setTag(null);
				images[i].setImageResource(R.drawable.default_my);
				titles[i].setVisibility(View.GONE);
				posters[i].setVisibility(View.GONE);
				listens[i].setVisibility(View.GONE);
			}
			
		}
		
		Account [] accounts = new Account[3];
		int size = mList.size();
		// Example: row 1, column 0 maps to index 2 and row 0, column 1 to index 0; with 4
		// accounts, row 1 asks for indices 2, 3, 4 and the last is 4 >= size, so it stays empty.
		for (int i = 0; i < ITEMS; i++) {
			// Row 0, column 0 is the back cell; without this test the index would be -1.
			if (i == 0 && showback && position == 0) {
				accounts[0] = null;
			} else if (position * ITEMS + i - 1 < size) {
				accounts[i] = mList.get(position * ITEMS + i - 1);
			} else {
				accounts[i] = null;
			}
		}
		
		for(int j = 0; j < accounts.length; j++){
			Account account = accounts[j];
			if (j == 0 && showback && position == 0) {				
				showBack(holder);
			}else if (account != null) {
				titles[j].setVisibility(View.VISIBLE);
				posters[j].setVisibility(View.GONE);
				listens[j].setVisibility(View.VISIBLE);
				imgLoader.displayImage(account.getFace(), images[j], options);
				// The tag carries the Account to onClick; the image listener is this adapter.
				images[j].setTag(account);
				listens[j].setTag(account); 
				titles[j].setText(account.getFullName());
				images[j].setOnClickListener(this);
				// A gender of 1 picks one icon; any other value, including unset, picks the other.
				if(account.gender == 1){
					listens[j].setImageResource(R.drawable.public_hotsinger_man_m);
				}else{
					listens[j].setImageResource(R.drawable.public_hotsinger_woman_m);
				}
				
			}
		}
	}
	
	private void initHolderHeight(View convertView){
		if(item_height < 0){
			// Example: a screen 1080 px wide at density 3 gives (1080 - 20*3) / 3 = 340 px, using
			// integer division.
			item_height = (UIUtil.getInstance().getmScreenWidth() - (int)(ITEM_MARGE * UIUtil.getInstance().getDensity())) / ITEMS ;
		}
		View view = convertView.findViewById(R.id.hot_item_layout_top);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = item_height;
		view.setLayoutParams(params);
		ULog.d(TAG, "item_height: " + item_height);
	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		
		// Height is applied once per inflated view, not on every bind, since recycled views keep
		// their layout params.
		this.initHolderHeight(convertView);
		holder.image01 = (ImageView) convertView
				.findViewById(R.id.hot_item_image_01);
		holder.image02 = (ImageView) convertView
				.findViewById(R.id.hot_item_image_02);
		holder.image03 = (ImageView) convertView
				.findViewById(R.id.hot_item_image_03);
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
		holder.footer = convertView.findViewById(R.id.listview_item_footer);
		return holder;
	}
	class ViewHolder {
		ImageView image01, image02, image03;
		ImageView listen01, listen02, listen03;
		TextView title01, backTV, title02, title03;
		ImageView poster01, poster02,poster03;
		View footer;
	}
	@Override
	public void onClick(View v) {
		// Only the three image cells respond; clicks from any other view fall through.
		switch(v.getId()){
		case R.id.hot_item_image_01:
		case R.id.hot_item_image_02:
		case R.id.hot_item_image_03:
			Object obj = v.getTag ();
			// In this adapter only Account tags are set, so the Account branch is the one that
			// opens a screen.
			if(obj instanceof WeiBo){
				PlayerActivity.launch(activity, (WeiBo)obj);
			}
			if(obj instanceof Account){
				ZoneActivity.launch(activity, (Account)obj);
			}
			break;
		}
	}
}
