package com.garretra.kshare.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a menu list: an optional title row first, then one row a MenuItem, then the optional
 * exit and cancel rows.
 */
public class AlertAdapter extends BaseAdapter {

	/** One menu entry: its text, the type the caller switches on, and an optional icon. */
	public static class MenuItem {
		public String text;
		public int itemType;
		public int iconResId;

		public MenuItem() {
		}

		public MenuItem(String text, int itemType, int iconResId) {
			this.text = text;
			this.itemType = itemType;
			this.iconResId = iconResId;
		}
	}

	private final Context mContext;
	private final String mTitle;
	private final List<MenuItem> mItems;
	private final List<String> mRows = new ArrayList<>();
	private boolean mBtnNormalNoBg;

	@SuppressWarnings("unchecked")
	public AlertAdapter(Context context, String title, List items, String exit, String cancel) {
		mContext = context;
		mTitle = title;
		mItems = items == null ? new ArrayList<MenuItem>() : (List<MenuItem>) items;
		if (!TextUtils.isEmpty(title)) {
			mRows.add(title);
		}
		for (MenuItem item : mItems) {
			mRows.add(item.text);
		}
		if (!TextUtils.isEmpty(exit)) {
			mRows.add(exit);
		}
		if (!TextUtils.isEmpty(cancel)) {
			mRows.add(cancel);
		}
	}

	/** Rows drawn without the normal button background. */
	public void setBtnNormaNoBg(boolean noBg) {
		mBtnNormalNoBg = noBg;
		notifyDataSetChanged();
	}

	private boolean hasTitle() {
		return !TextUtils.isEmpty(mTitle);
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	/** The MenuItem of the row, or its text for the title, exit and cancel rows. */
	@Override
	public Object getItem(int position) {
		int index = hasTitle() ? position - 1 : position;
		if (index >= 0 && index < mItems.size()) {
			return mItems.get(index);
		}
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(hasTitle() && position == 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mContext.getResources().getDisplayMetrics());
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		row.setGravity(Gravity.CENTER);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setText(mRows.get(position));
		boolean title = hasTitle() && position == 0;
		row.setTextColor(title ? Color.GRAY : Color.BLACK);
		row.setBackgroundColor(mBtnNormalNoBg || title ? Color.TRANSPARENT : Color.WHITE);
		Object item = getItem(position);
		int icon = item instanceof MenuItem ? ((MenuItem) item).iconResId : 0;
		row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		return row;
	}
}
