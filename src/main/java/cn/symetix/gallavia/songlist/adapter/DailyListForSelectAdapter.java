/*
 * Turns the preview song rows of its parent adapter into a multi-select list: each row shows a
 * checkbox, hides the sing and move controls, and toggles the checkbox when the row is tapped.
 * Selection lives in each WeiBo's isSelect flag, and the registered
 * SongListSongsForSelectAdapter.CallBack both receives the new selected count and decides which
 * rows are already in the song list.
 */
package cn.symetix.gallavia.songlist.adapter;

import android.view.View;
import android.widget.CompoundButton;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.holder.SongListDetailHolder;
import cn.symetix.gallavia.songlist.util.SongListUtil;

import com.garretra.kshare.requestobjs.WeiBo;

public class DailyListForSelectAdapter extends SongListSongsForPreviewAdapter implements CompoundButton.OnCheckedChangeListener {

	public static interface CallBack {
		public void onCheckedChanged(int count);

		boolean isTidExistInSonglist(String tid);
	}

	private SongListSongsForSelectAdapter.CallBack mCallBack;

	public DailyListForSelectAdapter() {
		super();
	}

	@Override
	public void onBindViewHolder(SongListDetailHolder holder, int position, boolean isItem) {
		super.onBindViewHolder(holder, position, isItem);
		final WeiBo weibo = mWeibos.get(position);

		holder.ll_checkbox.setVisibility(View.VISIBLE);
		holder.btn_sing.setVisibility(View.GONE);
		holder.ll_move.setVisibility(View.GONE);

		holder.mContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.checkBox.performClick();
			}
		});

		// Detaching the listener first keeps setChecked on a recycled row from firing
		// onCheckedChanged with the previous item's tag and flipping that item's isSelect.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(weibo.isSelect);
		holder.checkBox.setOnCheckedChangeListener(this);
		holder.checkBox.setTag(weibo);

		// 列表中已存在的设置不可点击且显示特征

		holder.mContainer.setAlpha(1);
		// Reset to the enabled, opaque state because a recycled holder may still carry the
		// disabled look of an earlier row.
		holder.mContainer.setEnabled(true);
		holder.checkBox.setEnabled(true);

		if (mCallBack != null) {
			// Rows whose tid is already in the song list are dimmed to 0.4 and cannot be tapped or
			// checked.
			if (mCallBack.isTidExistInSonglist(weibo.tid)) {
				holder.checkBox.setBackgroundResource(R.drawable.icon_check_disable);
				holder.mContainer.setAlpha((float) 0.4);
				holder.mContainer.setEnabled(false);
				holder.checkBox.setEnabled(false);
			} else {
				holder.checkBox.setBackgroundResource(R.drawable.selector_checkbox);
				holder.mContainer.setAlpha((float) 1.0);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		WeiBo weibo = (WeiBo) buttonView.getTag();
		if (weibo != null) {
			weibo.isSelect = isChecked;
		}
		buttonView.setChecked(isChecked);
		if (mCallBack != null) {
			// The count is recomputed over the whole list on each change rather than adjusted by
			// one.
			mCallBack.onCheckedChanged(SongListUtil.getSelectCount(mWeibos));
		}
	}

	public SongListSongsForSelectAdapter.CallBack getCallBack() {
		return mCallBack;
	}

	public void setCallBack(SongListSongsForSelectAdapter.CallBack callBack) {
		this.mCallBack = callBack;
	}
}
