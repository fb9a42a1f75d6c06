/*
 * Shows the mix-video layouts as a horizontal row of icons and reports the one the user taps. init
 * rebuilds the row from MixVideoFilterUtil's shared list and highlights the current filter. Each
 * item's click listener passes its filter to changeFilter. changeFilter throttles rapid taps,
 * moves the highlight, and forwards the choice to the ChangeMixVideoFilter callback. clean drops
 * the activity, after which init returns without doing anything.
 */
package cn.symetix.gallavia.record.mixvideo;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.CommonUtil;

import java.util.List;

public class MixVideoTypeView extends LinearLayout {

	private Activity mActivity;
	List<MixVideoFilter> mixVideoFilterArrayList = null;

	public MixVideoTypeView(Activity context) {
		super(context);

		mActivity = context;

		this.setOrientation(HORIZONTAL);
	}

	private MixVideoFilter lastfilter;
	private ChangeMixVideoFilter changeMixVideoFilter;

	public ChangeMixVideoFilter getChangeMixVideoFilter() {
		return changeMixVideoFilter;
	}

	public void setChangeMixVideoFilter(
			ChangeMixVideoFilter changeMixVideoFilter) {
		this.changeMixVideoFilter = changeMixVideoFilter;
	}

	public void init(MixVideoFilter currentFilter) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}

		this.removeAllViews();
		mixVideoFilterArrayList = MixVideoFilterUtil.getInstance().getMixVideoFilterList();

		// Falls back to the first item when there is no current filter or it is not in the list;
		// indexOf returns -1 in that case.
		int selectedIndex = ((currentFilter == null) ? 0 : mixVideoFilterArrayList.indexOf(currentFilter));
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}

		for (int i = 0; i < mixVideoFilterArrayList.size(); i++) {
			View view = initFilterItemView(mixVideoFilterArrayList.get(i));
			if (view != null) {
				this.addView(view);
			}

			// If the item at selectedIndex was skipped as null, selectedFilterView receives null
			// and returns, so no item is highlighted.
			if (i == selectedIndex) {
				selectedFilterView((RelativeLayout) view);
			}
		}
	}

	/**
	 * Returns null for a null list slot; init then adds nothing for it.
	 */
	private View initFilterItemView(MixVideoFilter filter) {
		if (filter == null || filter.getZip() == null) {
			return null;
		}
		View filterItemView = View.inflate(mActivity,R.layout.item_filter_mixvideo_view, null);
		TextView filterNameTxt = (TextView) filterItemView.findViewById(R.id.record_filter_name);
		filterNameTxt.setVisibility(View.GONE);
		ImageView filterIcon = (ImageView) filterItemView.findViewById(R.id.record_filter_icon);
		ImageView selectedFilterImg = (ImageView) filterItemView.findViewById(R.id.record_filter_selected);
		selectedFilterImg.setVisibility(View.GONE);

		filterNameTxt.setSelected(false);

		filterIcon.setImageResource(filter.getZip().mIconRes);

		View lockImgFrame = filterItemView.findViewById(R.id.record_filter_lock);
		lockImgFrame.setVisibility(View.GONE);

		// Each item keeps its own filter in its click listener, so a tap needs no index lookup.
		filterItemView.setOnClickListener(new MixVideoFilterViewOnClick(filter));
		filterItemView.setPadding(0, 0, CommonUtil.dipToPixel(5), 0);

		return filterItemView;
	}

	/**
	 * Time of the last accepted change in milliseconds, used to throttle taps.
	 */
	private long changeTime = 0;
	private boolean isChanging = false;

	public void changeFilter(MixVideoFilter filter, View view) {

		if (isChanging)
			return; // 如果正在切换，直接返回
		// For example, a tap 80 ms after an accepted change is dropped, while one 150 ms after
		// goes through.
		if ((System.currentTimeMillis() - changeTime) <= 100) {
			return;// 若在上一次切换滤镜100毫秒内进行切换，则放弃该请求
		}
		isChanging = true;
		changeTime = System.currentTimeMillis();
		selectedFilterView((RelativeLayout) view);

		if (changeMixVideoFilter != null) {
			changeMixVideoFilter.changeFilter(filter);
		}
		isChanging = false;
	}

	public interface ChangeMixVideoFilter {
		public void changeFilter(MixVideoFilter filter);
	}

	private View selectedFilterView = null;

	/**
	 * Ignores views missing the icon or name child. Otherwise it clears the old item's marker and
	 * selected state before marking the new one, so only one item looks selected.
	 */
	private void selectedFilterView(RelativeLayout filterView) {
		if (filterView == null
				|| filterView.findViewById(R.id.record_filter_icon) == null
				|| filterView.findViewById(R.id.record_filter_name) == null) {
			return;
		}

		if (selectedFilterView != null) {
			selectedFilterView.findViewById(R.id.record_filter_name).setSelected(false);
			selectedFilterView.findViewById(R.id.record_filter_selected).setVisibility(View.GONE);
		}

		selectedFilterView = filterView;
		selectedFilterView.findViewById(R.id.record_filter_selected).setVisibility(View.VISIBLE);
		selectedFilterView.findViewById(R.id.record_filter_name).setSelected(true);
	}

	private class MixVideoFilterViewOnClick implements View.OnClickListener {

		MixVideoFilter mFilter;

		public MixVideoFilterViewOnClick(MixVideoFilter filter) {
			mFilter = filter;
		}

		@Override
		public void onClick(View view) {
			// Tapping the item already highlighted does nothing and fires no callback.
			if (view == selectedFilterView)
				return;

			changeFilter(mFilter, view);
		}

	}

	/**
	 * After this call, init returns at once because mActivity is null.
	 */
	public void clean() {
		mActivity = null;
	}
}
