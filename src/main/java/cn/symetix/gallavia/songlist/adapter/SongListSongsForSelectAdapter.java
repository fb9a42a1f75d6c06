/*
 * Turns the preview adapter into a multi-select list. Every row shows a checkbox, and a tap
 * anywhere on the row toggles it. Each toggle writes WeiBo.isSelect and reports the new total
 * selected count through CallBack. CallBack also decides which rows are already in the song list;
 * those rows are shown disabled.
 */
package cn.symetix.gallavia.songlist.adapter;

import android.view.View;
import android.widget.CompoundButton;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.holder.SongListDetailHolder;
import cn.symetix.gallavia.songlist.util.SongListUtil;

import com.garretra.kshare.requestobjs.WeiBo;

public class SongListSongsForSelectAdapter extends SongListSongsForPreviewAdapter
		implements CompoundButton.OnCheckedChangeListener {

	public interface CallBack {
		void onCheckedChanged(int count);

		boolean isTidExistInSonglist(String tid);
	}

	private CallBack mCallBack;

	@Override
	public void onBindViewHolder(SongListDetailHolder holder, int position, boolean isItem) {
		// The parent binding runs first; the lines below then override visibility and replace its
		// row click, whether that was a player launch or a privacy toast.
		super.onBindViewHolder(holder, position, isItem);

		final WeiBo weiBo = mWeibos.get(position);
		holder.ll_checkbox.setVisibility(View.VISIBLE);
		holder.btn_sing.setVisibility(View.GONE);
		holder.ll_move.setVisibility(View.GONE);

        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.performClick();
            }
        });

		// The listener is detached before setChecked because the tag still points at the item this
		// holder showed before. Otherwise restoring the state would rewrite that item's isSelect.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(weiBo.isSelect);
		holder.checkBox.setOnCheckedChangeListener(this);
		holder.checkBox.setTag(weiBo);
		// Reset to enabled on every bind, since the disabled branch below may have been applied to
		// this recycled holder earlier.
		holder.mContainer.setAlpha(1f);
		holder.mContainer.setEnabled(true);
		holder.checkBox.setEnabled(true);
		// Items already in the song list get the disabled icon and 0.4 alpha, and can't be
		// selected again.
		if (null != mCallBack) {
			if (mCallBack.isTidExistInSonglist(weiBo.tid)) {
				holder.checkBox.setBackgroundResource(R.drawable.icon_check_disable);
				holder.mContainer.setAlpha(0.4f);
				holder.mContainer.setEnabled(false);
				holder.checkBox.setEnabled(false);
			} else {
				holder.checkBox.setBackgroundResource(R.drawable.selector_checkbox);
				holder.mContainer.setAlpha(1f);
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag set during binding tells which item this checkbox belongs to.
		WeiBo weibo = (WeiBo) buttonView.getTag();
		if (null != weibo) {
			weibo.isSelect = isChecked;
		}

		buttonView.setChecked(isChecked);

		if (null != mCallBack) {
			// The count is recounted over the whole list on each change rather than tracked
			// incrementally.
			mCallBack.onCheckedChanged(SongListUtil.getSelectCount(mWeibos));
		}

	}

    public CallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }
}
