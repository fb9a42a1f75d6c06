/*
 * Builds an emoji panel: a row of section buttons, a delete key tied to an EditText, and a
 * ViewPager whose pages are GridViews of integer emoji ids. show inflates the layout, wires the
 * buttons and loads section 1. Each section button calls the inner adapter's initData, which picks
 * that section's slice of emojiList through initList, cuts it into pages of rows times columns,
 * updates the page indicator, and is then set on the pager again so the pages rebuild. Emoji taps
 * go to the caller's listener and into the application's recent list, which section 0 shows.
 */
package cn.symetix.gallavia.pay;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.ImageAdapter;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.FlowIndicator;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HorizontalScrollViewGridView implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final String TAG = HorizontalScrollViewGridView.class
			.getName();
	private Activity context;

	private int sectionTotalNum = 5; // 表情分组数
	/**
	 * Overwritten with rows * columns, 28, when the adapter is built; initData's layout changes do
	 * not update it. It is passed along when a tapped emoji is recorded as recent.
	 */
	private int pagerTotalNum = 28; // 每页表情个数
	/**
	 * The current section's items: a subList view backed by emojiList, or the application's recent
	 * list for section 0.
	 */
	private List<Integer> itemLists = new ArrayList<Integer>(); // 表情数据

	private AdapterView.OnItemClickListener onItemClickListener;

	public static String emojiRecentlyFileName = "emoji_recently_classic_file";

	// 最近
	private View emoji_recently_btn; // 最近表情按钮
	private View emoji_btn_1; // 表情分组按钮
	private View emoji_btn_2; // 表情分组按钮
	private View emoji_btn_3; // 表情分组按钮
	private View emoji_btn_4; // 表情分组按钮
	private View emoji_btn_5; // 表情分组按钮
	private View emoji_btn_delete; // 删除按钮
	private ViewPageAdapter adapter;// 表情适配器
	private FlowIndicator flow_indicator;
	private ViewPager viewpage;
	private Boolean isShowGifView = true;

	private List<Integer> emojiList;

	@Deprecated
	public HorizontalScrollViewGridView(Activity context, List<Integer> emojiList, Boolean _isShowGifView) {
		this.context = context;
		this.emojiList = emojiList;
		this.isShowGifView = _isShowGifView;
	}

	@Deprecated
	public HorizontalScrollViewGridView(Activity context, List<Integer> emojiList) {
		this(context, emojiList, true);
	}

	//用于显示表情的index
	private final int gifSectionNum = 6;

	public View show(AdapterView.OnItemClickListener listener, final EditText editText) {
		this.onItemClickListener = listener;

		View root = context.getLayoutInflater().inflate(
				R.layout.emotion_grid, null);

		/*emoji_recently_btn*/
		emoji_recently_btn = root
				.findViewById(R.id.emoji_recently_btn);
		emoji_recently_btn.setOnClickListener(this);


		/*emoji_btn_1*/
		emoji_btn_1 = root
				.findViewById(R.id.emoji_btn_1);
		emoji_btn_1.setOnClickListener(this);



		/*emoji_btn_2*/
		emoji_btn_2 = root
				.findViewById(R.id.emoji_btn_2);
		emoji_btn_2.setOnClickListener(this);


		/*emoji_btn_3*/
		emoji_btn_3 = root
				.findViewById(R.id.emoji_btn_3);
		emoji_btn_3.setOnClickListener(this);


		/*emoji_btn_4*/
		emoji_btn_4 = root
				.findViewById(R.id.emoji_btn_4);
		emoji_btn_4.setOnClickListener(this);

		/*emoji_btn_delete*/
		emoji_btn_delete = root
				.findViewById(R.id.emoji_btn_delete);
		emoji_btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getSelectionStart is -1 when there is no selection, which the check below also
				// skips.
				int selectionStart = editText
						.getSelectionStart();

				// Removes the char (or surrogate pair) before the cursor. With the cursor at 0
				// nothing is deleted.
				if (selectionStart > 0) {
					int count = 1;
					if (selectionStart > 1
							&& Character.isLowSurrogate(editText.getText().charAt(selectionStart - 1))
							&& Character.isHighSurrogate(editText.getText().charAt(selectionStart - 2))) {
						count = 2;
					}
					editText.getText().delete(
							selectionStart - count, selectionStart);
				}

			}
		});

		// Button 4 is already wired to its click handler; hiding it only removes the way to reach
		// that section.
		if (!isShowGifView){
			emoji_btn_4.setVisibility(View.GONE);
		}


		/*emoji_btn_5*/
		emoji_btn_5 = root
				.findViewById(R.id.emoji_btn_5);
		emoji_btn_5.setOnClickListener(this);

		/* 表情部分 */
		viewpage = (ViewPager) root
				.findViewById(R.id.viewpage);
		flow_indicator = (FlowIndicator) root
				.findViewById(R.id.flow_indicator);
		// Keeps the dots in step with the visible page.
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				flow_indicator.setSeletion(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// initData resets the count once the first section is split; setAdapter comes after it so
		// the pager sees the filled page list.
		flow_indicator.setCount(1);
		adapter = new ViewPageAdapter();
		adapter.initData(1);
		emojiBtnClick(1);
		viewpage.setAdapter(adapter);
		return root;
	}


	/**
	 * Clears all six buttons, then selects the one for index 0 to 5; any other value leaves none
	 * selected.
	 */
	private void emojiBtnClick(int index) {
		emoji_recently_btn.setSelected(false);
		emoji_btn_1.setSelected(false);
		emoji_btn_2.setSelected(false);
		emoji_btn_3.setSelected(false);
		emoji_btn_4.setSelected(false);
		emoji_btn_5.setSelected(false);
		switch (index) {
			case 0:
				emoji_recently_btn.setSelected(true);
				break;
			case 1:
				emoji_btn_1.setSelected(true);
				break;
			case 2:
				emoji_btn_2.setSelected(true);
				break;
			case 3:
				emoji_btn_3.setSelected(true);
				break;
			case 4:
				emoji_btn_4.setSelected(true);
				break;
			case 5:
				emoji_btn_5.setSelected(true);
				break;
		}
	}



	/**
	 * Each row is a start and end into emojiList for one section; section n uses row n - 1.
	 */
	private int [][] intArray = new int[][]{{0,112},{112,180},{180,300},{300,370},{370,471},{471,477}};
	private void initList(int index) {
		// Index 0 loads the recent emoji; indexes past the table leave itemLists as it was.
		if (0 != index) {
			index = index - 1;
			if (index < intArray.length) {
				int end = intArray[index][1];
				ULog.d(TAG, "ViewPageAdapter new len: " + end);
				// The end is clipped to the list size but start is not, so emojiList must hold at
				// least start items for the chosen section or subList throws.
				if (end > emojiList.size()) {
					end = emojiList.size();
				}
				int start = intArray[index][0];
				itemLists = emojiList.subList(start, end);
			}
		} else {
			itemLists = KShareApplication.getInstance().getEmojiRecentlyList();
		}
	}

	@Override
	public void onClick(View paramView) {
		// Every branch calls setAdapter again after initData so the pager drops its old pages and
		// builds new ones from the new page list.
		switch (paramView.getId()) {

			case R.id.emoji_btn_1:
				adapter.initData(1);
				viewpage.setAdapter(adapter);
				emojiBtnClick(1);
				break;

			case R.id.emoji_btn_2:
				adapter.initData(2);
				viewpage.setAdapter(adapter);
				emojiBtnClick(2);
				break;

			case R.id.emoji_btn_3:
				adapter.initData(3);
				viewpage.setAdapter(adapter);
				emojiBtnClick(3);
				break;

			case R.id.emoji_btn_4:
				adapter.initData(gifSectionNum);
				viewpage.setAdapter(adapter);
				emojiBtnClick(4);
				break;

			case R.id.emoji_btn_5:
				adapter.initData(5);
				viewpage.setAdapter(adapter);
				emojiBtnClick(5);
				break;

			case R.id.emoji_recently_btn:
				adapter.initData(0);
				viewpage.setAdapter(adapter);
				emojiBtnClick(0);
				break;

		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The caller's listener is optional; the emoji is recorded in the recent list either way.
		if (null != onItemClickListener) {
			onItemClickListener.onItemClick(parent, view, position, id);
		}
		KShareApplication.getInstance().addEmojiRecentlyList(
				(Integer) parent.getAdapter().getItem(position),
				pagerTotalNum);
	}

	/**
	 * 表情页的数据适配器
	 */
	private class ViewPageAdapter extends PagerAdapter {

		/**
		 * Each entry is a subList view of itemLists holding one page.
		 */
		private List<List<Integer>> pageList = new ArrayList<List<Integer>>();
		private int rows = 4;
		private int columns = 7;
		private int pageNum = 0;
		/**
		 * Starting values for the 4 by 7 layout; initData sets them again on every section switch.
		 */
		private int horizontalSpacing = CommonUtil.dipToPixel(4);
		private int verticalSpacing = CommonUtil.dipToPixel(4);
		private int gvHeight;
		private int spacing;
		private int itemWidth;

		public ViewPageAdapter() {

			pagerTotalNum = rows * columns;

			int screenWidth = UIUtil.getInstance().getmScreenWidth();
			spacing = UIUtil.getInstance().dp2px(6);
			// Seven columns with eight 6dp gaps: on a 1080px screen with 18px spacing, (1080 -
			// 144) / 7 gives 133px per item, and the height is 4 * 133 + 6 * 18 = 640px.
			itemWidth = (screenWidth - (8 * spacing))/7;
			gvHeight = 4 * itemWidth + spacing * 6;
		}

		/**
		 * Must run after show has assigned flow_indicator, which it updates.
		 */
		public void initData(int sel) {

			// The gif section keeps whatever gvHeight was last set; other sections use 8 gaps
			// instead of the constructor's 6.
			if (sel == gifSectionNum){
				rows = 3;
				columns = 4;

				horizontalSpacing = CommonUtil.dipToPixel(16);
				verticalSpacing = CommonUtil.dipToPixel(9);

			}else {
				rows = 4;
				columns = 7;
				horizontalSpacing = CommonUtil.dipToPixel(4);
				verticalSpacing = CommonUtil.dipToPixel(4);
				gvHeight = 4 * itemWidth + spacing * 8;

			}

			// Back to the first dot, matching the first page of the new section.
			flow_indicator.setSeletion(0);
			initList(sel);

			pageList.clear();

			int start = 0;
			int end = 0;
			pageNum = 0;
			// The do-while always adds at least one page, so an empty section still yields one
			// empty page. With 112 items and 28 per page the pages are 0-28, 28-56, 56-84 and
			// 84-112, and the loop stops once nothing is left; the gif layout takes 12 per page.
			do {
				if (pageNum == 0) {
					start = 0;
					end = rows * columns + start;
				} else {

					start = rows * columns * pageNum + 0;
					end = rows * columns + start;
				}
				int len = itemLists.size();
				if (end > len) {
					end = len;
				}
				ULog.d(TAG, "ViewPageAdapter new len: " + itemLists.size() + "; " + start + " - " + end);
				pageList.add(itemLists.subList(start, end));
				pageNum++;
			} while ((itemLists.size() - end) > 0);

			// The dots are shown only when there is more than one page.
			if (pageList.size() > 1) {
				flow_indicator.setVisibility(View.VISIBLE);
				flow_indicator.setCount(pageList.size());
			} else {
				flow_indicator.setVisibility(View.GONE);
			}
		}

		/**
		 * 获取页数
		 */
		@Override
		public int getCount() {
			ULog.d(TAG, "PageAdapter size: " + pageList.size());
			return pageList.size();
		}

        @Override
        public void startUpdate(ViewGroup container) {
            ULog.d(TAG, "PageAdapter startUpdate");
            super.startUpdate(container);
        }

		@Override
		public boolean isViewFromObject(View view, Object object) {
			ULog.d(TAG, "PageAdapter isViewFromObject: " + view + "; " + object);
			// Pages are keyed by the inflated view itself, which instantiateItem returns.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ULog.d(TAG, "PageAdapter destroyItem");
			container.removeView((View) object);
		}

        @Override
        public void finishUpdate(ViewGroup container) {
            ULog.d(TAG, "PageAdapter finishUpdate");
            super.finishUpdate(container);
        }

        private void resizeLayout(View view) {

			ViewGroup.LayoutParams params = view.getLayoutParams();
			double width = UIUtil.getInstance().getmScreenWidth();
			params.height = (int) (width * 0.4032258064516129);
			params.height = gvHeight;
			view.setLayoutParams(params);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ULog.d(TAG, "PageAdapter instantiateItem position : "+ position);
			// A position past the page list adds nothing and returns the container as its key.
			if(position >= pageList.size()) return container;

			View view = context.getLayoutInflater().inflate(
					R.layout.item_page_gridview, null);
			GridView page_grid = (GridView) view.findViewById(R.id.page_grid);
			page_grid.setVerticalSpacing(verticalSpacing);
			page_grid.setHorizontalSpacing(horizontalSpacing);
			page_grid.setNumColumns(columns);

			page_grid.setAdapter(new ImageAdapter(context, pageList.get(position)));
			// Taps on every page reach this class's onItemClick.
			page_grid.setOnItemClickListener(HorizontalScrollViewGridView.this);
			container.addView(view);
			return view;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

}
