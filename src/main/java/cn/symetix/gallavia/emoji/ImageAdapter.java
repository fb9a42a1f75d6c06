/*
 * Feeds a grid of emoji pictures: each item is a drawable resource id from the given list, shown
 * in a square ImageView. getCount treats a null list as empty. getView reuses a passed-in
 * ImageView or builds a new one.
 */
package cn.symetix.gallavia.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/** A grid page of emoji: one image a drawable id; the item is the id. */
public class ImageAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Integer> mItems;

	public ImageAdapter(Context context, List<Integer> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			// The side is 36 dp in pixels: on a density-2.0 screen that is 36 * 2 = 72 px, and the
			// cast drops any fraction.
			int size = (int) (36 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(mItems.get(position));
		return imageView;
	}
}
