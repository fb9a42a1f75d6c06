/*
 * Shows a ranked list of Topic entries in rows of two. The list's first entry is kept out of the
 * rows and is drawn on its own by showWeibo into a holder the caller supplies. getListSize and
 * getWeibo shift every index by one to skip that entry, getCount halves the rest rounding up, and
 * getView inflates or reuses a row and fills it through showWeibos. Covers load through Glide and
 * can fall back to a second URL through the adapter's Handler. Tapping a cover reads the Topic
 * stored in the image tag and opens the player list with the WeiBo list kept by addWeiBoList and
 * cleanWeiBoList.
 */
package cn.gallavia.blackbeauty.main.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.bean.Topic;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.AlignedImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBo.MediaType;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.utils.bitmaputil.PlayerImageAminDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ZoneTopsAdapter extends ArrayListAdapter<Topic> implements View.OnClickListener{
	
	private static final String TAG = "HotWeiboAdapter";

	DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(1);
	DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
	private ImageLoader imgLoader;
	private Activity activity;
	
	/**
	 * When true, rows show rank badges or a numeric rank prefix, and showWeibo shows the rank-one
	 * badge.
	 */
	private boolean showPosition = false;
	/**
	 * Stays null until addWeiBoList first runs; onClick hands this same list to the player screen,
	 * so a null here reaches the launch info as null.
	 */
	private List<WeiBo> mWeiBoList;
	
	/**
	 * Created with the Looper of the thread that builds the adapter; the fallback image load is
	 * posted here rather than run inside the Glide callback.
	 */
	private final Handler mHandler = new Handler();
	
	public ZoneTopsAdapter(Activity context,boolean showPosition) {
		super(context);
		this.activity = context;
		this.showPosition = showPosition;
		imgLoader = ImageLoaderUtil.getInstance();
		// Field initializers run before the constructor body, so each attribute lookup already has
		// its field's drawable as the fallback when the theme does not define the attribute.
		oneIcon = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.icon_rank_one, oneIcon);
		twoIcon = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.icon_rank_two, twoIcon);
		threeIcon = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.icon_rank_three, threeIcon);
	}
	
	public void cleanWeiBoList(){
		if(mWeiBoList != null)
			mWeiBoList.clear();
	}
	
	public void addWeiBoList(List<WeiBo> list){
		if(mWeiBoList == null)
			mWeiBoList = new ArrayList<WeiBo>();
		// Appends rather than replaces, so callers wanting a fresh list must call cleanWeiBoList
		// first.
		mWeiBoList.addAll(list);
	}
	
	private static final int ITEM_MARGE = 20;
	private static final int ITEMS = 2;

	/**
	 * Corner radius, in pixels, of the label gradient backgrounds.
	 */
	private int dp12 = UIUtil.getInstance().dp2px(12);
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view is reused only if its tag is our ViewHolder; any other view is replaced
		// by a freshly inflated row.
		if (convertView == null|| convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mInflater.inflate(R.layout.bb_item_main_weibo, null);
			// Passing true fixes the row height once, at inflation; reused rows keep the height
			// they already have.
			holder = createHolder(convertView, true);
			convertView.setTag(holder);
			convertView.findViewById(R.id.hot_item_layout_top);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		showWeibos(holder,position);
		return convertView;
	}
	
	
	@Override
	public int getCount() {
		ULog.d(TAG,"mList.size() = " + mList.size());
		// Rounds up so an odd count still gets a last row: 5 grid items give (5 + 1) / 2 = 3 rows.
		return (this.getListSize() + 1) / 2;
	}
	
	/**
	 * Counts every entry except the first, which showWeibo renders separately; an empty list gives
	 * 0 rather than -1.
	 */
	public int getListSize(){
		int list_size = 0;
		if(mList.size() == 0)
			list_size = 0;
		else
			list_size = mList.size() -1;
		return list_size;
	}
	
	/**
	 * Grid index 0 maps to mList[1]; an index past the end returns null, which the row treats as
	 * an empty slot.
	 */
	public Topic getWeibo(int position) {
		if(position+1 < mList.size())
			return mList.get(position+1);
		return null;
	}

	/**
	 * Theme-overridable drawables for ranks one to three, replaced in the constructor when the
	 * theme defines them.
	 */
	private  int oneIcon = R.drawable.bb_rank_small_1_icon;
	private  int twoIcon = R.drawable.bb_rank_small_2_icon;
	private  int threeIcon = R.drawable.bb_rank_small_3_icon;
	
	private void showWeibos(ViewHolder mViewHolder,int position) {
		ULog.d(TAG,"showWeibos 001 ; position: "+position);
		View[] items = { mViewHolder.item1, mViewHolder.item2 };
		ImageView[] images = { mViewHolder.image01, mViewHolder.image02 };
		ImageView[] posIcon = {mViewHolder.posIcon1,mViewHolder.posIcon2};
		ViewGroup[] titles = {mViewHolder.ll_title1,mViewHolder.ll_title2};
		ImageView[] videoIcons = {mViewHolder.videoIcon1,mViewHolder.videoIcon2};
		TextView[] peopleNums = { mViewHolder.peopleNum1,mViewHolder.peopleNum2 };

		LinearLayout[] roomTypeBgs = {mViewHolder.ll_room_type_bg_01,mViewHolder.ll_room_type_bg_02};
		ImageView[] roomTypeIcons = {mViewHolder.iv_room_type_icon_01,mViewHolder.iv_room_type_icon_02};
		TextView[] roomTypeNames = {mViewHolder.tv_room_type_01,mViewHolder.tv_room_type_02};


		ULog.d(TAG,"showWeibos 002 ; position: "+position);
		// Recycled rows keep the previous binding's image, visibility and badge, so both slots are
		// reset before new data is applied.
		for(int i = 0;i<2;i++){
			images[i].setScaleType(ScaleType.CENTER_CROP);
			items[i].setVisibility(View.VISIBLE);
			images[i].setImageBitmap(null);
			images[i].setBackgroundResource(R.drawable.default_room_touxiang_zheng);
			posIcon[i].setVisibility(View.GONE);
		}
		int listSize = getListSize();
		Topic[] ws = new Topic[ITEMS];
		for (int i = 0; i < ws.length; i++) {
			// Slot i of row position takes grid index position*2+i; for example, row 2 slot 1 is
			// index 5, which getWeibo maps to mList[6].
			int index = position * ITEMS + i;
			if(index < listSize){
				ws[i] = getWeibo(index);
			}
			else{
				ws[i]=null;
			}
		}
		for (int i = 0; i < ws.length; i++) {
			Topic w = ws[i];
			if (w == null) {
				// INVISIBLE rather than GONE keeps the empty half occupying its space, so a lone
				// last item stays at half width.
				items[i].setVisibility(View.INVISIBLE);
				continue;
			}
			// Both values default to 0 when the Topic has no extension.
			int anchor_lowkey = 0, peerage_lowkey = 0;
			if (w.getExtension() != null) {
				anchor_lowkey = w.getExtension().getLowkey();
				peerage_lowkey = w.getExtension().getPeerage_lowkey();
			}
			TitleController.getInstance("首页榜单", titles[i]).lowKey(anchor_lowkey, peerage_lowkey).title(w.getFullName(), R.style.bb_hot_item_small_text).auth(w.getIcon());
			// An animated cover is tried first when the check allows it, with the still face image
			// as the fallback URL.
			if(VideoUtils.isUseCoverAnimal(w.hasWebP()))
				displaySongBg(images[i] , w.getWebP(),w.getFace_original(), R.drawable.default_room_touxiang_zheng);
			else
				displaySongBg(images[i] , w.getFace_original(), R.drawable.default_room_touxiang_zheng);
			String peopleNum1Text = w.getSong_name();

			// onClick reads this tag back to find which Topic was tapped.
			images[i].setTag(R.id.for_image_set_tag, w);
			images[i].setOnClickListener(this);
			if(showPosition){
				// The +2 accounts for the first entry holding rank 1: row 0 gives ranks 2 and 3,
				// which get badge icons; row 1 slot 0 is rank 4 and is shown as "4." before the
				// song name.
				int positionNum = position*ITEMS + i + 2;
				if(positionNum == 2){
					posIcon[i].setVisibility(View.VISIBLE);
					posIcon[i].setImageResource(twoIcon);
					peopleNums[i].setText(peopleNum1Text);
				}
				else if(positionNum == 3){
					posIcon[i].setVisibility(View.VISIBLE);
					posIcon[i].setImageResource(threeIcon);
					peopleNums[i].setText(peopleNum1Text);
				}
				else{
					peopleNums[i].setText(positionNum+"." +peopleNum1Text);
				}
			}
			else{
				peopleNums[i].setText(peopleNum1Text);
			}
			if (w.getMediaType() == MediaType.Video) {
				videoIcons[i].setVisibility(View.VISIBLE);
				videoIcons[i].setImageResource(R.drawable.weibo_type_video_icon);
			} else {
				videoIcons[i].setVisibility(View.GONE);
			}

			// With no label the badge is hidden and the rest of this slot's setup is skipped.
			if(TextUtils.isEmpty(w.getLabel())){
				roomTypeBgs[i].setVisibility(View.GONE);
				continue;
			}

			roomTypeBgs[i].setVisibility(View.VISIBLE);
			GlideApp.with(mContext).load(w.getCicon()).into(roomTypeIcons[i]);
			roomTypeNames[i].setText(w.getLabel());

			try {
				//获取渐变色
				if(!TextUtils.isEmpty(w.getLabel_bg())) {
					// label_bg holds comma-separated hex colours without '#'; for example,
					// "FF8800,FF0044" becomes a two-stop gradient running left to right.
					String[] colors_16 = w.getLabel_bg().split(",");
					GradientDrawable gradientDrawable = new GradientDrawable();
					gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
					gradientDrawable.setCornerRadius(dp12);
					gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
					int[] colors = new int[colors_16.length];
					for (int j = 0; j < colors_16.length; j++) {
						colors[j] = Color.parseColor(String.format("#%s", colors_16[j]));
					}
					// One colour alone is a plain fill: a gradient needs two.
					if (colors.length == 1) gradientDrawable.setColor(colors[0]); else gradientDrawable.setColors(colors);

					roomTypeBgs[i].setBackground(gradientDrawable);

				}else {
					roomTypeBgs[i].setBackgroundResource(R.drawable.room_item_label_translucent_bg);
				}
			} catch (Exception e) {
				roomTypeBgs[i].setBackgroundResource(R.drawable.room_item_label_translucent_bg);
			}
		}
	}

	/**
	 * gender 1 shows the boy icon; any other value shows the girl icon.
	 */
	private void setSex(ImageView iv, WeiBo w) {
		if (w.gender == 1) {
			iv.setImageResource(R.drawable.zone_image_boy);
		} else {
			iv.setImageResource(R.drawable.zone_image_girl);
		}
	}

	private void displayHeadSongBg(ImageView headImage, String url, int defResId) {
		// A resource id of 0 or less falls back to the default cover.
		int defRes = (defResId > 0) ? defResId : R.drawable.default_room_touxiang_zheng;
		// Same load as the three-argument displaySongBg, with the PlayerImageAminDisplayer
		// transform applied to the result.
		PlayerImageAminDisplayer playerImageAminDisplayer = new PlayerImageAminDisplayer(1);
		GlideApp.with(mContext).load(url).transform(playerImageAminDisplayer).placeholder(defRes).into(headImage);
	}

	private void displaySongBg(ImageView headImage, String url, int defResId) {
		int defRes = (defResId > 0) ? defResId : R.drawable.default_room_touxiang_zheng;
		GlideApp.with(mContext).load(url).placeholder(defRes).into(headImage);
	}

	/**
	 * Loads url, and if Glide reports failure loads fallbackUrl into the same view with the plain
	 * loader, which has no further fallback.
	 */
	public void displaySongBg(ImageView headImage, String url, final String fallbackUrl, final int defaultImage) {
		final int defRes = (defaultImage > 0) ? defaultImage : R.drawable.default_room_touxiang_zheng;

		final ImageView view = headImage;
		RequestListener listener = new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				// Glide does not allow starting a new load on a target from inside that target's
				// request callback, so the fallback is posted to run afterwards.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						displaySongBg(view, fallbackUrl, defaultImage);
					}
				});
				// Returning true tells Glide the failure is handled, so it does not apply its own
				// error handling to the target.
				return true;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				// false lets Glide set the loaded drawable on the view as usual.
				return false;
			}
		};
		GlideApp.with(mContext).load(url).listener(listener).placeholder(defRes).into(headImage);
	}
	
	/**
	 * Fills only the first slot of the given holder with the top-ranked Topic, using a larger
	 * title, top-aligned MATRIX scaling and the rank-one badge; a null Topic leaves the holder
	 * unchanged.
	 */
	public void showWeibo(ViewHolder mViewHolder,Topic w) {
		if(null == w)
			return;
		TitleController.getInstance("首页榜单", mViewHolder.ll_title1).lowKey(w.getExtension().getLowkey(),w.getExtension().getPeerage_lowkey())
		.title(w.getFullName(), R.style.bb_hot_item_small_text)
		.auth(w.getIcon());
		
		ULog.out("displaySongBg.url:" + w.getFace_original());
		// MATRIX together with the TOP align type crops the cover from its top edge rather than
		// its centre.
		mViewHolder.image01.setScaleType(ScaleType.MATRIX);
		mViewHolder.image01.setAlignType(AlignedImageView.AlignType.TOP);
		if(VideoUtils.isUseCoverAnimal(w.hasWebP()))
			displaySongBg(mViewHolder.image01, w.getWebP(), w.getFace_original(), R.drawable.default_room_touxiang_zheng);
		else
			displaySongBg(mViewHolder.image01,w.getFace_original(), R.drawable.default_room_touxiang_zheng);
		String peopleNum1Text = w.getSong_name();

		mViewHolder.image01.setTag(R.id.for_image_set_tag, w);
		mViewHolder.peopleNum1.setTextSize(20);
		if(showPosition){
			mViewHolder.posIcon1.setVisibility(View.VISIBLE);
			mViewHolder.posIcon1.setImageResource(oneIcon);
			mViewHolder.peopleNum1.setText(peopleNum1Text);
		}
		else{
			mViewHolder.peopleNum1.setText(peopleNum1Text);
		}

		mViewHolder.image01.setOnClickListener(this);
		if (w.getMediaType() == MediaType.Video) {
			mViewHolder.videoIcon1.setVisibility(View.VISIBLE);
			mViewHolder.videoIcon1.setImageResource(R.drawable.weibo_type_video_icon);
		} else {
			mViewHolder.videoIcon1.setVisibility(View.GONE);
		}
		// Same label and gradient handling as showWeibos, applied to the first slot only.
		if(TextUtils.isEmpty(w.getLabel())){
			mViewHolder.ll_room_type_bg_01.setVisibility(View.GONE);
		}else {
			mViewHolder.ll_room_type_bg_01.setVisibility(View.VISIBLE);
			GlideApp.with(mContext).load(w.getCicon()).into(mViewHolder.iv_room_type_icon_01);
			mViewHolder.tv_room_type_01.setText(w.getLabel());
			try {
				//获取渐变色
				if (!TextUtils.isEmpty(w.getLabel_bg())) {
					String[] colors_16 = w.getLabel_bg().split(",");
					GradientDrawable gradientDrawable = new GradientDrawable();
					gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
					gradientDrawable.setCornerRadius(dp12);
					gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
					int[] colors = new int[colors_16.length];
					for (int j = 0; j < colors_16.length; j++) {
						colors[j] = Color.parseColor(String.format("#%s", colors_16[j]));
					}
					// One colour alone is a plain fill: a gradient needs two.
					if (colors.length == 1) gradientDrawable.setColor(colors[0]); else gradientDrawable.setColors(colors);

					mViewHolder.ll_room_type_bg_01.setBackground(gradientDrawable);

				} else {
					mViewHolder.ll_room_type_bg_01.setBackgroundResource(R.drawable.room_item_label_translucent_bg);
				}
			} catch (Exception e) {
				mViewHolder.ll_room_type_bg_01.setBackgroundResource(R.drawable.room_item_label_translucent_bg);
			}
		}
	}

	private int item_height = -1;
	/**
	 * The height is computed once and cached in item_height; it is half the screen width after
	 * removing three margins. For example, a 1080 px screen with a 30 px margin gives (1080 - 60 -
	 * 30) / 2 = 495 px.
	 */
	private void initHolderHeight(View v){
		if(item_height < 0){
			int w = UIUtil.getInstance().getmScreenWidth();
			item_height = (int) ((w - activity.getResources().getDimension(R.dimen.bb_all_medium_merge) * 2 - activity.getResources().getDimension(R.dimen.bb_all_medium_merge))/2);
		}
		View item = v.findViewById(R.id.hot_item_layout_top);
		LayoutParams lp = item.getLayoutParams();
		lp.height = item_height;
		item.setLayoutParams(lp);
		ULog.d(TAG,"item_height: "+item_height);
	}
	
	/**
	 * With initSize false the row keeps its layout height; only lookups are done.
	 */
	public ViewHolder createHolder(View convertView,Boolean initSize){
		ViewHolder mViewHolder = new ViewHolder();
		if(initSize)
			initHolderHeight(convertView);
		
		mViewHolder.item1 = convertView.findViewById(R.id.hot_item_01);
		mViewHolder.item2 = convertView.findViewById(R.id.hot_item_02);

		mViewHolder.ll_title1 = (ViewGroup) convertView.findViewById(R.id.ll_title1);
		mViewHolder.ll_title2 = (ViewGroup) convertView.findViewById(R.id.ll_title2);

		mViewHolder.image01 = (AlignedImageView) convertView.findViewById(R.id.hot_item_image_01);
		mViewHolder.image02 = (AlignedImageView) convertView.findViewById(R.id.hot_item_image_02);
		mViewHolder.peopleNum1 = (TextView) convertView.findViewById(R.id.hot_item_num_01);
		mViewHolder.peopleNum2 = (TextView) convertView.findViewById(R.id.hot_item_num_02);

		mViewHolder.videoIcon1 = (ImageView) convertView.findViewById(R.id.weibo_video_icon_01);
		mViewHolder.videoIcon2 = (ImageView) convertView.findViewById(R.id.weibo_video_icon_02);
		
		mViewHolder.posIcon1 = (ImageView) convertView.findViewById(R.id.hot_item_top_line_image_01);
		mViewHolder.posIcon2 = (ImageView) convertView.findViewById(R.id.hot_item_top_line_image_02);

		mViewHolder.ll_room_type_bg_01 = (LinearLayout) convertView.findViewById(R.id.ll_room_type_bg_01);
		mViewHolder.iv_room_type_icon_01 = (ImageView) convertView.findViewById(R.id.iv_room_type_icon_01);
		mViewHolder.tv_room_type_01 = (TextView) convertView.findViewById(R.id.tv_room_type_01);

		mViewHolder.ll_room_type_bg_02 = (LinearLayout) convertView.findViewById(R.id.ll_room_type_bg_02);
		mViewHolder.iv_room_type_icon_02 = (ImageView) convertView.findViewById(R.id.iv_room_type_icon_02);
		mViewHolder.tv_room_type_02 = (TextView) convertView.findViewById(R.id.tv_room_type_02);
		return mViewHolder;
	}
	
	/**
	 * Slot 1 and slot 2 views of one row; the fields ending in 1 or 01 are also what showWeibo
	 * fills.
	 */
	public class ViewHolder {
		View item1,item2;
		ViewGroup ll_title1,ll_title2;
		AlignedImageView image01,image02;
		public TextView peopleNum1,peopleNum2;
		public ImageView videoIcon1,videoIcon2;
		public ImageView posIcon1,posIcon2;

		public LinearLayout ll_room_type_bg_01;
		public ImageView iv_room_type_icon_01;
		public TextView tv_room_type_01;

		public LinearLayout ll_room_type_bg_02;
		public ImageView iv_room_type_icon_02;
		public TextView tv_room_type_02;

		ViewHolder() {}
	}

	@Override
	public void onClick(View v ){
		// Only the two cover images have this adapter as their listener, and a tag that is not a
		// Topic is ignored.
		switch (v.getId()) {
		case R.id.hot_item_image_01:
		case R.id.hot_item_image_02:
			Object object = v.getTag(R.id.for_image_set_tag);
			if (object instanceof Topic) {
				PlayerListFragmentActivity.LaunchInfo launchInfo = new PlayerListFragmentActivity.LaunchInfo();
				launchInfo.c = activity;
				launchInfo.weibo = ((Topic)object).getWeiBo();
				// The player screen receives the list held here, together with the tapped Topic's
				// WeiBo as the starting item.
				launchInfo.weiBoList = mWeiBoList;
				launchInfo.from = "topsongs";
				PlayerListFragmentActivity.launch(launchInfo);
			}
			break;
		}
	}
}
