/*
 * Shows share platforms as a paged grid, four columns and up to three rows per page, with each
 * cell an icon above a label. The constructor adjusts the flags, where a web page turns off
 * private message and wechat. It then runs the base class's initShareData, adds a ViewPager, and
 * has afterPlatformListGot size that pager from platformList and give it a PlatformAdapter. The
 * adapter splits the list into pages and builds each page's GridView on first use, keeping it for
 * later. A tapped cell carries its Platform as its tag, and onClick offers it to the optional
 * listener before handing it to the parent OnekeyShare.
 */
package cn.symetix.gallavia.share;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IPlamformListener;

import com.garretra.kshare.utils.CommonUtil;

import java.util.HashMap;
import java.util.List;

public class PlatformGridView extends PlatformBaseView implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Columns per row; PAGE_SIZE allows three rows, so each page holds 12 platforms.
	 */
	private final static int lineNum = 4;
	private final static int PAGE_SIZE = lineNum * 3;

	private ViewPager pager;
	private OnekeyShare parent;
	private HashMap<String, Object> reqData;
	private boolean silent;
	private IPlamformListener plamformListener;
	
	public PlatformGridView(Context context, boolean hasWechat, boolean hasPrivateMessage, boolean isWebPage, boolean showTuijian) {
		this(context, hasWechat, hasPrivateMessage, isWebPage, showTuijian, null);
	}
	
	public PlatformGridView(Context context, boolean hasWechat, boolean hasPrivateMessage, boolean isWebPage, boolean showTuijian, IPlamformListener plamformListener) {
		super(context);
		this.isWebPage = isWebPage;
		this.hasPrivateMessage = hasPrivateMessage;
		this.plamformListener = plamformListener;
		if (isWebPage) {
			this.hasPrivateMessage = false;
            // Only the local argument is cleared, and that matters because initShareData reads it
            // on the next line.
            hasWechat = false;
		}
		this.showTuijian = showTuijian;
		initShareData(hasWechat);
		// initView must run before afterPlatformListGot, which reads the pager's layout params and
		// sets its adapter.
		initView(context);
		afterPlatformListGot();
	}

	private void initView(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);

		int padding = CommonUtil.dipToPixel(10);
		this.setPadding(padding, padding, padding, padding);

		pager = new ViewPager(context);
		// afterPlatformListGot replaces this height of 1 with one worked out from the row count.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		pager.setLayoutParams(params);

		pager.addOnPageChangeListener(this);
		this.addView(pager);

	}

	public void afterPlatformListGot() {
		// The pager height comes from the first page only: rows = ceil(min(size, 12) / 4), and
		// each row is as tall as one column is wide. With 10 platforms on a 1080 px screen where
		// 10 dp is 30 px, length is 10, rows is 3, width is 1020, and height is 1020 * 3 / 4 = 765
		// px.
		int length = (platformList.size() <= PAGE_SIZE ? platformList.size() : PAGE_SIZE);
		int lineNumTmp = length / lineNum;
		if (length % lineNum > 0)
			++lineNumTmp;

		ViewGroup.LayoutParams params = pager.getLayoutParams();
		int padding = CommonUtil.dipToPixel(10);
		int width = getResources().getDisplayMetrics().widthPixels - padding * 2;
		params.height = width * lineNumTmp / lineNum;
		pager.setLayoutParams(params);

		PlatformAdapter adapter = new PlatformAdapter(platformList, this);
		pager.setAdapter(adapter);
	}

	public void setData(HashMap<String, Object> reqData, boolean silent) {
		this.reqData = reqData;
		this.silent = silent;
	}

	public void setParent(OnekeyShare parent) {
		this.parent = parent;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onClick(View v) {
		// The tag was set to this cell's Platform in GridView.init. A listener that returns true
		// takes the tap; otherwise the share goes to parent, so setParent must have been called.
		Platform plat = (Platform) v.getTag();
		if(plamformListener != null && plamformListener.onClick(plat)) {
			return;
		}
		parent.share(plat);
	}

	/**
	 * Page count is the list size divided by PAGE_SIZE, rounded up, so 13 platforms give 2 pages.
	 * Each page is built the first time it is requested and kept in girds, so a page that was
	 * destroyed and is shown again reuses the same GridView.
	 */
	private static class PlatformAdapter extends PagerAdapter {

		private List<Platform> platforms;
		private GridView[] girds;
		private OnClickListener callback;
		private int lines;

		public PlatformAdapter(List<Platform> datas, OnClickListener callback) {
			this.platforms = datas;
			this.callback = callback;
			girds = null;
			if (null != datas) {
				int length = datas.size();
				int count = length / PAGE_SIZE;
				count = (length % PAGE_SIZE > 0) ? (count + 1) : count;
				girds = new GridView[count];
			}
		}

		@Override
		public int getCount() {
			// A null list gives no pages.
			return null == girds ? 0 : girds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (null == girds[position]) {
				int start = position * PAGE_SIZE;
				int datasLength = null == platforms ? 0 : platforms.size();
				// The last page takes the remainder: with 13 platforms, page 1 starts at 12 and
				// gets a length of 1.
				int length = (start + PAGE_SIZE > datasLength) ? (datasLength - start) : PAGE_SIZE;
				Platform[] gridDatas = new Platform[length];
				for (int i = 0; i < length; ++i)
					gridDatas[i] = platforms.get(start + i);

				// lines is set from page 0 and reused for later pages, so every page gets as many
				// row slots as the first. A short last page is padded with empty rows, which keeps
				// its row height the same.
				if (position == 0)
					lines = gridDatas.length / lineNum + (gridDatas.length % lineNum > 0 ? 1 : 0);

				girds[position] = new GridView(container.getContext(), callback);
				girds[position].setData(lines, gridDatas);
			}

			// A cached page was taken out of the container in destroyItem, so it can be added
			// again here.
			container.addView(girds[position]);
			return girds[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Lays out one page as a vertical stack of lines rows of equal weight, each row holding up to
	 * lineNum cells.
	 */
	private static class GridView extends LinearLayout {
		private int lines;
		private Platform[] platforms;
		private OnClickListener callback;
		private int iconWidth;

		public GridView(Context context, OnClickListener callback) {
			super(context);
			this.callback = callback;
		}

		public void setData(int lines, Platform[] platforms) {
			this.lines = lines;
			this.platforms = platforms;
			init();
		}

		private void init() {
			int padding = CommonUtil.dipToPixel(10);
			int width = this.getResources().getDisplayMetrics().widthPixels - padding * 2;
			// The icon side is one column's width less 40 dp. With a width of 1020 px and 10 dp
			// equal to 30 px, that gives 255 - 120 = 135 px.
			iconWidth = (width / lineNum) - padding * 4;

			this.setOrientation(LinearLayout.VERTICAL);

			int dataSize = null == platforms ? 0 : platforms.length;
			int lineNumTmp = dataSize / lineNum;
			if (dataSize % lineNum > 0)
				++lineNumTmp;

			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lineParams.weight = 1;
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			imgParams.gravity = Gravity.CENTER_VERTICAL;
			imgParams.weight = 1;
			for (int j = 0; j < lines; ++j) {
				LinearLayout linearLayout = new LinearLayout(getContext());
				linearLayout.setLayoutParams(lineParams);
				this.addView(linearLayout);

				// Rows past the data stay in place but empty, so the weights still split the
				// height across all lines rows.
				if (j >= lineNumTmp)
					continue;

				for (int i = 0; i < lineNum; ++i) {
					int index = i + j * lineNum;
					// Positions past the last platform get weighted empty fillers, so the
					// remaining cells keep the width of one column.
					if (index >= dataSize) {
						LinearLayout empty = new LinearLayout(getContext());
						empty.setLayoutParams(lineParams);
						linearLayout.addView(empty);
					} else {
						linearLayout.addView(getView(i + j * lineNum, getContext()));
						// getChildAt(i) is the cell just added, because each row receives exactly
						// one child per column index, in order.
						View child = linearLayout.getChildAt(i);
						child.setTag(platforms[index]);
						child.setOnClickListener(callback);
						child.setLayoutParams(imgParams);
					}
				}
			}
		}

		private LinearLayout getView(int index, Context context) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final int marginTop = (int) context.getResources().getDimension(R.dimen.bb_half_all_small_merge);

			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
			imgParams.gravity = Gravity.CENTER_HORIZONTAL;
			imageView.setLayoutParams(imgParams);
			imageView.setImageResource(platforms[index].iconId);
			linearLayout.addView(imageView);

			TextView textView = new TextView(context);
			// The label colour follows the current theme, with one colour for the light theme and
			// another for any other.
			if(ThemeUtils.getInstance().isLightTheme()){
				textView.setTextColor(context.getResources().getColor(R.color.wb_text_normal));
			}else{
				textView.setTextColor(context.getResources().getColor(R.color.bb_text_normal));
			}
			
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.bb_small_medium_text_dp));
			textView.setSingleLine();
			textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textParams.weight = 1;
			textParams.setMargins(0, marginTop, 0, 0);
			textView.setLayoutParams(textParams);
			textView.setText(platforms[index].textId);
			linearLayout.addView(textView);

			return linearLayout;
		}
	}
}
