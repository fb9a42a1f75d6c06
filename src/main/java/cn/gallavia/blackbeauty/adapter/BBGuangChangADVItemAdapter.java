/*
 * Binds GuangChang.Item entries to banner pages, each an image with an optional title, sized from
 * the screen width and the width/height ratio given to the constructor. Every lookup wraps the
 * position modulo the list size, so with circulation on getCount reports Integer.MAX_VALUE and the
 * pages repeat. Taps open an item through entryBanner, either via onItemClick when the adapter is
 * registered as the item listener, or via a click listener put on each image when touch events are
 * turned off. showTitle and isCanOnTouchEvent are read at bind time, so set them before views are
 * bound.
 */
package cn.gallavia.blackbeauty.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.ChargeRecoder;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BBGuangChangADVItemAdapter extends ArrayListAdapter<GuangChang.Item> implements
		AdapterView.OnItemClickListener {
	public static final String TAG = "BBGuangChangADVItemAdapter";
	public static final int viewNum = 3;
	public List<View> galleryViewList;
	ImageLoader imgLoader;
	/**
	 * Display options shared by every image this adapter loads.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultOptionForBanner();
	/**
	 * Inputs for the banner's aspect ratio; the constructor replaces these defaults, and getView
	 * uses only their ratio.
	 */
	private float width = 320;
	private float height = 140;
	private boolean isCirculation = false;
	private boolean isCanOnTouchEvent = true;

	public boolean showTitle = false;
	/**
	 * When true, onItemClick shows a toast and opens nothing.
	 */
	public boolean isNeedPaimaiToast;
	private boolean isTongjiOnclick = false;
	
	public BBGuangChangADVItemAdapter(Activity activity, float width, float height,
			boolean isTongjiOnclick) {
		super(activity);
		initLoader();
		this.width = width;
		this.height = height;
		this.isTongjiOnclick = isTongjiOnclick;
	}
	
	/**
	 * Gets the shared loader and initialises it with the screen config each time an adapter is
	 * constructed.
	 */
	private void initLoader() {
		imgLoader = ImageLoaderUtil.getInstance();
		ImageLoaderConfiguration configuration = ImageUtil
				.getScreenDipConfig();
		imgLoader.init(configuration);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is inflated afresh, so the holder and size set-up
		// run only on new views.
		if (view == null || view.getTag() == null) {
			view = mInflater.inflate(R.layout.bb_item_adv_view, null);
			holder = new ViewHolder();
			holder.mImage = (ImageView) view
					.findViewById(R.id.head_banner_image);
			holder.mImageBg = view.findViewById(R.id.head_banner_image_bg);
			holder.mTitle = (TextView) view.findViewById(R.id.head_banner_title);
			View dataview = view.findViewById(R.id.head_banner_layout);
			
			// Width is the screen width less 32 dp and height keeps the ratio, e.g. 1080 px at
			// density 3 gives 984, and 984 / 320 * 140 = 430.5, truncated to 430.
			int layoutWidth = (int) (UIUtil.getInstance().getmScreenWidth() - 32 * UIUtil.getInstance().getDensity());
			int layoutHeight = (int) ((layoutWidth / width) * height);
			
			ViewGroup.LayoutParams layoutParams = dataview.getLayoutParams();
			layoutParams.height = layoutHeight;
			layoutParams.width = layoutWidth;
			
			dataview.setLayoutParams(layoutParams);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// With no items the view is returned without binding.
		if (mList.size() == 0) {
			return view;
		}
		
		updateView(position, holder);
		return view;
	}
	
	private static class ViewHolder {
		ImageView mImage;
		public View mImageBg;
		public TextView mTitle;
	}
	
	private void updateView(int position, ViewHolder holder) throws OutOfMemoryError {
		if (mList.size() > 0) {
			// Wraps the position, e.g. position 7 over 3 items shows item 1.
			int p = (position % mList.size());
			GuangChang.Item model = mList.get(p);
			// When showTitle is off, the title and its background are not touched.
			if (showTitle) {
				holder.mTitle.setText(model.title);
				holder.mImageBg.setVisibility(View.VISIBLE);
			}
			try {
				imgLoader.displayImage(model.image, holder.mImage, options);
			} catch (OutOfMemoryError e) {
				// On out-of-memory the image is left unloaded and only a collection is requested.
				System.gc();
			}
			if (!isCanOnTouchEvent) {
				// The raw position is stored and wrapped again at click time against the list as
				// it is then.
				holder.mImage.setTag(position);
				holder.mImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						GuangChang.Item modell = mList.get(pos % mList.size());
						if (modell != null) {
							entryBanner(modell);
						}
					}
				});
			}
		}
	}

	/**
	 * @Description:设置是否可以循环滑动
	 * @param isCirculation 设置为是true
	 */
	public void setCirculation(boolean isCirculation) {
		this.isCirculation = isCirculation;
	}

	/**
	 * @Description:是否能相应滑动 设置为false
	 */
	public void setCanOnTouchEvent(boolean isCanOnTouchEvent) {
		this.isCanOnTouchEvent = isCanOnTouchEvent;
	}

	@Override
	public int getCount() {
		if (isCirculation) {
			return Integer.MAX_VALUE;
		} else {
			return mList.size();
		}

	}

	/**
	 * Number of distinct items, unlike getCount, which may be Integer.MAX_VALUE.
	 */
	public int getRealCount(){
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		if (mList.size() > 0) {
			return mList.get(position % mList.size());
		} else {
			return null;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The analytics event is sent before the toast check, so it also counts taps that open
		// nothing.
		if(isTongjiOnclick){
			MobclickAgent.onEvent(mContext, "UISongBanner");
		}
		
		if (isNeedPaimaiToast) {
			Toaster.showLong(mContext, R.string.toast_not_inmic);
			return;
		}
		int np = position % mList.size();
		GuangChang.Item model = mList.get(np);
		entryBanner(model);

	}

	public void entryBanner(GuangChang.Item model) {
		if (model == null) {
			return;
		}
		// The source is recorded in the shared static field before the entry is opened, so it is
		// already set when the entry starts.
		ChargeRecoder.from = ChargeRecoder.FROM.JINGXUAN_BANNER;
		UIUtils.GuangChangItemEntry(mContext, model, true);
	}
	
}
